/*
 * Keeps a process-wide registry of pending Cordova callback contexts, each tagged with a numeric
 * request code and a type string, so that a later result can be routed back by callback id or by
 * request code. A lazily created single instance holds the list and the next code to hand out.
 * Every public entry point is a static synchronized method, so all access to that shared state is
 * serialized on the class lock. saveContext registers an entry and hands out codes in turn, and
 * the two lookups find an entry by linear scan and can remove it.
 */
package cloud.elnoria.drive.plugins.xrs;

import java.util.ArrayList;

import org.apache.cordova.CallbackContext;

public class XRSCallbackContextMap {
    /**
     * Request codes run from START_CODE to END_CODE inclusive, and after 9999 is handed out the
     * next code is 1000 again, so a code repeats every 9000 saves.
     */
    private static final int START_CODE = 1000;
    private static final int END_CODE = 9999;

    /**
     * Holder that pairs a callback context with its request code and type; its fields are public
     * and mutable, and its constructor is package-private, so outside code gets entries from
     * saveContext.
     */
    public static class CallbackContextMap {
        CallbackContextMap(CallbackContext cbContext, int requestCode, String type) {
            this.callbackContext = cbContext;
            this.requestCode = requestCode;
            this.type = type;
        }

        public CallbackContext callbackContext;
        public int requestCode;
        public String type;
    }

    private static XRSCallbackContextMap xrsCallbackContextMap;
    private static synchronized XRSCallbackContextMap getInstance() {
        if (xrsCallbackContextMap == null) {
            xrsCallbackContextMap = new XRSCallbackContextMap();
        }

        return xrsCallbackContextMap;
    }

    private XRSCallbackContextMap() {
        callbackContextMaps = new ArrayList<>();
        nextCode = START_CODE;
    }

    private ArrayList<CallbackContextMap> callbackContextMaps;
    private int nextCode;

    /**
     * At most one entry is kept per callback id. When the id is already present, that entry is
     * dropped and ROLLOVER_TIMEOUT is sent through that entry's context before the new entry is
     * stored.
     */
    public static synchronized CallbackContextMap saveContext(CallbackContext cbContext, String type) {
        XRSCallbackContextMap xrsCallbackContextMap = getInstance();

        String callbackId = cbContext.getCallbackId();
        int count = xrsCallbackContextMap.callbackContextMaps.size();
        for (int i = 0; i < count; i++) {
            CallbackContextMap value = xrsCallbackContextMap.callbackContextMaps.get(i);
            if (callbackId.equals(value.callbackContext.getCallbackId())) {
                value.callbackContext.error("ROLLOVER_TIMEOUT");
                // Removing here shifts the later entries down; the break right after keeps the
                // loop from running on with the old count against the shorter list.
                xrsCallbackContextMap.callbackContextMaps.remove(i);
                break;
            }
        }

        // The entry takes the current code before it is advanced: with nextCode at 9999 the entry
        // gets 9999 and nextCode wraps to 1000.
        CallbackContextMap callbackMap = new CallbackContextMap(cbContext, xrsCallbackContextMap.nextCode, type);
        xrsCallbackContextMap.callbackContextMaps.add(callbackMap);

        xrsCallbackContextMap.nextCode++;
        if (xrsCallbackContextMap.nextCode > END_CODE) {
            xrsCallbackContextMap.nextCode = START_CODE;
        }

        return callbackMap;
    }

    /**
     * callbackId must be non-null because equals is called on it; returns null when no entry
     * matches.
     */
    public static synchronized CallbackContextMap getContextById(String callbackId, boolean remove) {
        XRSCallbackContextMap xrsCallbackContextMap = getInstance();

        int count = xrsCallbackContextMap.callbackContextMaps.size();
        for (int i = 0; i < count; i++) {
            CallbackContextMap value = xrsCallbackContextMap.callbackContextMaps.get(i);
            if (callbackId.equals(value.callbackContext.getCallbackId())) {
                if (remove) {
                    xrsCallbackContextMap.callbackContextMaps.remove(i);
                }

                return value;
            }
        }

        return null;
    }

    /**
     * Returns the first matching entry in insertion order, or null; after the codes wrap, two live
     * entries can share a code, and then the older one is returned.
     */
    public static synchronized CallbackContextMap getContextByCode(int requestCode, boolean remove) {
        XRSCallbackContextMap xrsCallbackContextMap = getInstance();

        int count = xrsCallbackContextMap.callbackContextMaps.size();
        for (int i = 0; i < count; i++) {
            CallbackContextMap value = xrsCallbackContextMap.callbackContextMaps.get(i);
            if (value.requestCode == requestCode) {
                if (remove) {
                    xrsCallbackContextMap.callbackContextMaps.remove(i);
                }

                return value;
            }
        }

        return null;
    }
}
