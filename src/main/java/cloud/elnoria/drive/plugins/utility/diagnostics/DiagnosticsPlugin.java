/*
 * Exposes device diagnostics and logging to a Cordova web layer. execute dispatches each action
 * name to a handler, and every handler runs on the Cordova thread pool and answers through the
 * CallbackContext it was given. One path builds a log file through LogUtils, streams it to a
 * server as a multipart PUT, and reports progress through Feedback as kept-alive OK results. The
 * other paths read memory, storage and network counters for the app, or pass configuration, log
 * records, task triggers and log queries to the shared MlfServiceAdapter singleton.
 */
package cloud.elnoria.drive.plugins.utility.diagnostics;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.net.TrafficStats;
import android.os.Debug;

import com.google.gson.Gson;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-call state; each handler reads what it needs from args and the cordova field
 * supplied by CordovaPlugin.
 */
public class DiagnosticsPlugin extends CordovaPlugin {
    /**
     * Tag passed to every LOG call in this class.
     */
    private static final String LOG_TAG = "Diagnostics";

    /**
     * Taken from the MlfServiceAdapter singleton when the class loads, so all handlers write
     * through that adapter's logger.
     */
    final private static MlfServiceAdapter.ILogger LOG = MlfServiceAdapter.getInstance().getLogger();

    //Diagnostic actions
    private static final String SEND_LOGS_ACTION = "sendLogs";
    /**
     * Action names compared against the action string received in execute; each one selects
     * exactly one handler.
     */
    private static final String GET_TRAFFIC_STATS = "getTrafficStats";
    private static final String GET_DEVICE_USAGE = "getDeviceUsage";
    private static final String MLF_CONFIGURE_ACTION = "mlfConfigure";
    private static final String MLF_LOG_ACTION = "mlfLog";
    private static final String MLF_EXECUTE_SERVICE_TASKS_ACTION = "mlfExecuteServiceTasks";
    private static final String MLF_GET_LOG_ENTRIES_ACTION = "mlfGetLogEntries";
    //Success Response
    private static final String RESPONSE_SUCCESS = "201";

    // Input parameter names for mlfConfigure action
    public static final String MLF_PARAM_ENABLED = "enabled";
    public static final String MLF_PARAM_ENV = "env";
    public static final String MLF_PARAM_DEVICE_ID = "deviceId";
    public static final String MLF_PARAM_RETENTION_DAYS = "retentionDays";
    public static final String MLF_PARAM_LOG_LEVEL = "logLevel";
    public static final String MLF_PARAM_SERVICE_INTERVAL = "serviceInterval";
    public static final String MLF_PARAM_EXECUTE_SERVICE_TASKS = "executeServiceTasks";
    // Input parameter names for mlfLog action
    public static final String MLF_PARAM_TAG = "tag";
    public static final String MLF_PARAM_MESSAGE = "message";
    public static final String MLF_PARAM_ATTRIBUTES = "attributes";
    // Input parameter names for mlfExecuteServiceTasks action
    public static final String MLF_PARAM_SEND_LOGS = "sendLogs";
    public static final String MLF_PARAM_DELAY = "delay";
    public static final String MLF_PARAM_TIMESTAMP = "timestamp";
    // Input parameter names for mlfGetLogEntries action
    public static final String MLF_PARAM_LIMIT = "limit";
    public static final String MLF_PARAM_OFFSET = "offset";

