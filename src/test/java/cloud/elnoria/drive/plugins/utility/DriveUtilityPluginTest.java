/*
 * Exercises the DriveUtility plugin through AppStart under Robolectric. Each test calls actions,
 * then checks either the PluginResult or the effect on the shadowed Android side: started intents,
 * broadcasts, files or installed packages. Actions that open another screen are driven in three
 * steps: start the call, pump the main loop so the activity launches, then deliver a reply with
 * AppStart.answer before awaiting the result. Storage tests first grant a folder through
 * pickFolder. They write files under the public Documents folder directly with documents to set up
 * what the plugin reads.
 */
package cloud.elnoria.drive.plugins.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;

import cloud.elnoria.drive.AppStart;
import cloud.elnoria.drive.plugins.utility.storage.StorageAccess;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class DriveUtilityPluginTest {
    /**
     * Tree URI prefix for primary external storage; pickFolder appends a folder name to form the
     * picked tree.
     */
    private static final String TREE = "content://com.android.externalstorage.documents/tree/primary%3A";
    private Application app;
    private ShadowApplication shadowApp;

    @Before
    public void start() throws Exception {
        AppStart.launch();
        app = RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(app);
    }

    private static PluginResult call(String action, String args) {
        return AppStart.call("DriveUtility", action, args).await();
    }

    /**
     * Both helpers assert the expected status, show the message if that fails, and return the raw
     * JSON message.
     */
    private static String ok(String action, String args) {
        PluginResult result = call(action, args);
        assertEquals(result.getMessage(), PluginResult.Status.OK.ordinal(), result.getStatus());
        return result.getMessage();
    }

    private static String error(String action, String args) {
        PluginResult result = call(action, args);
        assertEquals(result.getMessage(), PluginResult.Status.ERROR.ordinal(), result.getStatus());
        return result.getMessage();
    }

    /** The text a string result carries. */
    private static String text(String message) throws Exception {
        // A string result arrives JSON-quoted, and wrapping it in an array lets JSONArray unquote
        // it, so "\"DENIED\"" gives DENIED.
        return new JSONArray("[" + message + "]").getString(0);
    }

    private static String pickFolder(String treeId) throws Exception {
        AppStart.Call call = AppStart.call("DriveUtility", "requestStorageAccessPermission", "[]");
        // The pump lets the plugin launch the folder picker before the answer is delivered.
        AppStart.pump(100);
        AppStart.answer(Activity.RESULT_OK, new Intent().setData(Uri.parse(TREE + treeId)));
        return text(call.await().getMessage());
    }

    private static File documents(String path) {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), path);
        // Creates the parent folders so a test can write the file straight away; the file itself
        // is not created.
        file.getParentFile().mkdirs();
        return file;
    }

    private File image(String name, int w, int h) throws Exception {
        File file = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank bitmap of the given size, saved as a JPEG at quality 90 in the app's files
            // folder.
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    public void deviceAndAppInfo() throws Exception {
        // 35 is the SDK level this run reports to the plugin, answered as a bare number.
        assertEquals("35", ok("getAndroidApiVersion", "[]"));
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
        assertEquals("\"24\"", ok("getTimeFormat", "[]"));
        assertEquals("cloud.elnoria.drive",
                new JSONObject(ok("checkApp", "[{\"package\":\"cloud.elnoria.drive\"}]")).getString("packageName"));
        PackageInfo other = new PackageInfo();
        other.packageName = "x.other.app";
        other.versionName = "2.1";
        other.setLongVersionCode(21);
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        // Registers a second package with the shadow package manager, so checkApps gets one
        // installed name and one unknown name.
        shadowOf(app.getPackageManager()).installPackage(other);
        JSONArray apps = new JSONArray(ok("checkApps", "[{\"apps\":[\"x.other.app\",\"no.such.app\"]}]"));
        // Unknown packages are left out of checkApps rather than failing it, while checkApp on an
        // unknown package fails with the lookup exception.
        assertEquals(1, apps.length());
        assertEquals("2.1", apps.getJSONObject(0).getString("versionName"));
        assertEquals(21, apps.getJSONObject(0).getLong("versionCode"));
        assertTrue(error("checkApp", "[{\"package\":\"no.such.app\"}]").contains("NameNotFoundException"));
    }

    @Test
    public void appControl() throws Exception {
        // Action and flag names are given as Intent constant names and mapped to their values, and
        // the second argument supplies extras, both string and int.
        ok("startApp", "[{\"action\":\"ACTION_VIEW\",\"uri\":\"https://example.invalid/x\",\"flags\":[\"FLAG_ACTIVITY_NEW_TASK\"]},"
                + "{\"EXTRA_TEXT\":\"hi\",\"n\":5}]");
        Intent started = shadowApp.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("hi", started.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(5, started.getIntExtra("n", 0));
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // With noParse the action is used as written, and startActivityForResult makes the call
        // wait for the answering activity.
        AppStart.Call forResult = AppStart.call("DriveUtility", "startApp",
                "[{\"action\":\"x.y.PICK\",\"noParse\":true,\"intentstart\":\"startActivityForResult\"}]");
        AppStart.pump(100);
        AppStart.answer(Activity.RESULT_OK, new Intent().putExtra("k", "v"));
        JSONObject answer = new JSONObject(forResult.await().getMessage());
        // The answer carries the result code under a reserved key, alongside the extras the
        // activity returned.
        assertEquals(Activity.RESULT_OK, answer.getInt("_ACTION_resultCode_"));
        assertEquals("v", answer.getString("k"));

        ok("startApp", "[{\"action\":\"x.y.PING\",\"noParse\":true,\"intentstart\":\"sendBroadcast\"}]");
        assertEquals("x.y.PING", shadowApp.getBroadcastIntents().get(0).getAction());
        // component gives the package and class name, and intentstart chooses how the intent is
        // sent.
        ok("startApp", "[{\"component\":[\"x.other.app\",\"x.other.app.Svc\"],\"intentstart\":\"startForegroundService\"}]");
        assertEquals("x.other.app.Svc", shadowApp.getNextStartedService().getComponent().getClassName());
        ok("startApp", "[{\"component\":[\"x.other.app\",\"x.other.app.Svc\"],\"intentstart\":\"stopService\"}]");
        assertEquals("x.other.app.Svc", shadowApp.getNextStoppedService().getComponent().getClassName());
        // An empty argument array fails the check that the first parameter is an object.
        assertEquals("\"Incorrect params, first parameter is not an object.\"", error("startApp", "[]"));

        ok("moveToForeground", "[]");
        assertEquals(AppStart.activity.getComponentName(), shadowApp.getNextStartedActivity().getComponent());

        File cached = new File(app.getCacheDir(), "old/tmp.bin");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        ok("clearAppCache", "[]");
        // The whole subfolder of the cache is deleted, not just the file inside it.
        assertFalse(cached.getParentFile().exists());

        // The action answers false when no such database exists, and true once one exists and has
        // been deleted.
        assertEquals("false", ok("cleanupGeolocationDatabases", "[]"));
        app.openOrCreateDatabase("transistor_location_manager", 0, null).close();
        assertEquals("true", ok("cleanupGeolocationDatabases", "[]"));
        assertFalse(app.getDatabasePath("transistor_location_manager").exists());
    }

    @Test
    public void receiversPassBroadcastsOnUntilUnregistered() throws Exception {
        AppStart.Call receiver = AppStart.call("DriveUtility", "registerAppReceivers", "[[\"x.y.EVT\"]]");
        PluginResult registered = receiver.await();
        // Registering answers with keepCallback set, and its message is the handle later passed to
        // unRegisterAppReceivers.
        assertTrue(registered.getKeepCallback());
        app.sendBroadcast(new Intent("x.y.EVT").putExtra("e", 1));
        app.sendBroadcast(new Intent("x.y.OTHER"));
        PluginResult event = receiver.await(2);
        assertTrue(event.getKeepCallback());
        // x.y.OTHER was not registered, so the second result is the x.y.EVT broadcast, with its
        // action under a reserved key and its extras beside it.
        assertEquals("{\"_ACTION_VALUE_FORMAT_\":\"x.y.EVT\",\"e\":1}", event.getMessage());

        ok("unRegisterAppReceivers", "[" + registered.getMessage() + "]");
        // Unregistering sends a final stop result through the original callback.
        assertEquals("{\"_ACTION_VALUE_FORMAT_\":\"stop\"}", receiver.await(3).getMessage());
        app.sendBroadcast(new Intent("x.y.EVT"));
        AppStart.pump(100);
        // The broadcast sent after unregistering adds no fourth result.
        assertEquals(3, receiver.results.size());
    }

    @Test
    public void overlayPermissionIsCheckedAgainAfterTheSettingsScreen() {
        assertEquals("false", ok("hasSystemAlertPermission", "[]"));
        AppStart.Call request = AppStart.call("DriveUtility", "requestSystemAlertPermission", "[]");
        AppStart.pump(100);
        Intent settings = shadowOf(AppStart.activity).peekNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:cloud.elnoria.drive", settings.getDataString());
        ShadowSettings.setCanDrawOverlays(true);
        // The reply is a cancel, yet the result is true, because the plugin checks the permission
        // again on return rather than going by the result code.
        AppStart.answer(Activity.RESULT_CANCELED, null);
        assertEquals("true", request.await().getMessage());
    }

    @Test
    public void openFileGivesTheViewerAContentUriAndResizeImageWritesACopy() throws Exception {
        File file = new File(app.getFilesDir(), "docs/report.pdf");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        // The type argument is empty, yet the intent below still gets application/pdf.
        ok("openFile", new JSONArray().put(file.getAbsolutePath()).put("").toString());
        Intent view = shadowApp.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // A file in the app's files folder is handed out through the plugin's file provider under
        // the files/ path, not as a file path, with read permission granted.
        assertEquals("content://cloud.elnoria.drive.plugins.utility.file.provider/files/docs/report.pdf", view.getDataString());
        assertEquals("application/pdf", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        File photo = image("photo.jpg", 1000, 500);
        // With no size argument, a 1000x500 image comes back as 256x128: its longer side is set to
        // 256 and the other is scaled alike (500 * 256 / 1000 = 128). The copy is written beside
        // the source, with -resized inserted before the extension.
        String resized = text(ok("resizeImage", "[\"" + Uri.fromFile(photo) + "\"]"));
        assertEquals(Uri.fromFile(new File(app.getFilesDir(), "photo-resized.jpg")).toString(), resized);
        Bitmap copy = BitmapFactory.decodeFile(Uri.parse(resized).getPath());
        assertEquals(256, copy.getWidth());
        assertEquals(128, copy.getHeight());
    }

    @Test
    public void resizeImageOfAnExtensionlessFileLeavesTheSourceAlone() throws Exception {
        File photo = image("photo", 500, 1000);
        long size = photo.length();
        // With size 100, the longer side of a 500x1000 image, its height, becomes 100; because the
        // file has no extension, the copy is named photo-resized.
        String resized = text(ok("resizeImage", "[\"" + Uri.fromFile(photo) + "\",100]"));
        assertEquals(Uri.fromFile(new File(app.getFilesDir(), "photo-resized")).toString(), resized);
        // The source keeps its length and height, so only the copy was scaled.
        assertEquals(size, photo.length());
        assertEquals(1000, BitmapFactory.decodeFile(photo.getPath()).getHeight());
        assertEquals(100, BitmapFactory.decodeFile(new File(app.getFilesDir(), "photo-resized").getPath()).getHeight());
        // A size of 2000 exceeds both sides, so the source URI itself is returned.
        assertEquals(Uri.fromFile(photo).toString(), text(ok("resizeImage", "[\"" + Uri.fromFile(photo) + "\",2000]")));
        assertEquals("\"file_not_found\"", error("resizeImage", "[\"file:///no/such.jpg\"]"));
    }

    @Test
    public void documentsFolderKeepsTheEncryptedProvisioningData() throws Exception {
        assertEquals("false", ok("hasStorageAccessPermission", "[]"));
        assertEquals(TREE + "Documents", pickFolder("Documents"));
        assertEquals("true", ok("hasStorageAccessPermission", "[]"));
        // Once a folder is granted, a second request answers at once with the kept tree URI,
        // without opening the picker.
        assertEquals(TREE + "Documents", text(ok("requestStorageAccessPermission", "[]")));

        ok("saveProvisioningData", "[{\"tenant\":\"t1\"},\"pw\"]");
        File saved = documents("Dorderix/Drive/provisioning.bin");
        // The saved file is exactly 44 bytes longer than the JSON text it holds, so 15 + 44 = 59
        // bytes here.
        assertEquals(44 + "{\"tenant\":\"t1\"}".length(), saved.length());
        assertEquals("{\"tenant\":\"t1\"}", ok("getProvisioningData", "[\"pw\"]"));
        // The wrong password must fail; its message is not checked.
        error("getProvisioningData", "[\"wrong\"]");
        JSONObject info = new JSONObject(ok("checkFile", "[\"provisioning.bin\"]"));
        assertEquals(saved.length(), info.getLong("fileSize"));

        Files.write(documents("Dorderix/Drive/Support/route.db").toPath(), "abc".getBytes());
        // With no folderFrom, the file is read from the Support subfolder; type databases with
        // folderTo "in" puts it at databases/in/route.db.
        ok("copyFileToInternal", "[{\"filename\":\"route.db\",\"type\":\"databases\",\"folderTo\":\"in\"}]");
        assertEquals("abc", new String(Files.readAllBytes(app.getDatabasePath("in").toPath().resolve("route.db"))));

        // reading a file that is not there fails and creates neither it nor its folder
        assertThrows(Exception.class, () -> new StorageAccess(AppStart.activity).getReadFileDescriptor("Dorderix/Drive/New", "none.bin", false));
        assertFalse(documents("Dorderix/Drive/New").exists());
    }

    @Test
    public void wrongFolderOrNoGrantIsRefused() throws Exception {
        // Picking any folder other than Documents is answered with WRONG_FOLDER.
        assertEquals("WRONG_FOLDER", pickFolder("Download"));
        AppStart.Call cancelled = AppStart.call("DriveUtility", "requestStorageAccessPermission", "[]");
        AppStart.pump(100);
        AppStart.answer(Activity.RESULT_CANCELED, null);
        assertEquals("\"DENIED\"", cancelled.await().getMessage());
        assertEquals("false", ok("hasStorageAccessPermission", "[]"));
        // Without a grant, saving fails when the plugin tries to open the file descriptor.
        assertEquals("Failed to open file descriptor for Dorderix/Drive/provisioning.bin",
                text(error("saveProvisioningData", "[{\"a\":1}]")));
    }

    @Test
    public void restrictedOrMissingFilesAreNotHandedOut() throws Exception {
        // With neither a grant nor a file, getProvisioningData still succeeds, answering an empty
        // object.
        assertEquals("{}", ok("getProvisioningData", "[]"));
        assertEquals("{\"fileExists\":false}", ok("checkFile", "[\"provisioning.bin\"]"));
        // A name that climbs out of the folder is answered as absent.
        assertEquals("{\"fileExists\":false}", ok("checkFile", "[\"../../x\"]"));
        Files.write(documents("Dorderix/Drive/provisioning.bin").toPath(), new byte[] {1});
        // provisioning.bin in the app's Drive folder, chosen by the empty folderFrom, is refused
        // even though it exists.
        assertEquals("\"File is restricted!\"",
                error("copyFileToInternal", "[{\"filename\":\"provisioning.bin\",\"folderFrom\":\"\"}]"));
        // A file that is absent fails with its own message.
        assertEquals("\"File does not exist!\"", error("copyFileToInternal", "[{\"filename\":\"none.txt\"}]"));
        Files.write(documents("Dorderix/Drive/Support/a.txt").toPath(), new byte[] {1});
        // The file exists, so only the unknown storage type makes this call fail.
        assertEquals("\"Invalid App Storage Type\"",
                error("copyFileToInternal", "[{\"filename\":\"a.txt\",\"type\":\"sdcard\"}]"));
        JSONObject missing = new JSONObject(error("openFile", "[\"/no/such/file.pdf\",\"application/pdf\"]"));
        assertEquals("File not found", missing.getString("message"));
        // A missing file starts no viewer.
        assertNull(shadowApp.getNextStartedActivity());
    }

    @Test
    public void unknownActionIsAnsweredInvalid() throws Exception {
        JSONObject answer = new JSONObject(error("noSuchAction", "[]"));
        // An unknown action fails under an ERROR status, with an object holding the INVALID_ACTION
        // ordinal and a message.
        assertEquals(PluginResult.Status.INVALID_ACTION.ordinal(), answer.getInt("status"));
        assertEquals("Invalid action", answer.getString("message"));
    }
}
