package cloud.elnoria.drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorderix.ProtoCodec.ProtoCodec;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class OtCommsPluginTest {
    private static int calls;

    @Before
    public void freshCodec() throws Exception {
        // The codec is a process-wide singleton holding the Context of the app that made it; each test has a new app.
        Field codec = ProtoCodec.class.getDeclaredField("sCodec");
        codec.setAccessible(true);
        codec.set(null, null);
        AppStart.launch();
    }

    @Test
    public void startReportsApiThenHostAndCostToTheListenerAndStopResets() throws Exception {
        assertEquals("true", AppStart.call("OtComms", "isServiceAvailable", "[]").await().getMessage());
        AppStart.Call listener = AppStart.call("OtComms", "registerCallback", "[]");
        assertEquals("{}", listener.await().getMessage());
        assertEquals(PluginResult.Status.OK.ordinal(), AppStart.call("OtComms", "start", "[]").await().getStatus());
        assertEquals("{\"apiConnected\":true,\"hostConnected\":false,\"connectionCost\":-1}", listener.await(2).getMessage());
        assertEquals("{\"apiConnected\":true,\"hostConnected\":true,\"connectionCost\":-1}", listener.await(3).getMessage());
        assertEquals("{\"apiConnected\":true,\"hostConnected\":true,\"connectionCost\":1}", listener.await(4).getMessage());
        assertEquals(listener.await(4).getMessage(), AppStart.call("OtComms", "getState", "[]").await().getMessage());

        assertEquals("{\"apiConnected\":false,\"hostConnected\":false,\"connectionCost\":-1}",
                AppStart.call("OtComms", "stop", "[]").await().getMessage());
        assertEquals(PluginResult.Status.OK.ordinal(), AppStart.call("OtComms", "unregisterCallback", "[]").await().getStatus());
        assertEquals(PluginResult.Status.NO_RESULT.ordinal(), listener.await(5).getStatus());
    }

    @Test
    public void eachReplyReachesTheCallOfItsMessageIdAndAFailedDeliveryFailsOnlyItsOwn() throws Exception {
        start();
        AppStart.Call a = send(request("PUT", backend.Backend.instance().url() + "/a", 5000));
        AppStart.Call gone = send(request("GET", "http://127.0.0.1:1/gone", 5000));
        AppStart.Call b = send(request("DELETE", backend.Backend.instance().url() + "/b", 5000));
        JSONObject answer = new JSONObject(a.await().getMessage());
        assertEquals(200, answer.getInt("statusCode"));
        assertEquals("{\"method\":\"PUT\",\"path\":\"/a\",\"body\":\"{\\\"q\\\":1}\"}", answer.getString("data"));
        assertTrue(backend.Backend.instance().requests.contains("PUT /a"));
        assertEquals("/b", new JSONObject(new JSONObject(b.await().getMessage()).getString("data")).getString("path"));
        assertEquals(PluginResult.Status.ERROR.ordinal(), gone.await().getStatus());
        assertEquals("\"DELIVERY_FAILED\"", gone.await().getMessage());
    }

    @Test
    public void aRequestUnansweredWithinItsTimeoutFailsWithTimeout() throws Exception {
        start();
        try (ServerSocket silent = new ServerSocket(0)) {
            long before = System.currentTimeMillis();
            PluginResult result = send(request("GET", "http://127.0.0.1:" + silent.getLocalPort() + "/slow", 500)).await();
            assertEquals("\"TIMEOUT\"", result.getMessage());
            assertTrue(System.currentTimeMillis() - before >= 500);
        }
    }

    private static void start() {
        AppStart.call("OtComms", "start", "[]").await();
    }

    private static String request(String method, String url, int timeout) throws Exception {
        return new JSONObject().put("url", url).put("requestMethod", method)
                .put("headers", new JSONObject().put("A", "b")).put("contentType", "application/json")
                .put("body", "{\"q\":1}").put("timeout", timeout).toString();
    }

    /** Sends as Cordova's bridge does, each call with a callback id of its own. */
    private static AppStart.Call send(String request) throws Exception {
        AppStart.Call call = new AppStart.Call("OtComms" + ++calls, false);
        AppStart.plugin("OtComms").execute("sendWebRequest", new JSONArray("[" + request + "]"), call);
        return call;
    }
}
