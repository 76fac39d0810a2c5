/*
 * Decodes a printer status reported as JSON text into typed values: the raw status bytes, the
 * printer model, an error category, and optional battery and media details. All parsing happens in
 * the package-private constructor. It converts numeric model and error IDs through the PrinterInfo
 * enums into this package's PrinterModel and ErrorCode, using the two private switch mappers.
 * After construction the object is only read through its getters, and the battery and media
 * details are null when their JSON keys are absent or null.
 */
package com.obvovan.sdk.lmprinter;

import com.obvovan.ptouch.sdk.PrinterInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrinterStatus {
    /**
     * Each field is set only by the constructor and exposed through a getter; this class has no
     * setters.
     */
    private PrinterModel model;
    private ErrorCode errorCode;
    private MediaInfo mediaInfo;
    private PrinterBatteryStatus batteryStatus;
    private PrinterStatusRawData rawData;

    public PrinterStatusRawData getRawData() {
        return rawData;
    }

    public PrinterModel getModel() {
        return model;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public PrinterBatteryStatus getBatteryStatus() {
        return batteryStatus;
    }

    /**
     * Package-private, so only this package builds instances from the JSON text. If any lookup
     * throws JSONException, the catch below ends parsing with no signal, leaving every field not
     * yet assigned as null. An IllegalArgumentException from the valueOf calls is not caught here
     * and reaches the caller.
     */
    PrinterStatus(String str) {
        try {
            // Parse data
            // JSONArray -> byte[]
            JSONObject obj= new JSONObject(str);
            // rawData must be an array of ints, and each is narrowed to a byte keeping only the
            // low eight bits, so 200 becomes -56 and 256 becomes 0.
            JSONArray arr = obj.getJSONArray("rawData");
            byte[] byteData = new byte[arr.length()];
            for (int i = 0; i < arr.length(); i++)
                byteData[i] = (byte)arr.getInt(i);
            // Raw bytes are stored before model and errorCode are converted, so rawData is kept
            // even when a later key is missing.
            rawData = new PrinterStatusRawData(byteData);
            // Construct PrinterStatus
            model = this.convertModel(obj.getInt("model"));
            // errorCode arrives as the numeric ID of a PrinterInfo.ErrorCode and is narrowed to
            // this class's smaller ErrorCode set.
            errorCode = this.convertPrinterStatus(obj.getInt("errorCode"));
            // Construct PrinterBatteryStatus
            if (obj.isNull("pBatteryStatus") == false) {
                // Battery info is read only when pBatteryStatus is present and not JSON null.
                // batteryMounted and charging must be exact Ternary constant names.
                JSONObject objBattery = obj.getJSONObject("pBatteryStatus");

                batteryStatus = new PrinterBatteryStatus();
                batteryStatus.batteryMounted = PrinterBatteryStatus.Ternary.valueOf(objBattery.getString("batteryMounted"));
                batteryStatus.charging = PrinterBatteryStatus.Ternary.valueOf(objBattery.getString("charging"));
                // Construct PrinterBatteryStatus.Fraction
                JSONObject objChargeLv = objBattery.getJSONObject("chargeLevel");
                // Fraction is an inner class of PrinterBatteryStatus, so it must be created
                // through the batteryStatus instance with the qualified new syntax.
                batteryStatus.chargeLevel = batteryStatus.new Fraction();
                // The charge level is stored as separate max and current values without reducing
                // them, so 3 of 4 stays as max 4 and current 3.
                batteryStatus.chargeLevel.max = objChargeLv.getInt("max");
                batteryStatus.chargeLevel.current = objChargeLv.getInt("current");
            } else {
                // A missing or null pBatteryStatus leaves batteryStatus null, so callers of
                // getBatteryStatus must check for null.
                batteryStatus = null;
            }
            // Construct MediaInfo
            if (obj.isNull("pMediaInfo") == false) {
                // Media info is read only when pMediaInfo is present and not null. The three enums
                // need exact constant names, and width_mm, height_mm and isHeightInfinite are
                // required.
                JSONObject objMedia = obj.getJSONObject("pMediaInfo");

                mediaInfo = new MediaInfo();
                mediaInfo.mediaType = MediaInfo.MediaType.valueOf(objMedia.getString("mediaType"));
                mediaInfo.backgroundColor = MediaInfo.BackgroundColor.valueOf(objMedia.getString("backgroundColor"));
                mediaInfo.inkColor = MediaInfo.InkColor.valueOf(objMedia.getString("inkColor"));
                mediaInfo.width_mm = objMedia.getInt("width_mm");
                mediaInfo.height_mm = objMedia.getInt("height_mm");
                mediaInfo.isHeightInfinite = objMedia.getBoolean("isHeightInfinite");
                // Both label-size IDs are optional, and -1 marks an absent or null key, so a
                // stored -1 means no size was reported.
                if (objMedia.isNull("pPTLabelSize") == false)
                    mediaInfo.PTLabelSize_raw = objMedia.getInt("pPTLabelSize");
                else
                    mediaInfo.PTLabelSize_raw = -1;

                if (objMedia.isNull("pQLLabelSize") == false)
                    mediaInfo.QLLabelSize_raw = objMedia.getInt("pQLLabelSize");
                else
                    mediaInfo.QLLabelSize_raw = -1;
            } else {
                // As with battery, a missing or null pMediaInfo leaves mediaInfo null.
                mediaInfo = null;
            }
        } catch (JSONException e) {
        }
    }

        /**
         * These are the eleven status categories this class reports. convertPrinterStatus folds
         * the wider PrinterInfo.ErrorCode set into them, with AnotherError taking every unlisted
         * code.
         */
        public enum ErrorCode {
            NoError,
            NoPaper,
            CoverOpen,
            Busy,
            PaperJam,
            HighVoltageAdapter,
            BatteryEmpty,
            BatteryTrouble,
            TubeNotDetected,
            SystemError,
            AnotherError,
        }

        /**
         * Looks the numeric ID up with PrinterInfo.Model.valueFromID, then returns the
         * PrinterModel constant of the same name. The initial MW_140BT value is overwritten on
         * every path, since each case and the default assign result.
         */
        private PrinterModel convertModel(int ptouchSdkV3PrinterModel) {
        PrinterInfo.Model v3 = PrinterInfo.Model.valueFromID(ptouchSdkV3PrinterModel);
        PrinterModel result = PrinterModel.MW_140BT;

        // Each case maps a PrinterInfo.Model constant one-to-one to the identically named
        // PrinterModel constant; for example, an ID resolving to QL_820NWB yields
        // PrinterModel.QL_820NWB. A model with no case here falls to the default.
        switch (v3) {
            case MW_140BT:
                result = PrinterModel.MW_140BT;
                break;
            case MW_145BT:
                result = PrinterModel.MW_145BT;
                break;
            case MW_260:
                result = PrinterModel.MW_260;
                break;
            case PJ_522:
                result = PrinterModel.PJ_522;
                break;
            case PJ_523:
                result = PrinterModel.PJ_523;
                break;
            case PJ_520:
                result = PrinterModel.PJ_520;
                break;
            case PJ_560:
                result = PrinterModel.PJ_560;
                break;
            case PJ_562:
                result = PrinterModel.PJ_562;
                break;
            case PJ_563:
                result = PrinterModel.PJ_563;
                break;
            case PJ_622:
                result = PrinterModel.PJ_622;
                break;
            case PJ_623:
                result = PrinterModel.PJ_623;
                break;
            case PJ_662:
                result = PrinterModel.PJ_662;
                break;
            case PJ_663:
                result = PrinterModel.PJ_663;
                break;
            case RJ_4030:
                result = PrinterModel.RJ_4030;
                break;
            case RJ_4040:
                result = PrinterModel.RJ_4040;
                break;
            case RJ_3150:
                result = PrinterModel.RJ_3150;
                break;
            case RJ_3050:
                result = PrinterModel.RJ_3050;
                break;
            case QL_580N:
                result = PrinterModel.QL_580N;
                break;
            case QL_710W:
                result = PrinterModel.QL_710W;
                break;
            case QL_720NW:
                result = PrinterModel.QL_720NW;
                break;
            case TD_2020:
                result = PrinterModel.TD_2020;
                break;
            case TD_2120N:
                result = PrinterModel.TD_2120N;
                break;
            case TD_2130N:
                result = PrinterModel.TD_2130N;
                break;
            case PT_E550W:
                result = PrinterModel.PT_E550W;
                break;
            case PT_P750W:
                result = PrinterModel.PT_P750W;
                break;
            case TD_4100N:
                result = PrinterModel.TD_4100N;
                break;
            case TD_4000:
                result = PrinterModel.TD_4000;
                break;
            case PJ_762:
                result = PrinterModel.PJ_762;
                break;
            case PJ_763:
                result = PrinterModel.PJ_763;
                break;
            case PJ_773:
                result = PrinterModel.PJ_773;
                break;
            case PJ_722:
                result = PrinterModel.PJ_722;
                break;
            case PJ_723:
                result = PrinterModel.PJ_723;
                break;
            case PJ_763MFi:
                result = PrinterModel.PJ_763MFi;
                break;
            case MW_145MFi:
                result = PrinterModel.MW_145MFi;
                break;
            case MW_260MFi:
                result = PrinterModel.MW_260MFi;
                break;
            case PT_P300BT:
                result = PrinterModel.PT_P300BT;
                break;
            case PT_E850TKW:
                result = PrinterModel.PT_E850TKW;
                break;
            case PT_D800W:
                result = PrinterModel.PT_D800W;
                break;
            case PT_P900W:
                result = PrinterModel.PT_P900W;
                break;
            case PT_P950NW:
                result = PrinterModel.PT_P950NW;
                break;
            case RJ_4030Ai:
                result = PrinterModel.RJ_4030Ai;
                break;
            case PT_E800W:
                result = PrinterModel.PT_E800W;
                break;
            case RJ_2030:
                result = PrinterModel.RJ_2030;
                break;
            case RJ_2050:
                result = PrinterModel.RJ_2050;
                break;
            case RJ_2140:
                result = PrinterModel.RJ_2140;
                break;
            case RJ_2150:
                result = PrinterModel.RJ_2150;
                break;
            case RJ_3050Ai:
                result = PrinterModel.RJ_3050Ai;
                break;
            case RJ_3150Ai:
                result = PrinterModel.RJ_3150Ai;
                break;
            case QL_800:
                result = PrinterModel.QL_800;
                break;
            case QL_810W:
                result = PrinterModel.QL_810W;
                break;
            case QL_820NWB:
                result = PrinterModel.QL_820NWB;
                break;
            case QL_1100:
                result = PrinterModel.QL_1100;
                break;
            case QL_1110NWB:
                result = PrinterModel.QL_1110NWB;
                break;
            case QL_1115NWB:
                result = PrinterModel.QL_1115NWB;
                break;
            case PT_P710BT:
                result = PrinterModel.PT_P710BT;
                break;
            case PT_E500:
                result = PrinterModel.PT_E500;
                break;
            case RJ_4230B:
                result = PrinterModel.RJ_4230B;
                break;
            case RJ_4250WB:
                result = PrinterModel.RJ_4250WB;
                break;
            case TD_4410D:
                result = PrinterModel.TD_4410D;
                break;
            case TD_4420DN:
                result = PrinterModel.TD_4420DN;
                break;
            case TD_4510D:
                result = PrinterModel.TD_4510D;
                break;
            case TD_4520DN:
                result = PrinterModel.TD_4520DN;
                break;
            case TD_4550DNWB:
                result = PrinterModel.TD_4550DNWB;
                break;
            case MW_170:
                result = PrinterModel.MW_170;
                break;
            case MW_270:
                result = PrinterModel.MW_270;
                break;
            case PT_P715eBT:
                result = PrinterModel.PT_P715eBT;
                break;
            case PT_P910BT:
                result = PrinterModel.PT_P910BT;
                break;
            case RJ_3230B:
                result = PrinterModel.RJ_3230B;
                break;
            case RJ_3250WB:
                result = PrinterModel.RJ_3250WB;
                break;
            case PT_D410:
                result = PrinterModel.PT_D410;
                break;
            case PT_D460BT:
                result = PrinterModel.PT_D460BT;
                break;
            case PT_D610BT:
                result = PrinterModel.PT_D610BT;
                break;
            case PJ_822:
                result = PrinterModel.PJ_822;
                break;
            case PJ_823:
                result = PrinterModel.PJ_823;
                break;
            case PJ_862:
                result = PrinterModel.PJ_862;
                break;
            case PJ_863:
                result = PrinterModel.PJ_863;
                break;
            case PJ_883:
                result = PrinterModel.PJ_883;
                break;
            // Any model not listed above is reported as MW_140BT rather than failing, so an
            // unmatched model cannot be told apart from a real MW_140BT.
            default:
                result = PrinterModel.MW_140BT;
                break;
        }
        return  result;
    }
    /**
     * Follows the same scheme as convertModel for errors: the numeric ID is resolved with
     * PrinterInfo.ErrorCode.valueFromID and switched on, defaulting to AnotherError.
     */
    private ErrorCode convertPrinterStatus(int ptouchSdkV3PrinterStatus) {
        PrinterInfo.ErrorCode v3 = PrinterInfo.ErrorCode.valueFromID(ptouchSdkV3PrinterStatus);
        ErrorCode result = ErrorCode.AnotherError;

        switch (v3) {
            case ERROR_NONE:
                result = ErrorCode.NoError;
                break;
            // Three conditions (missing cassette, unsupported media and empty paper) all collapse
            // to NoPaper, so callers cannot distinguish them from ErrorCode alone.
            case ERROR_NO_CASSETTE:
                // fall through
            case ERROR_UNSUPPORTED_MEDIA:
                // fall through
            case ERROR_PAPER_EMPTY:
                result = ErrorCode.NoPaper;
                break;
            case ERROR_COVER_OPEN:
                result = ErrorCode.CoverOpen;
                break;
            case ERROR_BUSY:
                result = ErrorCode.Busy;
                break;
            case ERROR_PAPER_JAM:
                result = ErrorCode.PaperJam;
                break;
            case ERROR_HIGH_VOLTAGE_ADAPTER:
                result = ErrorCode.HighVoltageAdapter;
                break;
            case ERROR_BATTERY_EMPTY:
                result = ErrorCode.BatteryEmpty;
                break;
            case ERROR_BATTERY_TROUBLE:
                result = ErrorCode.BatteryTrouble;
                break;
            case ERROR_TUBE_EMPTY:
                result = ErrorCode.TubeNotDetected;
                break;
            case ERROR_SYSTEM_ERROR:
                result = ErrorCode.SystemError;
                break;
            // Every PrinterInfo.ErrorCode not named in a case above becomes AnotherError, the same
            // value result was initialised with.
            default:
                result = ErrorCode.AnotherError;
                break;
        }
        return  result;
    }

}
