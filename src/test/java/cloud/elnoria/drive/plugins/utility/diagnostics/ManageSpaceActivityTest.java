package cloud.elnoria.drive.plugins.utility.diagnostics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.Button;

import cloud.elnoria.drive.AppStart;
import cloud.elnoria.drive.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.util.zip.ZipInputStream;

/** Job 2: the manage-space screen, as the system opens it for the app (Android 11+: the Documents tree). */
@RunWith(RobolectricTestRunner.class)
public class ManageSpaceActivityTest {

    private static File waitForFile(String prefix) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),
                "Dorderix/Logs/Drive");
        for (int i = 0; i < 200; i++) {
            File[] found = dir.listFiles((d, name) -> name.startsWith(prefix) && name.endsWith(".zip"));
            if (found != null && found.length == 1 && found[0].length() > 0) {
                AppStart.pump(200);
                return found[0];
            }
            AppStart.pump(20);
        }
        throw new AssertionError("no " + prefix + " zip");
    }

    @Test
    public void clearsStorageExportsLogDataAndCopiesTheLogFile() throws Exception {
        AppStart.launch();
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(ManageSpaceActivity.class.getName(), app.getPackageManager()
                .getApplicationInfo(app.getPackageName(), 0).manageSpaceActivityName);
        ManageSpaceActivity screen = Robolectric.buildActivity(ManageSpaceActivity.class).setup().get();
        ViewGroup layout = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(3, layout.getChildCount());

        // Export asks for the Documents folder first (dialog, then the folder picker), then runs once it is granted.
        ((Button) screen.findViewById(R.id.exportLogData)).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppStart.pump(50);
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        assertEquals(101, picker.requestCode);
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse(
                "content://com.android.externalstorage.documents/tree/primary%3ADocuments")));
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(waitForFile("driveLogs_")))) {
            assertTrue(zip.getNextEntry().getName().startsWith("driveLogs_"));
            assertTrue(new String(zip.readAllBytes(), "UTF-8").contains("\"message\":\"web page started\""));
        }

        ((Button) screen.findViewById(R.id.copyLogFile)).performClick();
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(waitForFile("driveLogDb_")))) {
            assertEquals("ma_drive", zip.getNextEntry().getName());
            assertEquals(app.getDatabasePath("ma_drive").length(), zip.readAllBytes().length);
        }

        ((Button) screen.findViewById(R.id.clearStorage)).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(confirm);
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppStart.pump(50);
        assertTrue(shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .isApplicationUserDataCleared());
    }
}
