/*
 * Exercises the Navigator Cordova plugin in a launched app under Robolectric: checking for the
 * separate navigator app, initializing it through an activity started for a result that the test
 * feeds back, starting navigation, and binding to its copilot service. Status events reach one
 * registered listener at a time, a newer listener closing the older one, and the service keeps the
 * stops and configuration it is given and reports them through getStatus. Error answers cover an
 * empty stop list, an unbound or disconnected service and a missing navigator package. Each test
 * launches a fresh app first.
 */
package cloud.elnoria.drive.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;

import cloud.elnoria.drive.AppStart;

import org.apache.cordova.PluginResult;
import org.apache.cordova.PluginResult.Status;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavigatorTest {
    /**
     * Package prefix of the navigator library's classes, with its trailing dot; tests append class
     * names to it and strip the dot to get the package name.
     */
    private static final String LIB = "com.bluedotsolutions.elnoria.navigator.";

    @Before
    public void launch() throws Exception {
        AppStart.launch();
    }

    private static AppStart.Call call(String action, String args) {
        return AppStart.call("Navigator", action, args);
    }

    /**
     * Compares status by ordinal because PluginResult.getStatus returns an int, then whether the
     * callback is kept; a null message skips the message check.
     */
    private static void assertResult(PluginResult result, Status status, boolean keep, String message) {
        assertEquals(status.ordinal(), result.getStatus());
        assertEquals(keep, result.getKeepCallback());
        if (message != null) assertEquals(message, result.getMessage());
    }

    /**
     * Asserts OK before parsing, so a failed call fails here with its status rather than as a JSON
     * parse error.
     */
    private static JSONObject json(PluginResult result) throws Exception {
        assertEquals(Status.OK.ordinal(), result.getStatus());
        return new JSONObject(result.getMessage());
    }

    @Test
    public void launchChecksInitializesAndStartsTheNavigatorApp() throws Exception {
        // The navigator app is present by default here; aMissingNavigatorAppIsReported removes it.
        assertResult(call("isAvailable", "[]").await(), Status.OK, false, null);

        // Initialization is not answered at once: the plugin starts InitializeActivity in the
        // navigator's package for a result, passing the given fields as extras.
        AppStart.Call init = call("initializeNavigator",
                "[{\"deviceId\":\"D1\",\"tenantId\":\"T1\",\"isCopilotEnabled\":true,\"arrivedStopDistHundredths\":25}]");
        // Lets the start reach the activity before it is inspected.
        AppStart.pump(200);
        // Peeking reads the recorded start without consuming it.
        Intent started = shadowOf((Activity) AppStart.activity).peekNextStartedActivityForResult().intent;
        assertEquals("cloud.elnoria.drive.navigator", started.getComponent().getPackageName());
        assertEquals(LIB + "activities.InitializeActivity", started.getComponent().getClassName());
        assertEquals("D1", started.getStringExtra("deviceId"));
        assertTrue(started.getBooleanExtra("isCopilotEnabled", false));
        // arrivedStopDistHundredths goes over as an int extra, 25 here.
        assertEquals(25, started.getIntExtra("arrivedStopDistHundredths", 0));
        // No result yet: the call stays open until the activity answers.
        assertTrue(init.results.isEmpty());
        // A RESULT_OK with successful set to true completes initialization with OK.
        AppStart.answer(Activity.RESULT_OK, new Intent().putExtra("successful", true));
        assertResult(init.await(), Status.OK, false, null);

        // startNavigation answers OK and starts CopilotActivity.
        assertResult(call("startNavigation", "[]").await(), Status.OK, false, null);
        Intent copilot = shadowOf((Activity) AppStart.activity).getNextStartedActivity();
        assertEquals(LIB + "activities.CopilotActivity", copilot.getComponent().getClassName());
    }

    @Test
    public void initializeAnswersAnErrorWhenTheNavigatorReportsNoSuccess() {
        // Only deviceId is given; a canceled result with no data counts as no success.
        AppStart.Call init = call("initializeNavigator", "[{\"deviceId\":\"D1\"}]");
        AppStart.pump(200);
        AppStart.answer(Activity.RESULT_CANCELED, null);
        assertResult(init.await(), Status.ERROR, false, "\"Navigator initialization failed\"");
    }

    @Test
    public void serviceStatusEventsReachTheRegisteredListener() throws Exception {
        // Binding first answers NO_RESULT with keepCallback set, so later events can arrive on the
        // same call.
        AppStart.Call bind = call("bindToCopilotRegisterCallback", "[]");
        assertResult(bind.await(), Status.NO_RESULT, true, null);
        // Adding one stop raises an addStops event carrying that stop to the listener.
        call("addStops", "[[{\"stopId\":\"S1\"}],false]").await();
        JSONObject event = json(bind.await(2));
        // Events keep the callback too, so more can follow.
        assertTrue(bind.results.get(1).getKeepCallback());
        assertEquals("addStops", event.getString("action"));
        assertEquals("S1", event.getJSONArray("stops").getJSONObject(0).getString("stopId"));

        // A second listener replaces the first, which is closed.
        AppStart.Call listener = call("registerCallback", "[]");
        assertResult(listener.await(), Status.NO_RESULT, true, null);
        // The replaced listener gets a final NO_RESULT without keepCallback as its third result.
        assertResult(bind.await(3), Status.NO_RESULT, false, null);
        call("clearAllStops", "[]").await();
        assertEquals("clearAllStops", json(listener.await(2)).getString("action"));
        // Nothing after the close reaches the old listener: it still holds exactly three results.
        assertEquals(3, bind.results.size());

        // Unregistering closes the listener the same way; a second unregister finds none and
        // errors.
        assertResult(call("unregisterCallback", "[]").await(), Status.OK, false, null);
        assertResult(listener.await(3), Status.NO_RESULT, false, null);
        assertResult(call("unregisterCallback", "[]").await(), Status.ERROR, false, "\"No listener registered\"");

        // Unbinding works once; the second attempt finds the service already unbound.
        assertResult(call("unbindFromCopilot", "[]").await(), Status.OK, false, null);
        assertResult(call("unbindFromCopilot", "[]").await(), Status.ERROR, false, "\"Copilot is already unbound\"");
    }

    @Test
    public void theNavigatorKeepsTheTripItIsGiven() throws Exception {
        // Binds first, since getStatus errors while nothing is bound.
        call("bindToCopilotRegisterCallback", "[]").await();
        call("configureCopilot", "[{\"driverId\":\"DR1\"}]").await();
        call("connectFleetPortal", "[{\"companyId\":\"C1\"}]").await();
        call("addStops", "[[{\"stopId\":\"S1\"},{\"stopId\":\"S2\"}],true]").await();
        // removeStop answers with the event it raised; of S1 and S2 only S2 is left.
        assertEquals("removeStop", json(call("removeStop", "[\"S1\"]").await()).getString("action"));
        call("addRoutingProfile", "[{\"name\":\"Truck\"}]").await();
        call("updateHOSClocks", "[{\"drive\":600}]").await();

        // getStatus reports each stored part under its own key.
        JSONObject status = json(call("getStatus", "[]").await());
        assertEquals(1, status.getJSONArray("stops").length());
        assertEquals("S2", status.getJSONArray("stops").getJSONObject(0).getString("stopId"));
        assertEquals("DR1", status.getJSONObject("copilotConfig").getString("driverId"));
        assertEquals("C1", status.getJSONObject("fleetPortalConfig").getString("companyId"));
        assertEquals("Truck", status.getJSONObject("routingProfile").getString("name"));
        assertEquals(600, status.getJSONObject("hosClocks").getInt("drive"));

        // Closing the HOS clocks drops the hosClocks key, and clearing stops leaves an empty
        // array.
        call("closeHOSClocks", "[]").await();
        call("clearAllStops", "[]").await();
        status = json(call("getStatus", "[]").await());
        assertEquals(0, status.getJSONArray("stops").length());
        assertFalse(status.has("hosClocks"));
    }

    @Test
    public void emptyStopListAndUnboundServiceAnswerErrors() {
        // The empty list is refused with its own message even though no service is bound.
        assertResult(call("addStops", "[[],false]").await(), Status.ERROR, false, "\"Stop list was empty!\"");
        // With nothing bound getStatus errors; its message is not checked.
        assertResult(call("getStatus", "[]").await(), Status.ERROR, false, null);
        assertResult(call("unbindFromCopilot", "[]").await(), Status.ERROR, false, "\"Copilot is already unbound\"");
    }

    @Test
    public void aMissingNavigatorAppIsReported() throws Exception {
        // Removing the navigator package makes both isAvailable and binding fail.
        shadowOf(AppStart.activity.getPackageManager()).removePackage("cloud.elnoria.drive.navigator");
        assertResult(call("isAvailable", "[]").await(), Status.ERROR, false, "\"Navigator Plugin not installed\"");
        assertResult(call("bindToCopilotRegisterCallback", "[]").await(), Status.ERROR, false,
                "\"Copilot API service bind failed\"");

        // The fixed package is the fallback; installed without its activity, it is reported as such.
        shadowOf(AppStart.activity.getPackageManager()).addServiceIfNotPresent(
                new ComponentName(LIB.substring(0, LIB.length() - 1), LIB + "services.ApiService"));
        assertResult(call("isAvailable", "[]").await(), Status.ERROR, false, "\"Navigator Activity doesn't exist!\"");
    }

    @Test
    public void aServiceDisconnectReachesTheListenerAndNeedsNone() throws Exception {
        AppStart.Call bind = call("bindToCopilotRegisterCallback", "[]");
        bind.await();
        // The plugin object itself is the ServiceConnection, so the test can signal a disconnect
        // directly.
        ServiceConnection navigator = (ServiceConnection) AppStart.plugin("Navigator");
        // The disconnect reaches the listener as a navigationFailure event and leaves getStatus
        // erroring as when unbound.
        navigator.onServiceDisconnected(null);
        assertEquals("navigationFailure", json(bind.await(2)).getString("action"));
        assertResult(call("getStatus", "[]").await(), Status.ERROR, false, null);

        // Rebinding and then unregistering leaves no listener; a disconnect then still marks the
        // service unbound without failing.
        call("bindToCopilotRegisterCallback", "[]").await();
        call("unregisterCallback", "[]").await();
        navigator.onServiceDisconnected(null);
        assertResult(call("unbindFromCopilot", "[]").await(), Status.ERROR, false, "\"Copilot is already unbound\"");
    }
}
