/*
 * Runs the Printing plugin's printImage action against a printer SDK whose Printer records the
 * last job, using a 4x2 PNG written to a temp file before each test. One test checks the job's
 * file, size, black dot count and the settings taken from the arguments; the others check that a
 * missing file, an unknown model or a short MAC address each answer exactly one error object with
 * its code and message.
 */
package cloud.elnoria.drive.plugins;

import static org.junit.Assert.assertEquals;

import cloud.elnoria.drive.AppStart;

import com.obvovan.ptouch.sdk.Printer;
import com.obvovan.ptouch.sdk.PrinterInfo;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PrintingTest {
    /**
     * Path of the temp PNG made in setUp, passed as the job's uri.
     */
    private String label;

    @Before
    public void setUp() throws Exception {
        AppStart.launch();
        // A 4x2 label whose left half is black.
        BufferedImage image = new BufferedImage(4, 2, BufferedImage.TYPE_INT_RGB);
        // A new image starts all black, so only columns 2 and 3 are set white, leaving the 4
        // pixels of the left half black.
        for (int x = 2; x < 4; x++) for (int y = 0; y < 2; y++) image.setRGB(x, y, 0xFFFFFF);
        File file = File.createTempFile("label", ".png");
        // Deleted when the JVM exits, not after each test.
        file.deleteOnExit();
        ImageIO.write(image, "png", file);
        label = file.getPath();
    }

    /**
     * Builds the one-element args array: address, file and model vary while the other settings
     * stay fixed, with a threshold of 127.9.
     */
    private String job(String mac, String uri, String model) {
        return "[{\"macAddress\":\"" + mac + "\",\"uri\":\"" + uri + "\",\"printerModel\":\"" + model
                + "\",\"halftone\":\"THRESHOLD\",\"printMode\":\"FIT_TO_PAGE\",\"orientation\":\"PORTRAIT\","
                + "\"align\":\"CENTER\",\"width\":102,\"rightMargin\":0,\"leftMargin\":0,\"topMargin\":0,"
                + "\"thresholdValue\":127.9}]";
    }

    /** Runs printImage with a context that keeps every result sent, even after the first one. */
    private static List<PluginResult> print(String args) throws Exception {
        // A thread-safe list, since results can arrive while the test thread reads it.
        List<PluginResult> sent = new CopyOnWriteArrayList<>();
        AppStart.plugin("Printing").execute("printImage", new JSONArray(args), new CallbackContext("p", null) {
            @Override
            public void sendPluginResult(PluginResult result) {
                sent.add(result);
            }
        });
        // Polls in up to 1000 rounds of pump(10) for the first result, then one pump(200) so a
        // later second result would be caught too.
        for (int i = 0; i < 1000 && sent.isEmpty(); i++) AppStart.pump(10);
        AppStart.pump(200);
        return sent;
    }

    private static void assertError(List<PluginResult> sent, String code, String message) throws Exception {
        // Exactly one result: the error must not be followed by another answer.
        assertEquals(1, sent.size());
        assertEquals(PluginResult.Status.ERROR.ordinal(), sent.get(0).getStatus());
        JSONObject error = new JSONObject(sent.get(0).getMessage());
        assertEquals(code, error.getString("code"));
        assertEquals(message, error.getString("message"));
    }

    @Test
    public void printImagePrintsTheFileWithItsSettings() throws Exception {
        // Cleared first so the assertions below see only this test's job.
        Printer.lastJob = null;
        PluginResult result = AppStart.call("Printing", "printImage", job("00:11:22:33:44:55", label, "RJ_4040")).await();
        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
        Printer.Job printed = Printer.lastJob;
        assertEquals(label, printed.path);
        // The 4x2 image has 8 pixels, of which 4 printed black.
        assertEquals(8, printed.width * printed.height);
        assertEquals(4, printed.blackDots);
        assertEquals("00:11:22:33:44:55", printed.info.macAddress);
        assertEquals(PrinterInfo.Model.RJ_4040, printed.info.printerModel);
        // 127.9 arrives as 127, its fraction dropped.
        assertEquals(127, printed.info.thresholdingValue);
        // The SDK's work path is the app's data directory.
        assertEquals(AppStart.activity.getApplicationInfo().dataDir, printed.info.workPath);
    }

    @Test
    public void aMissingFileAnswersOnlyThePrintError() throws Exception {
        assertError(print(job("00:11:22:33:44:55", label + ".gone", "RJ_4040")),
                "ERROR_FILE_NOT_FOUND", "Printing failed. ERROR_FILE_NOT_FOUND");
    }

    @Test
    public void anUnknownModelOrAnInvalidAddressAnswersItsError() throws Exception {
        // An unknown model answers the generic UNEXPECTED error; a MAC address of five parts
        // answers a communication error.
        assertError(print(job("00:11:22:33:44:55", label, "RJ_9999")),
                "UNEXPECTED", "Unexpected printing failure. Reason is unknown.");
        assertError(print(job("00:11:22:33:44", label, "RJ_4040")),
                "ERROR_COMMUNICATION_ERROR", "Error after connecting to printer. ERROR_COMMUNICATION_ERROR");
    }
}