    /**
     * Returns true as soon as a handler has been scheduled, not when it finishes; the result
     * reaches JavaScript later through callbackContext. Returning false for an unknown action lets
     * Cordova report it as invalid.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Don't log the mlfLog calls.
        if(! MLF_LOG_ACTION.equals(action)) {
            // mlfLog is skipped here because each forwarded log record would otherwise add a
            // second, debug-level entry.
            LOG.d(LOG_TAG, "Entering Cordova Plugin execute for action: " + action);
        }
        if (SEND_LOGS_ACTION.equals(action)) {
            this.sendLogFile(args, callbackContext);
            return true;
        }
        if (GET_DEVICE_USAGE.equals(action)) {
            this.getDeviceUsage(args, callbackContext);
            return true;
        }
        if (GET_TRAFFIC_STATS.equals(action)) {
            this.getTrafficStats(callbackContext);
            return true;
        }
        if (MLF_CONFIGURE_ACTION.equals(action)) {
            this.mlfConfigure(args, callbackContext);
            return true;
        }
        if (MLF_LOG_ACTION.equals(action)) {
            this.mlfLog(args, callbackContext);
            return true;
        }
        if (MLF_EXECUTE_SERVICE_TASKS_ACTION.equals(action)) {
            this.mlfExecuteServiceTasks(args, callbackContext);
            return true;
        }
        if (MLF_GET_LOG_ENTRIES_ACTION.equals(action)) {
            this.mlfGetLogEntries(args, callbackContext);
            return true;
        }
        return false;
    }

    /**
     * Expects args[0] to be an object holding databaseName, tableName, maApiUrl, logFileName,
     * clientId, tenantId, driverId, jwtToken and insertedAt; getString and getLong throw if any is
     * absent, which lands in the catch and becomes an error callback.
     */
    private void sendLogFile(final JSONArray args, final CallbackContext callbackContext) {
        // The file build and upload are blocking I/O, so they run on a pool thread rather than the
        // thread that called execute.
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject options = args.getJSONObject(0);
                    // Keep the token out of the log
                    JSONObject loggedOptions = new JSONObject(options.toString());
                    // The copy is made from the serialized text so removing jwtToken affects only
                    // the logged form, while options keeps the token for the Authorization header.
                    loggedOptions.remove("jwtToken");
                    LOG.d(LOG_TAG, "sendLogFile method call with options: " + loggedOptions.toString());
                    String databaseName = options.getString("databaseName");
                    String tableName = options.getString("tableName");
                    String apiUrl = options.getString("maApiUrl");

                    String logFileName = options.getString("logFileName");

                    String maClientId = options.getString("clientId");
                    String tenantId = options.getString("tenantId");
                    String driverId = options.getString("driverId");
                    String jwtToken = options.getString("jwtToken");

                    // Defaults to true; with false the file is built and left on disk and no
                    // network request is made.
                    boolean upload = options.optBoolean("upload", true);

                    long insertedAt = options.getLong("insertedAt");

                    // One Feedback wraps the callback for both file creation and upload, so
                    // progress from both steps arrives on the same JavaScript callback before the
                    // final success or error.
                    Feedback feedback = new Feedback(callbackContext);
                    // The returned name is resolved below against the activity's files directory,
                    // so the file must be created there.
                    String localFileName = LogUtils.createLogFile(cordova.getActivity(), databaseName, tableName, logFileName, insertedAt, upload, feedback);
                    LOG.d(LOG_TAG, String.format("log file created: path=%s", localFileName));
                    if (!upload) {
                        callbackContext.success(RESPONSE_SUCCESS);
                        return;
                    }

                    // Only the bare name is used to find the file, which is then uploaded under
                    // that same name.
                    File file = new File(cordova.getActivity().getFilesDir(), localFileName);

                    String result = uploadFile(apiUrl, file, maClientId, tenantId, driverId, jwtToken, feedback);
                    // The local file is deleted whatever the upload result was, so a failed upload
                    // cannot be retried from this copy.
                    file.delete();
                    // uploadFile returns the literal "201" only when the server answered HTTP 201;
                    // any other string is a readable failure passed on as the error.
                    if (! RESPONSE_SUCCESS.equals(result)) {
                        callbackContext.error(result);
                        return;
                    }
                    callbackContext.success(result);
                } catch (Exception ex) {
                    LOG.e(LOG_TAG, "Error sending logs. " + ex.getMessage(), ex);
                    callbackContext.error("An error occurred when sending logs: " + ex.getMessage());
                }
            }
        });

    }

    /**
     * Returns RESPONSE_SUCCESS, "code: message" for other HTTP statuses, or "Error: ..." for
     * exceptions; it never throws, so sendLogFile can test the result string alone.
     */
    private String uploadFile(String maApiUrl, File file, String maClientId, String tenantId, String driverId, String jwtToken, Feedback feedback) {
        String fullUrl = "";
        DataOutputStream dos = null;
        FileInputStream fileInputStream = null;
        String serverResponseMessage = "";
        try {
            fullUrl = maApiUrl + "/blob/" + file.getName();
            LOG.d(LOG_TAG, "fullUrl: " + fullUrl);
            // The timestamp makes the multipart boundary differ between uploads; the same value
            // must open the part, close the body and appear in Content-Type.
            String boundary = "*****" + System.currentTimeMillis() + "*****";
            // set a limit on the largest file that we will send
            long fileSize = file.length();
            // Whole kilobytes, rounded down, used as the total in progress feedback; a 2,500-byte
            // file reports 2.
            long fileSizeKb = fileSize / 1024;
            LOG.d(LOG_TAG, "fileSize=" + fileSize);
            // Files larger than this are rejected before any stream or connection is opened.
            if (fileSize > 500000000) { // (500 million bytes is approx 500MB)
                return "ERROR: log file size is greater than 100MB";
            }
            fileInputStream = new FileInputStream(file);

            URL url = new URL(fullUrl);

            // Open a HTTP  connection to  the URL
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            conn.setDoInput(true); // Allow Inputs
            conn.setDoOutput(true); // Allow Outputs
            conn.setUseCaches(false); // Don't use a Cached Copy
            int maxBufferSize = 4096;
            // Chunked streaming sends the body in 4096-byte chunks instead of buffering the whole
            // file in memory to compute Content-Length.
            conn.setChunkedStreamingMode(maxBufferSize);
            conn.setRequestMethod("PUT");
            conn.setRequestProperty("Connection", "Keep-Alive");
            String contentType = "multipart/form-data; boundary=" + boundary;
            LOG.d(LOG_TAG, "Content-Type: " + contentType);
            conn.setRequestProperty("Content-Type", contentType);
            // The JWT and client, tenant and driver ids travel only as headers; the body carries
            // just the file part.
            conn.setRequestProperty("Authorization", "Bearer " + jwtToken);
            conn.setRequestProperty("x-client-id", maClientId);
            conn.setRequestProperty("x-tenant-id", tenantId);
            conn.setRequestProperty("x-driver-id", driverId);

            // Opening the output stream is what starts the request, so every header must be set
            // before this line.
            dos = new DataOutputStream(conn.getOutputStream());

            // Part header: boundary line, Content-Disposition naming the form field "file", then a
            // blank line that separates headers from the file bytes.
            dos.writeBytes("--" + boundary + "\r\n");
            String contentDisposition = "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n";
            LOG.d(LOG_TAG,contentDisposition);

            dos.writeBytes(contentDisposition);
            dos.writeBytes("\r\n");

            // read file and write it into form...
            byte[] buffer = new byte[maxBufferSize];
            int bytesRead;
            // Failures while copying return straight away with an "Error: ..." string; the finally
            // block below still closes both streams.
            try {
                long sent = 0;
                // start is set once and never reset, so no progress is sent for the first second,
                // and after that every chunk written sends one.
                long start = System.currentTimeMillis();
                do {
                    bytesRead = fileInputStream.read(buffer);
                    // read returns -1 at end of file, which ends the copy loop.
                    if (bytesRead <= 0) {
                        break;
                    }
                    try {
                        dos.write(buffer, 0, bytesRead);
                        long now = System.currentTimeMillis();
                        sent += bytesRead;
                        if ((now - start) > 1000) {
                            // Both values are kilobytes: bytes sent so far and the file total,
                            // e.g. 40,960 sent of a 102,400-byte file gives 40 and 100.
                            feedback.sendFeedback("uploading", sent/1024, fileSizeKb);
                        }
                    } catch(OutOfMemoryError e) {
                        LOG.e(LOG_TAG, e.getMessage(), e);
                        serverResponseMessage = "Error: " + e.getMessage();
                        return serverResponseMessage;
                    }
                } while (true);
            } catch(Exception e) {
                LOG.e(LOG_TAG, e.getMessage(), e);
                serverResponseMessage = "Error: " + e.getMessage();
                return serverResponseMessage;
            }

            // Ends the file part, then the closing boundary with a trailing "--" marks the end of
            // the multipart body.
            dos.writeBytes("\r\n");

            // signal end of multi-part
            dos.writeBytes("--" + boundary + "--\r\n");

            // Reading the response code completes the request body and waits for the server's
            // answer.
            int serverResponseCode = conn.getResponseCode();
            serverResponseMessage = conn.getResponseMessage();
            LOG.d(LOG_TAG,"Server Response Code: " + serverResponseCode);
            LOG.d(LOG_TAG, "Server Response Message: " + serverResponseMessage);
            // a failure while closing the streams below replaces this result
            if (serverResponseCode == HttpURLConnection.HTTP_CREATED) {
                // Only HTTP 201 Created counts as success; 200 or any other status goes to the
                // else branch as a failure string.
                serverResponseMessage = RESPONSE_SUCCESS;
            } else {
                // For example a 403 with message "Forbidden" becomes "403: Forbidden".
                serverResponseMessage = serverResponseCode + ": " + serverResponseMessage;
            }

        } catch (Exception ex) {
            // Catches failures such as a bad URL, an unreachable host or a missing file, and turns
            // them into the returned string.
            serverResponseMessage = "Error: " + ex.getMessage();
            LOG.e(LOG_TAG, "Send file Exception: " + ex.getMessage(), ex);
        } finally {
            // close resources
            try {
                if (fileInputStream != null) fileInputStream.close();
                // Flush comes before close so any buffered bytes are written; if either call
                // throws, the result becomes an "Error: ..." string.
                if (dos != null) {
                    dos.flush();
                    dos.close();
                }
            } catch (IOException e) {
                LOG.e(LOG_TAG, e.getMessage(), e);
                serverResponseMessage = "Error: " + e.getMessage();
            }
        }
        return serverResponseMessage;
    }

    /**
     * Any failure is logged and the object built so far is returned, so device usage still
     * succeeds with partial or empty memory data.
     */
    private JSONObject getMemory(ActivityManager activityManager) {
        JSONObject memoryRet = new JSONObject();
        // Passing only this process's id means the returned array holds one entry, read at index
        // 0.
        int pid = android.os.Process.myPid();
        int[] pids = new int[1];
        pids[0] = pid;
        try {

            // available and capacity are in bytes
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);

            // Per-process figures for this app, as opposed to the device-wide totals held in
            // memoryInfo.
            Debug.MemoryInfo[] proc_mem = activityManager.getProcessMemoryInfo(pids);
            Gson gson = new Gson();
            // Gson serializes the fields of Debug.MemoryInfo into JSON, which is then parsed back
            // into a JSONObject so it can be nested in the response.
            String memory_info_json = gson.toJson(proc_mem[0]);
            JSONObject processUsage = new JSONObject(memory_info_json);
            // otherStats is dropped so only the named memory fields are returned.
            processUsage.remove("otherStats");

            // Sizes go out as formatted text such as "1,843 MB", not as numbers.
            memoryRet.put("available", formatSize(memoryInfo.availMem));
            memoryRet.put("capacity", formatSize(memoryInfo.totalMem));
            memoryRet.put("processUsage", processUsage);

        } catch (Exception e) {
            LOG.e(LOG_TAG, "Error occurred while getting memory info", e);
        }

        return memoryRet;
    }

    /**
     * Responds with {"trafficStats":{"rxBytes","txBytes","timestamp"}}, taking no arguments.
     */
    private void getTrafficStats(CallbackContext callbackContext) {
        cordova.getThreadPool().execute(() -> {
            try {
                // Counts are per uid, so they cover everything this app has sent and received
                // rather than the whole device.
                int uId = android.os.Process.myUid();

                //Count bytes of network data used.
                long rxTraffic = TrafficStats.getUidRxBytes(uId); // download
                long txTraffic = TrafficStats.getUidTxBytes(uId); // upload

                // The millisecond timestamp lets two samples be subtracted to get bytes per
                // interval.
                long now = System.currentTimeMillis();

                JSONObject trafficStats = new JSONObject();
                JSONObject retVal = new JSONObject();

                trafficStats.put("rxBytes", rxTraffic);
                trafficStats.put("txBytes", txTraffic);
                trafficStats.put("timestamp", now);

                retVal.put("trafficStats", trafficStats);

                callbackContext.success(retVal);
            } catch(Exception ex) {
                LOG.e(LOG_TAG, "Error getting traffic stats. " + ex.getMessage(), ex);
                callbackContext.error("An error occurred when getting traffic stats: " + ex.getMessage());
            }
        });
    }

    /**
     * args is not read; the response is {"memory": {...}, "freeInternalStorage": "..."}.
     */
    private void getDeviceUsage(final JSONArray args, final CallbackContext callbackContext) {
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject usage = new JSONObject();
                    Activity activity = cordova.getActivity();
                    Context context = activity.getApplicationContext();
                    ActivityManager activityManager = (ActivityManager) activity.getSystemService(Activity.ACTIVITY_SERVICE);
                    // getMemory catches its own failures, so a memory read error does not turn
                    // this call into an error callback.
                    usage.put("memory", getMemory(activityManager));
                    usage.put("freeInternalStorage", getAvailableInternalMemorySize(context));
                    callbackContext.success(usage);
                } catch (Exception ex) {
                    LOG.e(LOG_TAG, "Error obtaining device usage. " + ex.getMessage(), ex);
                    callbackContext.error("An error occurred when getting device usage: " + ex.getMessage());
                }
            }
        });

    }

    /**
     * Free space on the volume holding the app's files directory, formatted by formatSize.
     */
    private String getAvailableInternalMemorySize(Context context) {
        return formatSize(context.getFilesDir().getFreeSpace());
    }
    // Adds commas to make the number more readable.
    private String formatSize(long size) {
        // Stays null for values under 1024, so small sizes print with no unit.
        String suffix = null;

        // Divides at most twice, so the largest unit is MB; integer division drops the remainder,
        // e.g. 5,368,709,120 bytes gives 5,242,880 KB and then 5,120 MB.
        if (size >= 1024) {
            suffix = " KB";
            size /= 1024;
            if (size >= 1024) {
                suffix = " MB";
                size /= 1024;
            }
        }

        // Commas are inserted into this digit string from the right.
        StringBuilder resultBuffer = new StringBuilder(Long.toString(size));

        // Starts three digits from the end and steps left by three; for "1234567" inserts at 4
        // giving "1234,567", then at 1 giving "1,234,567", then stops at -2.
        int commaOffset = resultBuffer.length() - 3;
        // Inserting at an offset only shifts characters to its right, so the earlier offsets,
        // which lie to the left, stay valid.
        while (commaOffset > 0) {
            resultBuffer.insert(commaOffset, ',');
            commaOffset -= 3;
        }

        // 1,048,576 bytes gives "1 MB", while 1,000 bytes gives just "1000".
        if (suffix != null) resultBuffer.append(suffix);
        return resultBuffer.toString();
    }
    //region MLF

    /**
     * Configures the Mobile Logging Framework (MLF) with the given options and responds with an empty success.
     *
     * @param args - JSONArray with required arguments on MLF:
     *             {
     *             "enabled": <boolean> (optional): true (default) to initialize, false to terminate,
     *             "env": <string> Current Environment
     *             "deviceId": <string>: deviceId,
     *             "retentionDays": <number> (optional): Defaults to 7,
     *             "logLevel": <number> (optional): Log level,
     *             "serviceInterval": <number> (optional): Defaults to 0,
     *             "executeServiceTasks": <boolean> (optional): Defaults to true
     *             }
     * @param callbackContext - Returns empty success or error
     */
    private void mlfConfigure(JSONArray args, CallbackContext callbackContext) {
        // Any failure, including missing options or an exception from the adapter, goes to the
        // catch and is sent as an error.
        cordova.getThreadPool().execute(()-> {
            try {
                // optJSONObject returns null for a missing or non-object first argument, which
                // triggers the "options required" error.
                JSONObject opts = args.optJSONObject(0);
                if (null == opts) {
                    throw new IllegalArgumentException("options required");
                }

                int logLevel = opts.optInt(MLF_PARAM_LOG_LEVEL, MlfServiceAdapter.DEFAULT_LOG_LEVEL);
                int retentionDays = opts.optInt(MLF_PARAM_RETENTION_DAYS, MlfServiceAdapter.DEFAULT_RETENTION_DAYS);
                long serviceInterval = opts.optLong(MLF_PARAM_SERVICE_INTERVAL, 0);
                String env = opts.optString(MLF_PARAM_ENV, "");
                // A missing deviceId stays null here rather than an empty string, unlike env which
                // defaults to "".
                String deviceId = opts.optString(MLF_PARAM_DEVICE_ID, null);
                boolean executeServiceTasks = opts.optBoolean(MLF_PARAM_EXECUTE_SERVICE_TASKS, true);
                // enabled false stops the adapter and ignores every other option.
                boolean enabled = opts.optBoolean(MLF_PARAM_ENABLED, true);
                if (enabled) {
                    // The application context, not the activity, is passed to start.
                    MlfServiceAdapter.getInstance().start(cordova.getContext().getApplicationContext());
                    MlfServiceAdapter.getInstance().updateConfiguration(env, deviceId, retentionDays, logLevel, serviceInterval, executeServiceTasks);
                } else {
                    // Only stop is called in this branch; no configuration is applied.
                    MlfServiceAdapter.getInstance().stop();
                }
                // Success carries no payload.
                callbackContext.success();
            } catch (Exception e) {
                // Locale.US keeps the message formatting independent of the device locale.
                String errMsg = String.format(Locale.US, "mlfConfigure: %s", e.getMessage());
                LOG.e(LOG_TAG, errMsg, e);
                callbackContext.error(errMsg);
            }
        });
    }

    /**
     * Logs a message through the MLF logger.
     *
     * @param args - JSONArray with required arguments on MLF:
     *             {
     *             "logLevel": <number> (optional): Log level,
     *             "tag": <string> (optional),
     *             "message": <string> (optional),
     *             "attributes": <object> (optional) Object containing additional key/value pairs to include in the log
     *             }
     * @param callbackContext - Returns empty success
     */
    private void mlfLog(JSONArray args, CallbackContext callbackContext) {
        // Always answers success, even when args[0] is missing and nothing is logged, so the web
        // layer never waits on a logging failure.
        cordova.getThreadPool().execute(() -> {
            // Without an options object the call does nothing but report success.
            JSONObject opts = args.optJSONObject(0);
            if (null != opts) {
                int logLevel = opts.optInt(MLF_PARAM_LOG_LEVEL, MlfServiceAdapter.DEFAULT_LOG_LEVEL);
                String tag = opts.optString(MLF_PARAM_TAG, null);
                String message = opts.optString(MLF_PARAM_MESSAGE, null);
                JSONObject jsonAttrs = opts.optJSONObject(MLF_PARAM_ATTRIBUTES);
                // Stays empty when no attributes object is given, so LOG.log always receives a map
                // rather than null.
                HashMap<String, String> attributes = new HashMap<>();
                if (null != jsonAttrs) {
                    Iterator<String> keys = jsonAttrs.keys();
                    while (keys.hasNext()) {
                        // A failure on one key is logged and skipped, so the remaining attributes
                        // are still added.
                        try {
                            String key = keys.next();
                            String value = jsonAttrs.getString(key);
                            attributes.put(key, value);
                        } catch (Exception e) {
                            LOG.e(LOG_TAG, "Failed to add attribute mlfLog: " + e.getMessage(), e);
                        }
                    }
                }
                // tag and message may be null when absent, since optString is given null as the
                // fallback.
                LOG.log(logLevel, tag, message, attributes);
            }
            callbackContext.success();
        });
    }

    /**
     * Executes the MLF service tasks.
     *
     * @param args - JSONArray with arguments on MLF:
     *             {
     *             "sendLogs" <boolean> (optional): Defaults to false,
     *             "timestamp" <number> (optional): Defaults to 0,
     *             "delay" <number> (optional): In milliseconds. Defaults to 5000
     *             }
     * @param callbackContext - Returns empty success
     */
    private void mlfExecuteServiceTasks(JSONArray args, CallbackContext callbackContext) {
        // No try block here; the success callback follows the executeServiceTasks call directly.
        cordova.getThreadPool().execute(() -> {
            JSONObject opts = args.optJSONObject(0);
            // Each option falls back to its default when args[0] is missing or not an object:
            // sendLogs false, timestamp 0, delay DEFAULT_EXECUTION_DELAY.
            boolean sendLogs = (null != opts) ? opts.optBoolean(MLF_PARAM_SEND_LOGS, false) : false;
            long timestamp = (null != opts) ? opts.optLong(MLF_PARAM_TIMESTAMP, 0) : 0;
            long delay = (null != opts) ? opts.optLong(MLF_PARAM_DELAY, MlfServiceAdapter.DEFAULT_EXECUTION_DELAY) : MlfServiceAdapter.DEFAULT_EXECUTION_DELAY;
            // delay is passed on in milliseconds.
            MlfServiceAdapter.getInstance().executeServiceTasks(sendLogs, timestamp, delay);
            callbackContext.success();
        });
    }

    /**
     * Get log entries.
     *
     * @param args
     *      {
     *       "timestamp": <number>: minimum timestamp, in milliseconds since Epoch. Defaults to 30 minutes ago,
     *       "limit": <number>: Defaults 250,
     *       "offset": <number>: page of limit entries, 0 being the newest. Defaults 0,
     *       "logLevel": <number> (optional): Log level. Defaults to 1
     *      }
     * @param callbackContext - Returns the log entries or error
     */
    private void mlfGetLogEntries(JSONArray args, CallbackContext callbackContext) {
        // The success payload comes from the adapter's callback, not from this thread.
        cordova.getThreadPool().execute(() -> {
            try {
                // 30 * 60 * 1000 = 1,800,000 ms, so by default only entries from the last thirty
                // minutes are requested.
                long defaultMinTimestamp = System.currentTimeMillis() - (30*60*1000);
                JSONObject opts = args.optJSONObject(0);
                // limit and offset describe a page: offset 2 with limit 250 asks for the third
                // page of 250 entries.
                int limit = (null != opts) ? opts.optInt(MLF_PARAM_LIMIT, MlfServiceAdapter.DEFAULT_LIMIT) : MlfServiceAdapter.DEFAULT_LIMIT;
                long minTimestamp = (null != opts) ? opts.optLong(MLF_PARAM_TIMESTAMP, defaultMinTimestamp) : defaultMinTimestamp;
                int offset = (null != opts) ? opts.optInt(MLF_PARAM_OFFSET, 0) : 0;
                // Log level defaults to 1 here, unlike mlfLog, which falls back to
                // MlfServiceAdapter.DEFAULT_LOG_LEVEL.
                int logLevel = (null != opts) ? opts.optInt(MLF_PARAM_LOG_LEVEL, 1) : 1;

                // Exceptions thrown while starting the query are caught below; results come back
                // later through the lambda.
                MlfServiceAdapter.getInstance().getLogEntries(minTimestamp, offset, limit, logLevel,
                        (entries) -> {
                            // Called with whatever entries the adapter hands to the lambda, which
                            // become the success payload.
                            callbackContext.success(entries);
                        });
            } catch (Exception e) {
                // The message is prefixed "mlfLog:" even though it comes from the log-entries
                // query.
                String errMsg = String.format(Locale.US, "mlfLog: %s", e.getMessage());
                LOG.e(LOG_TAG, errMsg, e);
                callbackContext.error(errMsg);
            }
        });
    }
    //endregion

    private class Feedback implements LogUtils.Feedback {

        /**
         * The same callback that later receives the final success or error of the log send.
         */
        private final CallbackContext callbackContext;

        /**
         * Inner class, so each instance also holds a reference to the enclosing plugin.
         */
        Feedback(CallbackContext callbackContext) {
            this.callbackContext = callbackContext;
        }

        /**
         * Sends {"status","value1","value2"}; for "uploading" value1 is kilobytes sent and value2
         * the kilobyte total.
         */
        @Override
        public void sendFeedback(String status, long value1, long value2) {
            // If a put fails, the exception is ignored and whatever fields were added are still
            // sent.
            JSONObject obj = new JSONObject();
            try {
                obj.put("status", status);
                obj.put("value1", value1);
                obj.put("value2", value2);
            } catch (JSONException ex) {
            }
            // Progress is reported as OK results, so the JavaScript success handler must tell
            // progress objects apart from the final result.
            PluginResult result = new PluginResult(PluginResult.Status.OK, obj);
            // Keeping the callback lets Cordova deliver more results on it, so later progress and
            // the final success or error still arrive.
            result.setKeepCallback(true);
            callbackContext.sendPluginResult(result);
        }
    }
}
