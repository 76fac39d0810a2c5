/*
 * Bridges a Cordova web app to a local proto service through the ProtoCodec library. start and
 * stop connect and disconnect on Cordova's thread pool. Callbacks in OtcProtoCallback update a
 * shared OtcState and push it to the single registered listener, skipping the push when nothing
 * changed. sendWebRequest forwards a request to the host peer and keeps the caller's
 * CallbackContext in OtcCallbackContextMap under the returned message id. That context waits until
 * a response, a delivery failure or an optional timeout completes it, and callbackState tracks
 * whether the timeout may still fire.
 */
package cloud.elnoria.drive.plugins.otcomms;

import androidx.collection.ArrayMap;

import cloud.elnoria.drive.plugins.otcomms.models.OtcState;
import cloud.elnoria.drive.plugins.otcomms.models.OtcWebRequest;
import cloud.elnoria.drive.plugins.otcomms.models.OtcWebResponse;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorderix.ProtoCodec.ProtoCallback;
import com.dorderix.ProtoCodec.ProtoCodec;
import com.dorderix.ProtoCodec.include.WebResponse;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.LOG;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtCommsPlugin extends CordovaPlugin {
    private static final String LOG_TAG = "OtCommsPlugin";

    // SDK Variables
    private CallbackContext callbackListenerContext = null;

    // API Variables
    private boolean apiConnected = false;
    /**
     * Holds the callback ids of requests whose timeout is pending. The timeout thread reports an
     * error only for a request whose entry is still present when it wakes.
     */
    private final ArrayMap<String, Boolean> callbackState = new ArrayMap<>();
    private OtcState currentState = new OtcState();
    /**
     * Holds the last state pushed to the listener. It is null when nothing has been pushed since
     * the last stopAPI, which forces the next update out.
     */
    private OtcState lastSentState = null;
    private Gson gson = new GsonBuilder().create();

    //Cordova Actions
    private static final String IS_SERVICE_AVAILABLE = "isServiceAvailable";
    private static final String REGISTER_CALLBACK_ACTION = "registerCallback";
    private static final String UNREGISTER_CALLBACK_ACTION = "unregisterCallback";
    private static final String SEND_WEB_REQUEST_ACTION = "sendWebRequest";
    private static final String START_ACTION = "start";
    private static final String STOP_ACTION = "stop";
    private static final String GET_STATE = "getState";

    private static final String PROTOSERVICE_PACKAGE = "com.dorderix.protoservice";

    private static final int HOST_APPLICATION_ID = 1;
    private static final int DRIVE_APPLICATION_ID = 21346;

    private ProtoCodec protoCodecInstance;

    private ProtoCallback protoCallback = new OtcProtoCallback();

    @Override
    public void pluginInitialize() {
        protoCodecInstance = ProtoCodec.CreateAPI(cordova.getContext());
    }

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        LOG.d(LOG_TAG, "Entering Cordova Plugin execute for action: " + action);

        if(IS_SERVICE_AVAILABLE.equals(action)) {
            isServiceAvailable(callbackContext);
        }else if(REGISTER_CALLBACK_ACTION.equals(action)) {
            registerCallback(callbackContext);
        } else if(UNREGISTER_CALLBACK_ACTION.equals(action)) {
            unregisterCallback(callbackContext);
        }  else if(START_ACTION.equals(action)) {
            start(callbackContext);
        }  else if(STOP_ACTION.equals(action)) {
            stop(callbackContext);
        }  else if(GET_STATE.equals(action)) {
            getState(callbackContext);
        } else if (SEND_WEB_REQUEST_ACTION.equals(action)) {
            sendWebRequest(args, callbackContext);
        } else {
            return false;
        }
        return true;
    }

    // <editor-fold desc="Actions">

    private void isServiceAvailable(CallbackContext callbackContext) {
        try {
            // getPackageInfo throws when the package is not installed. Both outcomes return OK,
            // carrying true or false, so the web side never sees an error from this action.
            cordova.getContext().getPackageManager().getPackageInfo(PROTOSERVICE_PACKAGE, 0);
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, true);
            callbackContext.sendPluginResult(pluginResult);
        } catch (Exception e) {
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, false);
            callbackContext.sendPluginResult(pluginResult);
        }
    }

    private void registerCallback(final CallbackContext callbackContext) {
        // Only one listener is kept. The previous one gets NO_RESULT with keepCallback false,
        // which ends it on the web side, before the new one is stored.
        if (this.callbackListenerContext != null) {
            try {
                sendListenerPluginResult(this.callbackListenerContext, PluginResult.Status.NO_RESULT, null, false);
                this.callbackListenerContext = null;
            } catch (Exception e) {
                // no need to do anything if the old context has already been deleted
            }
        }

        this.callbackListenerContext = callbackContext;
        // An OK result with an empty object and keepCallback true confirms the registration and
        // keeps the callback open for later state pushes.
        sendListenerPluginResult(callbackContext, PluginResult.Status.OK, new JSONObject(), true);
    }

    private void unregisterCallback(final CallbackContext callbackContext) {
        if (this.callbackListenerContext != null) {
            sendListenerPluginResult(this.callbackListenerContext, PluginResult.Status.NO_RESULT, null, false);
            this.callbackListenerContext = null;
        }
        callbackContext.success();
    }

    private void start(final CallbackContext callbackContext) {
        // The connection runs off the WebView thread. The reply carries currentState as it stands
        // when startAPI returns; later changes reach only the registered listener.
        cordova.getThreadPool().execute(new Runnable() {
            public void run() {
                startAPI();
                callbackContext.success(createJSONObjectFromGson(currentState));
            }
        });
    }

    private void stop(final CallbackContext callbackContext) {
        cordova.getThreadPool().execute(new Runnable() {
            public void run() {
                stopAPI();
                // stopAPI replaces currentState, so this reply is always a fresh default OtcState.
                callbackContext.success(createJSONObjectFromGson(currentState));
            }
        });
    }

    private void getState(final CallbackContext callbackContext) {
        callbackContext.success(createJSONObjectFromGson(currentState));
    }

    private void sendWebRequest(final JSONArray args, final CallbackContext callbackContext) {
        cordova.getThreadPool().execute(new Runnable() {
            public void run() {
                try {
                    OtcWebRequest webRequest = gson.fromJson(args.getJSONObject(0).toString(), OtcWebRequest.class);
                    final byte[] data = webRequest.getBody() == null ? new byte[0] : webRequest.getBody().getBytes();
                    final long timeout = webRequest.getTimeout();
                    // The timeout starts before the request is sent, so its clock includes the
                    // send. A timeout of 0 or less sets no timeout at all.
                    if(timeout > 0){ timeoutCallback(callbackContext, timeout); }
                    int messageId = protoCodecInstance.SendWebRequestMessage(HOST_APPLICATION_ID, webRequest.getUrl(), webRequest.getRequestMethod().getValue(), webRequest.getContentType(), webRequest.getHeaders(), data);
                    // The context can be stored only once SendWebRequestMessage has returned the
                    // id. The response and delivery callbacks look the context up by that id.
                    OtcCallbackContextMap.saveContext(callbackContext, messageId);

                } catch (Exception e) {
                    callbackContext.error(e.getMessage());
                }
            }
        });
    }

    // </editor-fold>

    // <editor-fold desc="Private Methods">

    private JSONObject createJSONObjectFromGson(Object obj) {
        try {
            return new JSONObject(gson.toJson(obj));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    private void sendListenerPluginResult(CallbackContext callbackContext, PluginResult.Status status, JSONObject data, boolean keepCallback) {
        // With no registered listener the context is null, so every push is a no-op.
        if (callbackContext == null) return;

        PluginResult result;
        if (data == null) {
            result = new PluginResult(status);
        } else {
            result = new PluginResult(status, data);
        }
        result.setKeepCallback(keepCallback);

        callbackContext.sendPluginResult(result);
    }

    /**
     * The three update methods are synchronized on the plugin, so state changes arriving from
     * library callbacks are applied and pushed one at a time.
     */
    private synchronized void updateApiState(boolean up){
        currentState.setApiConnected(up);
        sendUpdateIfNeeded();
    }

    private synchronized void updateHostState(boolean up){
        currentState.setHostConnected(up);
        sendUpdateIfNeeded();
    }

    private synchronized void updateConnectionCost(int cost) {
        currentState.setConnectionCost(cost);
        sendUpdateIfNeeded();
    }

    private void sendUpdateIfNeeded() {
        // Skips the push when nothing has changed since the last one. After a stop lastSentState
        // is null, so the first update always goes out.
        if(lastSentState != null && lastSentState.isEqual(currentState)) return;
        sendListenerPluginResult(callbackListenerContext, PluginResult.Status.OK, createJSONObjectFromGson(currentState), true);
        // The stored value comes from getCopy. Keeping currentState itself would make isEqual
        // compare the object with itself, because the setters change it in place.
        lastSentState = currentState.getCopy();
    }

    // </editor-fold>

    // <editor-fold desc="Proto Service">

    private void startAPI(){
        // Tearing down first lets start be called again without a separate stop.
        stopAPI();

        LOG.d(LOG_TAG, "Initializing OtInterface connection");
        protoCodecInstance.AddListener(protoCallback);
        int connectResult = protoCodecInstance.Connect(DRIVE_APPLICATION_ID);
        if(connectResult == 0){
            protoCodecInstance.RegisterPeerStateChange(HOST_APPLICATION_ID);
        }
    }

    private void stopAPI(){
        // apiConnected is set only by OnApiConnectionChange, so the unregister call is skipped
        // unless the service reported the connection open.
        if(apiConnected) {
            protoCodecInstance.UnregisterPeerStateChange(HOST_APPLICATION_ID);
        }
        protoCodecInstance.RemoveListener(protoCallback);
        protoCodecInstance.Disconnect();

        apiConnected = false;
        lastSentState = null;
        currentState = new OtcState();
    }

    @Override
    public void onDestroy() {
        stopAPI();
    }

    class OtcProtoCallback extends ProtoCallback {

        @Override
        public void OnPeerStateChange(int peerId, boolean open) {
            LOG.d(LOG_TAG, String.format(Locale.US,"PeerStateChange: Peer=%d, state=%s", peerId, open ? "up" : "down"));
            if(peerId == HOST_APPLICATION_ID) updateHostState(open);
        }

        @Override
        public void ConnectionCostChange(int cost) {
            LOG.d(LOG_TAG, String.format(Locale.US,"ConnectionCostChange: cost=%d", cost));
            updateConnectionCost(cost);
        }

        @Override
        public void OnWebResponseReceived(int messageId, int nodeId, byte[] response) {
            LOG.d(LOG_TAG, String.format(Locale.US,"OnWebResponseReceived: messageId=%d, sourceAddress=%d", messageId, nodeId));
            // Removing the entry here means a later timeout for this request finds no stored
            // context. Unknown or already answered message ids are ignored.
            CallbackContext callbackContext = OtcCallbackContextMap.getContextByMessageId(messageId, true);
            if (callbackContext == null) return;
            try {
                // Clears the pending timeout before answering, so the timeout thread does not also
                // report an error.
                completeCallbackState(callbackContext.getCallbackId());
                WebResponse webResponse = WebResponse.FromBinary(response);
                OtcWebResponse otcWebResponse = new OtcWebResponse();
                otcWebResponse.setStatusCode(webResponse.StatusCode);
                // The data is decoded as UTF-8 when present; otherwise the response carries only
                // the status code.
                if(webResponse.Data != null){
                    otcWebResponse.setData(new String(webResponse.Data, StandardCharsets.UTF_8));
                }
                callbackContext.success(createJSONObjectFromGson(otcWebResponse));
            } catch (Exception e) {
                LOG.e(LOG_TAG, "Error processing web response", e);
                callbackContext.error(String.format(Locale.US, "INVALID_RESPONSE: %s", e.getMessage()));
            }
        }

        @Override
        public void OnDeliverySuccess(int messageId) {
            LOG.d(LOG_TAG, String.format(Locale.US,"OnDeliverySuccess: messageId=%d", messageId));
        }

        @Override
        public void OnDeliveryFailed(int messageId) {
            LOG.d(LOG_TAG, String.format(Locale.US,"OnDeliveryFailed: messageId=%d", messageId));
            // A delivery failure also completes the request: its context is removed, its timeout
            // is cancelled and it is rejected with DELIVERY_FAILED.
            CallbackContext callbackContext = OtcCallbackContextMap.getContextByMessageId(messageId, true);
            if (callbackContext != null) {
                completeCallbackState(callbackContext.getCallbackId());
                callbackContext.error("DELIVERY_FAILED");
            }
        }

        @Override
        public void OnApiConnectionChange(boolean opened) {
            LOG.d(LOG_TAG, String.format(Locale.US,"OnApiConnectionChange: state=%s", opened ? "up" : "down"));
            apiConnected = opened;
            updateApiState(opened);
        }
    }

    // </editor-fold>

    // <editor-fold desc="Timeout">

    private void timeoutCallback(final CallbackContext cb, final long timeout) {
        final String callbackId = cb.getCallbackId();
        // The entry is registered on the calling thread before the request is sent, so a response
        // can never arrive before the entry exists.
        startCallbackState(callbackId);
        // Worked case: with a timeout of 5000 ms and a response at 2000 ms, the response path
        // removes the entry. When this thread wakes at 5000 ms it finds no entry, gets true and
        // does nothing. With no response, this thread removes the entry itself, gets false, drops
        // the stored context and sends TIMEOUT.
        cordova.getThreadPool().execute(new Runnable() {
            public void run() {
                try { Thread.sleep(timeout); } catch (Exception e) { }
                boolean isComplete = completeCallbackState(callbackId);
                if (!isComplete) {
                    OtcCallbackContextMap.getContextById(callbackId, true /* remove */);
                    cb.error("TIMEOUT");
                }
            }
        });
    }
    /**
     * Returns true when no entry exists, meaning the other path already finished the request or no
     * timeout was set. Returns false when this call removed the entry and so is the first to
     * finish the request.
     */
    private boolean completeCallbackState(String cb) {
        boolean isComplete = false;
        synchronized (callbackState) {
            if (!callbackState.containsKey(cb)) // if already timed out
                isComplete = true;
            else
                callbackState.remove(cb);   // stop the timeout
        }
        return isComplete;
    }

    private void startCallbackState(String cb) {
        synchronized (callbackState) {
            // The Boolean value is never read; only the presence of the key matters.
            callbackState.put(cb, false);   // will timeout
        }
    }

    // </editor-fold>

}
