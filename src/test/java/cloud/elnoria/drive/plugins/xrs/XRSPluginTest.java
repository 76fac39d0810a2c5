/*
 * Exercises the XRS Cordova plugin end to end: each test launches the app, calls plugin actions
 * with JSON argument arrays through AppStart.call, and checks the JSON each one answers. The
 * helpers run, ok and error await one result and check its status, while waitFor scans the results
 * a long-lived registerCallback call keeps collecting. Most tests log a driver in first with
 * loggedIn, because the host answers driver-specific actions only for drivers it knows. Errors the
 * host reports still arrive with OK status, carrying errorCode and isSuccessful fields; only
 * errors the plugin raises itself arrive with ERROR status.
 */
package cloud.elnoria.drive.plugins.xrs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Parcel;

import cloud.elnoria.drive.AppStart;
import cloud.elnoria.drive.plugins.xrs.models.XRSCallbackResult;
import cloud.elnoria.drive.plugins.xrs.models.XRSIndicatorStates;
import cloud.elnoria.drive.plugins.xrs.models.XRSReauthenticateDriver;

import com.xata.ignition.communicator.IIPCCommunicator;
import com.xata.ignition.communicator.IPCCommunicator;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class XRSPluginTest {
    /**
     * PluginResult.getStatus returns the ordinal, so the expected statuses are kept as ordinals
     * too.
     */
    private static final int OK = PluginResult.Status.OK.ordinal();
    private static final int ERROR = PluginResult.Status.ERROR.ordinal();
    /**
     * The host's bound service class, used to swap in a slow host in the ping test.
     */
    private static final String SERVICE = "com.xata.ignition.communicator.IPCCommunicator";

    /**
     * Runs before every test, so each test starts from a launched app.
     */
    @Before
    public void launch() throws Exception {
        AppStart.launch();
    }

    /**
     * await blocks until the plugin answers; a missing answer fails with the action's name.
     */
    private static PluginResult run(String action, String args) {
        PluginResult result = AppStart.call("XRS", action, args).await();
        assertNotNull(action + " gave no result", result);
        return result;
    }

    /**
     * The message doubles as the failure text, so a wrong status shows what the plugin said; the
     * message is then parsed as a JSON object.
     */
    private static JSONObject ok(String action, String args) throws Exception {
        PluginResult result = run(action, args);
        assertEquals(result.getMessage(), OK, result.getStatus());
        return new JSONObject(result.getMessage());
    }

    /**
     * ERROR messages are JSON strings, so callers compare them with their quotes, for example
     * "\"MISSING_DRIVERID\"".
     */
    private static String error(String action, String args) {
        PluginResult result = run(action, args);
        assertEquals(result.getMessage(), ERROR, result.getStatus());
        return result.getMessage();
    }

    /**
     * The host must know a driver through authenticate before login with any password succeeds.
     */
    private static void loggedIn(String driver) throws Exception {
        ok("authenticate", "[{\"driverId\":\"" + driver + "\"}]");
        assertTrue(ok("login", "[{\"driverId\":\"" + driver + "\",\"password\":\"p\"}]").getBoolean("isSuccessful"));
    }

    /**
     * Rescans every result received so far on each round, so a match that arrived earlier still
     * counts. It gives up after 10 s of wall-clock time, pumping 10 ms between rounds;
     * String.valueOf keeps a null message from throwing.
     */
    private static JSONObject waitFor(AppStart.Call listener, String fragment) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            for (PluginResult result : listener.results) {
                if (String.valueOf(result.getMessage()).contains(fragment)) return new JSONObject(result.getMessage());
            }
            AppStart.pump(10);
        }
        fail("the listener got nothing with " + fragment + ": " + listener.results.size() + " results");
        // Reached only for the compiler, because fail throws.
        return null;
    }

    /** Answers the activity the plugin starts for a result, once it has started it. */
    private static Intent answerStarted(int resultCode, Intent data) {
        // Waits up to 500 pumps of 10 ms for the plugin to start an activity for result. Peeking
        // leaves that start in place, so its intent can still be read after the loop.
        ShadowActivity shadow = shadowOf((Activity) AppStart.activity);
        for (int i = 0; i < 500 && shadow.peekNextStartedActivityForResult() == null; i++) AppStart.pump(10);
        Intent started = shadow.peekNextStartedActivityForResult().intent;
        AppStart.answer(resultCode, data);
        return started;
    }

    // isPluginAvailable, initialize (host's InitializeActivity), startActivity.
    @Test
    public void availabilityInitializeAndStartActivity() throws Exception {
        assertEquals(OK, run("isPluginAvailable", "[]").getStatus());

        // The listener call stays open and collects every event the plugin pushes.
        AppStart.Call listener = AppStart.call("XRS", "registerCallback", "[]");
        AppStart.Call init = AppStart.call("XRS", "initialize", "[\"DEV1\"]");
        // Gives initialize time to start before the broadcast, which the plugin relays to the
        // listener as a permissions array.
        AppStart.pump(100);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(XRSPlugin.ACTION_PERMISSIONS_NOT_GRANTED)
                .putStringArrayListExtra(XRSPlugin.KEY_PERMISSIONS_NOT_GRANTED, new ArrayList<>(Arrays.asList("LOCATION"))));
        waitFor(listener, "{\"permissions\":[\"LOCATION\"]}");
        Intent started = answerStarted(Activity.RESULT_OK, null);
        assertEquals("com.xata.ignition.view.InitializeActivity", started.getComponent().getClassName());
        assertEquals("DEV1", started.getStringExtra("KEY_DEVICE_ID"));
        assertEquals(OK, init.await().getStatus());

        init = AppStart.call("XRS", "initialize", "[\"DEV1\"]");
        // A cancelled result carrying INITIALIZATION_REQUIREMENT makes that requirement the
        // initialize result, quoted as a JSON string.
        answerStarted(Activity.RESULT_CANCELED, new Intent().putExtra("INITIALIZATION_REQUIREMENT", "NEEDS_LOGIN"));
        assertEquals("\"NEEDS_LOGIN\"", init.await().getMessage());

        // The action and the extras are copied into the intent, so the number 1 arrives as an int
        // extra; the result intent's extras come back as a JSON object.
        AppStart.Call start = AppStart.call("XRS", "startActivity", "[{\"action\":\"com.xata.ignition.SETTINGS\",\"extras\":{\"a\":1}}]");
        started = answerStarted(Activity.RESULT_OK, new Intent().putExtra("r", "v"));
        assertEquals(1, started.getIntExtra("a", 0));
        assertEquals("{\"r\":\"v\"}", start.await().getMessage());

        // Once the host package is gone, availability becomes a plugin ERROR rather than OK.
        shadowOf(AppStart.activity.getPackageManager()).removePackage("com.xata.ignition");
        assertEquals("\"XRS Plugin not installed\"", error("isPluginAvailable", "[]"));
    }

    // The listener gets the host's events and the full state; stop ends the binding; unregister closes it.
    @Test
    public void connectionAndListener() throws Exception {
        AppStart.Call listener = AppStart.call("XRS", "registerCallback", "[]");
        // The first thing the listener receives is an empty object.
        assertEquals("{}", listener.await(1).getMessage());
        JSONObject auth = ok("authenticate", "[{\"driverId\":\"DRV1\"}]");
        assertTrue(auth.getBoolean("isReady"));
        assertFalse(auth.getBoolean("isConnected")); // DRV1 is not logged in to the host yet
        ok("login", "[{\"driverId\":\"DRV1\",\"password\":\"p\"}]");
        assertTrue(ok("isConnected", "[]").getBoolean("isConnected"));
        ok("setDutyStatus", "[{\"dutyStatus\":\"onDutyNotDriving\",\"specialDrivingCondition\":\"none\"}]");
        // A duty change made through the plugin comes back as a host event, with the status
        // abbreviated as ON.
        assertEquals("ON", waitFor(listener, "\"cmd\":\"dutystatuschange\"").getString("hosstatus"));
        // Besides host events, the listener gets the full state: driver lists and duty statuses.
        waitFor(listener, "\"drivers\":[\"DRV1\"],\"driverNames\":[\"DRV1\"],\"dutyStatus\":[\"onDutyNotDriving\"]");
        int before = listener.results.size();
        assertEquals(OK, run("refreshCallback", "[]").getStatus());
        // refreshCallback pushes the state again, so the count grows.
        assertTrue(listener.results.size() > before);
        assertTrue(ok("isReady", "[]").getBoolean("isReady"));

        assertEquals(OK, run("stop", "[]").getStatus());
        // stop unbinds exactly one service connection, and the listener then sees isConnected and
        // isReady false.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
        waitFor(listener, "{\"isConnected\":false,\"isReady\":false");
        assertTrue(ok("isReady", "[]").getBoolean("isReady")); // binds again

        // Unregistering sends a final NO_RESULT without keepCallback, which closes the Cordova
        // callback.
        assertEquals("\"Listeners unregistered\"", run("unregisterCallback", "[]").getMessage());
        PluginResult closed = listener.results.get(listener.results.size() - 1);
        assertEquals(PluginResult.Status.NO_RESULT.ordinal(), closed.getStatus());
        assertFalse(closed.getKeepCallback());
    }

    @Test
    public void drivers() throws Exception {
        loggedIn("DRV1");
        // With DRV1 logged in, a second login asks a question (errorCode 52) instead of
        // succeeding; continueLogin with yes answers it.
        JSONObject asked = ok("login", "[{\"driverId\":\"DRV2\",\"password\":\"q\"}]");
        assertEquals("52", asked.getString("errorCode"));
        assertTrue(asked.getString("message").contains("as co-driver?"));
        assertTrue(ok("continueLogin", "[{\"buttonpressedid\":\"yes\"}]").getBoolean("isSuccessful"));
        // The argument false selects DRV2 here, while the active driver stays DRV1 until
        // setActiveDriver changes it.
        assertEquals("DRV2", ok("getDriver", "[false]").getString("driverId"));
        assertEquals("DRV1", ok("getActiveDriver", "[]").getString("driverId"));
        assertTrue(ok("setActiveDriver", "[\"DRV2\"]").getBoolean("isSuccessful"));
        assertEquals("DRV2", ok("getActiveDriver", "[]").getString("driverId"));
        assertTrue(ok("reauthenticateDriver", "[{\"driverId\":\"DRV2\",\"password\":\"q\"}]").getBoolean("isSuccessful"));
        // A wrong password is a host error 13, still under OK status.
        assertEquals("13", ok("reauthenticateDriver", "[{\"driverId\":\"DRV2\",\"password\":\"x\"}]").getString("errorCode"));

        // changeDriver also asks first, and after confirming, getDriver with no argument returns
        // DRV2.
        assertEquals("52", ok("changeDriver", "[]").getString("errorCode"));
        assertTrue(ok("continueChangeDriver", "[{\"buttonpressedid\":\"yes\"}]").getBoolean("isSuccessful"));
        assertEquals("DRV2", ok("getDriver", "[]").getString("driverId"));

        assertTrue(ok("logout", "[{\"driverId\":\"DRV1\"}]").getBoolean("isSuccessful"));
        // After DRV1 logs out, getDriver with false has no driver to return (errorCode 3), and
        // continueLogout with no pending question gives 62.
        assertEquals("3", ok("getDriver", "[false]").getString("errorCode"));
        assertEquals("62", ok("continueLogout", "[{\"buttonpressedid\":\"yes\"}]").getString("errorCode"));
        // a driver the host does not know: answered without asking the host
        assertTrue(ok("logout", "[{\"driverId\":\"NOBODY\"}]").getBoolean("isSuccessful"));
        // A missing driverId is rejected by the plugin itself, so it comes as ERROR.
        assertEquals("\"MISSING_DRIVERID\"", error("logout", "[{}]"));
    }

    @Test
    public void hoursOfService() throws Exception {
        // Hours-of-service reads and changes: available and current duty status, the confirmation
        // step, duty clocks, and unknown drivers.
        loggedIn("DRV1");
        JSONObject available = ok("getAvailableDutyStatuses", "[\"DRV1\"]").getJSONObject("availableDutyStatuses");
        assertEquals("[\"onDutyNotDriving\",\"onDutyDriving\",\"offDuty\",\"sleeper\"]", available.getJSONArray("dutyStatuses").toString());
        // A freshly logged-in driver starts off duty.
        assertEquals("offDuty", ok("getCurrentDutyStatus", "[\"DRV1\"]").getString("dutyStatus"));

        // Switching to driving with a special condition asks first (52) and is applied only after
        // the yes answer.
        JSONObject asked = ok("setDutyStatus", "[{\"dutyStatus\":\"onDutyDriving\",\"specialDrivingCondition\":\"yardMove\"}]");
        assertEquals("52", asked.getString("errorCode"));
        assertTrue(ok("continueSetDutyStatus", "[{\"buttonpressedid\":\"yes\"}]").getBoolean("isSuccessful"));
        JSONObject status = ok("getCurrentDutyStatus", "[\"DRV1\"]");
        assertEquals("onDutyDriving", status.getString("dutyStatus"));
        assertEquals("yardMove", status.getString("specialDrivingCondition"));

        JSONObject clocks = ok("getDutyClocks", "[\"DRV1\"]").getJSONObject("dutyClocks");
        // The first clock reports 660, and the clocks spell the condition in lower case, unlike
        // the status's yardMove.
        assertEquals(660, clocks.getJSONArray("clocks").getJSONObject(0).getInt("value"));
        assertEquals("yardmove", clocks.getString("specialCondition"));
        // An unknown driver is a plugin ERROR for both per-driver reads.
        assertEquals("\"DRIVERID_NOT_FOUND\"", error("getCurrentDutyStatus", "[\"DRV9\"]"));
        assertEquals("\"DRIVERID_NOT_FOUND\"", error("getDutyClocks", "[\"DRV9\"]"));
    }

    // Vehicle, trailers and shipments.
    @Test
    public void vehicleAndLoad() throws Exception {
        loggedIn("DRV1");
        // Before a truck is selected, getConnectedVehicle returns host errorCode 5.
        assertEquals("5", ok("getConnectedVehicle", "[]").getString("errorCode"));
        JSONArray trucks = ok("discoverTrucks", "[]").getJSONArray("trucks");
        assertEquals(2, trucks.length());
        // A truck is selected by passing back the JSON object discoverTrucks listed, here the
        // second of the two.
        assertTrue(ok("selectTruck", "[" + trucks.getJSONObject(1) + "]").getBoolean("isSuccessful"));
        assertEquals("TRUCK2", ok("getConnectedVehicle", "[]").getString("connectedVehicleId"));
        assertTrue(ok("deselectTruck", "[]").getBoolean("isSuccessful"));
        // Deselecting returns the vehicle read to the same errorCode 5.
        assertEquals("5", ok("getConnectedVehicle", "[]").getString("errorCode"));

        ok("addShipment", "[{\"shipmentId\":\"SH1\"}]");
        assertEquals("[\"SH1\"]", ok("getShipmentDetails", "[]").getJSONArray("shipments").toString());
        assertEquals(OK, run("removeShipment", "[\"SH1\"]").getStatus());

        ok("addTrailer", "[{\"trailerId\":\"TR1\",\"licensePlate\":\"P1\"}]");
        ok("addTrailer", "[{\"trailerId\":\"TR2\"}]");
        // Trailers are listed by id in the order they were added, with the license plate left out
        // of the list.
        assertEquals("[\"TR1\",\"TR2\"]", ok("getTrailers", "[]").getJSONArray("trailers").toString());
        ok("removeTrailer", "[\"TR1\"]");
        assertEquals("[\"TR2\"]", ok("getTrailers", "[]").getJSONArray("trailers").toString());
    }

    @Test
    public void states() throws Exception {
        // Motion, telematics, indicator and pending-work state, before and after a truck is
        // selected.
        loggedIn("DRV1");
        assertFalse(ok("getMotionState", "[]").getBoolean("inMotion"));
        // getTelematicsData without a type is rejected by the plugin with this exact text.
        assertEquals("\"missing type paramater!\"", error("getTelematicsData", "[{}]"));
        // With no truck selected, the ELD device reads as not connected.
        assertFalse(ok("getIndicatorStates", "[]").getJSONObject("indicatorStates").getBoolean("eldDeviceConnected"));
        ok("selectTruck", "[{\"name\":\"TRUCK1\"}]");
        JSONObject avl = ok("getTelematicsData", "[{\"type\":\"2\"}]");
        assertEquals(32.7, avl.getDouble("latitude"), 0);
        // The telematics time stamp is UTC to the second, with a trailing Z.
        assertTrue(avl.getString("timeStampUTC").matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\dZ"));
        assertTrue(ok("getIndicatorStates", "[]").getJSONObject("indicatorStates").getBoolean("ecmConnected"));
        assertFalse(ok("getUvaState", "[]").getBoolean("uvasExist"));
        assertTrue(ok("getCarrierEditsState", "[null]").getBoolean("isSuccessful")); // the primary driver's
        assertFalse(ok("getPendingEntriesState", "[]").getBoolean("pendingEntriesExist"));
        // A fresh login has no pending entries but does need shipping info.
        assertTrue(ok("getShippingInfoState", "[]").getBoolean("shippingInfoNeeded"));
    }

    @Test
    public void logEntries() throws Exception {
        // Each log-entry action answers with a message built from its input.
        loggedIn("DRV1");
        assertEquals("32.7,-97.1 jurisdiction 5",
                ok("getGeotag", "[{\"latitude\":32.7,\"longitude\":-97.1,\"jurisdiction\":5}]").getString("message"));
        assertEquals("Remark R1 recorded",
                ok("newRemark", "[{\"driverId\":\"DRV1\",\"id\":\"R1\",\"message\":\"hello\"}]").getString("message"));
        // The inspection's ISO timestamp comes back with a space in place of T and without the Z.
        assertEquals("Inspection of TRUCK1 at 2024-05-01 10:00:00 recorded", ok("createInspectionDriverLogEntry",
                "[{\"completedAtUtc\":\"2024-05-01T10:00:00Z\",\"dvirType\":\"pre\",\"truckId\":\"TRUCK1\",\"isPowerUnit\":\"true\","
                        + "\"verifiedAssetSafe\":\"yes\",\"note\":\"ok\",\"xrsSid\":\"S1\"}]").getString("message"));
        assertEquals("Critical event 17 recorded", ok("createCriticalEvent", "[{\"eventType\":\"panic\"}]").getString("message"));
        // Unlike right after login, the entries just made leave pending entries behind.
        assertTrue(ok("getPendingEntriesState", "[]").getBoolean("pendingEntriesExist"));
    }

    @Test
    public void settingsAndRawCommands() throws Exception {
        loggedIn("DRV1");
        assertEquals("miles", ok("getUnitOfDistance", "[\"DRV1\"]").getString("unitOfMeasure"));
        String change = "[{\"did\":\"DRV1\",\"unitofdistance\":\"kilometers\"}]";
        // Changing the unit answers with the new unit, and repeating the same change gives host
        // errorCode 64.
        assertEquals("kilometers", ok("changeUnitOfDistance", change).getString("unitOfMeasure"));
        assertEquals("64", ok("changeUnitOfDistance", change).getString("errorCode"));
        assertEquals("en", ok("getLanguage", "[]").getString("message"));
        assertEquals("es", ok("setLanguage", "[\"es\"]").getString("message"));
        // An unsupported language code gives host errorCode 65.
        assertEquals("65", ok("setLanguage", "[\"xx\"]").getString("errorCode"));
        // sendCommand passes a raw command name and parameters, and answers the host's key-value
        // reply as JSON strings, so motion is "0".
        JSONObject raw = ok("sendCommand", "[\"motionstate\",{}]");
        assertEquals("ack", raw.getString("resp"));
        assertEquals("0", raw.getString("motion"));
        // A null parameter object is accepted, and the earlier language change shows in the raw
        // reply.
        assertEquals("es", ok("sendCommand", "[\"getlanguage\",null]").getString("text"));
    }

    @Test
    public void wireFormatParseAndBuild() {
        // The wire format is cmd first, then key=value pairs, each ending in a semicolon; a null
        // value is written as the text null.
        String wire = new XRSCommand("hooktrailer").param("name", "TR1").param("plate", null).build();
        assertTrue(wire, wire.startsWith("cmd=hooktrailer;") && wire.contains("name=TR1;") && wire.contains("plate=null;"));
        assertEquals(wire, XRSCommand.parse(wire).build());
        // Parsing keeps only tokens with exactly one = and a non-empty value, so flag, a=b=c and
        // e= are dropped.
        assertEquals("cmd=x;k=v;", XRSCommand.parse("cmd=x;flag;a=b=c;e=;k=v;").build());

        // resp=ack marks success, and getValue reads a field as an int, falling back to the given
        // default.
        XRSResponse ack = XRSResponse.parse("resp=ack;motion=1;");
        assertTrue(ack.isSuccess());
        assertEquals(1, ack.getValue("motion", 0));
        // A nack with no err code maps to Unknown with the text Unspecified.
        XRSResponse nack = XRSResponse.parse("resp=nack;");
        assertEquals(XRSResponseErrorCode.Unknown, nack.getErrorCode());
        assertEquals("Unspecified", nack.getErrorText());
        // Without resp=ack the response is not a success, even with only an err field.
        assertFalse(XRSResponse.parse("err=52;").isSuccess());
        // The connection-refused text, which has no fields at all, maps to NotConnected.
        XRSResponse refused = XRSResponse.parse("Nobody's listening... No connection could be made because the target machine actively refused it.");
        assertFalse(refused.isSuccess());
        assertEquals(XRSResponseErrorCode.NotConnected, refused.getErrorCode());
        // err=52 maps to InputRequired, the code the continue actions answer.
        assertEquals(XRSResponseErrorCode.InputRequired, XRSResponse.parse("resp=nack;err=52;").getErrorCode());
    }

    @Test
    public void parcelledModelsReadBackWhatWasWritten() {
        // The models are written back to back with a trailing string, so each must read exactly
        // what it wrote for the next read to line up.
        XRSIndicatorStates states = new XRSIndicatorStates();
        states.setEcmConnected(true);
        XRSCallbackResult result = new XRSCallbackResult();
        result.setIndicatorStates(states);
        XRSReauthenticateDriver driver = new XRSReauthenticateDriver();
        driver.setDriverId("DRV1");
        Parcel parcel = Parcel.obtain();
        result.writeToParcel(parcel, 0);
        driver.writeToParcel(parcel, 0);
        parcel.writeString("next");
        // Rewinding to 0 is needed before reading back what was written.
        parcel.setDataPosition(0);
        assertTrue(XRSCallbackResult.CREATOR.createFromParcel(parcel).getIndicatorStates().getEcmConnected());
        assertEquals("DRV1", XRSReauthenticateDriver.CREATOR.createFromParcel(parcel).getDriverId());
        assertEquals("next", parcel.readString());
        parcel.recycle();
    }

    @Test
    public void hostErrorsReachTheResultAndNoHookedTrailersIsAnEmptyList() throws Exception {
        loggedIn("DRV1");
        // No hooked trailers is a success with an empty array, not an error.
        JSONObject empty = ok("getTrailers", "[]");
        assertTrue(empty.getBoolean("isSuccessful"));
        assertEquals(0, empty.getJSONArray("trailers").length());
        ok("addTrailer", "[{\"trailerId\":\"TR1\"}]");
        // Hooking the same trailer twice keeps OK status but reports isSuccessful false, errorCode
        // 41 and the host's message.
        JSONObject again = ok("addTrailer", "[{\"trailerId\":\"TR1\"}]");
        assertFalse(again.getBoolean("isSuccessful"));
        assertEquals("41", again.getString("errorCode"));
        assertEquals("Trailer already hooked", again.getString("message"));
        // An unknown raw command comes back as the host's nack with err 11, still under OK status.
        JSONObject unknown = ok("sendCommand", "[\"nosuchcommand\",{}]");
        assertEquals("nack", unknown.getString("resp"));
        assertEquals("11", unknown.getString("err"));
    }

    @Test
    public void continueWorkflowOnInputRequired() throws Exception {
        // Logging out an on-duty driver asks first; no leaves the driver logged in, and yes logs
        // out.
        loggedIn("DRV1");
        ok("setDutyStatus", "[{\"dutyStatus\":\"onDutyNotDriving\",\"specialDrivingCondition\":\"none\"}]");
        JSONObject asked = ok("logout", "[{\"driverId\":\"DRV1\"}]");
        assertFalse(asked.getBoolean("isSuccessful"));
        assertEquals("52", asked.getString("errorCode"));
        assertEquals("DRV1 is on duty. Go off duty and log out? (yes/no)", asked.getString("message"));
        // Answering no gives errorCode 18, and DRV1 is still the driver.
        assertEquals("18", ok("continueLogout", "[{\"buttonpressedid\":\"no\"}]").getString("errorCode"));
        assertEquals("DRV1", ok("getDriver", "[]").getString("driverId"));

        assertEquals("52", ok("logout", "[{\"driverId\":\"DRV1\"}]").getString("errorCode"));
        assertTrue(ok("continueLogout", "[{\"buttonpressedid\":\"yes\"}]").getBoolean("isSuccessful"));
        assertEquals("3", ok("getDriver", "[]").getString("errorCode"));
        // With no login question pending, continueLogin gives errorCode 53.
        assertEquals("53", ok("continueLogin", "[{\"buttonpressedid\":\"yes\"}]").getString("errorCode"));
    }

    @Test
    public void actionsBeforeThePingAnswerNotReady() throws Exception {
        // Binds a host that holds every ping until the latch opens and forwards all other commands
        // to a real IPCCommunicator. This shows that calls made while the ping is still unanswered
        // get NOT_READY, while the call that started the binding waits for the ping.
        Application app = RuntimeEnvironment.getApplication();
        CountDownLatch pingAnswered = new CountDownLatch(1);
        IPCCommunicator host = new IPCCommunicator(app);
        AppStart.bindable(new ComponentName("com.xata.ignition", SERVICE),
                new IIPCCommunicator.Stub() {
                    @Override
                    public String sendCommandToServer(String command) {
                        try {
                            if (command.startsWith("cmd=ping;")) pingAnswered.await();
                        } catch (InterruptedException e) {
                            // The binder method cannot throw the checked exception, so it is
                            // wrapped.
                            throw new IllegalStateException(e);
                        }
                        return host.sendCommandToServer(command);
                    }
                });
        AppStart.Call first = AppStart.call("XRS", "getMotionState", "[]");
        AppStart.pump(300); // bound; the ping waits for the host
        JSONObject early = ok("getMotionState", "[]");
        // The early call still has OK status; only isSuccessful and the message show the plugin is
        // not ready.
        assertFalse(early.getBoolean("isSuccessful"));
        assertEquals("NOT_READY", early.getString("message"));
        pingAnswered.countDown();
        // Once the ping is answered, the first call completes successfully instead of failing.
        assertTrue(new JSONObject(first.await().getMessage()).getBoolean("isSuccessful"));
        assertTrue(ok("getMotionState", "[]").getBoolean("isSuccessful"));
    }
}
