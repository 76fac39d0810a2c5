/*
 * Keeps a process-wide list that pairs each pending request's CallbackContext with the message id
 * it was sent under, so that replies and timeouts can find the right callback. Every public method
 * is static and synchronized on the class, and each one scans the list linearly.
 */
package cloud.elnoria.drive.plugins.otcomms;

import java.util.ArrayList;

import org.apache.cordova.CallbackContext;

public class OtcCallbackContextMap {

    public static class CallbackContextMap {
        public CallbackContext callbackContext;
        public int messageId;
        CallbackContextMap(CallbackContext callbackContext, int messageId) {
            this.callbackContext = callbackContext;
            this.messageId = messageId;
        }
    };

    // When saving and checking for duplicates, see if the same CallbackContext exists if so error it and remove it
    private ArrayList<CallbackContextMap> callbackContextMaps = new ArrayList<>();
    /**
     * Created lazily by getInstance; all access goes through the static methods.
     */
    private static OtcCallbackContextMap otcCallbackContextMap;

    private static synchronized OtcCallbackContextMap getInstance() {
        if (otcCallbackContextMap == null) {
            otcCallbackContextMap = new OtcCallbackContextMap();
        }
        return otcCallbackContextMap;
    }

    private OtcCallbackContextMap() {
    }

    public static synchronized CallbackContextMap saveContext(CallbackContext callbackContext, int messageId) {
        OtcCallbackContextMap manager = getInstance();
        String cbId = callbackContext.getCallbackId();
        // Remove duplicates
        int size = manager.callbackContextMaps.size();
        // Every save removes an earlier entry with the same callback id first, so at most one
        // entry per id exists and the loop can stop at the first match.
        for (int i = 0; i < size; i++) {
            CallbackContextMap map = manager.callbackContextMaps.get(i);
            if (cbId.equals(map.callbackContext.getCallbackId())) {
                // The displaced context is rejected with MESSAGE_ID_TIMEOUT before the new pairing
                // takes its place.
                map.callbackContext.error("MESSAGE_ID_TIMEOUT");
                manager.callbackContextMaps.remove(i);
                break;
            }
        }
        CallbackContextMap map = new CallbackContextMap(callbackContext, messageId);
        manager.callbackContextMaps.add(map);
        return map;
    }

    public static synchronized CallbackContext getContextById(String cbId, boolean remove) {
        OtcCallbackContextMap manager = getInstance();
        int size = manager.callbackContextMaps.size();
        for (int i = 0; i < size; i++) {
            CallbackContextMap map = manager.callbackContextMaps.get(i);
            if (cbId.equals(map.callbackContext.getCallbackId())) {
                // Removing at index i is harmless because the method returns right after, before
                // any shifted index is used.
                if (remove) {
                    manager.callbackContextMaps.remove(i);
                }
                return map.callbackContext;
            }
        }
        return null;
    }

    public static synchronized CallbackContext getContextByMessageId(int messageId, boolean remove) {
        OtcCallbackContextMap manager = getInstance();
        int size = manager.callbackContextMaps.size();
        for (int i = 0; i < size; i++) {
            CallbackContextMap map = manager.callbackContextMaps.get(i);
            // If two entries share a message id, the first one saved is returned.
            if (map.messageId == messageId) {
                if (remove) manager.callbackContextMaps.remove(i);
                return map.callbackContext;
            }
        }
        return null;
    }
}
