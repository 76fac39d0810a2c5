/*
 * Extends the shared XRS result with a multiauthority flag. The flag can come from JSON through
 * Gson, from an XRSResponse through fromResponse, or from a Parcel after the base-class fields.
 */
package cloud.elnoria.drive.plugins.xrs.models;

import android.os.Parcel;
import android.os.Parcelable;

import cloud.elnoria.drive.plugins.xrs.XRSResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class XRSCarrierEnabledResult extends XRSResult {

    /**
     * Public so that the JSON key in the annotation and the parameter name read in fromResponse
     * stay one and the same string.
     */
    public static final String XRS_MULTIAUTHORITY_PARAM_NAME = "multiauthority";
    /**
     * String flags compared against response values; they are separate from the parcel encoding,
     * which uses the ints 1 and 0.
     */
    private static final String TRUE = "1";
    private static final String FALSE = "0";

    public XRSCarrierEnabledResult() {

    }

    XRSCarrierEnabledResult(Parcel parcel) {
        readFromParcel(parcel);
    }

    @SerializedName(XRS_MULTIAUTHORITY_PARAM_NAME)
    @Expose
    private boolean multiauthority;

    public boolean getMultiauthority() {
        return multiauthority;
    }

    public void setMultiauthority(boolean multiauthority) {
        this.multiauthority = multiauthority;
    }

    public static final Parcelable.Creator<XRSCarrierEnabledResult> CREATOR = new Parcelable.Creator<XRSCarrierEnabledResult>() {

        @Override
        public XRSCarrierEnabledResult createFromParcel(Parcel parcel) {
            return new XRSCarrierEnabledResult(parcel);
        }

        @Override
        public XRSCarrierEnabledResult[] newArray(int i) {
            return new XRSCarrierEnabledResult[i];
        }
    };

    @Override
    public void readFromParcel(Parcel parcel) {
        super.readFromParcel(parcel);
        multiauthority = (parcel.readInt() == 1);
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeInt(multiauthority ? 1 : 0);
    }

    /**
     * Leaves the flag unchanged when response is null. Otherwise it asks for the multiauthority
     * value with "0" as the second argument and sets true only on an exact "1"; a value such as
     * "true", or a null result, yields false.
     */
    @Override
    public void fromResponse(XRSResponse response) {
        if (response != null) {
            multiauthority = TRUE.equals(response.getValue(XRS_MULTIAUTHORITY_PARAM_NAME, FALSE));
        }
    }
}
