/*
 * Checks the screen the system opens to manage the app's storage, driving it through its three
 * actions in order: export log data, copy the log database, then clear storage. The first two
 * write a zip into the Documents logs folder, which waitForFile polls for. Clearing storage comes
 * last because it ends the app and deletes the database the earlier steps read.
 */
package cloud.elnoria.drive.plugins.utility.diagnostics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import cloud.elnoria.drive.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.util.zip.ZipInputStream;

/** The manage-space screen, as the system opens it for the app (Android 11+: the Documents tree). */
@RunWith(RobolectricTestRunner.class)
public class ManageSpaceActivityTest {

    /**
     * Polls up to 200 times with a 20 ms pump between tries, so about 4 s of pumped time. It
     * returns only once exactly one non-empty zip with the prefix exists, and otherwise fails the
     * test.
     */
    private static File waitForFile(String prefix) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),
                "Dorderix/Logs/Drive");
        for (int i = 0; i < 200; i++) {
            File[] found = dir.listFiles((d, name) -> name.startsWith(prefix) && name.endsWith(".zip"));
            if (found != null && found.length == 1 && found[0].length() > 0) {
                AppStart.pump(2000); // the result shows 1.5 s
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
        assertTrue(AppStart.manageSpace() instanceof ManageSpaceActivity);

        // Export asks for the Documents folder first (dialog, then the folder picker), then runs once it is granted.
        AppStart.click("Export log data");
        AppStart.click("Continue");
        // Answering the folder picker with RESULT_OK and the primary Documents tree grants the
        // folder, and that grant is what lets the export run.
        AppStart.answer(Activity.RESULT_OK, new Intent().setData(Uri.parse(
                "content://com.android.externalstorage.documents/tree/primary%3ADocuments")));
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(waitForFile("driveLogs_")))) {
            assertTrue(zip.getNextEntry().getName().startsWith("driveLogs_"));
            assertTrue(new String(zip.readAllBytes(), "UTF-8").contains("\"message\":\"web page started\""));
        }

        AppStart.click("Copy log file");
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(waitForFile("driveLogDb_")))) {
            assertEquals("ma_drive", zip.getNextEntry().getName());
            // Comparing byte counts shows that the whole database file went into the single zip
            // entry.
            assertEquals(app.getDatabasePath("ma_drive").length(), zip.readAllBytes().length);
        }
        // the copied database file is not left open
        for (File fd : new File("/proc/self/fd").listFiles()) {
            // Each open descriptor is resolved to its canonical path; if one still pointed at the
            // database file, the copy would have left it open.
            assertFalse(fd.getCanonicalPath().equals(app.getDatabasePath("ma_drive").getCanonicalPath()));
        }

        AppStart.click("Clear storage");
        AppStart.click("Cancel");
        // Cancel only shows this toast and leaves the app running, so the test can open the dialog
        // again.
        assertEquals("Clear Storage Cancelled", ShadowToast.getTextOfLatestToast());
        AppStart.click("Clear storage");
        AppStart.click("Clear");
        // Clear ends the app and removes the database, so no later step could read it.
        assertTrue(AppStart.ended);
        assertFalse(app.getDatabasePath("ma_drive").exists());
    }
}
