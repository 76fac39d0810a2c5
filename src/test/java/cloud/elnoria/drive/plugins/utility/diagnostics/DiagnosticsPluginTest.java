/*
 * Tests the Diagnostics plugin through AppStart in two parts. The first is its logger:
 * mlfConfigure sets the level and options, mlfLog stores entries at or above that level,
 * mlfGetLogEntries pages through them, and mlfExecuteServiceTasks sends pending entries to the
 * back end's intake. The second is sendLogs, which zips rows of a web log table and either uploads
 * the zip or saves it under Documents. sendLogs reports through several results on one callback,
 * so tests keep awaiting until a result arrives without keepCallback. Log writes and sends are
 * checked only after pumping the main loop for a while.
 */
package cloud.elnoria.drive.plugins.utility.diagnostics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import cloud.elnoria.drive.AppStart;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipInputStream;

/** The Diagnostics plugin as MainActivity creates it. */
@RunWith(RobolectricTestRunner.class)
public class DiagnosticsPluginTest {
    /**
     * The shared back end; the tests read its recorded intake posts, stored blobs and request
     * lines.
     */
    private backend.Backend server;

    @Before
    public void launch() throws Exception {
        AppStart.launch();
        server = backend.Backend.instance();
        // The logger is a singleton that outlives each test's app: stop it first.
        ok("mlfConfigure", "[{\"enabled\":false}]");
    }

    private static PluginResult call(String action, String args) {
        return AppStart.call("Diagnostics", action, args).await();
    }

    private static String ok(String action, String args) {
        PluginResult result = call(action, args);
        assertEquals(result.getMessage(), PluginResult.Status.OK.ordinal(), result.getStatus());
        return result.getMessage();
    }

    private static JSONArray entries() throws Exception {
        // An empty options object lists the stored entries with default paging.
        return new JSONArray(ok("mlfGetLogEntries", "[{}]"));
    }

    @Test
    public void storesLogsAtOrAboveTheLevelAndGivesThemNewestFirstByPage() throws Exception {
        // Level 3 is the threshold: the level 2 entry below is dropped, while levels 4 and 5 are
        // kept.
        ok("mlfConfigure", "[{\"logLevel\":3,\"executeServiceTasks\":false}]");
        assertEquals("[]", ok("mlfGetLogEntries", "[{}]")); // no table yet
        ok("mlfLog", "[{\"logLevel\":2,\"tag\":\"T\",\"message\":\"low\"}]");
        ok("mlfLog", "[{\"logLevel\":4,\"tag\":\"T\",\"message\":\"high\",\"attributes\":{\"k\":\"v\"}}]");
        // The pause between the two logs gives the entries a clear order for the newest-first
        // check.
        AppStart.pump(300);
        ok("mlfLog", "[{\"logLevel\":5,\"tag\":\"T\",\"message\":\"later\"}]");
        AppStart.pump(300);

        JSONArray logs = entries();
        assertEquals(2, logs.length());
        assertEquals("later", logs.getJSONObject(0).getString("message"));
        assertEquals(5, logs.getJSONObject(0).getInt("logLevel"));
        assertEquals("high", logs.getJSONObject(1).getString("message"));
        // Caller attributes are stored with an a. prefix, and the logger adds its own under t.,
        // such as the application name.
        assertTrue(logs.getJSONObject(1).getString("attributes").contains("a.k:v"));
        assertTrue(logs.getJSONObject(1).getString("attributes").contains("t.application_name:"));
        // Status 0 means not yet sent; the sending test sees 1 once the entry has been delivered.
        assertEquals(0, logs.getJSONObject(1).getInt("status"));
        // Page size 1 with offset 1 skips the newest entry, which leaves "high".
        JSONArray secondPage = new JSONArray(ok("mlfGetLogEntries", "[{\"limit\":1,\"offset\":1}]"));
        assertEquals("high", secondPage.getJSONObject(0).getString("message"));
    }

    @Test
    public void alarmSendsTheLogsMarkedForSendingAndMarksThemSent() throws Exception {
        // Posts already received are counted first, so only new ones are examined.
        int received = server.intakeLogs.size();
        ok("mlfConfigure", "[{\"logLevel\":4,\"deviceId\":\"D1\",\"executeServiceTasks\":false}]");
        // A first run finds nothing pending; the next one runs all the same (a new receiver, as on Android).
        ok("mlfExecuteServiceTasks", "[{\"sendLogs\":true,\"delay\":500}]");
        AppStart.pump(2000);
        ok("mlfLog", "[{\"logLevel\":5,\"tag\":\"T\",\"message\":\"to send\"}]");
        AppStart.pump(300);
        ok("mlfExecuteServiceTasks", "[{\"sendLogs\":true,\"delay\":500}]");
        // Waits up to 100 rounds of 50 ms for a new post, then 500 ms more so the entry can be
        // marked as sent.
        for (int i = 0; i < 100 && server.intakeLogs.size() == received; i++) AppStart.pump(50);
        AppStart.pump(500);

        JSONArray sent = new JSONArray(server.intakeLogs.get(received));
        assertEquals(1, sent.length());
        assertEquals("to send", sent.getJSONObject(0).getString("message"));
        // The level 5 entry is sent with severity ERROR.
        assertEquals("ERROR", sent.getJSONObject(0).getString("severity"));
        assertEquals(1, entries().getJSONObject(0).getInt("status"));
        // the devices service was asked for the app's appcats
        assertTrue(String.join("\n", server.requests).contains("/apps/cloud.elnoria.drive"));
    }

