/*
 * Runs create, get, getAll and delete of the NotificationChannels plugin through AppStart and
 * compares their JSON messages as exact text, so the order and form of a channel's fields in each
 * answer are part of what is checked.
 */
package cloud.elnoria.drive.plugins.notificationchannels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cloud.elnoria.drive.AppStart;

import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationChannelsTest {
    private static final int OK = PluginResult.Status.OK.ordinal();
    private static final int ERROR = PluginResult.Status.ERROR.ordinal();
    /**
     * A full channel definition: create, get and getAll must hand back exactly this text, so
     * changing its field order or values changes every expectation.
     */
    private static final String CHANNEL = "{\"id\":\"c1\",\"name\":\"Chan\",\"description\":\"d\",\"importance\":\"HIGH\","
            + "\"vibration\":true,\"lockscreenVisibility\":\"PUBLIC\",\"showBadge\":true}";

    private static PluginResult call(String action, String args) {
        return AppStart.call("NotificationChannels", action, args).await();
    }

    @Test
    public void createGetGetAllDelete() throws Exception {
        AppStart.launch();
        PluginResult created = call("create", "[" + CHANNEL + "]");
        assertEquals(OK, created.getStatus());
        assertEquals(CHANNEL, created.getMessage());
        assertEquals(CHANNEL, call("get", "[\"c1\"]").getMessage());
        assertEquals("[" + CHANNEL + "]", call("getAll", "[]").getMessage());
        assertEquals(OK, call("delete", "[\"c1\"]").getStatus());
        // An unknown id is answered with an empty object, not an error.
        assertEquals("{}", call("get", "[\"c1\"]").getMessage());
        assertEquals("[]", call("getAll", "[]").getMessage());
    }

    @Test
    public void createRejectsAnExistingIdAndAnUnknownImportance() throws Exception {
        AppStart.launch();
        call("create", "[" + CHANNEL + "]");
        PluginResult again = call("create", "[{\"id\":\"c1\",\"name\":\"Other\",\"importance\":\"LOW\","
                + "\"lockscreenVisibility\":\"PRIVATE\"}]");
        assertEquals(ERROR, again.getStatus());
        // A duplicate id fails with a JSON string code and leaves the first channel unchanged.
        assertEquals("\"CHANNEL_EXISTS\"", again.getMessage());
        assertEquals(CHANNEL, call("get", "[\"c1\"]").getMessage());

        PluginResult unknown = call("create", "[{\"id\":\"c2\",\"name\":\"Bad\",\"importance\":\"URGENT\","
                + "\"lockscreenVisibility\":\"PUBLIC\"}]");
        assertEquals(ERROR, unknown.getStatus());
        // An importance name outside the known ones fails with an exception message naming
        // getImportance(), and no channel is created.
        assertTrue(unknown.getMessage(), unknown.getMessage().contains("getImportance()"));
        assertEquals("{}", call("get", "[\"c2\"]").getMessage());
    }
}
