// Stand-in for the XRS host app (package com.xata.ignition): the binder of its bound service
// com.xata.ignition.communicator.IPCCommunicator. It answers each "cmd=NAME;k=v;" command from the
// state that earlier commands set (drivers and their passwords, active driver, duty status and
// special condition, trailers, shipments, selected truck, units, language, log entries, callback
// clients) and, after a change, broadcasts the matching event to each client that connected it.
// Values only a vehicle knows (clocks, position, speed, odometer, motion, trucks in range) are fixed.
// A question the driver must answer is a nack with err=52 and data=<question>; the continue command
// with buttonpressedid=yes carries the change out, any other button cancels it.
package com.xata.ignition.communicator;

import android.content.Context;
import android.content.Intent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class IPCCommunicator extends IIPCCommunicator.Stub {
    public static final String EVENT_ACTION = "com.xata.ignition.common.ipcevent.action.API_CALLBACK_EVENT_TRIGGERED";
    public static final String EXTRA_DATA = "com.xata.ignition.common.ipcevent.extra.EXTRA_API_CALLBACK_EVENT_DATA";
    public static final String EXTRA_CLIENT_ID = "com.xata.ignition.common.ipcevent.extra.EXTRA_API_CALLBACK_EVENT_CLIENT_ID";

    private static final List<String> STATUS_CODES = Arrays.asList("0", "1", "2", "3"); // off, sleeper, driving, on
    private static final List<String> STATUSES = Arrays.asList("OFF", "SB", "D", "ON");
    private static final List<String> CONDITIONS = Arrays.asList("none", "personalconveyance", "yardmove");
    private static final List<String> UNITS = Arrays.asList("miles", "kilometers");
    private static final List<String> LANGUAGES = Arrays.asList("en", "es", "fr");
    private static final List<String> CRITICAL_EVENTS = Arrays.asList("17", "18", "19");
    private static final String[][] TRUCKS_IN_RANGE = {{"TRUCK1", "00:11:22:33:44:01"}, {"TRUCK2", "00:11:22:33:44:02"}};
    private static final String CLOCKS = "[{\"data_type\":\"time\",\"id\":\"drive\",\"localized_title\":\"Drive\",\"display_value\":\"11:00\",\"value\":39600,\"max_value\":39600,\"violation\":false},"
            + "{\"data_type\":\"time\",\"id\":\"shift\",\"localized_title\":\"Shift\",\"display_value\":\"14:00\",\"value\":50400,\"max_value\":50400,\"violation\":false},"
            + "{\"data_type\":\"time\",\"id\":\"cycle\",\"localized_title\":\"Cycle\",\"display_value\":\"70:00\",\"value\":252000,\"max_value\":252000,\"violation\":false}]";
    /** Error code for a continue command with nothing in progress. */
    private static final Map<String, Integer> NOTHING_IN_PROGRESS = Map.of("continueintegratedlogin", 53,
            "continueintegratedlogout", 62, "continuechangedriver", 59, "continueintegrateddutystatuschange", 61);

    private final Context context;
    private final String[] drivers = {null, null}; // primary, co-driver
    private String activeDriver;
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> dutyStatus = new HashMap<>();
    private final Map<String, String> condition = new HashMap<>();
    private final Map<String, String> unit = new HashMap<>();
    private final List<String> trailers = new ArrayList<>();
    private final List<String> shipments = new ArrayList<>();
    private final List<String> logEntries = new ArrayList<>();
    private String[] truck; // name, address
    private String language = "en";
    private final Map<String, String> clients = new HashMap<>(); // ipcid -> package
    private final Map<String, Set<String>> clientEvents = new HashMap<>();
    private final Map<String, Runnable> pending = new HashMap<>(); // continue command -> change
    private int nextClientId = 1;

    public IPCCommunicator(Context context) {
        this.context = context;
    }

    @Override
    public synchronized String sendCommandToServer(String command) {
        Map<String, String> p = new HashMap<>();
        for (String pair : command.split(";")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) p.put(kv[0], kv[1]);
        }
        String cmd = String.valueOf(p.get("cmd"));
        String did = p.get("did");
        switch (cmd) {
            case "ping":
                return ack();
            case "carrierenabled":
                return ack("multiauthority", "0");
            case "cbregister":
                String id = String.valueOf(nextClientId++);
                clients.put(id, p.get("cbaddr"));
                clientEvents.put(id, new HashSet<>());
                return ack("ipcid", id);
            case "cbconnect":
                Set<String> events = clientEvents.get(p.get("ipcid"));
                if (events == null) return nack(34, "Client not registered");
                return events.add(p.get("cbevent")) ? ack() : nack(36, "Event already connected");
            case "integratedlogin":
                return login(did, p.get("pwd"), !"false".equals(p.get("primary")));
            case "continueintegratedlogin":
            case "continueintegratedlogout":
            case "continuechangedriver":
            case "continueintegrateddutystatuschange":
                Runnable change = pending.remove(cmd);
                if (change == null) return nack(NOTHING_IN_PROGRESS.get(cmd), "Nothing in progress");
                if (!"yes".equals(p.get("buttonpressedid"))) return nack(18, "Cancelled by the driver");
                change.run();
                return ack();
            case "reauthenticatedriver":
                return seatOf(did) >= 0 && passwords.get(did).equals(p.get("pwd")) ? ack() : nack(13, "Wrong driver id or password");
            case "integratedlogout":
                return logout(did, "true".equals(p.get("force")) || "true".equals(p.get("skipconfirmation")));
            case "changedriver":
                if (drivers[1] == null) return nack(58, "No co-driver to change to");
                return ask("continuechangedriver", "Make " + drivers[1] + " the primary driver?", this::swapDrivers);
            case "getactivedriver":
                return activeDriver == null ? notLoggedIn() : ack("activedriverid", activeDriver);
            case "setactivedriver":
                if (seatOf(did) < 0) return notLoggedIn();
                setActiveDriver(did);
                return ack();
            case "driverid":
                String driver = drivers["false".equals(p.get("primary")) ? 1 : 0];
                return driver == null ? notLoggedIn() : ack("did", driver, "name", driver);
            case "gettruckname":
                return truck == null ? noTruck() : ack("truckname", truck[0], "name", truck[0] + " " + truck[1]);
            case "getavailabledutystatuses":
                return seatOf(did) < 0 ? notLoggedIn() : ack("availableDutyStatuses", "on,drive,off,sleep",
                        "availableSpecialConditions", "personalconveyance,yardmove", "enabledSpecialConditions", "personalconveyance,yardmove");
            case "hosstatus":
                return drivers[0] == null ? notLoggedIn() : ack("did", drivers[0], "hosstatus", dutyStatus.get(drivers[0]),
                        "specialdrivingcondition", condition.get(drivers[0]), "codid", drivers[1], "cohosstatus", dutyStatus.get(drivers[1]));
            case "hosclocks":
                return seatOf(did) < 0 ? notLoggedIn() : ack("clock_data", CLOCKS, "special_condition", condition.get(did));
            case "integrateddutystatuschange":
                return changeDutyStatus(drivers["0".equals(p.get("primary")) ? 1 : 0], STATUS_CODES.indexOf(p.get("status")),
                        String.valueOf(p.get("specialconditiontype")).toLowerCase(Locale.US));
            case "shippinginfo":
                if (p.containsKey("text")) {
                    shipments.add(p.get("text"));
                    return ack();
                }
                return p.containsKey("type") ? ack("list", String.join(",", shipments)) : ack("infoneeded", String.valueOf(shipments.isEmpty()));
            case "hooktrailer":
                if (trailers.contains(p.get("name"))) return nack(41, "Trailer already hooked");
                trailers.add(p.get("name"));
                return ack();
            case "droptrailer":
                return trailers.remove(p.get("name")) ? ack() : nack(15, "Trailer not hooked");
            case "gethookedtrailers":
                return trailers.isEmpty() ? nack(42, "No hooked trailers") : ack("text", String.join(", ", trailers));
            case "motionstate":
                return ack("motion", "0");
            case "avl":
                if (truck == null) return noTruck();
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                return ack("gdat", format.format(new Date()), "mot", "0", "spd", "0", "gspd", "0", "odo", "120345.6",
                        "dir", "90", "lon", "-97.1", "lat", "32.7", "sn", "SN-" + truck[0]);
            case "geteldloggedinstate":
                return ack("eldloggedin", truck == null ? "0" : "1");
            case "getecmconnectedstate":
                return ack("ecmconnected", truck == null ? "0" : "1");
            case "getdiagnosticmalfunctionstate":
                return ack("malfunctionactive", "0", "diagnosticactive", "0");
            case "unhandleduvaexists":
                return ack("unhandledUVAExists", "false");
            case "unacknowledgedcarriereditsexist":
                return seatOf(did) < 0 ? notLoggedIn() : ack("unacknowledgedCarrierEditsExist", "false");
            case "dopendingentriesexist":
                return ack("pendingEntriesExist", String.valueOf(!logEntries.isEmpty()));
            case "geotag":
                return ack("geotag", p.get("lat") + "," + p.get("lon") + " jurisdiction " + p.get("jur"));
            case "newremark":
                return logEntry(p.get("driverid"), "Remark " + p.get("id"));
            case "createinspectiondriverlogentry":
                return logEntry(activeDriver, "Inspection of " + p.get("truckid") + " at " + p.get("inspectionstart"));
            case "createcriticalevent":
                if (!CRITICAL_EVENTS.contains(p.get("criticaleventtype"))) return nack(15, "Unknown critical event type");
                return logEntry(activeDriver, "Critical event " + p.get("criticaleventtype"));
            case "discovertrucks":
                return ack("count", "2", "name0", TRUCKS_IN_RANGE[0][0], "addr0", TRUCKS_IN_RANGE[0][1],
                        "name1", TRUCKS_IN_RANGE[1][0], "addr1", TRUCKS_IN_RANGE[1][1]);
            case "truck":
                for (String[] inRange : TRUCKS_IN_RANGE) {
                    if (inRange[1].equals(p.get("addr")) || inRange[0].equals(p.get("name"))) {
                        truck = inRange;
                        event("VehicleAssociationEvent", "truckname", truck[0]);
                        return ack();
                    }
                }
                return nack(51, "Truck not found");
            case "deselecttruck":
                if (truck == null) return noTruck();
                event("VehicleAssociationEvent", "truckname", truck[0], "associated", "false");
                truck = null;
                return ack();
            case "getunitofdistance":
                return seatOf(did) < 0 ? notLoggedIn() : ack("unitofdistance", unit.get(did));
            case "changeunitofdistance":
                String newUnit = p.get("unitofdistance");
                if (seatOf(did) < 0) return notLoggedIn();
                if (!UNITS.contains(newUnit)) return nack(15, "Unknown unit of distance");
                if (newUnit.equals(unit.put(did, newUnit))) return nack(64, "Unit of distance unchanged");
                return ack("unitofdistance", newUnit);
            case "getlanguage":
                return ack("text", language);
            case "setlanguage":
                if (!LANGUAGES.contains(p.get("language"))) return nack(65, "Language not supported");
                language = p.get("language");
                return ack("text", language);
            default:
                return nack(11, "Command not supported");
        }
    }

    private String login(String did, String pwd, boolean primary) {
        if (did == null || pwd == null) return nack(2, "Driver id and password required");
        if (seatOf(did) >= 0) return nack(9, "Driver already logged in");
        if (passwords.containsKey(did) && !passwords.get(did).equals(pwd)) return nack(13, "Wrong driver id or password");
        if (drivers[0] == null) {
            if (!primary) return nack(3, "No primary driver logged in");
            seat(did, pwd, 0);
        } else if (drivers[1] != null) {
            return nack(13, "Two drivers are logged in");
        } else if (primary) {
            return ask("continueintegratedlogin", drivers[0] + " is the primary driver. Log in " + did + " as co-driver? (yes/no)",
                    () -> seat(did, pwd, 1));
        } else {
            seat(did, pwd, 1);
        }
        return ack();
    }

    private void seat(String did, String pwd, int seat) {
        passwords.put(did, pwd);
        drivers[seat] = did;
        dutyStatus.putIfAbsent(did, "OFF");
        condition.putIfAbsent(did, "none");
        unit.putIfAbsent(did, "miles");
        event("LoginEventData", "did", did);
        event("driverstatuschange", "did", did, "loggedin", "true");
        if (activeDriver == null) setActiveDriver(did);
    }

    private String logout(String did, boolean withoutQuestion) {
        if (seatOf(did) < 0) return notLoggedIn();
        if (withoutQuestion || "OFF".equals(dutyStatus.get(did))) {
            unseat(did);
            return ack();
        }
        return ask("continueintegratedlogout", did + " is on duty. Go off duty and log out? (yes/no)", () -> {
            setDutyStatus(did, "OFF", "none");
            unseat(did);
        });
    }

    private void unseat(String did) {
        if (did.equals(drivers[0])) drivers[0] = drivers[1]; // the co-driver becomes the primary driver
        drivers[1] = null;
        event("LogoutEventData", "did", did);
        event("driverstatuschange", "did", did, "loggedin", "false");
        if (did.equals(activeDriver)) setActiveDriver(drivers[0]);
    }

    private void swapDrivers() {
        String co = drivers[1];
        drivers[1] = drivers[0];
        drivers[0] = co;
        event("driverstatuschange", "did", co, "primary", "true");
        setActiveDriver(co);
    }

    private void setActiveDriver(String did) {
        activeDriver = did;
        event("activedriverchanged", "did", did);
    }

    private String changeDutyStatus(String did, int status, String specialCondition) {
        if (did == null) return notLoggedIn();
        if (status < 0 || !CONDITIONS.contains(specialCondition)) return nack(15, "Unknown duty status or special condition");
        if (specialCondition.equals("none") || specialCondition.equals(condition.get(did))) {
            setDutyStatus(did, STATUSES.get(status), specialCondition);
            return ack();
        }
        return ask("continueintegrateddutystatuschange", "Start " + specialCondition + " for " + did + "? (yes/no)",
                () -> setDutyStatus(did, STATUSES.get(status), specialCondition));
    }

    private void setDutyStatus(String did, String status, String specialCondition) {
        dutyStatus.put(did, status);
        logEntries.add("Duty status " + status);
        event("dutystatuschange", "did", did, "hosstatus", status);
        if (!specialCondition.equals(condition.put(did, specialCondition))) {
            event("specialdrivingconditionchanged", "did", did, "specialdrivingcondition", specialCondition);
        }
    }

    private String logEntry(String did, String entry) {
        if (seatOf(did) < 0) return notLoggedIn();
        logEntries.add(entry);
        return ack("text", entry + " recorded");
    }

    private int seatOf(String did) {
        return did == null ? -1 : Arrays.asList(drivers).indexOf(did);
    }

    private String ask(String continueCommand, String question, Runnable change) {
        pending.put(continueCommand, change);
        return "resp=nack;err=52;" + pairs("text", "Input required", "data", question);
    }

    /** Sends the event to each registered client that connected it. */
    private void event(String name, String... keysAndValues) {
        String data = "cmd=" + name + ";" + pairs(keysAndValues);
        for (Map.Entry<String, String> client : clients.entrySet()) {
            if (clientEvents.get(client.getKey()).contains(name)) {
                context.sendBroadcast(new Intent(EVENT_ACTION).setPackage(client.getValue())
                        .putExtra(EXTRA_DATA, data).putExtra(EXTRA_CLIENT_ID, client.getKey()));
            }
        }
    }

    private static String ack(String... keysAndValues) {
        return "resp=ack;" + pairs(keysAndValues);
    }

    private static String nack(int err, String text) {
        return "resp=nack;err=" + err + ";" + pairs("text", text);
    }

    private static String notLoggedIn() {
        return nack(3, "Driver not logged in");
    }

    private static String noTruck() {
        return nack(5, "No truck selected");
    }

    /** "k=v;" for each pair whose value is not null. */
    private static String pairs(String... keysAndValues) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] != null) text.append(keysAndValues[i]).append('=').append(keysAndValues[i + 1]).append(';');
        }
        return text.toString();
    }
}
