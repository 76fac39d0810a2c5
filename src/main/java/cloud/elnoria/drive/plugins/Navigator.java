package cloud.elnoria.drive.plugins;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import com.bluedotsolutions.elnoria.navigator.services.INavigatorService;
import com.bluedotsolutions.elnoria.navigator.services.INavigatorServiceCallback;
import com.bluedotsolutions.elnoria.navigator.services.models.CallbackResult;
import com.bluedotsolutions.elnoria.navigator.services.models.CopilotConfig;
import com.bluedotsolutions.elnoria.navigator.services.models.CopilotIntegrationConfig;
import com.bluedotsolutions.elnoria.navigator.services.models.FleetPortalConfig;
import com.bluedotsolutions.elnoria.navigator.services.models.RoutingProfile;
import com.bluedotsolutions.elnoria.navigator.services.models.StopInfo;
import com.bluedotsolutions.elnoria.navigator.typeadapters.UtcDateTypeAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.LOG;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Navigator cordova plugin used for starting a native Copilot Navigator Activity
 */
public class Navigator extends CordovaPlugin implements ServiceConnection {

    private static final String LOG_TAG = "Navigator";

    // Static Strings corresponding to Navigator API actions
    private static final String IS_AVAILABLE_ACTION = "isAvailable";
    /**
     * These strings are compared with the action names sent from JavaScript. Renaming one changes
     * the name that must be used there. Whether an action runs inline or on the thread pool is
     * decided in execute, not by this grouping.
     */
    private static final String INITIALIZE_NAVIGATOR_ACTION = "initializeNavigator";
    private static final String START_NAVIGATION_ACTION = "startNavigation";
    private static final String CONFIGURE_COPILOT_ACTION = "configureCopilot";
    private static final String UPDATE_HOS_CLOCKS = "updateHOSClocks";
    private static final String CLOSE_HOS_CLOCKS = "closeHOSClocks";
    private static final String BIND_TO_COPILOT_REGISTER_CALLBACK_ACTION = "bindToCopilotRegisterCallback";
    private static final String UNBIND_FROM_COPILOT = "unbindFromCopilot";

    private static final String REGISTER_CALLBACK_ACTION = "registerCallback";
    private static final String UNREGISTER_CALLBACK_ACTION = "unregisterCallback";
    private static final String GET_STATUS_ACTION = "getStatus";
    private static final String ADD_ROUTING_PROFILE_ACTION = "addRoutingProfile";
    private static final String ADD_STOPS_ACTION = "addStops";
    private static final String REMOVE_STOP_ACTION = "removeStop";
    private static final String CLEAR_ALL_STOPS_ACTION = "clearAllStops";
    private static final String CONNECT_FLEETPORTAL_ACTION = "connectFleetPortal";

    // Extra Intent Strings
    private static final String EXTRA_STRING_CALLBACK_ID = "callbackId";
    /**
     * These are the extra keys put on the initialize intent. Renaming one changes the key the
     * receiving activity gets.
     */
    private static final String EXTRA_TENANT_ID = "tenantId";
    private static final String EXTRA_DEVICE_ID = "deviceId";
    private static final String EXTRA_APP_NAME = "appName";
    private static final String EXTRA_IS_COPILOT_ENABLED = "isCopilotEnabled";
    private static final String EXTRA_IS_TERRESTIAL_MAP_DOWNLOAD_ENABLED = "isTerrestrialMapDownloadEnabled";
    private static final String EXTRA_IS_TELEMATICS_MAP_DOWNLOAD_ENABLED = "isTelematicsMapDownloadEnabled";
    private static final String EXTRA_IS_ALLOW_AUTOMATIC_MAP_UPGRADES_ENABLED = "isAllowAutomaticMapUpgradesEnabled";
    private static final String EXTRA_COPILOT_USA_CAN_MAP_DATA_REGIONS = "copilotUSACANMapDataRegions";
    private static final String EXTRA_USE_OT1_ROUTING_PROFILE = "useOT1RoutingProfile";
    private static final String EXTRA_ARRIVED_STOP_DIST_HUNDREDTHS = "arrivedStopDistHundredths";
    private static final String EXTRA_OUT_SUCCESFUL = "successful";

