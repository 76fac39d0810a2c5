/*
 * Drives the OtComms Cordova plugin in a launched app: its start and stop state reported to a
 * registered listener, web requests sent through sendWebRequest and answered per callback id,
 * timeouts, and a callback id reused while its request is still pending. Requests go to a local
 * test backend, to a local socket that never answers, or to an address where no server is
 * expected. A last test checks that WebResponse.FromBinary declines a serialized object of an
 * unrelated class without deserializing it. Each test first clears the codec singleton and then
 * launches a fresh app.
 */
package cloud.elnoria.drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cloud.elnoria.drive.plugins.otcomms.OtcCallbackContextMap;

import com.dorderix.ProtoCodec.ProtoCodec;
import com.dorderix.ProtoCodec.include.WebResponse;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class OtCommsPluginTest {
    /**
     * Counter behind the callback ids made by send(String); it is static and never reset, so ids
     * stay distinct across every test in the run, e.g. OtComms1, OtComms2.
     */
    private static int calls;

    @Before
    public void freshCodec() throws Exception {
        // The codec is a process-wide singleton holding the Context of the app that made it; each test has a new app.
        Field codec = ProtoCodec.class.getDeclaredField("sCodec");
        // The reflective write needs access turned on, whatever the field's modifiers.
        codec.setAccessible(true);
        // The field is static, so the target instance is null; clearing it before launch leaves no
        // codec tied to an earlier test's app.
        codec.set(null, null);
        AppStart.launch();
    }

    @Test
    public void startReportsApiThenHostAndCostToTheListenerAndStopResets() throws Exception {
        // Before start the plugin already reports its service as available, answered as the bare
        // string true.
        assertEquals("true", AppStart.call("OtComms", "isServiceAvailable", "[]").await().getMessage());
        // The listener's results are read in order; the first is an empty JSON object.
        AppStart.Call listener = AppStart.call("OtComms", "registerCallback", "[]");
        assertEquals("{}", listener.await().getMessage());
        assertEquals(PluginResult.Status.OK.ordinal(), AppStart.call("OtComms", "start", "[]").await().getStatus());
        // After start, the listener's second, third and fourth results show the state growing in
        // steps: API connected, then host connected, then a connection cost of 1 instead of -1.
        assertEquals("{\"apiConnected\":true,\"hostConnected\":false,\"connectionCost\":-1}", listener.await(2).getMessage());
        assertEquals("{\"apiConnected\":true,\"hostConnected\":true,\"connectionCost\":-1}", listener.await(3).getMessage());
        assertEquals("{\"apiConnected\":true,\"hostConnected\":true,\"connectionCost\":1}", listener.await(4).getMessage());
        // getState answers the same JSON as the newest state the listener received.
        assertEquals(listener.await(4).getMessage(), AppStart.call("OtComms", "getState", "[]").await().getMessage());

        // stop answers the reset state, with the cost back at -1.
        assertEquals("{\"apiConnected\":false,\"hostConnected\":false,\"connectionCost\":-1}",
                AppStart.call("OtComms", "stop", "[]").await().getMessage());
        assertEquals(PluginResult.Status.OK.ordinal(), AppStart.call("OtComms", "unregisterCallback", "[]").await().getStatus());
        // Unregistering closes the listener with a fifth result of NO_RESULT.
        assertEquals(PluginResult.Status.NO_RESULT.ordinal(), listener.await(5).getStatus());
    }

    @Test
    public void eachReplyReachesTheCallOfItsMessageIdAndAFailedDeliveryFailsOnlyItsOwn() throws Exception {
        start();
        // Three requests are in flight at once, each under its own callback id; the middle one
        // targets port 1 on localhost, where no server is expected to listen.
        AppStart.Call a = send(request("PUT", backend.Backend.instance().url() + "/a", 5000));
        AppStart.Call gone = send(request("GET", "http://127.0.0.1:1/gone", 5000));
        AppStart.Call b = send(request("DELETE", backend.Backend.instance().url() + "/b", 5000));
        // The backend echoes method, path and request body as the data of a 200 reply, so this
        // reply proves it came from a's own request.
        JSONObject answer = new JSONObject(a.await().getMessage());
        assertEquals(200, answer.getInt("statusCode"));
        assertEquals("{\"method\":\"PUT\",\"path\":\"/a\",\"body\":\"{\\\"q\\\":1}\"}", answer.getString("data"));
        assertTrue(backend.Backend.instance().requests.contains("PUT /a"));
        // b still gets its own echoed path although the failing call was sent between the two.
        assertEquals("/b", new JSONObject(new JSONObject(b.await().getMessage()).getString("data")).getString("path"));
        // Only the unreachable request fails, its code answered as a JSON string.
        assertEquals(PluginResult.Status.ERROR.ordinal(), gone.await().getStatus());
        assertEquals("\"DELIVERY_FAILED\"", gone.await().getMessage());
    }

    @Test
    public void aRequestUnansweredWithinItsTimeoutFailsWithTimeout() throws Exception {
        start();
        // Port 0 binds a free port; the socket is never accepted from or written to, so the
        // request gets no reply.
        try (ServerSocket silent = new ServerSocket(0)) {
            long before = System.currentTimeMillis();
            // A 500 ms timeout; the assertion below checks that the failure did not come early.
            PluginResult result = send(request("GET", "http://127.0.0.1:" + silent.getLocalPort() + "/slow", 500)).await();
            assertEquals("\"TIMEOUT\"", result.getMessage());
            assertTrue(System.currentTimeMillis() - before >= 500);
        }
    }

    @Test
    public void aRequestSavedUnderAPendingCallbackIdEndsThePendingOneAndGetsItsOwnReply() throws Exception {
        start();
        try (ServerSocket silent = new ServerSocket(0)) {
            // Both requests pass timeout 0; the first goes to the silent socket, so it is still
            // pending when the second reuses its callback id.
            AppStart.Call pending = send("OtCommsSame", request("GET", "http://127.0.0.1:" + silent.getLocalPort() + "/slow", 0));
            // Polls in up to 500 rounds of pump(10) until the plugin has saved a context under the
            // shared id, so the second send really meets a pending one.
            for (int i = 0; i < 500 && OtcCallbackContextMap.getContextById("OtCommsSame", false) == null; i++) AppStart.pump(10);
            AppStart.Call next = send("OtCommsSame", request("GET", backend.Backend.instance().url() + "/next", 0));
            // The earlier call is ended with MESSAGE_ID_TIMEOUT, while the later one still gets
            // the backend's 200 reply.
            assertEquals("\"MESSAGE_ID_TIMEOUT\"", pending.await().getMessage());
            assertEquals(200, new JSONObject(next.await().getMessage()).getInt("statusCode"));
        }
    }

    /** Marks when Java serialization reads it. */
    static class NotAResponse implements Serializable {
        /**
         * Static and never reset, so once set it would stay true for the rest of the run.
         */
        static boolean read;

        /**
         * Java serialization calls this private hook when it reads the object; it reads nothing
         * from the stream.
         */
        private void readObject(ObjectInputStream in) {
            read = true;
        }
    }

    @Test
    public void aResponseBodyHoldingAnotherClassIsNotRead() throws Exception {
        // Serializes an object of a class other than WebResponse into bytes.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(new NotAResponse());
        }
        // FromBinary must answer null for these bytes, and the flag shows NotAResponse.readObject
        // never ran, so the object was not deserialized as that class.
        assertNull(WebResponse.FromBinary(bytes.toByteArray()));
        assertFalse(NotAResponse.read);
    }

    private static void start() {
        AppStart.call("OtComms", "start", "[]").await();
    }

    /**
     * Builds the sendWebRequest argument: a JSON object with url, method, one header, a JSON
     * content type, the body {"q":1} and the timeout in milliseconds.
     */
    private static String request(String method, String url, int timeout) throws Exception {
        return new JSONObject().put("url", url).put("requestMethod", method)
                .put("headers", new JSONObject().put("A", "b")).put("contentType", "application/json")
                .put("body", "{\"q\":1}").put("timeout", timeout).toString();
    }

    /** Sends as Cordova's bridge does, each call with a callback id of its own. */
    private static AppStart.Call send(String request) throws Exception {
        // Pre-increment makes the first id OtComms1.
        return send("OtComms" + ++calls, request);
    }

    private static AppStart.Call send(String callbackId, String request) throws Exception {
        // The Call itself is the CallbackContext the plugin answers into, since execute receives
        // it directly.
        AppStart.Call call = new AppStart.Call(callbackId, false);
        // Calls execute on the plugin directly, with the request as the single element of the args
        // array.
        AppStart.plugin("OtComms").execute("sendWebRequest", new JSONArray("[" + request + "]"), call);
        return call;
    }
}
