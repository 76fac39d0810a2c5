/*
 * Exposes native Android utilities to a Cordova web layer: execute maps each action string to a
 * handler, and that handler answers through the CallbackContext it was given. Storage and
 * provisioning actions go through a StorageAccess created in pluginInitialize, and their file work
 * runs on Cordova's thread pool, so execute returns before they finish. Actions that open another
 * activity park their callback in CallbackContextMap under a generated request code, and
 * onActivityResult looks it up to finish the call. Only one such activity request can be pending
 * at a time, and starting another fails the earlier callback.
 */
package cloud.elnoria.drive.plugins.utility;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import cloud.elnoria.drive.plugins.utility.app.AppUtils;
import cloud.elnoria.drive.plugins.utility.diagnostics.MlfServiceAdapter;
import cloud.elnoria.drive.plugins.utility.encrypt.Encryptor;
import cloud.elnoria.drive.plugins.utility.file.FileUtils;
import cloud.elnoria.drive.plugins.utility.storage.StorageAccess;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DriveUtilityPlugin extends CordovaPlugin {
    private static final String LOG_TAG = "DriveUtilityPlugin";
    /**
     * Shared by every instance and taken once, when the class loads, from the MlfServiceAdapter
     * singleton.
     */
    private static final MlfServiceAdapter.ILogger LOG = MlfServiceAdapter.getInstance().getLogger();

    /**
     * Request kinds stored with each pending callback so onActivityResult can pick the right
     * handler; the codes actually passed to startActivityForResult come from CallbackContextMap
     * instead.
     */
    private static final int ACTIVITY_REQUEST_START_APP = 1;
    private static final int ACTIVITY_REQUEST_SYSTEM_ALERT_WINDOW = 2;
    private static final int ACTIVITY_REQUEST_STORAGE_FRAMEWORK = 3;

    /**
     * Action names the web layer sends to execute; each must match exactly, case included, or the
     * call falls through to the invalid-action error.
     */
    private static final String GET_ANDROID_API_VERSION = "getAndroidApiVersion";
    private static final String CLEANUP_GEOLOCATION_DATABASES_ACTION = "cleanupGeolocationDatabases";
    private static final String RESIZE_IMAGE_ACTION = "resizeImage";
    private static final String GET_TIME_FORMAT_ACTION = "getTimeFormat";
    private static final String MOVE_TO_FOREGROUND_ACTION = "moveToForeground";
    private static final String OPEN_FILE_ACTION = "openFile";
    private static final String START_APP_ACTION = "startApp";
    private static final String CHECK_APP_ACTION = "checkApp";
    private static final String CHECK_APPS_ACTION = "checkApps";
    private static final String CLEAR_APP_CACHE_ACTION = "clearAppCache";
    private static final String HAS_SYSTEM_ALERT_PERMISSION_ACTION = "hasSystemAlertPermission";
    private static final String REQUEST_SYSTEM_ALERT_PERMISSION_ACTION = "requestSystemAlertPermission";
    private static final String REGISTER_APP_RECEIVERS_ACTION = "registerAppReceivers";
    private static final String UNREGISTER_APP_RECEIVERS_ACTION = "unRegisterAppReceivers";
    private static final String GET_PROVISIONING_DATA_ACTION = "getProvisioningData";
    private static final String SAVE_PROVISIONING_DATA_ACTION = "saveProvisioningData";
    private static final String CHECK_FILE_ACTION = "checkFile";
    private static final String COPY_FILE_TO_INTERNAL_ACTION = "copyFileToInternal";
    private static final String HAS_STORAGE_ACCESS_PERMISSION_ACTION = "hasStorageAccessPermission";
    private static final String REQUEST_STORAGE_ACCESS_PERMISSION_ACTION = "requestStorageAccessPermission";

    /**
     * Default password for the provisioning file, used by both load and save when the caller
     * passes none.
     */
    private static final String PASSWORD = "<PROVISIONING_PASSWORD>";

    /**
     * Assigned in pluginInitialize; every storage and provisioning handler dereferences it, so
     * those handlers rely on initialization having run first.
     */
    private StorageAccess storageAccess;

    /**
     * Receiver registration and unregistration both go through this one instance, so both calls
     * act on the same object for the plugin's lifetime.
     */
    private final AppUtils appUtils = new AppUtils();

    @Override
    public void pluginInitialize() {
        super.pluginInitialize();

        // Built from the host activity, which StorageAccess receives for its folder and permission
        // work.
        storageAccess = new StorageAccess(cordova.getActivity());
    }

    /**
     * Always returns true, even for unknown actions, which are reported through the error callback
     * with INVALID_ACTION's ordinal as status. Thread-pool handlers and activity-result handlers
     * answer after this returns.
     */
    @Override
    public boolean execute(String action, JSONArray data, CallbackContext callbackContext) throws JSONException {
        LOG.d(LOG_TAG, "Entering Cordova Plugin execute for action: " + action);

        if (CLEANUP_GEOLOCATION_DATABASES_ACTION.equals(action)) {
            this.cleanupGeolocationDatabases(callbackContext);
        }  else if (GET_TIME_FORMAT_ACTION.equals(action)) {
            this.getTimeFormat(callbackContext);
        } else if (OPEN_FILE_ACTION.equals(action)) {
            FileUtils.openFile(this.cordova, webView, data, callbackContext);
        } else if (RESIZE_IMAGE_ACTION.equals(action)) {
            FileUtils.resizeImage(this.cordova, data, callbackContext);
        } else if (MOVE_TO_FOREGROUND_ACTION.equals(action)) {
            AppUtils.moveToForeground(this.cordova, data, callbackContext);
        } else if (START_APP_ACTION.equals(action)) {
            this.startApp(data, callbackContext);
        } else if (CHECK_APP_ACTION.equals(action)) {
            AppUtils.checkApp(this.cordova, data, callbackContext);
        } else if (CHECK_APPS_ACTION.equals(action)) {
            AppUtils.checkApps(this.cordova, data, callbackContext);
        } else if (CLEAR_APP_CACHE_ACTION.equals(action)) {
            AppUtils.clearAppCache(this.cordova, callbackContext);
        } else if (REGISTER_APP_RECEIVERS_ACTION.equals(action)) {
            appUtils.registerAppReceivers(this.cordova, data, callbackContext);
        } else if (UNREGISTER_APP_RECEIVERS_ACTION.equals(action)) {
            appUtils.unRegisterAppReceivers(this.cordova, data, callbackContext);
        } else if (GET_ANDROID_API_VERSION.equals(action)) {
            this.getAndroidApiVersion(callbackContext);
        } else if (HAS_SYSTEM_ALERT_PERMISSION_ACTION.equals(action)) {
            this.hasSystemAlertPermission(callbackContext);
        } else if (REQUEST_SYSTEM_ALERT_PERMISSION_ACTION.equals(action)) {
            this.requestSystemAlertPermission(callbackContext);
        } else if (GET_PROVISIONING_DATA_ACTION.equals(action)) {
            this.getProvisioningData(data, callbackContext);
        } else if (SAVE_PROVISIONING_DATA_ACTION.equals(action)) {
            this.saveProvisioningData(data, callbackContext);
        } else if (CHECK_FILE_ACTION.equals(action)) {
            this.checkFile(data, callbackContext);
        } else if (COPY_FILE_TO_INTERNAL_ACTION.equals(action)) {
            this.copyFileToInternal(data, callbackContext);
        } else if (HAS_STORAGE_ACCESS_PERMISSION_ACTION.equals(action)) {
            this.hasStorageAccessPermission(callbackContext);
        } else if (REQUEST_STORAGE_ACCESS_PERMISSION_ACTION.equals(action)) {
            this.requestStorageAccessPermission(callbackContext);
        } else {
            JSONObject errorObj = new JSONObject();
            errorObj.put("status", PluginResult.Status.INVALID_ACTION.ordinal());
            errorObj.put("message", "Invalid action");
            callbackContext.error(errorObj);
        }

        return true;
    }

    /**
     * Deletes two fixed-name databases from the app's database directory when present. The result
     * is true when at least one existed and deleteDatabase reported success; for example, first
     * missing and second deleted gives false || true = true, while neither present gives false.
     */
    private void cleanupGeolocationDatabases(CallbackContext callbackContext) {
        try {
            File geolocationDatabaseFile = cordova.getActivity().getDatabasePath("transistor_location_manager");
            boolean geolocationDatabaseExists = geolocationDatabaseFile.exists();
            boolean geolocationDatabaseResult = false;

            // Checking existence first keeps a missing database from counting as a deletion in the
            // final result.
            if (geolocationDatabaseExists) {
                geolocationDatabaseResult = cordova.getActivity().deleteDatabase("transistor_location_manager");
            }

            LOG.d(LOG_TAG, "cleanupGeolocationDatabases: Deleted location database: " + geolocationDatabaseFile.getAbsolutePath() + " (" + geolocationDatabaseResult + ")");

            File dataIntegrationDatabaseFile = cordova.getActivity().getDatabasePath("transistor_logback.db");
            boolean dataIntegrationDatabaseExists = dataIntegrationDatabaseFile.exists();
            boolean dataIntegrationDatabaseResult = false;

            if (dataIntegrationDatabaseExists) {
                dataIntegrationDatabaseResult = cordova.getActivity().deleteDatabase("transistor_logback.db");
            }

            LOG.d(LOG_TAG, "cleanupGeolocationDatabases: Deleted log database: " + dataIntegrationDatabaseFile.getAbsolutePath() + " (" + dataIntegrationDatabaseResult + ")");

            boolean result = (geolocationDatabaseExists && geolocationDatabaseResult) || (dataIntegrationDatabaseExists && dataIntegrationDatabaseResult);

            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, result);
            callbackContext.sendPluginResult(pluginResult);
        } catch (Exception e) {
            LOG.e(LOG_TAG, "cleanupGeolocationDatabases: Failed", e);
            // Any failure, including from getDatabasePath, is reported with only the exception
            // message.
            callbackContext.error(e.getMessage());
        }
    }

    /**
     * Reports the system 12/24-hour setting as a string; any exception while reading it is
     * answered with "12" as a success, not as an error.
     */
    private void getTimeFormat(CallbackContext callbackContext) {
        try {
            String time12_24 = android.provider.Settings.System.getString(cordova.getActivity()
                .getApplicationContext()
                .getContentResolver(), android.provider.Settings.System.TIME_12_24);
            callbackContext.success( time12_24 );
        } catch (Exception e) {
            callbackContext.success("12");
        }
    }

    /**
     * @param data [0]: JSON object with the start parameters, passed to AppUtils.buildStartIntent.
     *      Its "intentstart" selects how the intent is used: startActivityForResult, sendBroadcast,
     *      startForegroundService, stopService, otherwise startActivity.
     *      [1]: optional JSON object, also passed to AppUtils.buildStartIntent.
     */
    public void startApp(JSONArray data, CallbackContext callbackContext) {
        // optJSONObject yields null for a missing or non-object entry; a null first entry is
        // rejected below, while a null second entry is passed to buildStartIntent as is.
        JSONObject intentDetails = data.optJSONObject(0);
        JSONObject extras = data.optJSONObject(1);

        try {
            if (intentDetails != null) {
                // Build intent
                Intent intent = AppUtils.buildStartIntent(this.cordova, intentDetails, extras);
                String intentstart = intentDetails.optString("intentstart", null);

                if ("startActivityForResult".equals(intentstart)) {
                    // The callback is parked rather than answered: onActivityResult completes it
                    // through onStartAppResult, so the return skips the success call below. Saving
                    // also fails any callback still waiting from an earlier activity request.
                    int requestCode = CallbackContextMap.save(ACTIVITY_REQUEST_START_APP, callbackContext);
                    this.cordova.startActivityForResult(this, intent, requestCode);
                    return;
                }
                else if ("sendBroadcast".equals(intentstart)) {
                    this.cordova.getActivity().sendBroadcast(intent);
                }
                else if ("startForegroundService".equals(intentstart)) {
                    ContextCompat.startForegroundService(this.cordova.getActivity(), intent);
                }
                else if ("stopService".equals(intentstart)) {
                    this.cordova.getActivity().stopService(intent);
                }
                else {
                    this.cordova.getActivity().startActivity(intent);
                }

                // For every mode but startActivityForResult, success means only that the intent
                // was handed to the system, not that the target did anything.
                callbackContext.success();
            } else {
                callbackContext.error("Incorrect params, first parameter is not an object.");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The error text carries the exception class as well as its message, so the web layer
            // can tell, for example, an ActivityNotFoundException from a SecurityException.
            callbackContext.error(e.getClass() + ": " + e.getMessage());
        }
    }

    private void getAndroidApiVersion(CallbackContext callbackContext) {
        // Answered as an integer SDK level, read directly from the running device.
        callbackContext.success(Build.VERSION.SDK_INT);
    }

    private void hasSystemAlertPermission(CallbackContext callbackContext) {
        // Also called from onActivityResult once the overlay settings screen closes, so the answer
        // there reflects the permission's current state.
        boolean hasPermission = Settings.canDrawOverlays(cordova.getActivity());
        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, hasPermission);
        callbackContext.sendPluginResult(pluginResult);
    }

    private void requestSystemAlertPermission(CallbackContext callbackContext) {
        try {
            // Opens the overlay settings screen for this app's own package; the outcome is learned
            // by re-checking the permission on return, not from the activity's result code.
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + cordova.getActivity().getPackageName()));
            int requestCode = CallbackContextMap.save(ACTIVITY_REQUEST_SYSTEM_ALERT_WINDOW, callbackContext);
            this.cordova.startActivityForResult(this, intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error(e.getClass() + ": " + e.getMessage());
        }
    }

    private void getProvisioningData(final JSONArray args, final CallbackContext callbackContext) {
        // Runs off the calling thread because it reads and decrypts a file; the callback is
        // answered from the pool thread.
        cordova.getThreadPool().execute(new Runnable() {
            public void run() {
                try {
                    // The password is at index 0 here but at index 1 in saveProvisioningData,
                    // where index 0 holds the data.
                    String password = args.optString(0, PASSWORD);
                    JSONObject provisioningData = new JSONObject();

                    Integer provisioningFileSize = storageAccess.getFileSize("Dorderix/Drive", "provisioning.bin");
                    // A null size is treated as no file, and the call then succeeds with an empty
                    // JSON object.
                    if (provisioningFileSize != null) {
                        // The buffer is sized to the reported size; readFully throws if the stream
                        // ends sooner, and that reaches the error callback.
                        byte[] fileContent = new byte[provisioningFileSize];
                        try (ParcelFileDescriptor pfd = storageAccess.getReadFileDescriptor("Dorderix/Drive", "provisioning.bin", false);
                             DataInputStream in = new DataInputStream(new FileInputStream(pfd.getFileDescriptor()))) {
                            in.readFully(fileContent);
                        }
                        // A wrong password or damaged content makes decrypt or the JSON parse
                        // throw, so the caller gets an error rather than partial data.
                        String decryptedData = Encryptor.decrypt(fileContent, password);
                        provisioningData = new JSONObject(decryptedData);
                    }

                    callbackContext.success(provisioningData);
                } catch (Exception e) {
                    callbackContext.error(e.getMessage());
                }
            }
        });
    }

    private void saveProvisioningData(final JSONArray args, final CallbackContext callbackContext) {
        cordova.getThreadPool().execute(new Runnable() {
            public void run() {
                try {
                    // getJSONObject throws when the first entry is missing or not an object, and
                    // the message goes to the error callback.
                    JSONObject data = args.getJSONObject(0);
                    String password = args.optString(1, PASSWORD);

                    // The whole object is serialized and encrypted before the file is opened, so a
                    // failure while encrypting never opens the provisioning file.
                    byte[] encryptedData = Encryptor.encrypt(data.toString(), password);
                    // try-with-resources closes both the stream and the descriptor even when write
                    // throws.
                    try (ParcelFileDescriptor pfd = storageAccess.getWriteFileDescriptor("Dorderix/Drive", "provisioning.bin", false);
                         FileOutputStream fos = new FileOutputStream(pfd.getFileDescriptor())) {
                        fos.write(encryptedData);
                    }

                    callbackContext.success();
                } catch (Exception e) {
                    callbackContext.error(e.getMessage());
                }
            }
        });
    }

    private void checkFile(final JSONArray args, final CallbackContext callbackContext) {
        cordova.getThreadPool().execute(new Runnable() {
            public void run() {
                try {
                    // The first argument is required and is passed as the second parameter of
                    // getFileInfo under the fixed base folder; the JSON object it returns goes
                    // back unchanged.
                    String folderFrom = args.getString(0);
                    JSONObject result = storageAccess.getFileInfo(
                      "Dorderix/Drive",
                      folderFrom
                    );

                    callbackContext.success(result);
                } catch (Exception e) {
                    callbackContext.error(e.getMessage());
                }
            }
        });
    }

    private void copyFileToInternal(final JSONArray args, final CallbackContext callbackContext) {
        cordova.getThreadPool().execute(new Runnable() {
            public void run() {
                try {
                    // Only "filename" is required; a missing one throws into the error callback,
                    // while the other fields fall back to the defaults below.
                    JSONObject fileParams = args.getJSONObject(0);

                    String folderFrom = fileParams.optString("folderFrom", "Support");
                    String filename = fileParams.getString("filename");
                    String type = fileParams.optString("type", "files");
                    String folderTo = fileParams.optString("folderTo", "");

                    // The copy runs to completion on the pool thread before success is sent, so
                    // the caller is told only once it has finished.
                    storageAccess.copyFileToInternal(
                        "Dorderix/Drive",
                        folderFrom,
                        filename,
                        type,
                        folderTo
                    );

                    callbackContext.success();
                } catch (Exception e) {
                    callbackContext.error(e.getMessage());
                }
            }
        });
    }

    private void hasStorageAccessPermission(CallbackContext callbackContext) {
        Uri folderUri = storageAccess.getPersistedFolder();
        // Granted means only that a persisted folder URI exists; nothing else is checked here.
        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, folderUri != null);
        callbackContext.sendPluginResult(pluginResult);
    }

    private void requestStorageAccessPermission(CallbackContext callbackContext) {
        try {
            Uri folderUri = storageAccess.getPersistedFolder();

            // Already granted: the stored URI is returned at once, without opening the picker.
            if (folderUri != null) {
                callbackContext.success(folderUri.toString());
                return;
            }

            Intent intent = storageAccess.getStorageAccessIntent();
            // Saving fails any callback still waiting from an earlier activity request with
            // FAILED_NEW_REQUEST.
            int requestCode = CallbackContextMap.save(ACTIVITY_REQUEST_STORAGE_FRAMEWORK, callbackContext);
            this.cordova.startActivityForResult(this, intent, requestCode);
        } catch (Exception e) {
            callbackContext.error(e.getMessage());
        }
    }

    /**
     * The pending entry is looked up and removed in one step; a code that does not match the
     * single stored entry, such as one from a request replaced by a newer save, is ignored and no
     * callback is answered.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        CallbackContextMap.ContextMap map = CallbackContextMap.getByCode(requestCode, true);

        if (map != null) {
            if (map.requestId == ACTIVITY_REQUEST_START_APP) {
                onStartAppResult(resultCode, intent, map.callbackContext);
            } else if (map.requestId == ACTIVITY_REQUEST_SYSTEM_ALERT_WINDOW) {
                this.hasSystemAlertPermission(map.callbackContext);
            } else if (map.requestId == ACTIVITY_REQUEST_STORAGE_FRAMEWORK) {
                onStoragePermission(resultCode, intent, map.callbackContext);
            }
        }
    }

    /**
     * A URI is returned only when the picker reports RESULT_OK with data and StorageAccess accepts
     * the folder; a rejected folder gives WRONG_FOLDER, and a cancel or missing intent gives
     * DENIED.
     */
    private void onStoragePermission(int resultCode, Intent intent, CallbackContext callbackContext) {
        if (resultCode == Activity.RESULT_OK && intent != null) {
            Uri treeUri = intent.getData();

            boolean success = storageAccess.takePersistablePermission(treeUri);

            if (success) {
                callbackContext.success(treeUri.toString());
            } else {
                callbackContext.error("WRONG_FOLDER");
            }
        } else {
            callbackContext.error("DENIED");
        }
    }

    /**
     * Returns the activity's result code under "_ACTION_resultCode_" together with each extra from
     * the returned intent, keyed by its own name; a null intent gives just the code.
     */
    private void onStartAppResult(int resultCode, Intent intent, CallbackContext callbackContext) {
        JSONObject resultData = new JSONObject();

        try {
            resultData.put("_ACTION_resultCode_", resultCode);
            Bundle bundle = intent == null ? null : intent.getExtras();

            if (bundle != null) {
                for (String key : bundle.keySet()) {
                    resultData.put(key, bundle.get(key));
                }
            }
        } catch (JSONException e) {
            // A JSONException is only printed, and the partly filled resultData is still sent as a
            // success.
            e.printStackTrace();
        }

        callbackContext.success(resultData);
    }

    /**
     * Process-wide, lazily created holder for at most one pending activity-result callback; its
     * static entry points are synchronized on the class, so save and lookup don't interleave.
     */
    private static class CallbackContextMap {
        /**
         * Generated request codes cycle through 1000 to 9999 inclusive.
         */
        private static final int START_CODE = 1000;
        private static final int END_CODE = 9999;

        private static CallbackContextMap callbackContextMap;

        private ContextMap contextMap = null;
        private int nextCode = START_CODE;

        private static synchronized CallbackContextMap getInstance() {
            if (callbackContextMap == null) {
                callbackContextMap = new CallbackContextMap();
            }

            return callbackContextMap;
        }

        public static synchronized int save(int requestId, CallbackContext callbackContext) throws Exception {
            if (callbackContext == null) {
                throw new Exception("Cannot save null context!");
            }

            CallbackContextMap map = CallbackContextMap.getInstance();
            // Example: with nextCode at 9999 this call returns 9999, the increment makes it 10000,
            // which exceeds END_CODE, so the next call starts again at 1000.
            int requestCode = map.nextCode;

            map.nextCode++;

            if (map.nextCode > END_CODE) {
                map.nextCode = START_CODE;
            }

            // The earlier callback is failed before replacement, so its caller is never left
            // waiting for a result that would no longer find it.
            map.cancelPreviousRequest();

            map.contextMap = new ContextMap(requestCode, requestId, callbackContext);
            return requestCode;
        }

        /**
         * Matches only the one stored entry; with remove set, a second lookup for the same code
         * returns null.
         */
        public static synchronized ContextMap getByCode(int requestCode, boolean remove) {
            CallbackContextMap map = CallbackContextMap.getInstance();

            if (map.contextMap != null && map.contextMap.requestCode == requestCode) {
                ContextMap result = map.contextMap;

                if (remove) {
                    map.contextMap = null;
                }

                return result;
            }

            return null;
        }

        /**
         * Answers the waiting callback with FAILED_NEW_REQUEST and empties the slot; callers hold
         * the class lock.
         */
        private void cancelPreviousRequest() {
            if (contextMap != null) {
                contextMap.callbackContext.error("FAILED_NEW_REQUEST");
                contextMap = null;
            }
        }


        /**
         * One pending request: the code given to the system, the request kind that picks the
         * handler, and the callback to answer.
         */
        public static class ContextMap {
            public int requestCode;
            public int requestId;
            public CallbackContext callbackContext;

            ContextMap(int requestCode, int requestId, CallbackContext callbackContext) {
                this.requestCode = requestCode;
                this.requestId = requestId;
                this.callbackContext = callbackContext;
            }
        }
    }
}