    private static String sendLogsArgs(String url, String extra) {
        // Builds the sendLogs argument object; extra is spliced in before the closing brace, so it
        // must be empty or begin with a comma.
        return "[{\"databaseName\":\"ma_drive\",\"tableName\":\"logs\",\"maApiUrl\":\"" + url + "\","
                + "\"logFileName\":\"web.json\",\"clientId\":\"c\",\"tenantId\":\"t\",\"driverId\":\"d\","
                + "\"jwtToken\":\"j\",\"insertedAt\":0" + extra + "}]";
    }

    private static JSONArray zippedLogs(InputStream in) throws Exception {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            // The archive's first entry must be named web.zip and hold a JSON array of rows.
            assertEquals("web.zip", zip.getNextEntry().getName());
            return new JSONArray(new String(zip.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void sendLogsUploadsTheWebLogTableAsAZipAndAnswers201() throws Exception {
        AppStart.Call call = AppStart.call("Diagnostics", "sendLogs", sendLogsArgs(server.url(), ""));
        // The first result is a progress report, kept open for more results.
        PluginResult progress = call.await(1);
        assertTrue(progress.getKeepCallback());
        assertEquals("processing", new JSONObject(progress.getMessage()).getString("status"));
        PluginResult last = null;
        // Awaits results 2, 3 and so on until one arrives without keepCallback; that one is the
        // final answer, the upload status as a JSON string.
        for (int n = 2; last == null || last.getKeepCallback(); n++) last = call.await(n);
        assertEquals("\"201\"", last.getMessage());

        byte[] body = server.blobs.get("/blob/web.zip");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        // The stored body starts with header lines, and the zip begins 4 bytes after the first
        // CRLF CRLF.
        int start = text.indexOf("\r\n\r\n") + 4;
        JSONArray rows = zippedLogs(new ByteArrayInputStream(body, start, body.length - start));
        // The first row is the web page's start entry, with the page name inside its data object.
        assertEquals("web page started", rows.getJSONObject(0).getString("message"));
        assertEquals("index.html", rows.getJSONObject(0).getJSONObject("data").getString("page"));
    }

    @Test
    public void sendLogsAnswersAnErrorForAMissingKeyOrAnUploadOtherThan201() throws Exception {
        PluginResult missing = call("sendLogs", "[{\"databaseName\":\"ma_drive\"}]");
        assertEquals(PluginResult.Status.ERROR.ordinal(), missing.getStatus());
        // A missing key surfaces as the JSONObject lookup error text.
        assertTrue(missing.getMessage().contains("No value for"));

        AppStart.Call call = AppStart.call("Diagnostics", "sendLogs", sendLogsArgs(server.url() + "/echo", ""));
        PluginResult last = null;
        for (int n = 1; last == null || last.getKeepCallback(); n++) last = call.await(n);
        assertEquals(PluginResult.Status.ERROR.ordinal(), last.getStatus());
        // The /echo path answers 200, and any code other than 201 is an error whose message begins
        // with the code and reason.
        assertTrue(last.getMessage().startsWith("\"200: OK"));
    }

    @Test
    public void sendLogsWithoutUploadSavesTheZipUnderDocuments() throws Exception {
        AppStart.Call grant = AppStart.call("DriveUtility", "requestStorageAccessPermission", "[]");
        AppStart.pump(100);
        // With upload off, sendLogs writes under the granted Documents folder, so the grant has to
        // come first.
        AppStart.answer(Activity.RESULT_OK, new Intent().setData(
                Uri.parse("content://com.android.externalstorage.documents/tree/primary%3ADocuments")));
        grant.await();
        PluginResult last = null;
        AppStart.Call call = AppStart.call("Diagnostics", "sendLogs", sendLogsArgs("", ",\"upload\":false"));
        for (int n = 1; last == null || last.getKeepCallback(); n++) last = call.await(n);
        // Even without an upload, the final answer is "201".
        assertEquals("\"201\"", last.getMessage());
        File zip = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),
                "Dorderix/Logs/Drive/web.zip");
        assertEquals(1, zippedLogs(new FileInputStream(zip)).length());
    }

    @Test
    public void trafficStatsAndDeviceUsage() throws Exception {
        JSONObject traffic = new JSONObject(ok("getTrafficStats", "[]")).getJSONObject("trafficStats");
        assertTrue(traffic.has("rxBytes") && traffic.has("txBytes") && traffic.getLong("timestamp") > 0);
        JSONObject usage = new JSONObject(ok("getDeviceUsage", "[]"));
        JSONObject memory = usage.getJSONObject("memory");
        // Memory figures are text with grouping commas, such as "1,234 MB".
        assertTrue(memory.getString("available").matches("[0-9,]+ MB") && memory.getString("capacity").matches("[0-9,]+ MB"));
        assertTrue(memory.getJSONObject("processUsage").getInt("dalvikPss") > 0);
        // Free storage may carry a KB or MB suffix, or none.
        assertTrue(usage.getString("freeInternalStorage").matches("[0-9,]+( KB| MB)?"));
    }
}
