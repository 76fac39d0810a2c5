/*
 * Handles the Cordova action printImage, which prints a file over classic Bluetooth. The work runs
 * on Cordova's thread pool: options from the first argument object fill a PrinterInfo with a
 * custom roll-paper size, communication opens, the printer status is checked, the file at uri is
 * printed and communication closes. Each outcome reaches JavaScript through the CallbackContext,
 * either as a bare success or as an error object from CreateError.
 */
package cloud.elnoria.drive.plugins;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.obvovan.ptouch.sdk.CustomPaperInfo;
import com.obvovan.ptouch.sdk.Printer;
import com.obvovan.ptouch.sdk.PrinterInfo;
import com.obvovan.ptouch.sdk.PrinterStatus;
import com.obvovan.ptouch.sdk.Unit;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.LOG;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova plugin that prints images on a Brother printer over Bluetooth.
 */
public class Printing extends CordovaPlugin {

	private static final String LOG_TAG = "Printing";
	private static final String PRINT_IMAGE_ACTION = "printImage";
  // Default errors.
  private static final String UNEXPECTED_ERROR_CODE = "UNEXPECTED";

	/**
	 * Returns true for printImage as soon as the work is queued, so the result arrives later
	 * through callbackContext. Any other action returns false, which Cordova treats as an unknown
	 * action.
	 */
	@Override
	public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
		LOG.d(LOG_TAG, "Execute action: " + action);

		if (PRINT_IMAGE_ACTION.equals(action)) {
			printImage(action, args, callbackContext);
			return true;
		} else {
			return false;
		}
	}

	private void printImage(final String action, final JSONArray args, final CallbackContext callbackContext) {
		cordova.getThreadPool().execute(new Runnable() {
		    public void run() {
					try {
						// Every option key read below is required: a missing key or a wrong type
						// throws JSONException, which the catch at the end turns into the
						// UNEXPECTED error.
						LOG.d(LOG_TAG, String.format("Passed Options: %s", args.getJSONObject(0).toString(5)));

						String macAddress = args.getJSONObject(0).getString("macAddress");
						String uri = args.getJSONObject(0).getString("uri");

						String printerModel = args.getJSONObject(0).getString("printerModel");
						String halftone = args.getJSONObject(0).getString("halftone");
						String printMode = args.getJSONObject(0).getString("printMode");
						String orientation = args.getJSONObject(0).getString("orientation");
						String align = args.getJSONObject(0).getString("align");
						double width = args.getJSONObject(0).getDouble("width");
						double rightMargin = args.getJSONObject(0).getDouble("rightMargin");
						double leftMargin = args.getJSONObject(0).getDouble("leftMargin");
						double topMargin = args.getJSONObject(0).getDouble("topMargin");
						double thresholdValue = args.getJSONObject(0).getDouble("thresholdValue");

						LOG.d(LOG_TAG, "Initializing Printer settings.");
						Context applicationContext = Printing.this.cordova.getActivity().getApplicationContext();
						Printer printer = new Printer();
						PrinterInfo info = new PrinterInfo();

						printer.setBluetooth(BluetoothAdapter.getDefaultAdapter());
						info.macAddress = macAddress;
						// valueOf needs the exact enum constant name. A string that names no
						// constant throws IllegalArgumentException and also ends as UNEXPECTED,
						// and the same holds for printMode, orientation, align and halftone.
						info.printerModel = PrinterInfo.Model.valueOf(printerModel);
						info.port = PrinterInfo.Port.BLUETOOTH;
						info.printMode = PrinterInfo.PrintMode.valueOf(printMode);
						info.orientation = PrinterInfo.Orientation.valueOf(orientation);
						info.align = PrinterInfo.Align.valueOf(align);
						info.paperSize = PrinterInfo.PaperSize.CUSTOM;
						info.workPath = applicationContext.getApplicationInfo().dataDir;
						info.halftone = PrinterInfo.Halftone.valueOf(halftone);
						// The cast truncates, so a thresholdValue of 127.9 becomes 127.
						info.thresholdingValue = (int)thresholdValue;

						// Paper is always a custom roll measured in millimetres for the chosen
						// model, so width and the three margins are read as millimetres and
						// narrowed to float.
						info.setCustomPaperInfo(
								CustomPaperInfo.newCustomRollPaper(
										info.printerModel,
										Unit.Mm,
										(float)width,
										(float)rightMargin,
										(float)leftMargin,
										(float)topMargin
								)
						);

						printer.setPrinterInfo(info);

						LOG.d(LOG_TAG, "Attempting to establish connection with printer.");
						if(printer.startCommunication()){
							PrinterStatus printerStatus = printer.getPrinterStatus();
							// Even with the link open, any status other than ERROR_NONE aborts the
							// job, and communication is ended before the error callback.
							if(printerStatus.errorCode != PrinterInfo.ErrorCode.ERROR_NONE) {
								String errorMessage = String.format("Error after connecting to printer. %s", printerStatus.errorCode);
								LOG.d(LOG_TAG, errorMessage);
								printer.endCommunication();
								callbackContext.error(CreateError(printerStatus.errorCode.toString(), errorMessage));
							} else {
								LOG.d(LOG_TAG, String.format("Connection established with printer. Attempting to print %s", uri));
								printerStatus = printer.printFile(uri);
								if(printerStatus.errorCode != PrinterInfo.ErrorCode.ERROR_NONE){
									String errorMessage = String.format("Printing failed. %s", printerStatus.errorCode);
									LOG.d(LOG_TAG, errorMessage);
									callbackContext.error(CreateError(printerStatus.errorCode.toString(), errorMessage));
								}
								// Communication closes after either print outcome. Success is sent
								// only after that close and only when the status is ERROR_NONE, so
								// a failed print gets only the error callback.
								LOG.d(LOG_TAG, "Closing communication with printer.");
								printer.endCommunication();
								if(printerStatus.errorCode == PrinterInfo.ErrorCode.ERROR_NONE){
									callbackContext.success();
								}
							}
						} else {
							PrinterStatus printerStatus = printer.getPrinterStatus();
							String errorMessage = String.format("Error after connecting to printer. %s", printerStatus.errorCode);
							LOG.d(LOG_TAG, errorMessage);
							callbackContext.error(CreateError(printerStatus.errorCode.toString(), errorMessage));
						}

					} catch (Exception e) {
							// The exception is neither logged nor passed on, so the caller sees
							// only the fixed UNEXPECTED code.
							LOG.d(LOG_TAG, "Unexpected printing failure. Reason is unknown.");
							callbackContext.error(CreateError(UNEXPECTED_ERROR_CODE, "Unexpected printing failure. Reason is unknown."));
					}
		    }
		});
	}

	private JSONObject CreateError(String code, String message) {
			try {
        JSONObject result = new JSONObject();
        result.put("code", code);
        result.put("message", message);
        return result;
      } catch (Exception ex) {
				LOG.d(LOG_TAG, "Something really bad happened. I failed to create an error.");
        return null;
      }
	}

}
