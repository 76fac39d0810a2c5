/*
 * Parses a reply string of semicolon-separated key=value pairs into a map and reads typed values
 * from it; resp=ack marks success, and err and text carry the error code and message. One fixed
 * refusal message is matched first and turned into a nack response with the NotConnected code, so
 * callers of isSuccess and getErrorCode see a host that is not running as an ordinary failure.
 * toJson exposes all parsed pairs as a JSON object.
 */
package cloud.elnoria.drive.plugins.xrs;

import java.util.HashMap;

import org.json.JSONObject;

public class XRSResponse {
    private static final String PARAM_SEPARATOR = ";";
    private static final String KEY_VALUE_SEPARATOR = "=";
    private static final String ERR_KEY = "err";
    private static final String TEXT_KEY = "text";
    private static final String RESPONSE_KEY = "resp";
    private static final String RESP_ACK = "ack";
    private static final String RESP_NACK = "nack";
    private static final String HOST_APPLICATION_NOT_RUNNING_RESULT_STRING = "Nobody's listening... No connection could be made because the target machine actively refused it.";
    private static final String DEFAULT_ERROR_TEXT = "Unspecified";


    private final HashMap<String, String> _values;

    public static XRSResponse parse(String s) {
        HashMap<String, String> params = new HashMap<>();

        if(HOST_APPLICATION_NOT_RUNNING_RESULT_STRING.equals(s)) {
            params.put(RESPONSE_KEY, RESP_NACK);
            // ordinal matches the enum's code because the codes are declared in order from 0,
            // giving err=21 here.
            params.put(ERR_KEY, String.valueOf(XRSResponseErrorCode.NotConnected.ordinal()));
            params.put(TEXT_KEY, s);

            return new XRSResponse(params);
        }

        String[] set = s.split(PARAM_SEPARATOR);
        for (String pair : set) {
            String[] data = pair.split(KEY_VALUE_SEPARATOR);
            if (data.length == 2) {
                params.put(data[0], data[1]);
            }
        }

        return new XRSResponse(params);
    }

    boolean isSuccess() {
        // Any resp other than ack, including a missing one, counts as a failure.
        return RESP_ACK.equals(getValue(RESPONSE_KEY, null));
    }

    XRSResponseErrorCode getErrorCode() {
        // A missing err gives Unknown; a non-numeric err throws NumberFormatException, and a
        // number outside the enum's range throws from fromInt.
        return XRSResponseErrorCode.fromInt(getValue(ERR_KEY, XRSResponseErrorCode.Unknown.getValue()));
    }

    String getErrorText() {
        return getValue(TEXT_KEY, DEFAULT_ERROR_TEXT);
    }

    public String getValue(String key, String defaultValue) {
        String value = _values.get(key);
        if(value == null) {
            return defaultValue;
        }

        return value;
    }

    public int getValue(String key, int defaultValue) {
        // Goes through the string form of the default, so a value that is present but non-numeric
        // throws NumberFormatException instead of returning the default.
        return Integer.valueOf(getValue(key, String.valueOf(defaultValue)));
    }

    public double getValue(String key, double defaultValue) {
        return Double.valueOf(getValue(key, String.valueOf(defaultValue)));
    }

    @Override
    public String toString() {
        return "XRSResponse{" +
                "_values=" + _values +
                '}';
    }

    public JSONObject toJson() {
        return new JSONObject(_values);
    }

    private XRSResponse(HashMap<String, String> params) {
        _values = params;
    }
}