    // String representation of NavigatorApi activity names
    private static final String NAVIGATOR_PACKAGE = "com.bluedotsolutions.elnoria.navigator";
    private static final String NAVIGATOR_INITIALIZE_ACTIVITY = "com.bluedotsolutions.elnoria.navigator.activities.InitializeActivity";
    private static final String NAVIGATOR_COPILOT_ACTIVITY = "com.bluedotsolutions.elnoria.navigator.activities.CopilotActivity";
    private static final String NAVIGATOR_API_SERVICE = "com.bluedotsolutions.elnoria.navigator.services.ApiService";

    /**
     * This is null until onServiceConnected and again after onServiceDisconnected. Every service
     * call is wrapped so that a null service ends in an error reply.
     */
    private INavigatorService copilotService;
    private boolean serviceBound = false;
    private boolean registerCallbackWhenConnected = false;
    /**
     * This is the single JavaScript context that receives asynchronous service events. It is null
     * when no listener is registered.
     */
    private CallbackContext callbackListenerContext = null;
    // The initializeNavigator call waiting for InitializeActivity's result
    private CallbackContext initializeContext = null;

    private Gson gson = new GsonBuilder()
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
            .registerTypeAdapter(Date.class, new UtcDateTypeAdapter(false))
            .excludeFieldsWithoutExposeAnnotation()
            .create();

    // The Copilot Navigator callbacks that are returned asynchronously
    // throughout the navigation lifecycle
    private INavigatorServiceCallback navigatorServiceCallback = new INavigatorServiceCallback.Stub() {
        @Override
        public void serviceStatus(CallbackResult callbackResult) throws RemoteException {
            if (callbackResult != null) {
                JSONObject jsonObject = createJSONObjectFromGson(callbackResult);
                if (jsonObject != null) {
                    // keepCallback is true so the JavaScript listener stays open for further
                    // status events. Nothing is sent while no listener is registered.
                    sendListenerPluginResult(callbackListenerContext, PluginResult.Status.OK, jsonObject, true);
                }
            }
        }
    };

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        LOG.d(LOG_TAG, "Entering execute for action: " + action);

        if (IS_AVAILABLE_ACTION.equals(action)) {
            // Check if we can call Navigator API actions
            isAvailable(callbackContext);
        }

        else if (INITIALIZE_NAVIGATOR_ACTION.equals(action)) {
            // Initialize navigator
            initializeNavigator(args, callbackContext);
        }

        else if (START_NAVIGATION_ACTION.equals(action)) {
            // Start copilot app
            startNavigation(callbackContext);
        }

        else if (BIND_TO_COPILOT_REGISTER_CALLBACK_ACTION.equals(action)) {
            bindToCopilotRegisterCallback(callbackContext);
        }

        else if (UNBIND_FROM_COPILOT.equals(action)) {
            unbindFromCopilot(callbackContext);
        }

        else {
            processAction(callbackContext, action, args);
        }

