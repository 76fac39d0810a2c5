/*
 * Launches the app under Robolectric and calls the MapCache plugin's getStats action through
 * Cordova, checking that the plugin exists and answers an error because its service has not been
 * started.
 */
package cloud.elnoria.drive;

import static org.junit.Assert.assertEquals;

import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void mainActivityStartsAndCordovaCreatesAPluginFromConfig() throws Exception {
        AppStart.launch();
        PluginResult result = AppStart.call("MapCache", "getStats", "[]").await();
        assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
        assertEquals("\"SERVICE_NOT_STARTED\"", result.getMessage());
    }
}
