/*
 * Builds and parses the semicolon-separated key=value strings used as commands, with the command
 * name carried under the key cmd. parse splits an incoming string into a map and pulls cmd out as
 * the command. The public constructor, param and paramsFromJson fill the map that build then
 * serializes, and both directions use the same separators.
 */
package cloud.elnoria.drive.plugins.xrs;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

class XRSCommand {
    private static final String PARAM_SEPARATOR = ";";
    private static final String KEY_VALUE_SEPARATOR = "=";
    private static final String CMD_KEY = "cmd";

    private final String _command;
    private final HashMap<String, String> _params;

    static public XRSCommand parse(String s) {
        HashMap<String, String> params = new HashMap<>();

        String[] set = s.split(PARAM_SEPARATOR);
        for (String pair : set) {
            String[] data = pair.split(KEY_VALUE_SEPARATOR);
            // Pairs that do not split into exactly two parts are dropped, so 'a=b=c' and 'flag'
            // are ignored, and so is 'key=' because split drops trailing empty strings.
            if (data.length == 2) {
                params.put(data[0], data[1]);
            }
        }

        // When no cmd pair was present, the command is null.
        String cmd = params.remove(CMD_KEY);

        return new XRSCommand(cmd, params);
    }

    public XRSCommand(String command) {
        this(command, new HashMap<String, String>());
    }

    private XRSCommand(String command, HashMap<String, String> params) {
        _command = command;
        _params = params;
    }

    public XRSCommand param(String name, String value) {
        _params.put(name, value);
        return this;
    }

    public XRSCommand paramsFromJson(JSONObject params) {
        Iterator<String> keys = params.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = params.opt(key);
            // Each value is stored in its toString form, so numbers and booleans become text such
            // as 42 or true, and an existing key is overwritten.
            _params.put(key, value == null ? "" : value.toString());
        }

        return this;
    }

    public String build() {
        StringBuilder sb = new StringBuilder();

        //command is required
        sb.append("cmd=");
        sb.append(_command);
        sb.append(PARAM_SEPARATOR);

        //build params
        for (Map.Entry<String, String> pair : _params.entrySet()) {
            sb.append(pair.getKey());
            sb.append(KEY_VALUE_SEPARATOR);
            sb.append(pair.getValue());
            sb.append(PARAM_SEPARATOR);
        }

        return sb.toString();
    }

    @Override
    public String toString() {
        return "XRSCommand{" +
                "_command='" + _command + '\'' +
                ", _params=" + _params +
                '}';
    }
}