        // Every action is claimed, so Cordova never reports an invalid action. A name that
        // processAction does not match gets no reply.
        return true;
    }

    private void processAction(final CallbackContext callbackContext, final String action, final JSONArray args) {

        // These actions make blocking binder calls into the navigator service. They run on the
        // thread pool rather than the thread that called execute.
        cordova.getThreadPool().execute(new Runnable() {

            @Override
            public void run() {

                if (REGISTER_CALLBACK_ACTION.equals(action)) {
                    // Register callback with Navigator Service
                    registerCallback(callbackContext);
                }

                else if (UNREGISTER_CALLBACK_ACTION.equals(action)) {
                    // Unregister callback with Navigator Service
                    unregisterCallback(callbackContext);
                }

                else if (GET_STATUS_ACTION.equals(action)) {
                    // Call for a status request
                    getStatus(callbackContext);
                }

                else if (CONFIGURE_COPILOT_ACTION.equals(action)) {
                    // Configure copilot
                    copilotConfigure(args, callbackContext);
                }

                else if (CONNECT_FLEETPORTAL_ACTION.equals(action)) {
                    connectFleetPortal(args, callbackContext);
                }

                else if (ADD_STOPS_ACTION.equals(action)) {
                    // Add stops to copilot
                    addStops(args, callbackContext);
                }

                else if (REMOVE_STOP_ACTION.equals(action)) {
                    // Remove a designated stop
                    removeStop(args, callbackContext);
                }

                else if (CLEAR_ALL_STOPS_ACTION.equals(action)) {
                    // Clear all stops
                    clearAllStops(callbackContext);
                }

                else if (ADD_ROUTING_PROFILE_ACTION.equals(action)) {
                    // Add routing profile
                    addRoutingProfile(args, callbackContext);
                }

                else if (UPDATE_HOS_CLOCKS.equals(action)) {
                    updateHOSClocks(args, callbackContext);
                }

                else if (CLOSE_HOS_CLOCKS.equals(action)) {
                    closeHOSClocks(args, callbackContext);
                }
            }
        });
    }

    /**
     * Check execute state of copilot navigator api service
     *
     * @param callContext The callback context used when calling back into JavaScript.
     */
    private void isAvailable(CallbackContext callContext) {
        // On failure buildIntent has already sent an error, so nothing more is sent here.
        Intent intent = buildIntent(NAVIGATOR_COPILOT_ACTIVITY, callContext);
        if (intent != null) {
            callContext.success();
        }
    }

    /**
     * Register a callback with Copilot to receive responses from specified actions
     *
     * @param callContext The callback context used when calling back into JavaScript.
     */
    private void registerCallback(CallbackContext callContext) {
        // Only allow one instance of listener to be registered with Service at once
        if (callbackListenerContext != null) {
            // Only one listener is kept. The previous context is dropped and the service callback
            // unregistered before it is registered again. Exceptions here are ignored so that
            // re-registration still proceeds.
            try {
                if (callbackListenerContext != callContext) sendListenerPluginResult(callbackListenerContext, PluginResult.Status.NO_RESULT, null, false);
                callbackListenerContext = null;
                copilotService.unregisterCallback(navigatorServiceCallback);
            } catch (Exception e) { }
        }

        // This normally holds after the block above. If that block threw before clearing the old
        // listener, registration is skipped and the new context simply replaces the old one.
        if (callbackListenerContext == null) {
            try {
                copilotService.registerCallback(navigatorServiceCallback);
            } catch (Exception e) {
                callContext.error("Failure in registering listener");
                return;
            }
        }
        // keepCallback stays true so that later serviceStatus events can be delivered to this same
        // JavaScript callback.
        callbackListenerContext = callContext;
        sendListenerPluginResult(callbackListenerContext, PluginResult.Status.NO_RESULT, null, true);
    }

    /**
     * Unregister a callback with Copilot
     *
     * @param callContext The callback context used when calling back into JavaScript.
     */
    private void unregisterCallback(CallbackContext callContext) {
        // The listener is cleared before the service call. Even if unregistering fails, no further
        // events are forwarded.
        if (callbackListenerContext != null) {
            sendListenerPluginResult(callbackListenerContext, PluginResult.Status.NO_RESULT, null, false);
            callbackListenerContext = null;
            try {
                copilotService.unregisterCallback(navigatorServiceCallback);
                callContext.success();
            } catch (Exception e) {
                callContext.error("Failure in unregistering listener");
            }
        } else {
            callContext.error("No listener registered");
        }
    }

    /**
     * Return the status of the copilot
     *
     * @param callContext The callback context used when calling back into JavaScript.
     */
    private void getStatus(CallbackContext callContext) {
        try {
            CallbackResult callbackResult = copilotService.getStatus();
            callContext.success(createJSONObjectFromGson(callbackResult));
        } catch (Exception e) {
            callContext.error(e.getMessage());
        }
    }

    /**
     * Configure driver and session settings
     *
     * @param callContext The callback context used when calling back into JavaScript.
     */
    private void copilotConfigure(JSONArray args, CallbackContext callContext) {
        try{
            // args[0] must be a JSON object. Any parse or service failure sends the exception
            // message as the error.
            JSONObject obj = args.getJSONObject(0);
            CopilotConfig config = gson.fromJson(obj.toString(), CopilotConfig.class);
            CallbackResult callbackResult = copilotService.configureCopilot(config);
            callContext.success(createJSONObjectFromGson(callbackResult));
        } catch (Exception e) {
            callContext.error(e.getMessage());
        }
    }

    /**
     * Connect copilot to FleetPortal
     *
     * @param callContext The callback context used when calling back into JavaScript.
     */
    private void connectFleetPortal(JSONArray args, CallbackContext callContext) {
        try{
            JSONObject obj = args.getJSONObject(0);
            FleetPortalConfig fpConfig = gson.fromJson(obj.toString(), FleetPortalConfig.class);
            CallbackResult callbackResult = copilotService.connectFleetPortal(fpConfig);
            callContext.success(createJSONObjectFromGson(callbackResult));
        } catch (Exception e) {
            callContext.error(e.getMessage());
        }
    }

    /**
     * Add a list of stops to copilot
     *
     * @param callContext The callback context used when calling back into JavaScript.
     */
    private void addStops(JSONArray args, CallbackContext callContext) {
        try{
            // args[0] must be a JSON array of stops and args[1] a boolean. A missing or mistyped
            // entry throws JSONException, whose message is sent as the error.
            JSONArray arr = args.getJSONArray(0);
            boolean optimizeTripOrder = args.getBoolean(1);
            // An empty stop list is rejected without calling the service.
            if(arr != null && arr.length() > 0) {
                List<StopInfo> stopList = new ArrayList<StopInfo>();
                for(int i = 0; i < arr.length(); i++){
                    // Each element is turned back into a JSON string so Gson can map it to
                    // StopInfo.
                    StopInfo stop = gson.fromJson(arr.get(i).toString(), StopInfo.class);
                    stopList.add(stop);
                }

                CallbackResult callbackResult = copilotService.addStops(stopList, optimizeTripOrder);
                callContext.success(createJSONObjectFromGson(callbackResult));
            } else {
                callContext.error("Stop list was empty!");
            }
        } catch (Exception e) {
            callContext.error(e.getMessage());
        }
    }

    /**
     * Remove a stop specified by its stopId
     *
     * @param callContext The callback context used when calling back into JavaScript.
     */
    private void removeStop(JSONArray args, CallbackContext callContext) {
        try{
            // The stop id is taken as a string from args[0]. A missing entry ends in an error
            // reply.
            String stopId = args.getString(0);
            CallbackResult callbackResult = copilotService.removeStop(stopId);
            callContext.success(createJSONObjectFromGson(callbackResult));
        } catch (Exception e) {
            callContext.error(e.getMessage());
        }
    }

    /**
     * Remove all current stops
     *
     * @param callContext The callback context used when calling back into JavaScript.
     */
    private void clearAllStops(CallbackContext callContext) {
        try{
            CallbackResult callbackResult = copilotService.clearAllStops();
            callContext.success(createJSONObjectFromGson(callbackResult));
        } catch (Exception e) {
            callContext.error(e.getMessage());
        }
    }


    /**
     * Sets the Routing Profile used to route through a series of waypoints
     *
     * @param callContext The callback context used when calling back into JavaScript.
     */
    private void addRoutingProfile(JSONArray args, CallbackContext callContext) {
        try{
            JSONObject obj = args.getJSONObject(0);
            RoutingProfile routingProfile = gson.fromJson(obj.toString(), RoutingProfile.class);
            CallbackResult callbackResult = copilotService.addRoutingProfile(routingProfile);
            callContext.success(createJSONObjectFromGson(callbackResult));
        } catch (Exception e) {
            callContext.error(e.getMessage());
        }
    }

    /**
     * Send and display HOS clock values to Navigator
     *
     * @param callContext The callback context used when calling back into JavaScript.
     */
    private void updateHOSClocks(JSONArray args, CallbackContext callContext) {
        try{
            JSONObject obj = args.getJSONObject(0);
            // The HOS clock data is passed on as a raw JSON string, not mapped to a model.
            String hosClocksJSON = obj.toString();
            CallbackResult callbackResult = copilotService.updateHOSClocks(hosClocksJSON);
            callContext.success(createJSONObjectFromGson(callbackResult));
        } catch (Exception e) {
            callContext.error(e.getMessage());
        }
    }

    /**
     * Instruct Navigator to stop displaying HOS clocks
     *
     * @param callContext The callback context used when calling back into JavaScript.
     */
    private void closeHOSClocks(JSONArray args, CallbackContext callContext) {
        try{
            CallbackResult callbackResult = copilotService.closeHOSClocks();
            callContext.success(createJSONObjectFromGson(callbackResult));
        } catch (Exception e) {
            callContext.error(e.getMessage());
        }
    }

    /**
     * Initialize the navigator app
     *
     * @param callContext The callback context used when calling back into JavaScript.
     */
    private void initializeNavigator(JSONArray args, CallbackContext callContext) {
        try{
            // Populate config with available parameters
            JSONObject jsonObj = args.getJSONObject(0);
            CopilotIntegrationConfig config = gson.fromJson(jsonObj.toString(), CopilotIntegrationConfig.class);
            // Build intent for initialize activity and add config as necessary
            Intent intent = buildIntent(NAVIGATOR_INITIALIZE_ACTIVITY, callContext);
            if (intent != null) {
                // Without a config, the activity is started with only the callback id extra.
                if(config != null){
                    intent.putExtra(EXTRA_DEVICE_ID, config.getDeviceId());
                    intent.putExtra(EXTRA_TENANT_ID, config.getTenantId());
                    intent.putExtra(EXTRA_APP_NAME, config.getAppName());
                    intent.putExtra(EXTRA_IS_COPILOT_ENABLED, config.isCopilotEnabled());
                    intent.putExtra(EXTRA_IS_TERRESTIAL_MAP_DOWNLOAD_ENABLED, config.isTerrestrialMapDownloadEnabled());
                    intent.putExtra(EXTRA_IS_TELEMATICS_MAP_DOWNLOAD_ENABLED, config.isTelematicsMapDownloadEnabled());
                    intent.putExtra(EXTRA_IS_ALLOW_AUTOMATIC_MAP_UPGRADES_ENABLED, config.isAllowAutomaticMapUpgradesEnabled());
                    intent.putExtra(EXTRA_COPILOT_USA_CAN_MAP_DATA_REGIONS, config.getCopilotUSACANMapDataRegions());
                    intent.putExtra(EXTRA_USE_OT1_ROUTING_PROFILE, config.useOT1RoutingProfile());
                    intent.putExtra(EXTRA_ARRIVED_STOP_DIST_HUNDREDTHS, config.getArrivedStopDistHundredths());
                    LOG.i(LOG_TAG, "Initializing navigator. Sending deviceId: " + config.getDeviceId()
                            + ", tenantId: " + config.getTenantId()
                            + ", appName: " + config.getAppName()
                            + ", isCopilotEnabled: " + config.isCopilotEnabled()
                            + ", isTerrestrialMapDownloadEnabled: " + config.isTerrestrialMapDownloadEnabled()
                            + ", isTelematicsMapDownloadEnabled: " + config.isTelematicsMapDownloadEnabled()
                            + ", isAllowAutomaticMapUpgradesEnabled: " + config.isAllowAutomaticMapUpgradesEnabled()
                            + ", copilotUSACANMapDataRegions: " + config.getCopilotUSACANMapDataRegions()
                            + ", useOT1RoutingProfile: " + config.useOT1RoutingProfile()
                            + " to activity.");
                }else{
                    LOG.w(LOG_TAG, "Initializing navigator. No configuration detected.");
                }
                // Set up callback listener for response from Navigator activity
                cordova.setActivityResultCallback(this);
                initializeContext = callContext;
                cordova.getActivity().startActivityForResult(intent, 0);
            } else {
                callContext.error("Intent is null");
            }
        } catch (Exception e) {
            callContext.error(e.getMessage());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (intent != null && intent.getBooleanExtra(EXTRA_OUT_SUCCESFUL, false)) initializeContext.success();
        else initializeContext.error("Navigator initialization failed");
    }

    /**
     * Start copilot app activity
     *
     * @param callContext The callback context used when calling back into JavaScript.
     */
    private void startNavigation(CallbackContext callContext) {
        // As in isAvailable, a null intent means the error was already reported by buildIntent.
        Intent intent = buildIntent(NAVIGATOR_COPILOT_ACTIVITY, callContext);
        if (intent != null) {
            cordova.getActivity().startActivity(intent);
            callContext.success();
        }
    }

    /**
     * Send plugin result to registered callback
     *
     * @param callContext The callback context used when calling back into JavaScript.
     */
    private void sendListenerPluginResult(CallbackContext callContext, PluginResult.Status status,
                                          JSONObject jsonObj, boolean keepCallback) {
        // Nothing is sent when the context is null. A null JSON object sends the status alone.
        if (callContext != null) {
            PluginResult pluginResult;
            pluginResult = jsonObj != null ? new PluginResult(status, jsonObj) : new PluginResult(status);
            pluginResult.setKeepCallback(keepCallback);
            callContext.sendPluginResult(pluginResult);
        }
    }

    /**
     * Create a JSONObject from provided object via Gson
     * If exception returns empty JSONObject
     *
     * @param obj Object to add to JSONObject
     * @return JSONObject
     */
    private JSONObject createJSONObjectFromGson(Object obj) {
        try {
            // This never returns null. A null input becomes "null" from toJson, which JSONObject
            // rejects, so the caller gets {}.
            return new JSONObject(gson.toJson(obj));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    //-----------------------------------------------------------------------------------------------

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        LOG.d(LOG_TAG, "onServiceConnected");
        copilotService = INavigatorService.Stub.asInterface(iBinder);
        serviceBound = true;
        // callbackListenerContext still holds the context from bindToCopilotRegisterCallback.
        // registerCallback therefore drops it, unregisters, and registers it again. The flag is
        // cleared afterwards, so each bind request causes only one registration.
        if (registerCallbackWhenConnected) {
            registerCallback(callbackListenerContext);
            registerCallbackWhenConnected = false;
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        LOG.d(LOG_TAG, "onServiceDisconnected");
        CallbackResult callbackResult = new CallbackResult();
        callbackResult.setAction("navigationFailure");
        JSONObject jsonObj = createJSONObjectFromGson(callbackResult);
        // The synthetic "navigationFailure" event must go out before the listener is cleared by
        // unregisterCallback further down. That call nulls callbackListenerContext, so swapping
        // the order would send nothing.
        sendListenerPluginResult(callbackListenerContext, PluginResult.Status.OK, jsonObj, true);
        cordova.getActivity().unbindService(this);
        copilotService = null;
        serviceBound = false;
        // copilotService is already null here. The service call inside unregisterCallback fails
        // and is reported through its catch block, but only after the listener has been cleared.
        if (callbackListenerContext != null) unregisterCallback(callbackListenerContext);
    }

    //-----------------------------------------------------------------------------------------------

    private void bindToCopilotRegisterCallback(CallbackContext callContext) {
        LOG.d(LOG_TAG, "bindToCopilotRegisterCallback");
        // The listener and the flag are set before binding. The connection callback comes later on
        // the main thread and reads both. The failure path in bindToCopilot also reports to this
        // context.
        callbackListenerContext = callContext;
        registerCallbackWhenConnected = true;
        bindToCopilot();
    }

    /**
     * Check if the Copilot Service exists and binds to it
     */
    private void bindToCopilot() {
        boolean bound = false;
        String packageName = findNavigatorPackageName();

        if (packageName != null) {
            try {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(packageName, NAVIGATOR_API_SERVICE));
                // Create the copilot api service if it is not running;
                // on Android 14 and later also allow it to start activities
                int flags = Context.BIND_AUTO_CREATE;
                // On SDK 34 and later the flags are AUTO_CREATE plus the activity-start flag.
                // Below that, only AUTO_CREATE is used.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    flags = Context.BIND_AUTO_CREATE | Context.BIND_ALLOW_ACTIVITY_STARTS;
                }

                // bindService returns false when no binding could be made. When it succeeds,
                // copilotService stays null until onServiceConnected runs later.
                bound = cordova.getActivity().bindService(intent, this, flags);
                LOG.i(LOG_TAG, "bound to copilot app");
            } catch (SecurityException e) {
                LOG.d(LOG_TAG, "Security Exception trying to bind to navigator API", e);
            }
        }

        if (!bound) {
            LOG.d(LOG_TAG, "Navigotor API service bind failed");
            if (packageName != null) {
                // A failed bindService call is still followed by unbindService when the package
                // was found. This releases the connection registered with this ServiceConnection.
                cordova.getActivity().unbindService(this);
            }
            // This reports to whatever listener the caller stored before binding.
            callbackListenerContext.error("Copilot API service bind failed");
        }
    }

    private void unbindFromCopilot(CallbackContext callContext) {
        LOG.d(LOG_TAG, "unbindFromCopilot");
        // Any listener is closed and the service callback unregistered; a later bind registers again.
        sendListenerPluginResult(callbackListenerContext, PluginResult.Status.NO_RESULT, null, false);
        callbackListenerContext = null;
        registerCallbackWhenConnected = false;
        try {
            copilotService.unregisterCallback(navigatorServiceCallback);
        } catch (Exception e) { }

        // serviceBound guards against unbinding twice. A second call reports an error instead.
        if (serviceBound) {
            cordova.getActivity().unbindService(this);
            serviceBound = false;
            callContext.success();
        } else {
            callContext.error("Copilot is already unbound");
        }
    }

    /**
     * Build Intent for Navigator activity
     * Ensures that Copilot Navigator exists
     * @return Intent Intent for the Activity (with class name and possibly extras)
     */
    private Intent buildIntent(String activityName, CallbackContext callContext) {
        Intent intent = null;
        String packageName = findNavigatorPackageName();
        PackageManager packageManager = null;

        if (packageName != null) {
            intent = new Intent();
            intent.setComponent(new ComponentName(packageName, activityName));

            packageManager = cordova.getActivity().getPackageManager();
            // With an explicit component, the result is non-empty only when that activity exists
            // in the found package.
            List<ResolveInfo> resolved = packageManager.queryIntentActivities(intent, 0);

            if (resolved.size() > 0) {
                // The Cordova callback id travels with the intent as an extra. It is added only
                // when the activity resolves.
                intent.putExtra(EXTRA_STRING_CALLBACK_ID, callContext.getCallbackId());
            }
            else {
                intent = null;
                callContext.error("Navigator Activity doesn't exist!");
            }
        }
        else {
            callContext.error("Navigator Plugin not installed");
        }

        return intent;
    }

    /**
     * Find the navigator package name based upon current application's package name
     *
     * @return String package name or null
     */
    private String findNavigatorPackageName() {
        String myPackageName = cordova.getActivity().getApplicationContext().getPackageName();
        // Copilot should be same package name as ours with ".navigator" suffix
        String packageName = myPackageName.replace("drive", "drive.navigator");

        // The derived package is preferred. The fixed NAVIGATOR_PACKAGE is only a fallback.
        if (packageNameExists(packageName)) {
            return packageName;
        }
        else if (packageNameExists(NAVIGATOR_PACKAGE)) {
            return NAVIGATOR_PACKAGE;
        }
        else {
            return null;
        }
    }

    /**
     * Determine if the package name exists
     *
     * @param packageName The package name to check
     * @return true if the package name exists
     */
    private boolean packageNameExists(String packageName) {
        boolean packageExists = true;

        PackageManager packageManager = cordova.getActivity().getPackageManager();
        try {
            // NameNotFoundException is the only signal used for "not installed". Any other outcome
            // counts as present.
            packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageExists = false;
        }

        return packageExists;
    }
}
