/*
 * Connects Cordova JavaScript actions to an external XRS Android service reached through a bound
 * IIPCCommunicator binder. execute handles five actions at once and hands every other action to a
 * pool thread, which binds the service on demand and waits for the connection's ping before
 * processAction dispatches it. Each handler builds an XRSCommand, sends it through sendXRSCommand,
 * reads the parsed XRSResponse and returns a Gson-serialized result whose connected and ready
 * flags come from ApiResult. The service connection rewrites shared state that every handler
 * reads: the binder proxy, the ready flag, the cached driver ids and the broadcast client id. One
 * long-lived listener callback receives filtered broadcast events and full driver snapshots,
 * pushed every 15 seconds once initialize succeeds and after relevant events.
 */
package cloud.elnoria.drive.plugins.xrs;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;
import androidx.core.util.Supplier;

import cloud.elnoria.drive.plugins.xrs.models.IXRSResult;
import cloud.elnoria.drive.plugins.xrs.models.XRSAuthConfig;
import cloud.elnoria.drive.plugins.xrs.models.XRSAvailableDutyStatuses;
import cloud.elnoria.drive.plugins.xrs.models.XRSAvailableDutyStatusesResult;
import cloud.elnoria.drive.plugins.xrs.models.XRSCallbackResult;
import cloud.elnoria.drive.plugins.xrs.models.XRSCarrierEditStateResult;
import cloud.elnoria.drive.plugins.xrs.models.XRSCarrierEnabledResult;
import cloud.elnoria.drive.plugins.xrs.models.XRSConnectedVehicleResult;
import cloud.elnoria.drive.plugins.xrs.models.XRSContinueAction;
import cloud.elnoria.drive.plugins.xrs.models.XRSCriticalEventRequest;
import cloud.elnoria.drive.plugins.xrs.models.XRSCriticalEventTypes;
import cloud.elnoria.drive.plugins.xrs.models.XRSDriverResult;
import cloud.elnoria.drive.plugins.xrs.models.XRSDutyClock;
import cloud.elnoria.drive.plugins.xrs.models.XRSDutyClocks;
import cloud.elnoria.drive.plugins.xrs.models.XRSDutyClocksResult;
import cloud.elnoria.drive.plugins.xrs.models.XRSDutyStatus;
import cloud.elnoria.drive.plugins.xrs.models.XRSDutyStatusRequest;
import cloud.elnoria.drive.plugins.xrs.models.XRSDutyStatusResult;
import cloud.elnoria.drive.plugins.xrs.models.XRSGeotag;
import cloud.elnoria.drive.plugins.xrs.models.XRSIndicatorStates;
import cloud.elnoria.drive.plugins.xrs.models.XRSIndicatorStatesResult;
import cloud.elnoria.drive.plugins.xrs.models.XRSInspection;
import cloud.elnoria.drive.plugins.xrs.models.XRSLogin;
import cloud.elnoria.drive.plugins.xrs.models.XRSLogout;
import cloud.elnoria.drive.plugins.xrs.models.XRSMotionStateResult;
import cloud.elnoria.drive.plugins.xrs.models.XRSPendingEntriesStateResult;
import cloud.elnoria.drive.plugins.xrs.models.XRSReauthenticateDriver;
import cloud.elnoria.drive.plugins.xrs.models.XRSRemark;
import cloud.elnoria.drive.plugins.xrs.models.XRSResult;
import cloud.elnoria.drive.plugins.xrs.models.XRSShipment;
import cloud.elnoria.drive.plugins.xrs.models.XRSShippingDetailsResult;
import cloud.elnoria.drive.plugins.xrs.models.XRSShippingInfoStateResult;
import cloud.elnoria.drive.plugins.xrs.models.XRSSpecialDrivingCondition;
import cloud.elnoria.drive.plugins.xrs.models.XRSTelematicsData;
import cloud.elnoria.drive.plugins.xrs.models.XRSTelematicsDataResult;
import cloud.elnoria.drive.plugins.xrs.models.XRSTrailer;
import cloud.elnoria.drive.plugins.xrs.models.XRSTrailersResult;
import cloud.elnoria.drive.plugins.xrs.models.XRSTrucksResult;
import cloud.elnoria.drive.plugins.xrs.models.XRSUVAStateResult;
import cloud.elnoria.drive.plugins.xrs.models.XRSUnitOfDistanceResult;
import cloud.elnoria.drive.plugins.xrs.typeadapters.UtcDateTypeAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.xata.ignition.communicator.IIPCCommunicator;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.LOG;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XRSPlugin extends CordovaPlugin {

	/**
	 * Broadcast action that permissionsAuthReceiver listens for while the initialize activity
	 * runs; the extra named by KEY_PERMISSIONS_NOT_GRANTED carries the denied permissions as a
	 * string array list.
	 */
	public static final String ACTION_PERMISSIONS_NOT_GRANTED = "com.xata.ignition.broadcast.PERMISSIONS_NOT_GRANTED";
	public static final String KEY_PERMISSIONS_NOT_GRANTED = "PermissionsNotGranted";
	
	private static final String LOG_TAG = "XRS";
	private static final String CALLBACK_API_VERSION = "1.0";
	private static final String CALLBACK_IPC_TYPE_BROADCAST = "broadcast";
	private static final String CALLBACK_IPC_TYPE_SOCKET = "socket";
	/**
	 * Values for the mode parameter. discoverTrucks sends RETRIEVE_AVL_ALL_DATA when the caller
	 * gives no mode.
	 */
	private static final String RETRIEVE_AVL_LAT_LONG_ONLY = "1";
	private static final String RETRIEVE_AVL_ALL_DATA = "2";
	/**
	 * Response keys read by getAvailableDutyStatuses. Each value is a comma-separated token list
	 * that is mapped to enum constants.
	 */
	private static final String XRS_AVAILABLE_DUTY_STATUSES_NAME = "availableDutyStatuses";
	private static final String XRS_AVAILABLE_SPECIAL_CONDITIONS_NAME = "availableSpecialConditions";
	private static final String XRS_ENABLED_SPECIAL_CONDITIONS_NAME = "enabledSpecialConditions";
	/**
	 * Extras on the initialize activity's intents: the device id goes out with the request, and a
	 * failure reason may come back in the result intent. UNKNOWN_FAILURE is used when no reason is
	 * returned.
	 */
	private static final String INITIALIZATION_RESULT_EXTRA = "INITIALIZATION_REQUIREMENT";
	private static final String INITIALIZATION_EXTRA_DEVICE_ID = "KEY_DEVICE_ID";
	private static final String INITIALIZATION_DEFAULT_FAILURE = "UNKNOWN_FAILURE";
	/**
	 * The motion flag is a string. Only "1" counts as moving, and a missing value falls back to
	 * "0".
	 */
	private static final String MOTION_STATE_TRUE = "1";
	private static final String MOTION_STATE_FALSE = "0";
	/**
	 * Package names tried in this order by findXRSPackageName. The first one installed becomes the
	 * package for every intent built.
	 */
	private static final String XRS_PACKAGE = "com.xata.ignition";
	private static final String XRS_PACKAGE_ALT = "com.dorderix.xrs";
	/**
	 * Class names that buildIntent resolves inside the detected package. One is the bound API
	 * service and the other is the activity that initialize starts.
	 */
	private static final String XRS_API_SERVICE = "com.xata.ignition.communicator.IPCCommunicator";
	private static final String XRS_INITIALIZE_ACTIVITY = "com.xata.ignition.view.InitializeActivity";
	/**
	 * Broadcast action and extras read by callbackEventsReceiver. The client-id extra must match
	 * xrsCallbackId, or the event is dropped.
	 */
	private static final String XRS_API_CALLBACK_EVENT = "com.xata.ignition.common.ipcevent.action.API_CALLBACK_EVENT_TRIGGERED";
	private static final String XRS_API_CALLBACK_EVENT_EXTRA_DATA = "com.xata.ignition.common.ipcevent.extra.EXTRA_API_CALLBACK_EVENT_DATA";
	private static final String XRS_API_CALLBACK_EVENT_EXTRA_CLIENT_ID = "com.xata.ignition.common.ipcevent.extra.EXTRA_API_CALLBACK_EVENT_CLIENT_ID";
	/**
	 * Type tags that choose how buildIntent resolves its target. XRS_TYPE_ACTION is also the key
	 * that startXRSActivity reads the action name from.
	 */
	private static final String XRS_TYPE_SERVICE = "service";
	private static final String XRS_TYPE_ACTIVITY = "activity";
    private static final String XRS_TYPE_ACTION = "action";

/**
 * Wire key holding the command or event name. callbackEventsReceiver reads it from event payloads
 * to decide which snapshot to schedule and whether to forward the event.
 */
private static final String XRS_COMMAND_PARAM_NAME = "cmd";
	private static final String XRS_TYPE_PARAM_NAME = "type";
	private static final String XRS_CALLBACK_IPC_TYPE_PARAM_NAME = "cbipctype";
	private static final String XRS_CALLBACK_ADDRESS_PARAM_NAME = "cbaddr";
	private static final String XRS_CALLBACK_IPC_ID_PARAM_NAME = "ipcid";
	private static final String XRS_CALLBACK_EVENT_TYPE_PARAM_NAME = "cbevent";
	private static final String XRS_CALLBACK_EVENT_ARG_PARAM_NAME = "cbarg";

	private static final String XRS_MOTION_PARAM_NAME = "motion";
	private static final String XRS_MSG_PARAM_NAME = "msg";

	/**
	 * Parameter and response key names used when building commands and reading replies. Several
	 * names share a value, such as "did" for the driver id on most commands, while newremark uses
	 * "driverid".
	 */
	private static final String XRS_DRIVER_ID_PARAM_NAME = "did";
	private static final String XRS_NAME_PARAM_NAME = "name";
	private static final String XRS_TRUCK_NAME_PARAM_NAME = "truckname";
	private static final String XRS_INFO_NEEDED_PARAM_NAME = "infoneeded";
	private static final String XRS_TEXT_PARAM_NAME = "text";
	private static final String XRS_LIST_PARAM_NAME = "list";
	private static final String XRS_PENDING_ENTRIES_EXIST_PARAM_NAME = "pendingEntriesExist";
	private static final String XRS_SPECIAL_DRIVING_CONDITION_PARAM_NAME = "specialdrivingcondition";
	private static final String XRS_HOS_STATUS_PARAM_NAME = "hosstatus";
	private static final String XRS_CO_HOS_STATUS_PARAM_NAME = "cohosstatus";
	private static final String XRS_CO_DRIVER_ID_PARAM_NAME = "codid";
	private static final String XRS_GPS_TIME_PARAM_NAME = "gdat";
	private static final String XRS_MOT_PARAM_NAME = "mot";
	private static final String XRS_SPEED_PARAM_NAME = "spd";
	private static final String XRS_GPS_SPEED_PARAM_NAME = "gspd";
	private static final String XRS_ODOMETER_PARAM_NAME = "odo";
	private static final String XRS_GPS_DIRECTION_PARAM_NAME = "dir";
	private static final String XRS_LONGITUDE_PARAM_NAME = "lon";
	private static final String XRS_LATITUDE_PARAM_NAME = "lat";
	private static final String XRS_SERIAL_NUMBER_PARAM_NAME = "sn";
	private static final String XRS_CLOCKS_PARAM_NAME = "clock_data";
	private static final String XRS_SPECIAL_CONDITION_PARAM_NAME = "special_condition";
	private static final String XRS_STATE_PARAM_NAME = "state";
	private static final String XRS_ID_PARAM_NAME = "id";
	private static final String XRS_VERSION_PARAM_NAME = "version";
	private static final String XRS_DATA_PARAM_NAME = "data";
	private static final String XRS_MODE_PARAM_NAME = "mode";
	private static final String XRS_PLATE_PARAM_NAME = "plate";
	private static final String XRS_XRS_SID_PARAM_NAME = "xrssid";
	private static final String XRS_UNIT_OF_DISTANCE_PARAM_NAME = "unitofdistance";
	/**
	 * Command names given to the XRSCommand constructor. Each names one operation on the service.
	 */
	private static final String XRS_DRIVER_ID_COMMAND = "driverid";
	private static final String XRS_HOS_STATUS_COMMAND = "hosstatus";
	private static final String XRS_HOS_CLOCKS_COMMAND = "hosclocks";
	private static final String XRS_AVL_COMMAND = "avl";
	private static final String XRS_GET_MOTION_STATE_COMMAND = "motionstate";
	private static final String XRS_INTEGRATED_LOGIN_COMMAND = "integratedlogin";
	private static final String XRS_REAUTHENTICATE_DRIVER_COMMAND = "reauthenticatedriver";
	private static final String XRS_CONTINUE_INTEGRATED_LOGIN_COMMAND = "continueintegratedlogin";
	private static final String XRS_LOGOUT_COMMAND = "integratedlogout";
	private static final String XRS_CONTINUE_INTEGRATED_LOGOUT_COMMAND = "continueintegratedlogout";
	private static final String XRS_GET_ACTIVE_DRIVER_COMMAND = "getactivedriver";
	private static final String XRS_SET_ACTIVE_DRIVER_COMMAND = "setactivedriver";
	private static final String XRS_VEHICLE_ID_COMMAND = "gettruckname";
	private static final String XRS_SHIPPING_INFO_COMMAND = "shippinginfo";
	private static final String XRS_HOOK_TRAILER_COMMAND = "hooktrailer";
	private static final String XRS_DROP_TRAILER_COMMAND = "droptrailer";
	private static final String XRS_GET_HOOKED_TRAILERS_COMMAND = "gethookedtrailers";
	private static final String XRS_GET_AVAILABLE_DUTY_STATUSES = "getavailabledutystatuses";
	private static final String XRS_INTEGRATED_DUTY_STATUS_CHANGE_COMMAND = "integrateddutystatuschange";
	private static final String XRS_CONTINUE_INTEGRATED_DUTY_STATUS_CHANGE_COMMAND = "continueintegrateddutystatuschange";
	private static final String XRS_CHANGE_DRIVER_COMMAND = "changedriver";
	private static final String XRS_CONTINUE_CHANGE_DRIVER_COMMAND = "continuechangedriver";
	private static final String XRS_GEOTAG_PARAM_NAME = "geotag";
	private static final String XRS_NEW_REMARK_COMMAND = "newremark";
	private static final String XRS_TRUCK_ID_PARAM_NAME = "truckid";
	private static final String XRS_TRAILER_ID_PARAM_NAME = "trailerid";
	private static final String XRS_IS_TRAILER_PARAM_NAME = "istrailer";
	private static final String XRS_NOTE_PARAM_NAME = "note";
	private static final String XRS_COMMENT_PARAM_NAME = "comment";
	private static final String XRS_COMMENT_2_PARAM_NAME = "comment2";
	private static final String XRS_PROCESS_INSPECTION_COMMAND = "createinspectiondriverlogentry";
	private static final String XRS_INSPECTION_START_PARAM_NAME = "inspectionstart";
	private static final String XRS_SAFE_TO_OPERATE_PARAM_NAME = "issafetooperate";
	private static final String XRS_JURISDICTION_PARAM_NAME = "jur";
	private static final String XRS_DISCOVER_TRUCKS_COMMAND = "discovertrucks";
	private static final String XRS_SELECT_TRUCK_COMMAND = "truck";
	private static final String XRS_DESELECT_TRUCK_COMMAND = "deselecttruck";
	private static final String XRS_GET_UNIT_OF_DISTANCE_COMMAND = "getunitofdistance";
	private static final String XRS_CHANGE_UNIT_OF_DISTANCE_COMMAND = "changeunitofdistance";
	private static final String XRS_CONNECT_APPLICATION_COMMAND = "cbconnect";
	private static final String XRS_REGISTER_APPLICATION_COMMAND = "cbregister";
	private static final String XRS_UNREGISTER_APPLICATION_COMMAND = "cbunregister";
	private static final String XRS_PING_COMMAND = "ping";
	private static final String XRS_VERSION_COMMAND = "version";
	private static final String XRS_GET_ECM_CONNECTED_STATE_COMMAND = "getecmconnectedstate";
	private static final String XRS_GET_CARRIER_ENABLED_COMMAND = "carrierenabled";
	private static final String XRS_GET_ELD_LOGGED_IN_STATE_COMMAND = "geteldloggedinstate";
	private static final String XRS_UVAS_EXIST_COMMAND = "unhandleduvaexists";
	private static final String XRS_CARRIER_EDITS_EXIST_COMMAND = "unacknowledgedcarriereditsexist";
	private static final String XRS_PENDING_ENTRIES_EXIST_COMMAND = "dopendingentriesexist";
	private static final String XRS_GET_LANGUAGE_COMMAND = "getlanguage";
	private static final String XRS_SET_LANGUAGE_COMMAND = "setlanguage";
	private static final String XRS_LANGUAGE_PARAM_NAME = "language";
	private static final String XRS_CREATE_CRITICAL_EVENT_COMMAND = "createcriticalevent";
	private static final String XRS_CRITICAL_EVENT_TYPE_PARAM_NAME = "criticaleventtype";
	private static final String XRS_GET_DIAGNOSTIC_MALFUNCTION_STATE_COMMAND = "getdiagnosticmalfunctionstate";
	private static final String XRS_MALFUNCTION_ACTIVE_PARAM_NAME = "malfunctionactive";
	private static final String XRS_ACTIVE_MALFUNCTIONS_PARAM_NAME = "activemalfunctions";
	private static final String XRS_DIAGNOSTIC_ACTIVE_PARAM_NAME = "diagnosticactive";
	private static final String XRS_ACTIVE_DIAGNOSTICS_PARAM_NAME = "activediagnostics";
	private static final String XRS_ECM_CONNECTED_PARAM_NAME = "ecmconnected";
	private static final String XRS_ELD_LOGGED_IN_PARAM_NAME = "eldloggedin";
	private static final String XRS_ACTIVE_DRIVER_ID_PARAM_NAME = "activedriverid";
	private static final String XRS_GEOTAG_COMMAND = "geotag";
	/**
	 * Same text as the driverid command name. newremark sends the driver under this longer key
	 * instead of "did".
	 */
	private static final String XRS_FULL_DRIVER_ID_PARAM_NAME = "driverid";
	private static final String XRS_NEWREMARK_ID_PARAM_NAME = "id";
	private static final String XRS_NEWREMARK_MESSAGE_PARAM_NAME = "msg";
	private static final String XRS_BUTTON_PRESSED_ID_PARAM_NAME = "buttonpressedid";
	private static final String XRS_PASSWORD_PARAM_NAME = "pwd";
	private static final String XRS_PRIMARY_PARAM_NAME = "primary";
	private static final String XRS_FORCE_PARAM_NAME = "force";
	private static final String XRS_SKIP_CONFIRMATION_PARAM_NAME = "skipconfirmation";
	private static final String XRS_FORCE_TIMESTAMP_NAME = "forcetimestamp";

	/**
	 * Event names compared with the payload's cmd value. The two driver events cause a snapshot
	 * with a driver refresh, and the duty-status events cause one without.
	 */
	private static final String XRS_CALLBACK_EVENT_DRIVER_STATUS = "driverstatuschange";
	private static final String XRS_CALLBACK_EVENT_DUTY_STATUS = "dutystatuschange";

	private static final String XRS_WAIT_PARAM_NAME = "wait";
	private static final String XRS_NAME_COMMAND_PARAM = "name";
	private static final String XRS_ADDRESS_PARAM_NAME = "addr";
	private static final String XRS_TIMEOUT_PARAM_NAME = "timeout";
	private static final String XRS_LATITUDE_COMMAND_PARAM = "lat";
	private static final String XRS_LONGITUDE_COMMAND_PARAM = "lon";	

	private static final String XRS_CALLBACK_EVENT_HOST_EDITS_RETRIEVED = "hosteditsretrieved";
	private static final String XRS_CALLBACK_EVENT_LOW_DUTY_TIME = "lowdutytime";
	private static final String XRS_CALLBACK_EVENT_LOW_DRIVE_TIME = "lowdrivetime";	
	private static final String XRS_CALLBACK_EVENT_DRIVE_TIME_VIOLATION = "drivetimeviolation";

	private static final String XRS_CALLBACK_EVENT_LOGIN_EVENT = "LoginEventData";
	private static final String XRS_CALLBACK_EVENT_LOGOUT_EVENT = "LogoutEventData";
	private static final String XRS_CALLBACK_EVENT_MOTION_STATE = "motionstatechange"; 

	private static final String XRS_CALLBACK_EVENT_DIAGNOSTIC_MALFUNCTION = "diagnosticmalfunctionchange";
	private static final String XRS_CALLBACK_EVENT_ECM_CONNECTED_STATE_CHANGED = "ecmconnectedstatechanged";
	private static final String XRS_CALLBACK_EVENT_HISTORIC_UVA = "historicuvaentriesretrieved";
	private static final String XRS_CALLBACK_EVENT_UNHANDLED_UVA = "unhandleduvaentriesretrieved";
	private static final String XRS_CALLBACK_EVENT_ELD_STATE_CHANGED = "eldloginstatechanged";
	private static final String XRS_CALLBACK_EVENT_PAPERLOG_MODE = "paperlogmodechanged";
	private static final String XRS_CALLBACK_EVENT_VEHICLE_ASSOCIATION = "VehicleAssociationEvent";
	private static final String XRS_CALLBACK_EVENT_PENDING_ENTRIES_BEING_SENT = "pendingentriesbeingsent";
	private static final String XRS_CALLBACK_EVENT_PERMISSIONS_NOT_GRANTED = "permissionsNotGranted";
    private static final String XRS_CALLBACK_EVENT_ACTIVE_DRIVER_CHANGED = "activedriverchanged";

	private static final String XRS_CALLBACK_EVENT_SPECIAL_DRIVING_CONDITION_CHANGED = "specialdrivingconditionchanged";
	private static final String XRS_CALLBACK_EVENT_SPECIAL_DRIVING_CONDITION_ACTION_REQUIRED = "specialdrivingconditionactionrequired";
	private static final String XRS_CALLBACK_EVENT_NOTIFICATION_ALERT = "notificationalert";
	private static final String XRS_CALLBACK_EVENT_DRIVER_ACTION_REQUIRED = "driveractionrequired";
	private static final String XRS_CALLBACK_EVENT_SHIPPING_INFO_NEEDED = "shippinginfoneeded";
	private static final String XRS_CALLBACK_EVENT_INTEGRATED_WORKFLOW_FEEDBACK = "integratedworkflowfeedback";

	private static final String CREATE_INSPECTION_DRIVER_LOG_ENTRY_ACTION = "createInspectionDriverLogEntry";

	/**
	 * Events connected one at a time by registerXRSCallbacks. They are also the only event names
	 * callbackEventsReceiver forwards to the listener, compared case-sensitively.
	 */
	private static final String[] XRS_REGISTERED_EVENTS = new String[] {
		 "diagnosticmalfunctionchange",
		 "driverstatuschange",
		 "dutystatuschange",
		 "eldloginstatechanged",
		 "ecmconnectedstatechanged",
		 "historicuvaentriesretrieved",
		 "hosteditsretrieved",
		 "LoginEventData",
		 "LogoutEventData",
		 "motionstatechange",
		 "paperlogmodechanged",
		 "unhandleduvaentriesretrieved",
		 "VehicleAssociationEvent",
		 "lowdrivetime",
		 "lowdutytime",
		 "drivetimeviolation",
		 "specialdrivingconditionchanged",
		 "specialdrivingconditionactionrequired",
		 "notificationalert",
		 "driveractionrequired",
		 "shippinginfoneeded",
		 "integratedworkflowfeedback",
         "activedriverchanged",
		 "pendingentriesbeingsent",
		 "permissionsNotGranted",
	};
	
	/**
	 * Action names that JavaScript passes to execute. execute and processAction compare them with
	 * equals.
	 */
	private static final String ACTION_INITIALIZE = "initialize";
	private static final String ACTION_STOP = "stop";
	private static final String ACTION_AUTHENTICATE = "authenticate";
	private static final String ACTION_LOGIN = "login";
	private static final String ACTION_CONTINUE_LOGIN = "continueLogin";
	private static final String ACTION_REAUTHENTICATE_DRIVER = "reauthenticateDriver";
	private static final String ACTION_LOGOUT = "logout";
	private static final String ACTION_CONTINUE_LOGOUT = "continueLogout";
	private static final String ACTION_CHANGE_DRIVER = "changeDriver";
	private static final String ACTION_CONTINUE_CHANGE_DRIVER = "continueChangeDriver";
	private static final String ACTION_GET_ACTIVE_DRIVER = "getActiveDriver";
	private static final String ACTION_SET_ACTIVE_DRIVER = "setActiveDriver";
	private static final String ACTION_GET_DRIVER = "getDriver";
	private static final String ACTION_GET_CONNECTED_VEHICLE = "getConnectedVehicle";
	private static final String ACTION_GET_AVAILABLE_DUTY_STATUSES = "getAvailableDutyStatuses";
	private static final String ACTION_GET_CURRENT_DUTY_STATUS = "getCurrentDutyStatus";
    private static final String ACTION_GET_DUTY_CLOCKS = "getDutyClocks";
	private static final String ACTION_SET_DUTY_STATUS = "setDutyStatus";
	private static final String ACTION_CONTINUE_SET_DUTY_STATUS = "continueSetDutyStatus";
	private static final String ACTION_ADD_SHIPMENT = "addShipment";
	private static final String ACTION_REMOVE_SHIPMENT = "removeShipment";
	private static final String ACTION_GET_SHIPMENT_DETAILS = "getShipmentDetails";
	private static final String ACTION_ADD_TRAILER = "addTrailer";
	private static final String ACTION_REMOVE_TRAILER = "removeTrailer";
	private static final String ACTION_GET_TRAILERS = "getTrailers";
	private static final String ACTION_GET_MOTION_STATE = "getMotionState";
	private static final String ACTION_GET_TELEMATICS_DATA = "getTelematicsData";
	private static final String ACTION_GET_INDICATOR_STATES = "getIndicatorStates";
	private static final String ACTION_GET_UVA_STATE = "getUvaState";
	private static final String ACTION_GET_CARRIER_EDITS_STATE = "getCarrierEditsState";
	private static final String ACTION_GET_PENDING_ENTRIES_STATE = "getPendingEntriesState";
	private static final String ACTION_GET_SHIPPING_INFO_STATE = "getShippingInfoState";
	private static final String ACTION_REGISTER_CALLBACK = "registerCallback";
	private static final String ACTION_UNREGISTER_CALLBACK = "unregisterCallback";
	private static final String ACTION_IS_CONNECTED = "isConnected";
	private static final String ACTION_IS_READY = "isReady";
	private static final String ACTION_IS_PLUGIN_AVAILABLE = "isPluginAvailable";
	private static final String ACTION_GET_GEOTAG = "getGeotag";
	private static final String ACTION_NEW_REMARK = "newRemark";
	private static final String ACTION_CREATE_INSPECTION_DRIVER_LOG_ENTRY = "createInspectionDriverLogEntry";
	private static final String ACTION_CREATE_CRITICAL_EVENT = "createCriticalEvent";
	private static final String ACTION_REFRESH_CALLBACK = "refreshCallback";
	private static final String ACTION_SEND_COMMAND = "sendCommand";
	private static final String ACTION_DISCOVER_TRUCKS = "discoverTrucks";
	private static final String ACTION_START_ACTIVITY = "startActivity";
	private static final String ACTION_SELECT_TRUCK = "selectTruck";
	private static final String ACTION_DESELECT_TRUCK = "deselectTruck";
	private static final String ACTION_GET_UNIT_OF_DISTANCE = "getUnitOfDistance";
	private static final String ACTION_CHANGE_UNIT_OF_DISTANCE = "changeUnitOfDistance";
	private static final String ACTION_GET_LANGUAGE = "getLanguage";
	private static final String ACTION_SET_LANGUAGE = "setLanguage";

	/**
	 * Handle of the repeating DutyClocksHandler task, or null when none is scheduled. It is only
	 * changed inside the synchronized startClockHandler and stopClockHandler.
	 */
	private ScheduledFuture<?> geoTabClocksHandle;
	/**
	 * Set in onServiceConnected before the ping has run, and cleared by cleanupService. execute
	 * binds only when it is false.
	 */
	private boolean serviceBound = false;
	/**
	 * Binder proxy used for every command. It is null until a connection arrives and again after
	 * cleanupService.
	 */
	private IIPCCommunicator xrsService;
	/**
	 * Raw binder kept so that the death link can be removed in binderDied.
	 */
	private IBinder xrsBinder;
	/**
	 * True only after the ping on a new connection succeeds. processAction rejects all actions
	 * except isConnected and isReady while it is false.
	 */
	private boolean isReady = false;
	/**
	 * The single listener callback opened by registerCallback. Events, snapshots and not-ready
	 * notices are sent to it with keepCallback true; when it is null they are dropped.
	 */
	private CallbackContext callbackListenerContext = null;
	/**
	 * Driver id recorded by authenticate. getIsConnected compares it with the cached driver ids,
	 * and sendFullCallbackResult does nothing while it is null, which initialize restores.
	 */
	private String masterDriver = null;
	/**
	 * Cached driver ids from setXRSDrivers: index 0 is the primary driver and index 1 the
	 * co-driver. A null slot means no driver is known.
	 */
	private String[] xrsDrivers = new String[] { null, null };
	private String[] xrsDriverNames = new String[] { null, null };
	/**
	 * Active driver id cached by setXRSDrivers and reported in snapshots.
	 */
	private String activeDriverId = null;
	/**
	 * Runs the 15-second snapshot task and the delayed snapshots from scheduleFullCallback.
	 */
	private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(2);
	/**
	 * Registration flags that make each register method idempotent. The two xrs flags are reset on
	 * every new connection, so broadcasts and events are registered again.
	 */
	private boolean listenersRegistered = false;
	private boolean listenersPermissionsRegistered = false;
	private boolean xrsBroadcastsRegistered = false;
	private boolean xrsCallbacksRegistered = false;
	/**
	 * Client id returned by the cbregister command. Broadcast events are accepted only when their
	 * client-id extra equals it.
	 */
	private String xrsCallbackId;
	/**
	 * Pending timeouts keyed by callback id. An entry exists only until either the timeout thread
	 * or the completion path removes it.
	 */
	private final ArrayMap<String, Boolean> callbackState = new ArrayMap<>();
	/**
	 * actionLock serializes the bind step in execute. actionWait is signalled by the connection's
	 * ping thread when the bind attempt settles, whether or not the ping succeeded.
	 */
	private final Lock actionLock = new ReentrantLock();
	private final Condition actionWait = actionLock.newCondition();
	/**
	 * Callback id of the initialize call whose activity result is still pending. A later
	 * initialize uses it to fail the earlier call with CANCELLED.
	 */
	private String initializeContextId;
	/**
	 * Parses the JSON arguments into model classes and serializes every result object in
	 * createJSONObjectFromGson.
	 */
	private final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
			.registerTypeAdapter(Date.class, new UtcDateTypeAdapter(false))
			.create();
	/**
	 * A single connection instance is used for binding, unbinding and the death link, so that
	 * unbindService receives the same object that was bound.
	 */
	private final XRSServiceConnection xrsServiceConnection = new XRSServiceConnection();

	/**
	 * The first five actions run on the calling thread because they never use the binder; every
	 * other action is queued so that binding and waiting never block this call. It always returns
	 * true, so an unknown action name comes back from processAction as UNKNOWN_COMMAND.
	 */
	@Override
	public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext) {
		LOG.d(LOG_TAG, "Entering execute for action: " + action);
		if (ACTION_IS_PLUGIN_AVAILABLE.equals(action)){
			isPluginAvailable(callbackContext);
			return true;
		}else if (ACTION_REGISTER_CALLBACK.equals(action)) {
			registerCallback(callbackContext);
			return true;
		} else if (ACTION_UNREGISTER_CALLBACK.equals(action)) {
			unregisterCallback(callbackContext);
			return true;
		} else if (ACTION_INITIALIZE.equals(action)) {
			initialize(args, callbackContext);
			return true;
		} else if (ACTION_START_ACTIVITY.equals(action)) {
			startXRSActivity(args, callbackContext);
			return true;
		} 

		// Each queued action gets its own pool thread; the lock below makes concurrent actions
		// take turns through the bind step.
		cordova.getThreadPool().execute(new Runnable() {
			public void run() {
				boolean locked = false;
				try {
					// Waits up to 30 seconds for another thread's bind step to finish. An
					// interrupt leaves locked false and is reported as LOCK_TIMEOUT.
					locked = actionLock.tryLock(30, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					// ignore;
				}

				if (!locked) {
					callbackContext.error("LOCK_TIMEOUT");
					return;
				}

				try {
					// Binding happens only once per connection. After onServiceConnected has set
					// serviceBound, later actions go straight to processAction.
					if (!serviceBound) {
						// service isn't bound, bind now
						if (!bindToXRS(callbackContext)) {
							return; // no point waiting if bind fails
						}

						// bind attempt initiated, wait for service connected to
						// hit, then continue
						boolean complete = false;
						try {
							// await releases actionLock while waiting, which lets the connection's
							// ping thread take the lock and call signalAll. This thread holds the
							// lock from bindToXRS until await, so the signal cannot arrive before
							// the wait begins. It returns false after 30 seconds.
							complete = actionWait.await(30, TimeUnit.SECONDS);
						} catch (InterruptedException e) {
							// ignore
						}

						// A timeout fails only this action; the bind itself is not cancelled and
						// may still complete for later actions.
						if (!complete) {
							callbackContext.error("BIND_SERVICE_TIMEOUT");
							return;
						}
					}
				} catch (Exception e) {
					// Reports the failure unless a callback was already sent, for example by
					// bindToXRS. When it was already sent, control falls through to the
					// serviceBound check below.
					if (!callbackContext.isFinished()) {
						callbackContext.error(e.getMessage());
						return;
					}
				} finally {
					// Only reached when the lock was acquired, because the not-locked path returns
					// before this try block.
					actionLock.unlock();
				}

				// serviceBound is read again after the wait. A failed ping has already run
				// cleanupService, which clears it, so that case is reported as
				// BIND_SERVICE_FAILED.
				if (!serviceBound) {
					callbackContext.error("BIND_SERVICE_FAILED");
				} else {
					// Runs outside the lock, so several bound actions can send commands to the
					// service at the same time.
					processAction(action, args, callbackContext);
				}
			}
		});
		return true;
	}

	/**
	 * While the ping has not succeeded, every action except isConnected and isReady gets a success
	 * callback whose result has successful false and the message NOT_READY, rather than an error
	 * callback. Otherwise it retries event registration and dispatches by name.
	 */
	private void processAction(String action, JSONArray args, CallbackContext callbackContext) {
		LOG.d(LOG_TAG, "Processing action: " + action);
		// make sure we are binded and ready
		if (!isReady && !ACTION_IS_CONNECTED.equals(action) && !ACTION_IS_READY.equals(action)) {
			XRSResult notReadyResult = new XRSResult();
			ApiResult(notReadyResult, "NOT_READY", false);
			callbackContext.success(createJSONObjectFromGson(notReadyResult));
			return;
		}

		// Called on every action, so a registration that failed earlier is retried. Once both
		// registration flags are set, it sends nothing.
		registerCallbacks();
		
		if (ACTION_IS_CONNECTED.equals(action)) {
			isConnected(callbackContext);
		} 
		else if (ACTION_IS_READY.equals(action)) {
			isReady(callbackContext);
		}
		else if (ACTION_AUTHENTICATE.equals(action)) {
			authenticate(args, callbackContext);
		}
		else if (ACTION_LOGIN.equals(action)) {
			login(args, callbackContext);
		}
		else if (ACTION_CONTINUE_LOGIN.equals(action)) {
			continueLogin(args, callbackContext);
		}
		else if (ACTION_REAUTHENTICATE_DRIVER.equals(action)) {
			reauthenticateDriver(args, callbackContext);
		}
		else if (ACTION_LOGOUT.equals(action)) {
			logout(args, callbackContext);
		}
		else if (ACTION_CONTINUE_LOGOUT.equals(action)) {
			continueLogout(args, callbackContext);
		}
		else if (ACTION_CHANGE_DRIVER.equals(action)) {
			changeDriver(callbackContext);
		}
		else if (ACTION_CONTINUE_CHANGE_DRIVER.equals(action)) {
			continueChangeDriver(args, callbackContext);
		}
		else if (ACTION_GET_ACTIVE_DRIVER.equals(action)) {
			getActiveDriver(callbackContext);
		}
		else if (ACTION_SET_ACTIVE_DRIVER.equals(action)) {
			setActiveDriver(args, callbackContext);
		} 
		else if (ACTION_GET_DRIVER.equals(action)) {
			getDriver(args, callbackContext);
		}
		else if (ACTION_GET_CONNECTED_VEHICLE.equals(action)) {
			getConnectedVehicle(callbackContext);
		}
		else if (ACTION_GET_AVAILABLE_DUTY_STATUSES.equals(action)) {
			getAvailableDutyStatusesAction(args, callbackContext);
		}
		else if (ACTION_GET_CURRENT_DUTY_STATUS.equals(action)) {
			getCurrentDutyStatus(args, callbackContext);
		}
		else if (ACTION_GET_DUTY_CLOCKS.equals(action)) {
			getCurrentDutyClocks(args, callbackContext);
		}
		else if (ACTION_SET_DUTY_STATUS.equals(action)) {
			setDutyStatus(args, callbackContext);
		}
		else if (ACTION_CONTINUE_SET_DUTY_STATUS.equals(action)) {
			continueSetDutyStatus(args, callbackContext);
		}
		else if (ACTION_ADD_SHIPMENT.equals(action)) {
			addShipment(args, callbackContext);
		}
		else if (ACTION_REMOVE_SHIPMENT.equals(action)) {
			removeShipment(args, callbackContext);
		}
		else if (ACTION_GET_SHIPMENT_DETAILS.equals(action)) {
			getShipmentDetails(callbackContext);
		}
		else if (ACTION_ADD_TRAILER.equals(action)) {
			addTrailer(args, callbackContext);
		}
		else if (ACTION_REMOVE_TRAILER.equals(action)) {
			removeTrailer(args, callbackContext);
		}
		else if (ACTION_GET_TRAILERS.equals(action)) {
			getTrailers(callbackContext);
		}
		else if (ACTION_GET_MOTION_STATE.equals(action)) {
			getMotionState(callbackContext);
		}
		else if (ACTION_GET_TELEMATICS_DATA.equals(action)) {
			getTelematicsData(args, callbackContext);
		}
		else if (ACTION_GET_INDICATOR_STATES.equals(action)) {
			getIndicatorStatesAction(callbackContext);
		}
		else if (ACTION_GET_UVA_STATE.equals(action)) {
			getUvasState(callbackContext);
		}
		else if (ACTION_GET_CARRIER_EDITS_STATE.equals(action)) {
			getCarrierEditsState(args, callbackContext);
		}
		else if (ACTION_GET_PENDING_ENTRIES_STATE.equals(action)) {
			getPendingEntriesState(callbackContext);
		}
		else if (ACTION_GET_SHIPPING_INFO_STATE.equals(action)) {
			getShippingInfoState(callbackContext);
		}
		else if (ACTION_CREATE_CRITICAL_EVENT.equals(action)) {
			createCriticalEvent(args, callbackContext);
		}
		else if(ACTION_REFRESH_CALLBACK.equals(action)) {
			refreshCallback(callbackContext);
		}
		else if(ACTION_SEND_COMMAND.equals(action)) {
			sendCommand(args, callbackContext);
		} 
		else if(ACTION_STOP.equals(action)) {
			stop(callbackContext);
		}
		else if(ACTION_GET_GEOTAG.equals(action)) {
			getGeotag(args, callbackContext);
		}
		else if(ACTION_NEW_REMARK.equals(action)) {
			createNewRemark(args, callbackContext);
		}
		else if(ACTION_CREATE_INSPECTION_DRIVER_LOG_ENTRY.equals(action)) {
			createInspectionDriverLogEntry(args, callbackContext);
		} 
		else if(ACTION_DISCOVER_TRUCKS.equals(action)) {
			discoverTrucks(args, callbackContext);
		}
		else if(ACTION_SELECT_TRUCK.equals(action)) {
			selectTruck(args, callbackContext);
		}
		else if(ACTION_DESELECT_TRUCK.equals(action)) {
			deselectTruck(args, callbackContext);
		}
		else if(ACTION_GET_UNIT_OF_DISTANCE.equals(action)) {
			getUnitOfDistance(args, callbackContext);
		}
		else if (ACTION_CHANGE_UNIT_OF_DISTANCE.equals(action)) {
			changeUnitOfDistance(args, callbackContext);
		}
		else if (ACTION_GET_LANGUAGE.equals(action)) {
			getLanguage(args, callbackContext);
		}
		else if (ACTION_SET_LANGUAGE.equals(action)) {
			setLanguage(args, callbackContext);
		}
		else {
			//not registered action
			callbackContext.error("UNKNOWN_COMMAND");
		}
	}

	/**
	 * Succeeds only when the service intent resolves. When it does not, buildIntent has already
	 * sent the error, so there is no else branch.
	 */
	private void isPluginAvailable(final CallbackContext callbackContext) {
		Intent intent = this.buildServiceIntent(XRS_API_SERVICE, callbackContext);
		if(intent != null) {
			callbackContext.success();
		}
	}
	
	/**
	 * Only one listener is kept. The previous one receives NO_RESULT with keepCallback false,
	 * which ends it on the JavaScript side, and then the new one is stored and opened with an
	 * empty OK result that keeps the callback alive.
	 */
	private void registerCallback(CallbackContext callbackContext){
		if(callbackListenerContext != null) {
			try {
				sendListenerPluginResult(callbackListenerContext, PluginResult.Status.NO_RESULT, null, false);
				callbackListenerContext = null;
			} catch (Exception e) {
				//ignore
			}
		}

		if (!registerListeners()) {
			callbackContext.error("Failed to Register");
		} else {
			callbackListenerContext = callbackContext;
			sendListenerPluginResult(callbackContext, PluginResult.Status.OK, new JSONObject(), true);
		}
	}

	/**
	 * Ends the stored listener and removes the broadcast receiver. Both outcomes report success,
	 * with different messages.
	 */
	private void unregisterCallback(CallbackContext callbackContext){
		if(callbackListenerContext != null) {
			sendListenerPluginResult(callbackListenerContext, PluginResult.Status.NO_RESULT, null, false);
			callbackListenerContext = null;
			unregisterListeners();
			callbackContext.success("Listeners unregistered");
		} else {
			callbackContext.success("No listener registered");
		}
	}

	/**
	 * Registers the event receiver at most once. It is exported because the events are broadcast
	 * by the other package. A registration exception leaves the flag false, so the next call tries
	 * again.
	 */
	private boolean registerListeners() {
		if (!listenersRegistered) {
			try {
				ContextCompat.registerReceiver(cordova.getContext(),
						this.callbackEventsReceiver,
						new IntentFilter(XRS_API_CALLBACK_EVENT),
						ContextCompat.RECEIVER_EXPORTED);
				listenersRegistered = true;
			} catch (Exception e) {
				// ignore
				listenersRegistered = false;
			}
		}
		return listenersRegistered;
	}

	/**
	 * Same pattern for the permissions receiver. It is registered just before initialize starts
	 * its activity and removed when that activity returns.
	 */
	private boolean registerPermissionsListeners() {
		if (!listenersPermissionsRegistered) {
			try {
				ContextCompat.registerReceiver(cordova.getContext(),
						this.permissionsAuthReceiver,
						new IntentFilter(ACTION_PERMISSIONS_NOT_GRANTED),
						ContextCompat.RECEIVER_EXPORTED);
				listenersPermissionsRegistered = true;
			} catch (Exception e) {
				// ignore
				listenersPermissionsRegistered = false;
			}
		}
		return  listenersPermissionsRegistered;
	}

	/**
	 * Also runs when the receiver was never registered, as in onDestroy. The exception
	 * unregisterReceiver then throws is ignored, and the flag is cleared in either case.
	 */
	private void unregisterPermissionsAuthorizationListener() {
		try {
			cordova.getContext().unregisterReceiver(this.permissionsAuthReceiver);
		} catch (Exception e) {
			// ignore
		}
		listenersPermissionsRegistered = false;
	}

	/**
	 * Forwards the denied permissions to the listener as an object whose "permissions" field holds
	 * the list. A missing or empty list is only logged. A JSON failure sends ERROR with
	 * keepCallback false, which ends the listener.
	 */
	private BroadcastReceiver permissionsAuthReceiver = new BroadcastReceiver () {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			LOG.d(LOG_TAG, "Got permissions authorization broadcast event");
			if (intent != null && intent.hasExtra(KEY_PERMISSIONS_NOT_GRANTED)) {
				ArrayList<String> result = intent.getStringArrayListExtra(KEY_PERMISSIONS_NOT_GRANTED);
				if (result != null && !result.isEmpty()) {
					LOG.d(LOG_TAG,"Permission denied list: " + result.toString());
					try {
						JSONObject data = new JSONObject();
						data.put("permissions", new JSONArray(result));
						sendListenerPluginResult(callbackListenerContext, PluginResult.Status.OK, data, true);
					} catch (JSONException e) {
						LOG.e(LOG_TAG,"JSON Exception: " + e.getMessage());
						sendListenerPluginResult(callbackListenerContext, PluginResult.Status.ERROR, null, false);
					}
				} else {
					LOG.d(LOG_TAG, "No permissions were denied.");
				}
			}
		}
	};

	/**
	 * Drops broadcasts not addressed to this client. Some event names trigger a delayed snapshot,
	 * and any event in the registered list is also forwarded as is to the listener.
	 */
	private BroadcastReceiver callbackEventsReceiver = new BroadcastReceiver () {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			LOG.d(LOG_TAG, "Got broadcast event");
			// The data extra must exist and the client id must match xrsCallbackId; both are
			// checked before the payload is parsed.
			if (intent != null && intent.hasExtra(XRS_API_CALLBACK_EVENT_EXTRA_DATA) && isRegisteredClientEvent(intent)) {
				final XRSResponse eventResult = XRSResponse.parse(intent.getStringExtra(XRS_API_CALLBACK_EVENT_EXTRA_DATA));
				final String commandName = eventResult.getValue(XRS_COMMAND_PARAM_NAME, "");
				if(commandName.equals(XRS_CALLBACK_EVENT_DRIVER_STATUS) || commandName.equals(XRS_CALLBACK_EVENT_ACTIVE_DRIVER_CHANGED)) {
					scheduleFullCallback(100, true); // delay for 100mS to ensure active driver has changed
				} else if(commandName.equals(XRS_CALLBACK_EVENT_DUTY_STATUS) || commandName.equals(XRS_CALLBACK_EVENT_SPECIAL_DRIVING_CONDITION_CHANGED)) {
					// Duty-status and special-condition changes leave the driver set unchanged, so
					// the snapshot reuses the cached driver ids.
					scheduleFullCallback(100, false); 
				}

				//Only send back events that are registered
				if(isRegisteredEventType(commandName)) {
					sendListenerPluginResult(callbackListenerContext, PluginResult.Status.OK, eventResult.toJson(), true);
				}
			}
		}
	};
	
	/**
	 * Compares the ids as strings, so an Integer extra 7 matches a stored id "7" through
	 * String.valueOf. Returns false until registerXRSBroadcasts has stored an id.
	 */
	private boolean isRegisteredClientEvent(Intent intent) {
		String callbackId = xrsCallbackId;
		Bundle extras = intent.getExtras();
		if (callbackId == null || extras == null) {
			return false;
		}
		Object clientId = extras.get(XRS_API_CALLBACK_EVENT_EXTRA_CLIENT_ID);
		return clientId != null && callbackId.equals(String.valueOf(clientId));
	}

	/**
	 * Reached even when the service is not ready, because processAction lets this action through.
	 * The successful flag is always true, and readiness is reported in the isReady field that
	 * ApiResult fills.
	 */
	private void isReady(final CallbackContext callbackContext) {
		try {
			XRSResult results = new XRSResult();
			ApiResult(results, "", true);
			callbackContext.success(createJSONObjectFromGson(results));

		} catch (Exception e) {
			callbackContext.error(e.getMessage());
		}
	}

	/**
	 * Same reply as isReady. The isConnected field comes from getIsConnected, which refreshes the
	 * driver cache only when no primary driver is cached.
	 */
	private void isConnected(final CallbackContext callbackContext) {
		try {
			XRSResult results = new XRSResult();
			ApiResult(results, "", true);
			callbackContext.success(createJSONObjectFromGson(results));
		} catch (Exception e) {
			callbackContext.error(e.getMessage());
		}
	}

	/**
	 * Stops the clock task and clears masterDriver, so no snapshots are sent until authenticate
	 * runs again. Then it starts the initialize activity with the device id; the outcome arrives
	 * through onActivityResult under the request code that saveContext assigned.
	 */
	private void initialize(JSONArray args, CallbackContext callbackContext) {
		stopClockHandler();
		masterDriver = null; // set to uninitialized

		// An initialize call whose activity has not returned yet is failed with CANCELLED before
		// the new request is started. Exceptions from that lookup are ignored.
		if(initializeContextId != null) {
			// clear out last context
			try {
				XRSCallbackContextMap.CallbackContextMap callbackContextMap = XRSCallbackContextMap.getContextById(initializeContextId, true);
				if(callbackContextMap != null) {
					callbackContextMap.callbackContext.error("CANCELLED");
				}
				initializeContextId = null;
			}catch(Exception e) {
				//squash!
			}	
		}

		try {

			// A missing device id makes getString throw, which the catch below turns into an error
			// callback.
			String deviceId = args.getString(0);
			Intent intent = buildActivityIntent(XRS_INITIALIZE_ACTIVITY, callbackContext);
			if ( intent != null ) {
				XRSCallbackContextMap.CallbackContextMap callbackContextMap = XRSCallbackContextMap.saveContext(callbackContext, ACTION_INITIALIZE);
				initializeContextId = callbackContext.getCallbackId();
                // Registered only for the lifetime of the initialize activity; onActivityResult
                // removes it again.
                registerPermissionsListeners();
				intent.putExtra(INITIALIZATION_EXTRA_DEVICE_ID, deviceId);
				// Makes Cordova send the activity result to this plugin's onActivityResult.
				cordova.setActivityResultCallback(this);
				cordova.getActivity().startActivityForResult(intent, callbackContextMap.requestCode);
			} else {
				callbackContext.error("FAILED");
			}
		} catch (Exception e) {
			// On any failure initializeContextId is cleared, so a later initialize does not try to
			// cancel this failed call.
			callbackContext.error(e.getMessage());
			initializeContextId = null;
			XRSCallbackContextMap.getContextById(callbackContext.getCallbackId(), true);			
		}
	}
	
	/**
	 * Expects an object with the action name, an extras object and an optional timeout in
	 * milliseconds. It starts the matching activity for a result, and onStartXRSActivityCompleted
	 * reports that result.
	 */
	private void startXRSActivity(JSONArray args, CallbackContext callbackContext) {
		try {
			JSONObject actionExtras = args.getJSONObject(0);
			String action = actionExtras.getString(XRS_TYPE_ACTION);
			JSONObject extras = actionExtras.getJSONObject("extras");
			// A timeout of 0 or an absent timeout means no timeout thread is started.
			long timeout = actionExtras.optLong(XRS_TIMEOUT_PARAM_NAME, 0);
			Iterator<String> it = extras.keys();
			Intent intent = buildActionIntent(action, callbackContext);
			// Only String, Integer, Long, Double and Boolean values are copied into the intent;
			// values of any other type are skipped.
			while(it.hasNext()) {
				String param = it.next();
				Object value = extras.get(param);
				if(value instanceof String) {
					intent.putExtra(param, (String)value);
				} else if(value instanceof Integer) {
					intent.putExtra(param, (int)value);
				} else if(value instanceof Long) {
					intent.putExtra(param, (long)value);
				} else if(value instanceof Double) {
					intent.putExtra(param, (double)value);
				} else if(value instanceof Boolean) {
					intent.putExtra(param, (boolean)value);
				}
			}
			// The saved entry ties the request code to this callback and to the START_ACTIVITY
			// type, which onActivityResult reads to pick the handler.
			XRSCallbackContextMap.CallbackContextMap callbackContextMap = XRSCallbackContextMap.saveContext(callbackContext, ACTION_START_ACTIVITY);
			LOG.d(LOG_TAG,"startXRSActivity: requestCode=" + callbackContextMap.requestCode);
			cordova.setActivityResultCallback(this);
			cordova.getActivity().startActivityForResult(intent, callbackContextMap.requestCode);
			//setup the timeout
			if(timeout > 0) {
				timeoutCallback(callbackContext, timeout, false);
			}
		} catch (Exception e) {
			callbackContext.error(e.getMessage());
			XRSCallbackContextMap.getContextById(callbackContext.getCallbackId(), true);			
		}
	}

	/**
	 * Looks up the saved context by request code. Unknown codes are ignored, and the stored type
	 * chooses which completion method runs.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		LOG.d(LOG_TAG,"onActivityResult: requestCode=" + requestCode);
		super.onActivityResult(requestCode, resultCode, intent);
		XRSCallbackContextMap.CallbackContextMap callbackContextMap = XRSCallbackContextMap.getContextByCode(requestCode, true);
		if(callbackContextMap != null) {
			String type = callbackContextMap.type;
			if(ACTION_INITIALIZE.equals(type)) {
				// unregister permissions authorization listener
				unregisterPermissionsAuthorizationListener();

				onInitializeRequestCompleted( callbackContextMap.callbackContext, resultCode, intent );
			} else if(ACTION_START_ACTIVITY.equals(type)) {
				onStartXRSActivityCompleted( callbackContextMap.callbackContext, resultCode, intent );
			}
		}
	}
	
	/**
	 * Clears initializeContextId in every outcome. On RESULT_OK it reports success, starts the
	 * 15-second snapshot task and registers for events. Any other code fails with the reason
	 * extra, or UNKNOWN_FAILURE when there is no intent or no reason.
	 */
	private void onInitializeRequestCompleted(	CallbackContext callbackContext, int resultCode, Intent intent ) {
		initializeContextId = null;
		if ( resultCode == Activity.RESULT_OK ) {
			callbackContext.success();
			startClockHandler();
			registerCallbacks();
		} else {
			//not able to initialize
			String reason = INITIALIZATION_DEFAULT_FAILURE;
			if(intent != null) {
				reason = intent.getStringExtra(INITIALIZATION_RESULT_EXTRA);
				if(reason == null) {
					reason = INITIALIZATION_DEFAULT_FAILURE;
				}
			}
			callbackContext.error(reason);
		}
	}

	/**
	 * Removes the pending timeout entry first, so a timeout thread that fires later does nothing.
	 * Any result code other than RESULT_OK reports FAILED, whatever extras came back.
	 */
	private void onStartXRSActivityCompleted( CallbackContext callbackContext, int resultCode, Intent intent ) {
		completeCallbackState(callbackContext.getCallbackId());
		if ( resultCode == Activity.RESULT_OK ) {
			JSONObject results = new JSONObject();
			// return any parms in the intent
			if(intent != null) {
				Bundle extras = intent.getExtras();
				if(extras != null) {
					for (String key : extras.keySet()) {
						try {
							// JSONObject.wrap converts the extra to a JSON-compatible value. A key
							// whose put throws JSONException is left out, and the remaining keys
							// are still returned.
							results.put(key, JSONObject.wrap(extras.get(key)));
						} catch(JSONException e) {
							// ignore
						}
					}
				}
			}
			callbackContext.success(results);
		} else {
			callbackContext.error("FAILED");
		}
	}
	
	/**
	 * Does not call the service. It only records the driver id as masterDriver and then reports
	 * connected status with a forced driver refresh, so isConnected tells whether that driver is
	 * currently the primary driver or the co-driver.
	 */
	private void authenticate(JSONArray args, CallbackContext callbackContext) {
		try {
			//get parms
			XRSAuthConfig authConfig = gson.fromJson(args.getJSONObject(0).toString(), XRSAuthConfig.class);
			masterDriver = authConfig.getDriverId();
			XRSResult authenticationResult = new XRSResult();
			ApiResult(authenticationResult, "", true, true);
			callbackContext.success(createJSONObjectFromGson(authenticationResult));
		} catch (Exception e) {
			callbackContext.error(e.getMessage());
		}
	}

	/**
	 * Runs on its own pool thread. It sends the driver id and password, with primary defaulting to
	 * true, and maps the reply into a result: on success the driver cache is refreshed, and on
	 * InputRequired the prompt data becomes the message so the caller can answer it through
	 * continueLogin.
	 */
	private void login(final JSONArray args, final CallbackContext callbackContext) {
		cordova.getThreadPool().execute(new Runnable() {

			@Override
			public void run() {
				try {
					XRSLogin loginData = gson.fromJson(args.getJSONObject(0).toString(), XRSLogin.class);
					String driver = loginData.getDriverId();
					String password = loginData.getPassword();
					Boolean primary = loginData.getPrimary();
					primary = primary == null ? true : primary;

					// call XRS
					XRSResult loginResult = new XRSResult();
					XRSResponse response = sendXRSCommand(new XRSCommand(XRS_INTEGRATED_LOGIN_COMMAND)
							.param(XRS_DRIVER_ID_PARAM_NAME, driver)
							.param(XRS_PASSWORD_PARAM_NAME, password)
							.param(XRS_PRIMARY_PARAM_NAME, String.valueOf(primary)));
					
					// setXRSDrivers runs before ApiResult so that the cached ids already include
					// the newly logged-in driver; ApiResult then refreshes them again because
					// refreshDrivers is true.
					if (response.isSuccess()) {
						setXRSDrivers();
						ApiResult(loginResult, "", true, true);
					} else {
						// For InputRequired the message is the response's data value, not its
						// error text. Every failure also copies the error code so the caller can
						// tell the two apart.
						if (response.getErrorCode() == XRSResponseErrorCode.InputRequired) {
							String request = response.getValue(XRS_DATA_PARAM_NAME, null);
							ApiResult(loginResult, request, false, true);
							loginResult.setErrorCode(response.getErrorCode());
						} else {
							ApiResult(loginResult, response.getErrorText(), false, true);
							loginResult.setErrorCode(response.getErrorCode());
						}

					}
					callbackContext.success(createJSONObjectFromGson(loginResult));
				} catch (Exception e) {
					callbackContext.error(e.getMessage());
				}
			}
		});
	}

	/**
	 * Sends the id of the button the driver pressed in response to a prompt from login. The reply
	 * is mapped exactly as in login and may ask for another prompt.
	 */
	private void continueLogin(final JSONArray args, final CallbackContext callbackContext) {
		cordova.getThreadPool().execute(new Runnable() {

			@Override
			public void run() {
				try {
					XRSContinueAction contEvt = gson.fromJson(args.getJSONObject(0).toString(), XRSContinueAction.class);
					String choice = contEvt.getButtonpressedid();
					
					XRSResult loginResult = new XRSResult();
					XRSResponse response = sendXRSCommand(new XRSCommand(XRS_CONTINUE_INTEGRATED_LOGIN_COMMAND)
							.param(XRS_BUTTON_PRESSED_ID_PARAM_NAME, choice));

					if (response.isSuccess()) {
						setXRSDrivers();
						ApiResult(loginResult, "", true, true);
					} else {
						if (response.getErrorCode() == XRSResponseErrorCode.InputRequired) {
							String request = response.getValue("data", null);
							ApiResult(loginResult, request, false, true);
							loginResult.setErrorCode(response.getErrorCode());
						} else {
							ApiResult(loginResult, response.getErrorText(), false, true);
							loginResult.setErrorCode(response.getErrorCode());
						}
					}
					callbackContext.success(createJSONObjectFromGson(loginResult));
				} catch (Exception e) {
					// Only the exception path brings this app's activity to the front; a normal
					// reply leaves the foreground as it is.
					bringToFront();
					callbackContext.error(e.getMessage());
				}
			}
		});
	}
	
	/**
	 * Runs on processAction's pool thread and does not refresh the driver cache. On failure the
	 * message is the error text, and the error code is copied.
	 */
	private void reauthenticateDriver(JSONArray args, CallbackContext callbackContext) {
		try {
			XRSReauthenticateDriver reauthenticate = gson.fromJson(args.getJSONObject(0).toString(), XRSReauthenticateDriver.class);
			String driver = reauthenticate.getDriverId();
			String password = reauthenticate.getPassword();
			
			XRSResponse response = sendXRSCommand(new XRSCommand(XRS_REAUTHENTICATE_DRIVER_COMMAND)
					.param(XRS_DRIVER_ID_PARAM_NAME, driver)
					.param(XRS_PASSWORD_PARAM_NAME, password));

			XRSResult reauthenticationResult = new XRSResult();
			ApiResult(reauthenticationResult, "", response.isSuccess(), false);
			if (!response.isSuccess()) {
				reauthenticationResult.setMessage(response.getErrorText());
				reauthenticationResult.setErrorCode(response.getErrorCode());
			}
			callbackContext.success(createJSONObjectFromGson(reauthenticationResult));
		} catch (Exception e) {
			callbackContext.error(e.getMessage());
		}
	}

	/**
	 * Requires a driver id. If that driver is not currently the primary driver or the co-driver
	 * after a refresh, it reports success without sending anything. force and skipConfirmation
	 * default to false; a supplied logout timestamp is sent as epoch milliseconds, so one second
	 * after the epoch is sent as "1000".
	 */
	private void logout(final JSONArray args, final CallbackContext callbackContext) {
		cordova.getThreadPool().execute(new Runnable() {

			@Override
			public void run() {
				try {
					XRSLogout logoutData = gson.fromJson(args.getJSONObject(0).toString(), XRSLogout.class);
					String driverId = logoutData.getDriverId();
					Boolean forceLogout = logoutData.getForce();
					Boolean skipConfirmation = logoutData.getSkipConfirmation();
					Boolean forceLogoutTimestampProvided = false;	
					Date forceLogoutTimestampUTC = null;

					//verify driver id
					if (driverId == null) {
						// Ends the call with an error without touching the service or the driver
						// cache.
						callbackContext.error("MISSING_DRIVERID");
						return;
					}
					//assign any logout data parmeters
					forceLogout = forceLogout == null ? false : forceLogout;
					// Null means false for both flags. Their string forms, "true" or "false", are
					// what the command receives.
					skipConfirmation =  skipConfirmation == null ? false : skipConfirmation;
					forceLogoutTimestampUTC = logoutData.getLogoutTimestampUtc();
					forceLogoutTimestampProvided = forceLogoutTimestampUTC == null ? false :true;

					//send integrated logout API command
					XRSResult logoutResult = new XRSResult();
					// The cache is refreshed before the comparison so that a driver who logged in
					// or out elsewhere is matched correctly.
					setXRSDrivers();
					// && binds tighter than ||, so each half reads as "slot is non-null and equals
					// the id ignoring case".
					if (xrsDrivers[1] != null && driverId.equalsIgnoreCase(xrsDrivers[1]) || 
						xrsDrivers[0] != null && driverId.equalsIgnoreCase(xrsDrivers[0])) {
						//add parameters to the command
						XRSCommand command = new XRSCommand(XRS_LOGOUT_COMMAND)
								.param(XRS_DRIVER_ID_PARAM_NAME, driverId)
								.param(XRS_FORCE_PARAM_NAME, String.valueOf(forceLogout))
								.param(XRS_SKIP_CONFIRMATION_PARAM_NAME, String.valueOf(skipConfirmation));
						//add forcelogout timestamp if provided
						if(forceLogoutTimestampProvided) {
							// The timestamp parameter is added only when the caller supplied one.
							command.param(XRS_FORCE_TIMESTAMP_NAME, String.valueOf(forceLogoutTimestampUTC.getTime()));
						}
						// call XRS
						XRSResponse response = sendXRSCommand(command);
						if (response.isSuccess()) {
							setXRSDrivers();
							ApiResult(logoutResult, "", true, true);
						} else {
							if (response.getErrorCode() == XRSResponseErrorCode.InputRequired) {
								String request = response.getValue("data", null);
								ApiResult(logoutResult, request, false, true);
								logoutResult.setErrorCode(response.getErrorCode());
							} else {
								ApiResult(logoutResult, response.getErrorText(), false, true);
								logoutResult.setErrorCode(response.getErrorCode());
							}
						}
					} else {
						// The driver is not logged in, so there is nothing to log out and the call
						// reports success.
						ApiResult(logoutResult, "", true, true);
					}
					callbackContext.success(createJSONObjectFromGson(logoutResult));
				} catch (Exception e) {
					callbackContext.error(e.getMessage());
				}
			}
		});
	}

	/**
	 * Answers the prompt raised by logout with the pressed button id. The reply is mapped as in
	 * logout, and this app's activity is brought to the front after either outcome.
	 */
	private void continueLogout(final JSONArray args, final CallbackContext callbackContext) {
		cordova.getThreadPool().execute(new Runnable() {

			@Override
			public void run() {
				try {
					XRSContinueAction contEvt = gson.fromJson(args.getJSONObject(0).toString(), XRSContinueAction.class);
					String choice = contEvt.getButtonpressedid();

					XRSResult logoutResult = new XRSResult();
					XRSResponse response = sendXRSCommand(new XRSCommand(XRS_CONTINUE_INTEGRATED_LOGOUT_COMMAND)
							.param(XRS_BUTTON_PRESSED_ID_PARAM_NAME, choice));

					if (response.isSuccess()) {
						setXRSDrivers();
						ApiResult(logoutResult, "", true, true);
					} else {
						if (response.getErrorCode() == XRSResponseErrorCode.InputRequired) {
							String request = response.getValue("data", null);
							ApiResult(logoutResult, request, false, true);
							logoutResult.setErrorCode(response.getErrorCode());
						} else {
							ApiResult(logoutResult, response.getErrorText(), false, true);
							logoutResult.setErrorCode(response.getErrorCode());
						}
					}
					bringToFront();
					callbackContext.success(createJSONObjectFromGson(logoutResult));
				} catch (Exception e) {
					bringToFront();
					callbackContext.error(e.getMessage());
				}
			}
		});
	}

	/**
	 * Takes no arguments. The reply is mapped as in login: success refreshes the driver cache, and
	 * InputRequired carries the prompt data as the message.
	 */
	private void changeDriver(final CallbackContext callbackContext) {
		cordova.getThreadPool().execute(new Runnable() {

			@Override
			public void run() {
				try {

					XRSResult changeDriverResult = new XRSResult();
					XRSResponse response = sendXRSCommand(new XRSCommand(XRS_CHANGE_DRIVER_COMMAND));

					if (response.isSuccess()) {
						setXRSDrivers();
						ApiResult(changeDriverResult, "", true, true);
					} else {
						if (response.getErrorCode() == XRSResponseErrorCode.InputRequired) {
							String request = response.getValue("data", null);
							ApiResult(changeDriverResult, request, false, true);
							changeDriverResult.setErrorCode(response.getErrorCode());
						} else {
							ApiResult(changeDriverResult, response.getErrorText(), false, true);
							changeDriverResult.setErrorCode(response.getErrorCode());
						}
					}
					callbackContext.success(createJSONObjectFromGson(changeDriverResult));
				} catch (Exception e) {
					callbackContext.error(e.getMessage());
				}
			}
		});
	}
	
	/**
	 * Answers the prompt raised by changeDriver; the driver cache is refreshed when the reply
	 * succeeds.
	 */
	private void continueChangeDriver(final JSONArray args, final CallbackContext callbackContext) {
		cordova.getThreadPool().execute(new Runnable() {

			@Override
			public void run() {
				try {
					XRSContinueAction contEvt = gson.fromJson(args.getJSONObject(0).toString(), XRSContinueAction.class);
					String choice = contEvt.getButtonpressedid();
					
					XRSResult changeDriverResult = new XRSResult();
					XRSResponse response = sendXRSCommand(new XRSCommand(XRS_CONTINUE_CHANGE_DRIVER_COMMAND)
							.param(XRS_BUTTON_PRESSED_ID_PARAM_NAME, choice));

					if (response.isSuccess()) {
						setXRSDrivers();
						ApiResult(changeDriverResult, "", true, true);
					} else {
						if (response.getErrorCode() == XRSResponseErrorCode.InputRequired) {
							String request = response.getValue("data", null);
							ApiResult(changeDriverResult, request, false, true);
							changeDriverResult.setErrorCode(response.getErrorCode());
						} else {
							ApiResult(changeDriverResult, response.getErrorText(), false, true);
							changeDriverResult.setErrorCode(response.getErrorCode());
						}
					}
					callbackContext.success(createJSONObjectFromGson(changeDriverResult));
				} catch (Exception e) {
					callbackContext.error(e.getMessage());
				}
			}
		});
	}

	private void getActiveDriver(final CallbackContext callbackContext) {
		try {
			callbackContext.success(createJSONObjectFromGson(getActiveDriverResult()));
		} catch (Exception e) {
			callbackContext.error(e.getMessage());
		}
	}
	
	/**
	 * Shared by getActiveDriverResult and setXRSDrivers so both read the same command's reply.
	 */
	private XRSResponse getActiveDriverResponse() throws Exception {
		return sendXRSCommand(new XRSCommand(XRS_GET_ACTIVE_DRIVER_COMMAND));
	}
	
	/**
	 * The driver id is set even when the reply failed and may then be null. The error text
	 * replaces the empty message only on failure.
	 */
	private XRSDriverResult getActiveDriverResult() throws Exception {
		XRSDriverResult activeDriverResult = new XRSDriverResult();
		XRSResponse response = getActiveDriverResponse();
		String driverId = response.getValue(XRS_ACTIVE_DRIVER_ID_PARAM_NAME, null);

		ApiResult(activeDriverResult, "", response.isSuccess());
		activeDriverResult.setDriverId(driverId);
		if (!response.isSuccess()) {
			activeDriverResult.setMessage(response.getErrorText());
			activeDriverResult.setErrorCode(response.getErrorCode());
		}
		return activeDriverResult;
	}	

	/**
	 * The driver id is the first argument, or null when missing. No driver refresh is done; the
	 * next snapshot or a forced ApiResult picks up the change.
	 */
	private void setActiveDriver(final JSONArray args, final CallbackContext callbackContext) {
		try {
			String driverId = args.optString(0,null);
			XRSResponse response = sendXRSCommand(new XRSCommand(XRS_SET_ACTIVE_DRIVER_COMMAND)
					.param(XRS_DRIVER_ID_PARAM_NAME, driverId));

			XRSResult activeDriverResult = new XRSResult();
			ApiResult(activeDriverResult, "", response.isSuccess(), false);
			if (!response.isSuccess()) {
				activeDriverResult.setMessage(response.getErrorText());
				activeDriverResult.setErrorCode(response.getErrorCode());
			}
			callbackContext.success(createJSONObjectFromGson(activeDriverResult));

		} catch (Exception e) {
			callbackContext.error(e.getMessage());
		}
	}

	/**
	 * The optional first argument selects the primary driver when true, which is the default, or
	 * the co-driver when false.
	 */
	private void getDriver(final JSONArray args, final CallbackContext callbackContext) {
		try {
			boolean primary = args.optBoolean(0, true);
			callbackContext.success(createJSONObjectFromGson(getDriverResult(primary)));
		} catch (Exception e) {
			callbackContext.error(e.getMessage());
		}
	}
	
	private XRSResponse getDriverResponse(boolean primary) throws Exception {
		return sendXRSCommand(new XRSCommand(XRS_DRIVER_ID_COMMAND)
							  .param(XRS_PRIMARY_PARAM_NAME, String.valueOf(primary)));
	}
	
	/**
	 * Reads the did and name keys from the reply and, on failure, copies the error text and code.
	 * The same reply is used by setXRSDrivers.
	 */
	private  XRSDriverResult getDriverResult(boolean primary) throws Exception {
		XRSDriverResult driverResult = new XRSDriverResult();
		XRSResponse response = getDriverResponse(primary);
		String driver = response.getValue(XRS_DRIVER_ID_PARAM_NAME, null);
		String name = response.getValue(XRS_NAME_PARAM_NAME, null);
		
		ApiResult(driverResult, "", response.isSuccess());
		driverResult.setDriverId(driver);
		driverResult.setDriverName(name);
		if (!response.isSuccess()) {
			driverResult.setMessage(response.getErrorText());
			driverResult.setErrorCode(response.getErrorCode());
		}
		return driverResult;
	}

	/**
	 * truckname becomes the connected vehicle id and name becomes its full name. Both may be null
	 * when the reply lacks them.
	 */
	private void getConnectedVehicle(final CallbackContext callbackContext) {
		try {
			XRSConnectedVehicleResult vehicleResult = new XRSConnectedVehicleResult();

			XRSResponse response = getConnectedVehicleResponse();
			String name = response.getValue(XRS_TRUCK_NAME_PARAM_NAME, null);
			String fullName = response.getValue(XRS_NAME_PARAM_NAME, null);

			vehicleResult.setConnectedVehicleId(name);
			vehicleResult.setConnectedVehicleFullName(fullName);
			ApiResult(vehicleResult, "", response.isSuccess());
			if (!response.isSuccess()) {
				vehicleResult.setMessage(response.getErrorText());
				vehicleResult.setErrorCode(response.getErrorCode());
			}
			callbackContext.success(createJSONObjectFromGson(vehicleResult));
		} catch (Exception e) {
			callbackContext.error(e.getMessage());
		}
	}
	
	private XRSResponse getConnectedVehicleResponse() throws Exception {
		return sendXRSCommand(new XRSCommand(XRS_VEHICLE_ID_COMMAND));
	}

	/**
	 * The driver id defaults to an empty string. getAvailableDutyStatuses may turn the result's
	 * successful flag to false after ApiResult has set it to true.
	 */
	private void getAvailableDutyStatusesAction(final JSONArray args, final CallbackContext callbackContext) {
		try {
			String driver = args.optString(0,"");

			XRSAvailableDutyStatusesResult availableDutyStatusesResult = new XRSAvailableDutyStatusesResult();
			ApiResult(availableDutyStatusesResult, "", true);

			getAvailableDutyStatuses(availableDutyStatusesResult, driver);
			callbackContext.success(createJSONObjectFromGson(availableDutyStatusesResult));
		} catch (Exception e) {
			callbackContext.error(e.getMessage());
		}
	}
	
	/**
	 * Splits the three comma-separated lists from the reply into enum lists, so "off,on,drive"
	 * becomes offDuty, onDutyNotDriving and onDutyDriving. A token it does not recognise throws,
	 * failing the whole call. On a failed reply the inner object is never set and stays null,
	 * which sendFullCallbackResult replaces with an empty one.
	 */
	private void getAvailableDutyStatuses(XRSAvailableDutyStatusesResult availableDutyStatusesResult, String driverId) throws Exception {
		// call XRS
		XRSResponse response = sendXRSCommand(new XRSCommand(XRS_GET_AVAILABLE_DUTY_STATUSES)
								.param(XRS_DRIVER_ID_PARAM_NAME, driverId));

		if (response.isSuccess()) {
			XRSAvailableDutyStatuses availableDutyStatuses = new XRSAvailableDutyStatuses();
			availableDutyStatusesResult.setAvailableDutyStatuses(availableDutyStatuses);
			String dutyStatusesStr = response.getValue(XRS_AVAILABLE_DUTY_STATUSES_NAME, null);
			String specialConditionsStr = response.getValue(XRS_AVAILABLE_SPECIAL_CONDITIONS_NAME, null);
			String enabledSpecialConditionsStr = response.getValue(XRS_ENABLED_SPECIAL_CONDITIONS_NAME, null);
			String[] dutyStatuses = null;
			String[] specialDrivingConditions = null;
			String[] enabledSpecialDrivingConditions = null;
			
			// An absent key leaves the matching list empty. Only the four tokens on, drive, off
			// and sleep are accepted.
			if (dutyStatusesStr != null) {
				dutyStatuses = dutyStatusesStr.split(",");
				for (String dutyStatus : dutyStatuses) {
					XRSDutyStatus ds = null;

					if ("on".equals(dutyStatus)) {
						ds = XRSDutyStatus.onDutyNotDriving;
					} else if ("drive".equals(dutyStatus)) {
						ds = XRSDutyStatus.onDutyDriving;
					} else if ("off".equals(dutyStatus)) {
						ds = XRSDutyStatus.offDuty;
					} else if ("sleep".equals(dutyStatus)) {
						ds = XRSDutyStatus.sleeper;
					} else {
						throw new Exception("UNKNOWN_DUTY_STATUS: "+dutyStatus);
					}
					availableDutyStatuses.getDutyStatuses().add(ds);
				}
			}
			
			if (specialConditionsStr != null) {
				specialDrivingConditions = specialConditionsStr.split(",");
				for (String specialDrivingCondition : specialDrivingConditions) {
					XRSSpecialDrivingCondition sd = null;
					
					if ("personalconveyance".equals(specialDrivingCondition)) {
						sd = XRSSpecialDrivingCondition.personalConveyance;
					} else if ("yardmove".equals(specialDrivingCondition)) {
						sd = XRSSpecialDrivingCondition.yardMove;
					} else {
						throw new Exception("UNKNOWN_SPECIAL_DRIVING_CONDITION: "+specialDrivingCondition);
					}
					availableDutyStatuses.getSpecialDrivingConditions().add(sd);	
				}
			}
			
			if (enabledSpecialConditionsStr != null) {
				enabledSpecialDrivingConditions = enabledSpecialConditionsStr.split(",");
				for (String specialDrivingCondition : enabledSpecialDrivingConditions) {
					XRSSpecialDrivingCondition sd = null;

					if ("personalconveyance".equals(specialDrivingCondition)) {
						sd = XRSSpecialDrivingCondition.personalConveyance;
					} else if ("yardmove".equals(specialDrivingCondition)) {
						sd = XRSSpecialDrivingCondition.yardMove;
					} else {
						throw new Exception("UNKNOWN_SPECIAL_DRIVING_CONDITION: "+specialDrivingCondition);
					}
					availableDutyStatuses.getEnabledSpecialDrivingConditions().add(sd);
				}
			}
		} else {
			// Marks only this result as failed. The caller still returns it through a success
			// callback.
			availableDutyStatusesResult.setErrorCode(response.getErrorCode());
			availableDutyStatusesResult.setMessage(response.getErrorText());
			availableDutyStatusesResult.setSuccessful(false);
		}		
	}
	
	/**
	 * One hosstatus reply is read for the given driver. successful is true only when the status
	 * code was recognised, so an unmatched code yields successful false with status unknown.
	 */
	private void getCurrentDutyStatus(final JSONArray args, final CallbackContext callbackContext) {
		try {
			String driver = args.optString(0,"");
			XRSDutyStatusResult dutyStatusResult = new XRSDutyStatusResult();
			
			getDutyStatus(dutyStatusResult, driver);
			// A driver id missing from the reply throws DRIVERID_NOT_FOUND inside getDutyStatus
			// and ends in the error callback, not a result.
			ApiResult(dutyStatusResult, "", dutyStatusResult.getDutyStatus() != XRSDutyStatus.unknown);
			callbackContext.success(createJSONObjectFromGson(dutyStatusResult));

		} catch (Exception e) {
			callbackContext.error(e.getMessage());
		}
	}
	
	/**
	 * One hosstatus reply holds both drivers, and the one matching driverId is chosen ignoring
	 * case. Example: with did D1 and codid D2, asking for D2 takes cohosstatus and no special
	 * condition, asking for D1 takes hosstatus and the condition, and asking for D3 throws
	 * DRIVERID_NOT_FOUND.
	 */
	private void getDutyStatus(XRSDutyStatusResult result, String driverId) throws Exception {
		XRSResponse response = sendXRSCommand(new XRSCommand(XRS_HOS_STATUS_COMMAND)); 
		String dutyStatus = response.getValue(XRS_HOS_STATUS_PARAM_NAME, null);
		String primarySpecialDrivingCondition = response.getValue(XRS_SPECIAL_DRIVING_CONDITION_PARAM_NAME, null);
		String sdcDriverId = response.getValue(XRS_DRIVER_ID_PARAM_NAME, null);
		// the special driving condition is only reported for the primary driver
		String specialDrivingCondition = null;

		// The co-driver check comes first. If both ids were equal, the co-driver branch would win
		// and the special condition would stay none.
		if (driverId.equalsIgnoreCase(response.getValue(XRS_CO_DRIVER_ID_PARAM_NAME, null))) {
			dutyStatus = response.getValue(XRS_CO_HOS_STATUS_PARAM_NAME, null);
		} else if (!driverId.equalsIgnoreCase(sdcDriverId)) {
			throw new Exception("DRIVERID_NOT_FOUND");
		} else {
			specialDrivingCondition = primarySpecialDrivingCondition;
		}
		
		XRSDutyStatus xrsDutyStatus = XRSDutyStatus.unknown;
		XRSSpecialDrivingCondition specialCondition = XRSSpecialDrivingCondition.none;
		
		// Maps the short codes ON, OFF, SB and D. Any other value, including null, leaves the
		// status unknown and the condition none.
		if ("ON".equals(dutyStatus)) {
			xrsDutyStatus = XRSDutyStatus.onDutyNotDriving;
		} else if ("OFF".equals(dutyStatus)) {
			xrsDutyStatus = XRSDutyStatus.offDuty;
		} else if ("SB".equals(dutyStatus)) {
			xrsDutyStatus = XRSDutyStatus.sleeper;
		} else if ("D".equals(dutyStatus)) {
			xrsDutyStatus = XRSDutyStatus.onDutyDriving;
		} 
		if ("personalconveyance".equals(specialDrivingCondition)) {
			specialCondition = XRSSpecialDrivingCondition.personalConveyance;
		} else if ("yardmove".equals(specialDrivingCondition)) {
			specialCondition = XRSSpecialDrivingCondition.yardMove;
		} 
		result.setDutyStatus(xrsDutyStatus);
		result.setSpecialDrivingCondition(specialCondition);
	}

	/**
	 * The driver id defaults to an empty string. Any failure inside getDutyClocks, including an
	 * unknown driver, reaches the error callback.
	 */
	private void getCurrentDutyClocks(final JSONArray args, final CallbackContext callbackContext) {
		try {
			String driverId = args.optString(0,"");

			XRSDutyClocksResult dutyClocksResult = new XRSDutyClocksResult();
			dutyClocksResult.setDutyClocks(getDutyClocks(driverId));
			ApiResult(dutyClocksResult, "", true);
			callbackContext.success(createJSONObjectFromGson(dutyClocksResult));
			
		} catch (Exception e) {
			callbackContext.error(e.getMessage());
		}
	}
	
	/**
	 * Any failed reply throws DRIVERID_NOT_FOUND, whatever the actual error. clock_data is a JSON
	 * array string, and each entry that has a data_type becomes one clock; special_condition
	 * defaults to "none".
	 */
	private XRSDutyClocks getDutyClocks(String driverId) throws Exception {
		XRSDutyClocks dutyClocks = new XRSDutyClocks();
		XRSResponse response = sendXRSCommand(new XRSCommand(XRS_HOS_CLOCKS_COMMAND)
								.param(XRS_DRIVER_ID_PARAM_NAME, driverId)); 
		if(!response.isSuccess()) {
			throw new Exception("DRIVERID_NOT_FOUND");
		}
		String dutyClocksStr = response.getValue(XRS_CLOCKS_PARAM_NAME, null);
		dutyClocks.setSpecialCondition(response.getValue(XRS_SPECIAL_CONDITION_PARAM_NAME, "none"));
		
		if (dutyClocksStr != null) {
			JSONArray clocksArr = new JSONArray(dutyClocksStr);
			for (int i = 0; i < clocksArr.length(); i++) {
				JSONObject clockObj = clocksArr.getJSONObject(i);
				// Entries without data_type are skipped, but sequence uses the array index, so
				// skipping entry 1 of three gives sequences 0 and 2.
				String dataType = clockObj.optString("data_type", null);
				if (dataType != null) { //make sure there is a data type
					// Clocks of type "time" are divided by 60 and every other type by 1. A time
					// value of 3600 becomes 60.0.
					int factor =  dataType.equals("time") ? 60 : 1 ;
					XRSDutyClock dutyClock = new XRSDutyClock();
					dutyClock.setSequence(i);
					// A missing id falls back to "clockId" plus the index, so entry 2 gets
					// "clockId2".
					dutyClock.setId(clockObj.optString("id",String.format(Locale.US, "clockId%d", i)));
					dutyClock.setType(dataType);
					dutyClock.setLocalizedTitle(clockObj.optString("localized_title", null));
					dutyClock.setValueFormatted(clockObj.optString("display_value", null));
					dutyClock.setValue(clockObj.optDouble("value", 0) / factor);
					// max_value is read as an int and divided with integer division, so 3661
					// becomes 61, while value is read as a double and 3661 becomes about 61.02.
					dutyClock.setMaxValue(clockObj.optInt("max_value", 0) / factor);
					dutyClock.setInViolation(clockObj.optBoolean("violation", false));
					dutyClock.setIsAvailable(true);
					dutyClocks.getClocks().add(dutyClock);
				}
			}
		}
		return dutyClocks;
	}

	/**
	 * Runs on its own pool thread. The model's duty status is converted by name into the wire code
	 * of XRSApiDutyStatus, and primary is sent as "1" or "0", defaulting to primary. The note goes
	 * out only when it is non-empty. An InputRequired reply puts its prompt data in the message
	 * for continueSetDutyStatus.
	 */
	private void setDutyStatus(final JSONArray args, final CallbackContext callbackContext) {
		cordova.getThreadPool().execute(new Runnable() {

			@Override
			public void run() {
				try {
					XRSResult setDutyStatusResult = new XRSResult();
					ApiResult(setDutyStatusResult, "", true);

					XRSDutyStatusRequest dutyStatusReq = gson.fromJson(args.getJSONObject(0).toString(), XRSDutyStatusRequest.class);
					// valueOf matches by constant name, so any model status without a counterpart
					// here, such as unknown, throws and ends in the error callback.
					XRSApiDutyStatus dutyStatus = XRSApiDutyStatus.valueOf(dutyStatusReq.getDutyStatus().toString());
					XRSSpecialDrivingCondition specialCondition = dutyStatusReq.getSpecialDrivingCondition();
					String comment = dutyStatusReq.getNotation();
					Boolean primary = dutyStatusReq.getPrimary();
					primary = primary == null ? true : primary;
 	
					XRSCommand command = new XRSCommand(XRS_INTEGRATED_DUTY_STATUS_CHANGE_COMMAND)
											 .param("status", String.valueOf(dutyStatus.getValue()))
											 .param(XRS_PRIMARY_PARAM_NAME,primary ? "1" : "0")
											 .param("specialconditiontype", specialCondition.toString());
					// A null or empty notation sends no comment parameter at all.
					if((comment != null) && (!comment.isEmpty())) {
						command.param(XRS_COMMENT_PARAM_NAME, comment);
					}
					XRSResponse response = sendXRSCommand(command);
					
					setDutyStatusResult.setSuccessful(response.isSuccess());
					if (!setDutyStatusResult.isSuccessful()) {
						setDutyStatusResult.setErrorCode(response.getErrorCode());
						// The error code is copied for every failure, and only the message source
						// differs between a prompt and a plain error.
						if (response.getErrorCode() == XRSResponseErrorCode.InputRequired) {
							setDutyStatusResult.setMessage(response.getValue("data", null));
						} else {
							setDutyStatusResult.setMessage(response.getErrorText());
						}
					}
					callbackContext.success(createJSONObjectFromGson(setDutyStatusResult));
					
				} catch (Exception e) {
					callbackContext.error(e.getMessage());
				}
			}
		});
	}
	
	/**
	 * Answers the prompt raised by setDutyStatus with the pressed button id. The exception path
	 * also brings this app's activity to the front.
	 */
	private void continueSetDutyStatus(final JSONArray args, final CallbackContext callbackContext) {
		cordova.getThreadPool().execute(new Runnable() {

			@Override
			public void run() {
				try {
					XRSContinueAction contEvt = gson.fromJson(args.getJSONObject(0).toString(), XRSContinueAction.class);
					String choice = contEvt.getButtonpressedid();
					XRSResult setDutyStatusResult = new XRSResult();
					ApiResult(setDutyStatusResult, "", true);
					
					XRSResponse response = sendXRSCommand(new XRSCommand(XRS_CONTINUE_INTEGRATED_DUTY_STATUS_CHANGE_COMMAND)
							.param(XRS_BUTTON_PRESSED_ID_PARAM_NAME, choice)
					);

					setDutyStatusResult.setSuccessful(response.isSuccess());
					if (!setDutyStatusResult.isSuccessful()) {
						setDutyStatusResult.setErrorCode(response.getErrorCode());
						if (response.getErrorCode() == XRSResponseErrorCode.InputRequired) {
							setDutyStatusResult.setMessage(response.getValue("data", null));
						} else {
							setDutyStatusResult.setMessage(response.getErrorText());
						}
					}
					callbackContext.success(createJSONObjectFromGson(setDutyStatusResult));
					
				} catch (Exception e) {
					bringToFront();
					callbackContext.error(e.getMessage());
				}
			}
		});
	}
	
	/**
	 * Sends shippinginfo with type "0" and the shipment id as text. A failed reply copies its
	 * error code and text into the result.
	 */
	private void addShipment(final JSONArray args, final CallbackContext callbackContext) {
		try {
			XRSShipment addShipment = gson.fromJson(args.getJSONObject(0).toString(), XRSShipment.class);
			String shipmentId = addShipment.getShipmentId();
			XRSResult shipmentResult = new XRSResult();
			ApiResult(shipmentResult, "", true);
			
			// call XRS
			XRSResponse response = sendXRSCommand(new XRSCommand(XRS_SHIPPING_INFO_COMMAND)
					.param(XRS_TYPE_PARAM_NAME, "0")
					.param(XRS_TEXT_PARAM_NAME, shipmentId)
			);

			shipmentResult.setSuccessful(response.isSuccess());
			if (!response.isSuccess()) {
				shipmentResult.setErrorCode(response.getErrorCode());
				shipmentResult.setMessage(response.getErrorText());
			}
			callbackContext.success(createJSONObjectFromGson(shipmentResult));
			
		} catch (Exception e) {
			callbackContext.error(e.getMessage());
		}		
	}

	private void removeShipment(final JSONArray args, final CallbackContext callbackContext) {
		callbackContext.success();		
	}

	/**
	 * The same shippinginfo command with type "0" but no text returns the current list, which is
	 * split on commas. A missing or empty list leaves the shipments empty.
	 */
	private void getShipmentDetails(final CallbackContext callbackContext) {
		try {
			XRSShippingDetailsResult shippingDetailsResult = new XRSShippingDetailsResult();
			ApiResult(shippingDetailsResult, "", true);
			
			XRSResponse response = sendXRSCommand(new XRSCommand(XRS_SHIPPING_INFO_COMMAND)
					.param(XRS_TYPE_PARAM_NAME, "0")
			);

			shippingDetailsResult.setSuccessful(response.isSuccess());
			if (response.isSuccess()) {
				String shipmentsStr = response.getValue(XRS_LIST_PARAM_NAME, null);
				// The empty check avoids turning an empty string into one blank shipment.
				if (shipmentsStr != null && !shipmentsStr.isEmpty()) {
					Collections.addAll(shippingDetailsResult.getShipments(), shipmentsStr.split(","));
				}
			} else {
				shippingDetailsResult.setErrorCode(response.getErrorCode());
				shippingDetailsResult.setMessage(response.getErrorText());
			}
			callbackContext.success(createJSONObjectFromGson(shippingDetailsResult));
			
		} catch (Exception e) {
			callbackContext.error(e.getMessage());
		}
	}
	
	/**
	 * Sends hooktrailer with the trailer id as name, or an empty string when it is null. The plate
	 * is added only when it is non-empty.
	 */
	private void addTrailer(final JSONArray args, final CallbackContext callbackContext) {
		try {
			XRSTrailer addTrailer = gson.fromJson(args.getJSONObject(0).toString(), XRSTrailer.class);
			String trailerId = addTrailer.getTrailerId();
			String licensePlate = addTrailer.getLicensePlate();
			XRSResult trailerResult = new XRSResult();
			XRSResponse response;
			XRSCommand command;
			ApiResult(trailerResult, "", true);
			
			// call XRS
			command = new XRSCommand(XRS_HOOK_TRAILER_COMMAND)
					.param(XRS_NAME_PARAM_NAME, trailerId != null ? trailerId : "");
			if ((licensePlate != null) && (!licensePlate.isEmpty())) {
				command.param(XRS_PLATE_PARAM_NAME, licensePlate);
			}
			response = sendXRSCommand(command);

			trailerResult.setSuccessful(response.isSuccess());
			if (!response.isSuccess()) {
				trailerResult.setErrorCode(response.getErrorCode());
				trailerResult.setMessage(response.getErrorText());
			}
			callbackContext.success(createJSONObjectFromGson(trailerResult));
			
		} catch (Exception e) {
			callbackContext.error(e.getMessage());
		}
	}

	private void removeTrailer(final JSONArray args, final CallbackContext callbackContext) {
		try {
			String trailerName = args.optString(0,"");
			XRSResult trailerResult = new XRSResult();
			ApiResult(trailerResult, "", true);

			// call XRS
			XRSResponse response = sendXRSCommand(new XRSCommand(XRS_DROP_TRAILER_COMMAND)
					.param(XRS_NAME_PARAM_NAME, trailerName)
			);

			trailerResult.setSuccessful(response.isSuccess());
			if (!response.isSuccess()) {
				trailerResult.setErrorCode(response.getErrorCode());
				trailerResult.setMessage(response.getErrorText());
			}
			callbackContext.success(createJSONObjectFromGson(trailerResult));
			
		} catch (Exception e) {
			callbackContext.error(e.getMessage());
		}
	}
	
	/**
	 * A NoHookedTrailers error counts as success with an empty list. Every other failure marks the
	 * result failed with the error code and text.
	 */
	private void getTrailers(final CallbackContext callbackContext) {
		try {
			XRSTrailersResult trailersResult = new XRSTrailersResult();
			ApiResult(trailersResult, "", true);

			// call XRS
			XRSResponse response  = sendXRSCommand(new XRSCommand(XRS_GET_HOOKED_TRAILERS_COMMAND));

			if (response.isSuccess()) {
				String trailers = response.getValue(XRS_TEXT_PARAM_NAME, null);
				if (trailers != null) {
					// This list is split on a comma followed by a space, unlike the other lists in
					// this plugin, so "T1, T2" gives two trailers.
					trailersResult.getTrailers().addAll(Arrays.asList(trailers.split(", ")));
				}
			} else if (response.getErrorCode() != XRSResponseErrorCode.NoHookedTrailers) {
				trailersResult.setSuccessful(false);
				trailersResult.setErrorCode(response.getErrorCode());
				trailersResult.setMessage(response.getErrorText());
			}
			callbackContext.success(createJSONObjectFromGson(trailersResult));

		} catch (Exception e) {
			callbackContext.error(e.getMessage());
		}
	}
	
	private void getMotionState(final CallbackContext callbackContext) {
		try {
			XRSMotionStateResult motionStateResult = new XRSMotionStateResult();
			XRSResponse response;
			ApiResult(motionStateResult, "", true);
			
			// call XRS
			response = sendXRSCommand(new XRSCommand(XRS_GET_MOTION_STATE_COMMAND));

			if (response.isSuccess()) {
				// A missing motion value falls back to "0" and reads as not moving.
				motionStateResult.setInMotion(MOTION_STATE_TRUE.equals(response.getValue(XRS_MOTION_PARAM_NAME, MOTION_STATE_FALSE)));
			} else {
				motionStateResult.setSuccessful(false);
				motionStateResult.setInMotion(false);
				motionStateResult.setErrorCode(response.getErrorCode());
				motionStateResult.setMessage(response.getErrorText());
			}
			callbackContext.success(createJSONObjectFromGson(motionStateResult));
		
		} catch (Exception e) {
			callbackContext.error(e.getMessage());
		}
	}
	
	/**
	 * Collapses both a missing value and an empty value to "", so callers only need to test
	 * isEmpty.
	 */
	private String parseTelematicsValue(XRSResponse response, String name) {
		String str = response.getValue(name, "");
		if (str != null && !str.isEmpty()) {
			return str;
		} else {
			return "";
		}
	}
	
	/**
	 * Requires a type, while mode is optional. Each non-empty field in the reply is copied into
	 * the result, and empty ones leave the model's defaults.
	 */
	private void getTelematicsData(final JSONArray args, final CallbackContext callbackContext) {
		try {
			XRSTelematicsData telematicsData = gson.fromJson(args.getJSONObject(0).toString(), XRSTelematicsData.class);
			String mode = telematicsData.getMode();
			String type = telematicsData.getType();
			
			// Reports through the error callback, not as a result object, before anything is sent.
			if (type == null) {
				callbackContext.error("missing type paramater!");
				return;
			}
			
			XRSTelematicsDataResult telematicsDataResult = new XRSTelematicsDataResult();
			XRSCommand command;
			XRSResponse response;
			ApiResult(telematicsDataResult, "", true);
			
			command = new XRSCommand(XRS_AVL_COMMAND).param(XRS_TYPE_PARAM_NAME, type);
			if (mode != null) {
				command.param(XRS_MODE_PARAM_NAME,mode);
			}
			response = sendXRSCommand(command);
			
			if (response.isSuccess()) {
				String gpsTime = parseTelematicsValue(response, XRS_GPS_TIME_PARAM_NAME);
				String motion = parseTelematicsValue(response, XRS_MOT_PARAM_NAME);
				String speed = parseTelematicsValue(response, XRS_SPEED_PARAM_NAME);
				String gpsSpeed = parseTelematicsValue(response, XRS_GPS_SPEED_PARAM_NAME);
				String odometer = parseTelematicsValue(response, XRS_ODOMETER_PARAM_NAME);
				String heading = parseTelematicsValue(response, XRS_GPS_DIRECTION_PARAM_NAME);
				String longitude = parseTelematicsValue(response, XRS_LONGITUDE_PARAM_NAME);
				String latitude = parseTelematicsValue(response, XRS_LATITUDE_PARAM_NAME);
				String serialNumber = parseTelematicsValue(response, XRS_SERIAL_NUMBER_PARAM_NAME);
				
				if (!gpsTime.isEmpty()) {
					// The first space becomes "T" and "Z" is appended, giving an ISO 8601 style
					// UTC timestamp from the space-separated value.
					telematicsDataResult.setTimeStampUTC(gpsTime.replaceFirst(" ", "T") + "Z");
				}
				if (!motion.isEmpty()) {
					telematicsDataResult.setInMotion(MOTION_STATE_TRUE.equals(motion));
				}
				if (!speed.isEmpty()) {
					// Double.parseDouble throws on non-numeric text, which ends the whole call in
					// the error callback.
					telematicsDataResult.setSpeed(Double.parseDouble(speed));
				}
				if (!gpsSpeed.isEmpty()) {
					telematicsDataResult.setGpsSpeed(Double.parseDouble(gpsSpeed));
				}
				if (!odometer.isEmpty()) {
					telematicsDataResult.setOdometerMiles(Double.parseDouble(odometer));
				}
				if (!heading.isEmpty()) {
					telematicsDataResult.setGpsBearing(Double.parseDouble(heading));
				}
				if (!longitude.isEmpty()) {
					telematicsDataResult.setLongitude(Double.parseDouble(longitude));
				}
				if (!latitude.isEmpty()) {
					telematicsDataResult.setLatitude(Double.parseDouble(latitude));
				}
				if (!serialNumber.isEmpty()) {
					telematicsDataResult.setSerialNumber(serialNumber);
				}
			} else {
				telematicsDataResult.setSuccessful(false);
				telematicsDataResult.setErrorCode(response.getErrorCode());
				telematicsDataResult.setMessage(response.getErrorText());
			}
			callbackContext.success(createJSONObjectFromGson(telematicsDataResult));
		
		} catch (Exception e) {
			callbackContext.error(e.getMessage());
		}
	}
	
	/**
	 * successful is set before the states are read. A failed sub-query leaves defaults or
	 * fallbacks in the states rather than marking the result failed.
	 */
	private void getIndicatorStatesAction(final CallbackContext callbackContext) {
		try {
			XRSIndicatorStatesResult indicatorStatesResult = new XRSIndicatorStatesResult();
			
			ApiResult(indicatorStatesResult, indicatorStatesResult.getMessage(), true);
			indicatorStatesResult.setIndicatorStates(getIndicatorStates());
			callbackContext.success(createJSONObjectFromGson(indicatorStatesResult));
			
		} catch (Exception e) {
			callbackContext.error(e.getMessage());
		}
	}
	
	/**
	 * Builds the indicator states from three separate queries. ELD login status falls back to
	 * whether a truck name is reported, and ECM status falls back to the ELD value, in both cases
	 * only when the query is NotSupported. A failed diagnostic query leaves the malfunction and
	 * diagnostic fields at their defaults.
	 */
	private XRSIndicatorStates getIndicatorStates() throws Exception {
		XRSIndicatorStates indicatorStates = new XRSIndicatorStates();
		XRSResponse response;

		response = sendXRSCommand(new XRSCommand(XRS_GET_ELD_LOGGED_IN_STATE_COMMAND));
		if (response.isSuccess()) {
			// A value of 0 means false and any other number means true.
			indicatorStates.setEldDeviceConnected(response.getValue(XRS_ELD_LOGGED_IN_PARAM_NAME, 0) != 0 ? true : false);
		} else {
			// Errors other than NotSupported leave eldDeviceConnected at its default.
			if (response.getErrorCode() == XRSResponseErrorCode.NotSupported) {
				XRSResponse connectedVehicle = getConnectedVehicleResponse();
				if (connectedVehicle.isSuccess()) {
					String vehicleId = connectedVehicle.getValue(XRS_TRUCK_NAME_PARAM_NAME, null);
					indicatorStates.setEldDeviceConnected(vehicleId != null && !vehicleId.isEmpty());
				} else {
					indicatorStates.setEldDeviceConnected(false);
				}
			}
		}

		response = sendXRSCommand(new XRSCommand(XRS_GET_ECM_CONNECTED_STATE_COMMAND));
		if (response.isSuccess()) {
			indicatorStates.setEcmConnected(response.getValue(XRS_ECM_CONNECTED_PARAM_NAME, 0) != 0 ? true : false);				
		} else {
			// With no separate ECM query supported, the ECM flag copies the ELD result computed
			// above, so that query has to run first.
			if ( response.getErrorCode()==XRSResponseErrorCode.NotSupported) {
			indicatorStates.setEcmConnected(indicatorStates.getEldDeviceConnected());
			} else {
				indicatorStates.setEcmConnected(false);	
			}
		}

		// Both active lists are comma-separated and are added only when their key is present.
		response = sendXRSCommand(new XRSCommand(XRS_GET_DIAGNOSTIC_MALFUNCTION_STATE_COMMAND));
		if (response.isSuccess()) {
			indicatorStates.setTelematicsMalfunction(response.getValue(XRS_MALFUNCTION_ACTIVE_PARAM_NAME, 0) != 0 ? true : false);
			String activeMalfunctions = response.getValue(XRS_ACTIVE_MALFUNCTIONS_PARAM_NAME, null);
			if (activeMalfunctions != null) {
				indicatorStates.getActiveTelematicsMalfunctions().addAll(Arrays.asList(activeMalfunctions.split(",")));
			}
			indicatorStates.setDiagnosticsActive(response.getValue(XRS_DIAGNOSTIC_ACTIVE_PARAM_NAME, 0) != 0 ? true : false);
			String activeDiagnostics = response.getValue(XRS_ACTIVE_DIAGNOSTICS_PARAM_NAME, null);
			if (activeDiagnostics != null) {
				indicatorStates.getActiveDiagnostics().addAll(Arrays.asList(activeDiagnostics.split(",")));
			}
		}
		return indicatorStates;
	}

	/**
	 * Only the exact string "true" counts as unhandled entries existing; a missing key reads as
	 * "false".
	 */
	private void getUvasState(final CallbackContext callbackContext) {
		try {
			XRSUVAStateResult uvaStateResult = new XRSUVAStateResult();
			XRSResponse response;
			ApiResult(uvaStateResult, "", true);

			// call XRS
			response = sendXRSCommand(new XRSCommand(XRS_UVAS_EXIST_COMMAND));

			if (response.isSuccess()) {
				String exists = response.getValue("unhandledUVAExists", "false");
				uvaStateResult.setUvasExist("true".equals(exists));
			} else {
				uvaStateResult.setSuccessful(false);
				uvaStateResult.setUvasExist(false);
				uvaStateResult.setErrorCode(response.getErrorCode());
				uvaStateResult.setMessage(response.getErrorText());
			}
			callbackContext.success(createJSONObjectFromGson(uvaStateResult));
		
		} catch (Exception e) {
			callbackContext.error(e.getMessage());
		}
	}
	
	/**
	 * Uses the first argument as the driver when it is non-empty, and otherwise the cached primary
	 * driver, which is null until setXRSDrivers has run.
	 */
	private void getCarrierEditsState(final JSONArray args, final CallbackContext callbackContext) {
		try {
			String driverId = null;
			String argDriverId = null;

			if(!args.isNull(0)) {
				argDriverId = args.optString(0, null);
			}
			
			driverId = argDriverId != null && !argDriverId.isEmpty() ? argDriverId : xrsDrivers[0];
			XRSCarrierEditStateResult carrierEditStateResult = new XRSCarrierEditStateResult();
			XRSResponse response;
			ApiResult(carrierEditStateResult, "", true);
			
			// call XRS
			response = sendXRSCommand(new XRSCommand(XRS_CARRIER_EDITS_EXIST_COMMAND)
					.param(XRS_DRIVER_ID_PARAM_NAME, driverId));

			if (response.isSuccess()) {
				String exists = response.getValue("unacknowledgedCarrierEditsExist", "false");
				carrierEditStateResult.setCarrierEditsExist("true".equals(exists));
			} else {
				carrierEditStateResult.setSuccessful(false);
				carrierEditStateResult.setCarrierEditsExist(false);
				carrierEditStateResult.setErrorCode(response.getErrorCode());
				carrierEditStateResult.setMessage(response.getErrorText());
			}
			callbackContext.success(createJSONObjectFromGson(carrierEditStateResult));
		
		} catch (Exception e) {
			callbackContext.error(e.getMessage());
		}
	}

	/**
	 * Only the exact string "true" for pendingEntriesExist counts as pending entries; a missing
	 * key reads as false.
	 */
	private  void getPendingEntriesState(final CallbackContext callbackContext) {
		try {
			XRSPendingEntriesStateResult pendingEntriesStateResult = new XRSPendingEntriesStateResult();
			XRSResponse response;
			ApiResult(pendingEntriesStateResult, "", true);
			
			// call XRS
			response = sendXRSCommand(new XRSCommand(XRS_PENDING_ENTRIES_EXIST_COMMAND));

			if (response.isSuccess()) {
				String exists = response.getValue(XRS_PENDING_ENTRIES_EXIST_PARAM_NAME, "false");
				pendingEntriesStateResult.setPendingEntriesExist("true".equals(exists));
			} else {
				pendingEntriesStateResult.setSuccessful(false);
				pendingEntriesStateResult.setPendingEntriesExist(false);
				pendingEntriesStateResult.setErrorCode(response.getErrorCode());
				pendingEntriesStateResult.setMessage(response.getErrorText());
			}
			callbackContext.success(createJSONObjectFromGson(pendingEntriesStateResult));
		
		} catch (Exception e) {
			callbackContext.error(e.getMessage());
		}
	}
	
	/**
	 * Sends shippinginfo with no parameters and reads the infoneeded flag; only the exact string
	 * "true" counts.
	 */
	private void getShippingInfoState(final CallbackContext callbackContext) {
		try {
			XRSShippingInfoStateResult shippingInfoStateResult = new XRSShippingInfoStateResult();
			XRSResponse response;
			ApiResult(shippingInfoStateResult, "", true);
			
			// call XRS
			response = sendXRSCommand(new XRSCommand(XRS_SHIPPING_INFO_COMMAND));
			
			if (response.isSuccess()) {
				String info = response.getValue(XRS_INFO_NEEDED_PARAM_NAME, "false");
				shippingInfoStateResult.setShippingInfoNeeded("true".equals(info));
			} else {
				shippingInfoStateResult.setSuccessful(false);
				shippingInfoStateResult.setShippingInfoNeeded(false);
				shippingInfoStateResult.setErrorCode(response.getErrorCode());
				shippingInfoStateResult.setMessage(response.getErrorText());
			}
			callbackContext.success(createJSONObjectFromGson(shippingInfoStateResult));
		
		} catch (Exception e) {
			callbackContext.error(e.getMessage());
		}
	}
	
	/**
	 * Sends the latitude, longitude and integer jurisdiction as strings. On success the geotag
	 * text is returned as the message; on failure the error text and code are returned.
	 */
	private void getGeotag(final JSONArray args, final CallbackContext callbackContext) {
		try {
			XRSGeotag latlong = gson.fromJson(args.getJSONObject(0).toString(), XRSGeotag.class);
			double lat = latlong.getLatitude();
			double lon = latlong.getLongitude();
			int jur = latlong.getJurisdiction();
			
			XRSResponse response = sendXRSCommand(new XRSCommand(XRS_GEOTAG_COMMAND)
					.param(XRS_LATITUDE_COMMAND_PARAM,String.valueOf(lat))
					.param(XRS_LONGITUDE_COMMAND_PARAM,String.valueOf(lon))
					.param(XRS_JURISDICTION_PARAM_NAME,String.valueOf(jur))
			);

			String geotag = response.getValue(XRS_GEOTAG_PARAM_NAME, null);

			XRSResult geotagResult = new XRSResult();
			ApiResult(geotagResult, "", response.isSuccess());
			geotagResult.setSuccessful(response.isSuccess());
			if (response.isSuccess()) {
				geotagResult.setMessage(geotag);
			} else {
				geotagResult.setMessage(response.getErrorText());
				geotagResult.setErrorCode(response.getErrorCode());
			}
			callbackContext.success(createJSONObjectFromGson(geotagResult));
		
		} catch (Exception e) {
			callbackContext.error(e.getMessage());
		}
	}
	
	/**
	 * Sends the driver under "driverid" with the remark id and message. The reply's text is
	 * returned as the message on success.
	 */
	private void createNewRemark(JSONArray args, CallbackContext callbackContext) {
		try {
			XRSRemark newRemark = gson.fromJson(args.getJSONObject(0).toString(), XRSRemark.class);
			String driverId = newRemark.getDriverId();
			String id = newRemark.getId();
			String message = newRemark.getMessage();
			XRSResponse response;

			response = sendXRSCommand(new XRSCommand(XRS_NEW_REMARK_COMMAND)
											   .param(XRS_FULL_DRIVER_ID_PARAM_NAME, driverId)
											   .param(XRS_NEWREMARK_ID_PARAM_NAME, id)
											   .param(XRS_NEWREMARK_MESSAGE_PARAM_NAME, message)
			);

			String remarkResult = response.getValue(XRS_TEXT_PARAM_NAME, null);

			XRSResult newRemarkResult = new XRSResult();
			ApiResult(newRemarkResult, "", response.isSuccess());
			newRemarkResult.setSuccessful(response.isSuccess());
			if (response.isSuccess()) {
				newRemarkResult.setMessage(remarkResult);
			} else {
				newRemarkResult.setMessage(response.getErrorText());
				newRemarkResult.setErrorCode(response.getErrorCode());
			}
			callbackContext.success(createJSONObjectFromGson(newRemarkResult));
		
		} catch (Exception e) {
			callbackContext.error(e.getMessage());
		}
	}
	
	private void createInspectionDriverLogEntry(JSONArray args, CallbackContext callbackContext) {
		try {
			XRSInspection inspection = gson.fromJson(args.getJSONObject(0).toString(), XRSInspection.class);
			String issafetooperate;
			String isTrailer;
			XRSResponse response;

			String completedAtUTC = inspection.getCompletedAtUtc();
			String dvirType = inspection.getDvirType();
			String truckId = inspection.getTruckId();
			String isPowerUnit = inspection.getIsPowerUnit();
			String trailerId = inspection.getTrailerId();
			String verifiedAssetSafe = inspection.getVerifiedAssetSafe();
			String note = inspection.getNote();
			String xrsSid = inspection.getXrsSid();

			// ZonedDateTime.parse needs an ISO value that includes an offset or zone. The
			// formatter prints the fields in that same offset, so T10:15:30Z is sent as 10:15:30.
			ZonedDateTime asZonedDateTimeAtUTC = ZonedDateTime.parse(completedAtUTC);
			DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
			String formattedDateTime = formatter.format(asZonedDateTimeAtUTC);

			// issafetooperate is "false" only when the answer is "no", ignoring case; null and any
			// other value send "true".
			if (verifiedAssetSafe != null && "no".equalsIgnoreCase(verifiedAssetSafe)){
				issafetooperate = "false";
			} else {
				issafetooperate = "true";
			}
			// istrailer is "true" only when isPowerUnit is exactly the string "false"; null or any
			// other value sends "false".
			isTrailer = String.valueOf("false".equals(isPowerUnit));

			response = sendXRSCommand(new XRSCommand(XRS_PROCESS_INSPECTION_COMMAND)
											   .param(XRS_INSPECTION_START_PARAM_NAME, formattedDateTime)
											   .param(XRS_TRUCK_ID_PARAM_NAME, truckId)
											   .param(XRS_IS_TRAILER_PARAM_NAME, isTrailer)
											   .param(XRS_TRAILER_ID_PARAM_NAME, trailerId)
											   .param(XRS_SAFE_TO_OPERATE_PARAM_NAME, issafetooperate)
											   .param(XRS_NOTE_PARAM_NAME, note)
											   .param(XRS_TYPE_PARAM_NAME, dvirType)
											   .param(XRS_XRS_SID_PARAM_NAME, xrsSid)
			);

			String inspectionResult = response.getValue(XRS_TEXT_PARAM_NAME, null);

			XRSResult newInspectionResult = new XRSResult();
			ApiResult(newInspectionResult, "", response.isSuccess());
			newInspectionResult.setSuccessful(response.isSuccess());
			if (response.isSuccess()) {
				newInspectionResult.setMessage(inspectionResult);
			} else {
				newInspectionResult.setMessage(response.getErrorText());
				newInspectionResult.setErrorCode(response.getErrorCode());
			}
			callbackContext.success(createJSONObjectFromGson(newInspectionResult));
		
		} catch (Exception e) {
			callbackContext.error(e.getMessage());
		}
	}

	/**
	 * Sends the numeric value of the requested event type. The reply's text, or an empty string,
	 * is the message in both outcomes, and the error code is copied only on failure.
	 */
	private void createCriticalEvent(final JSONArray args, final CallbackContext callbackContext) {
		try {
			XRSCriticalEventTypes eventType = gson.fromJson(args.getJSONObject(0).toString(), XRSCriticalEventRequest.class).getEventType();

			XRSResult criticalEventResult = new XRSResult();
			ApiResult(criticalEventResult, "", true);
			
			XRSResponse response = sendXRSCommand(new XRSCommand(XRS_CREATE_CRITICAL_EVENT_COMMAND)
					.param(XRS_CRITICAL_EVENT_TYPE_PARAM_NAME, String.valueOf(eventType.getValue()))
			);

			criticalEventResult.setSuccessful(response.isSuccess());
			criticalEventResult.setMessage(response.getValue(XRS_TEXT_PARAM_NAME, ""));
			if (!response.isSuccess()) {
				criticalEventResult.setErrorCode(response.getErrorCode());
			}
			callbackContext.success(createJSONObjectFromGson(criticalEventResult));
			
		} catch (Exception e) {
			callbackContext.error(e.getMessage());
		}
	}

	/**
	 * Runs on its own pool thread and reports success after pushing a snapshot with a driver
	 * refresh. sendFullCallbackResult skips the push when the service is not ready or no driver
	 * was authenticated, but success is still reported.
	 */
	private void refreshCallback(final CallbackContext callbackContext) {
		cordova.getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				sendFullCallbackResult(true);
				callbackContext.success();
			}
		});
	}
	
	/**
	 * Mode defaults to "2" and timeout to "60", both sent as strings. BuildApiResult fills an
	 * XRSTrucksResult from the reply.
	 */
	private void discoverTrucks(final JSONArray args, final CallbackContext callbackContext) {
		try {
			JSONObject opt = args.optJSONObject(0);
			String mode = opt != null ?  opt.optString(XRS_MODE_PARAM_NAME, RETRIEVE_AVL_ALL_DATA) : RETRIEVE_AVL_ALL_DATA;
			String timeout = opt != null ?  opt.optString(XRS_TIMEOUT_PARAM_NAME, "60") : "60";

			// call XRS
			XRSResponse response  = sendXRSCommand(new XRSCommand(XRS_DISCOVER_TRUCKS_COMMAND)
					.param(XRS_MODE_PARAM_NAME, mode)
					.param(XRS_TIMEOUT_PARAM_NAME, timeout)
			);

			callbackContext.success(BuildApiResult(response, XRSTrucksResult::new)); 
		} catch (Exception e) {
			callbackContext.error(BuildApiResult(e));
		}
	}

	/**
	 * addr and name are optional. The caller's timeout key is sent to the service as the wait
	 * parameter, defaulting to "20".
	 */
	private void selectTruck(final JSONArray args, final CallbackContext callbackContext) {
		try {
			JSONObject opt = args.optJSONObject(0);
			String addr = opt != null ?  opt.optString(XRS_ADDRESS_PARAM_NAME, null) : null;
			String name = opt != null ?  opt.optString(XRS_NAME_COMMAND_PARAM, null) : null;
			String wait = opt != null ? opt.optString(XRS_TIMEOUT_PARAM_NAME, "20") : "20";

			// call XRS
			XRSResponse response = sendXRSCommand(new XRSCommand(XRS_SELECT_TRUCK_COMMAND)
					.param(XRS_ADDRESS_PARAM_NAME, addr)
					.param(XRS_NAME_COMMAND_PARAM, name)
					.param(XRS_WAIT_PARAM_NAME, wait)
			);
			
			//make sure we are in front
			bringToFront();

			callbackContext.success(BuildApiResult(response));
		} catch (Exception e) {
			callbackContext.error(BuildApiResult(e));
		}
	}

	/**
	 * Brings this app's activity to the front before replying and reports the reply through
	 * BuildApiResult.
	 */
	private void deselectTruck(final JSONArray args, final CallbackContext callbackContext) {
		try {
			// call XRS
			XRSResponse response  = sendXRSCommand(new XRSCommand(XRS_DESELECT_TRUCK_COMMAND)
			);
			
			//make sure we are in front
			bringToFront();

			callbackContext.success(BuildApiResult(response));
		} catch (Exception e) {
			callbackContext.error(BuildApiResult(e));
		}
	}

	/**
	 * The driver id defaults to an empty string, and BuildApiResult fills an
	 * XRSUnitOfDistanceResult from the reply.
	 */
	private void getUnitOfDistance(final JSONArray args, final CallbackContext callbackContext) {
		try {
			String driverId = args.optString(0,"");
			XRSResponse response = getUnitOfDistance(driverId);
			callbackContext.success(BuildApiResult(response, XRSUnitOfDistanceResult::new));
		} catch (Exception e) {
			LOG.e(LOG_TAG,"getUnitOfDistance failed",e);
			callbackContext.error(BuildApiResult(e));
		}
	}

	/**
	 * Shared by the action above and sendFullCallbackResult. It logs the failure and rethrows it.
	 */
	private XRSResponse getUnitOfDistance(String driverId) throws Exception {
		try {
			return sendXRSCommand(new XRSCommand(XRS_GET_UNIT_OF_DISTANCE_COMMAND)
					.param(XRS_DRIVER_ID_PARAM_NAME, driverId)
			);
		} catch (Exception e) {
			LOG.e(LOG_TAG,"getUnitOfDistance failed",e);
			throw e;
		}
	}

	/**
	 * After the change, a snapshot with a driver refresh is pushed to the listener before the
	 * reply is returned, even when the change itself failed.
	 */
	private void changeUnitOfDistance(final JSONArray args, final CallbackContext callbackContext) {
		try {
			JSONObject opt = args.optJSONObject(0);
			String driverId = opt != null ?  opt.optString(XRS_DRIVER_ID_PARAM_NAME, null) : null;
			String unitOfDistance = opt != null ?  opt.optString(XRS_UNIT_OF_DISTANCE_PARAM_NAME, null) : null;

			// call XRS
			XRSResponse response  = sendXRSCommand(new XRSCommand(XRS_CHANGE_UNIT_OF_DISTANCE_COMMAND)
					.param(XRS_DRIVER_ID_PARAM_NAME, driverId)
					.param(XRS_UNIT_OF_DISTANCE_PARAM_NAME, unitOfDistance)
			);
			// push out update
			sendFullCallbackResult(true);
			callbackContext.success(BuildApiResult(response, XRSUnitOfDistanceResult::new));
		} catch (Exception e) {
			LOG.e(LOG_TAG,"changeUnitOfDistance failed",e);
			callbackContext.error(BuildApiResult(e));
		}
	}

	/**
	 * The reply's text, or an empty string, becomes the message, and successful mirrors the reply.
	 */
	private void getLanguage(final JSONArray args, final CallbackContext callbackContext) {
		try {
			// call XRS
			XRSResponse response  = sendXRSCommand(new XRSCommand(XRS_GET_LANGUAGE_COMMAND));
			XRSResult languageResult = new XRSResult();
			ApiResult(languageResult, response.getValue(XRS_TEXT_PARAM_NAME, ""), response.isSuccess());
			if (!response.isSuccess()) {
				languageResult.setErrorCode(response.getErrorCode());
			}
			callbackContext.success(createJSONObjectFromGson(languageResult));
		} catch (Exception e) {
			LOG.e(LOG_TAG,"getLanguage failed",e);
			callbackContext.error(BuildApiResult(e));
		}
	}

	/**
	 * The language is the first argument, or null when missing. The reply is mapped as in
	 * getLanguage.
	 */
	private void setLanguage(final JSONArray args, final CallbackContext callbackContext) {
		try {
			String language = args.optString(0, null);
			// call XRS
			XRSResponse response  = sendXRSCommand(new XRSCommand(XRS_SET_LANGUAGE_COMMAND)
					.param(XRS_LANGUAGE_PARAM_NAME, language)
			);

			XRSResult languageResult = new XRSResult();
			ApiResult(languageResult, response.getValue(XRS_TEXT_PARAM_NAME, ""), response.isSuccess());
			if (!response.isSuccess()) {
				languageResult.setErrorCode(response.getErrorCode());
			}
			callbackContext.success(createJSONObjectFromGson(languageResult));
		} catch (Exception e) {
			LOG.e(LOG_TAG,"setLanguage failed",e);
			callbackContext.error(BuildApiResult(e));
		}
	}
	
	/**
	 * Exceptions are only logged, leaving the result at its defaults, so a snapshot can carry on
	 * without the multiauthority value.
	 */
	private void getCarrierEnabledStatus(XRSCarrierEnabledResult carrierEnabledResult, String driverId) {
		try {
			XRSResponse response = sendXRSCommand(new XRSCommand(XRS_GET_CARRIER_ENABLED_COMMAND)
					.param(XRS_DRIVER_ID_PARAM_NAME, driverId)
			);

			if (!response.isSuccess()) {
				carrierEnabledResult.setErrorCode(response.getErrorCode());
				carrierEnabledResult.setMessage(response.getErrorText());
				carrierEnabledResult.setSuccessful(false);
			} else {
				// fromResponse copies the type-specific fields out of a successful reply.
				carrierEnabledResult.fromResponse(response);
			}
		} catch (Exception e) {
			LOG.e(LOG_TAG,"getCarrierEnabledStatus failed",e);
		}
	}

	/**
	 * Passes any command straight through: the first argument is the command name and the optional
	 * second is a params object. The parsed reply is returned as JSON, and this app's activity is
	 * brought to the front after either outcome.
	 */
	private void sendCommand(final JSONArray args, final CallbackContext callbackContext) {
		cordova.getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				try {
					String command = args.getString(0);
					// An absent or null second argument sends the command with no parameters.
					JSONObject params = args.length() > 1 && !args.isNull(1) ? args.getJSONObject(1) : new JSONObject();
					// Calls the binder directly instead of sendXRSCommand because the raw reply
					// text is parsed below.
					String response = xrsService.sendCommandToServer(new XRSCommand(command).paramsFromJson(params).build());

					//make sure we are in front
					bringToFront();

					callbackContext.success(XRSResponse.parse(response).toJson());
				} catch (Exception e) {
					bringToFront();
					callbackContext.error(e.getMessage());
				}
			}
		});
	}

	/**
	 * Every other command goes through here: the built command string is sent over the binder and
	 * the reply text is parsed. Exceptions propagate, and each caller turns them into an error
	 * callback or a failed result.
	 */
	private XRSResponse sendXRSCommand(XRSCommand command) throws Exception {
		return XRSResponse.parse(xrsService.sendCommandToServer(command.build()));
	}
	
	/**
	 * Fills the common fields without a driver refresh.
	 */
	private void ApiResult(IXRSResult response, String msg, boolean success) {
		ApiResult(response, msg, success, false);
	}
	
	/**
	 * The connected flag is computed first and may cost three service queries through
	 * setXRSDrivers, which happens when refreshDrivers is set or no primary driver is cached.
	 * Message and success are set inside a try so that a failure still yields a result marked
	 * failed.
	 */
	private void ApiResult(IXRSResult response, String msg, boolean success, boolean refreshDrivers) {
		response.setIsConnected(getIsConnected(refreshDrivers));
		response.setIsReady(getIsReady());
		try {
			response.setMessage(msg);
			response.setSuccessful(success);
		} catch (Exception e) {
			response.setSuccessful(false);
			response.setMessage(e.getMessage());
		}
	}

	/**
	 * The optional supplier picks the result type, with XRSResult as the default. A successful
	 * reply is copied in with fromResponse, and a failed one contributes its error code and text.
	 * An Exception contributes its message with success false; any other object gives success
	 * false and a null message.
	 */
	@SuppressWarnings("unchecked")
	private JSONObject BuildApiResult(Object from, Supplier<IXRSResult>... factory) {
		IXRSResult response;
		String errorMsg = null;
		boolean success = false;
		if(factory.length > 0) {
			response = factory[0].get();
		} else {
			response = new XRSResult();
		}	
		if (from instanceof XRSResponse) {
			XRSResponse responseFrom = (XRSResponse)from;
			success = responseFrom.isSuccess();
			if (!success) {
				response.setErrorCode(responseFrom.getErrorCode());
				errorMsg = responseFrom.getErrorText();
			} else {
				response.fromResponse(responseFrom);
			}
		} else if (from instanceof Exception) {
			errorMsg = ((Exception)from).getMessage();
		}
		// On success the message argument is null, so ApiResult sets the message to null after
		// fromResponse has run.
		ApiResult(response, errorMsg, success);
		return createJSONObjectFromGson(response);
	}

	/**
	 * Queries the primary driver, the co-driver and the active driver in turn. A failed reply
	 * nulls that slot, and an exception resets the driver ids and the active driver to null.
	 */
	private void setXRSDrivers() {
		try {
			// get primary driver
			XRSResponse response = getDriverResponse(true);
			xrsDrivers[0] = response.isSuccess() ? response.getValue(XRS_DRIVER_ID_PARAM_NAME, null) : null;
			xrsDriverNames[0] = response.isSuccess() ? response.getValue(XRS_NAME_PARAM_NAME, null) : null;
			
			// get co - driver
			response = getDriverResponse(false);
			xrsDrivers[1] = response.isSuccess() ? response.getValue(XRS_DRIVER_ID_PARAM_NAME, null) : null;
			xrsDriverNames[1] = response.isSuccess() ? response.getValue(XRS_NAME_PARAM_NAME, null) : null;
			
			//get active driver
			response = getActiveDriverResponse();
			activeDriverId = response.isSuccess() ? response.getValue(XRS_ACTIVE_DRIVER_ID_PARAM_NAME, null) : null;
		} catch (Exception e) {
			xrsDrivers = new String[] { null, null };
			activeDriverId = null;
		}
	}
	
	/**
	 * Returns false until the ping has succeeded. Otherwise it is true when masterDriver matches
	 * either cached driver ignoring case. Before authenticate, masterDriver is null, so the
	 * comparison throws and the catch returns false.
	 */
	private boolean getIsConnected(boolean forceUpdate) {
		if (!isReady) {
			return false;
		} 

		try {
			// Refreshes when no primary driver is cached or when the caller forces it; otherwise
			// the cached ids are used.
			if (xrsDrivers[0] == null || forceUpdate) {
				setXRSDrivers();
			}
			return masterDriver.equalsIgnoreCase(xrsDrivers[0]) || masterDriver.equalsIgnoreCase(xrsDrivers[1]);
		} catch (Exception e) {
			return false;
		}
	}
	
	private boolean getIsReady() {
		return isReady;
	}
	
	/**
	 * Waits 250 ms, then relaunches this app's own activity class with SINGLE_TOP and CLEAR_TOP
	 * through a PendingIntent, so the existing instance is brought forward. The sleep blocks
	 * whichever pool thread calls it.
	 */
	private void bringToFront() {
		try{
			Thread.sleep(250);
		} catch (Exception e) {
			//squash
		}
		Intent intent = new Intent(cordova.getActivity(), cordova.getActivity().getClass());
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		ActivityOptions launchOptions = ActivityOptions.makeBasic();
		// Android 15 and later uses the creator start mode and Android 14 uses the sender start
		// mode to allow this background activity start. Earlier versions set no mode.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
			launchOptions.setPendingIntentCreatorBackgroundActivityStartMode(ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED);
		} else	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
			launchOptions.setPendingIntentBackgroundActivityStartMode(ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED);
		}

		// Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every call, and
		// FLAG_IMMUTABLE is set on it. A cancelled send is ignored.
		PendingIntent pendingIntent = PendingIntent.getActivity(cordova.getActivity(), 1, intent, PendingIntent.FLAG_IMMUTABLE| PendingIntent.FLAG_UPDATE_CURRENT, launchOptions.toBundle());
		try {
			pendingIntent.send();
		} catch ( PendingIntent.CanceledException e1) {
			//squash
		}        
	}

	/**
	 * A null context drops the result, which is how events and snapshots behave when no listener
	 * is registered.
	 */
	private void sendListenerPluginResult(CallbackContext callbackContext, PluginResult.Status status, JSONObject json, boolean keepCallback) {
		if(callbackContext != null) {
			PluginResult pluginResult = json != null ? new PluginResult(status, json) : new PluginResult(status);
			pluginResult.setKeepCallback(keepCallback);
			callbackContext.sendPluginResult(pluginResult);
		}
	}

	/**
	 * Any serialization or parsing failure yields an empty object, so callers always receive an
	 * object.
	 */
	private JSONObject createJSONObjectFromGson(Object obj) {
		JSONObject json;
		try {
			json = new JSONObject(this.gson.toJson(obj));
		} catch (Exception e) {
			json = new JSONObject();
		}
		return json;
	}
	
	/**
	 * True means only that a bind was started; the connection arrives later in onServiceConnected.
	 * If the service intent cannot be built, buildIntent has already reported the error and this
	 * returns false.
	 */
	private boolean bindToXRS(final CallbackContext callbackContext) {
		LOG.d(LOG_TAG, "Binding to XRS API");
		boolean success = false;
		Intent intent = buildServiceIntent(XRS_API_SERVICE, callbackContext);
		if(intent != null) {
			try {
				// Android 14 and later also passes BIND_ALLOW_ACTIVITY_STARTS.
				int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE ? Context.BIND_AUTO_CREATE | Context.BIND_ALLOW_ACTIVITY_STARTS : Context.BIND_AUTO_CREATE;
				success = cordova.getActivity().bindService(intent, xrsServiceConnection, flags);
			} catch (Exception e) {
				LOG.d(LOG_TAG, "Security Exception trying to bind to XRS API", e);			
 			}

			// A false return or an exception unbinds the connection object and reports the failure
			// to this action.
			if (!success) {
				LOG.d(LOG_TAG, "XRS API service bind failed");
				cordova.getActivity().unbindService(xrsServiceConnection);
				callbackContext.error("XRS API service bind failed");
			}
		}
		return success;
	}

	/**
	 * Acts as both the connection and the death recipient, so a disconnect and a binder death both
	 * end in cleanupService.
	 */
	private class XRSServiceConnection implements ServiceConnection, IBinder.DeathRecipient {

		/**
		 * Stores the proxy and raw binder and marks the service bound, then resets registration
		 * state because a new connection needs a new cbregister. The death link and the ping run
		 * on a pool thread, which signals actionWait when it finishes.
		 */
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			LOG.d(LOG_TAG, "XRS API Connected");
			xrsService = IIPCCommunicator.Stub.asInterface(service);
			xrsBinder = service;
			serviceBound = true;
			//IPC channel is connected now, but not registered.
			xrsBroadcastsRegistered = false;
			// Clearing the client id makes callbackEventsReceiver drop events until
			// registerXRSBroadcasts succeeds again.
			xrsCallbacksRegistered = false;
			xrsCallbackId = null;
			xrsDrivers = new String[] { null, null };	

			final XRSServiceConnection serviceConnection = this;

			//do this async
			cordova.getThreadPool().execute(new Runnable() {
				// Commands are sent from this pool thread instead of from onServiceConnected
				// itself. isReady is forced false until the ping below decides it.
				public void run() {
					boolean pingSuccess = false;
					boolean linked = false;
					isReady = false;

					try {
						// If the binder is already dead, linkToDeath throws RemoteException, and
						// binderDied is called directly to tear the connection down.
						xrsBinder.linkToDeath(serviceConnection, 0);
						linked = true;
					} catch (RemoteException e) {
						binderDied(); 
					}

					if (linked) {
						try {
							XRSResponse response = sendXRSCommand(new XRSCommand(XRS_PING_COMMAND));
							pingSuccess = response.isSuccess();
						} catch (Exception e) {
							pingSuccess = false;
						}

						// Only a successful ping makes the service ready. A failed ping runs
						// cleanupService, which also clears serviceBound so the waiting action
						// reports BIND_SERVICE_FAILED.
						isReady = pingSuccess;

						if (!isReady) {
							cleanupService();
						}
					}

					// wake up any action waiting for the bind to complete
					actionLock.lock();
					// The signal is sent under the lock in every outcome, so an action waiting in
					// execute wakes as soon as the outcome is known.
					try {
						actionWait.signalAll();
					} finally {
						actionLock.unlock();
					}
				}
			});
		}

		/**
		 * Also called directly with a null name by timeoutCallback when killBind is set.
		 */
		@Override
		public void onServiceDisconnected(ComponentName name) {

			LOG.d(LOG_TAG, "XRS API Disconnected");
			cleanupService();
		}

		/**
		 * The state is reset only while xrsService is non-null, so a second call, such as a binder
		 * death followed by a disconnect, changes nothing and sends no second notice. The listener
		 * then receives a result with ready and connected both false.
		 */
		private void cleanupService() {
			try {
				// An unbind that fails, for example because the connection is already unbound, is
				// ignored.
				cordova.getActivity().unbindService(this);
			} catch (Exception e) {
				//ignore
			}

			// Clearing serviceBound makes the next queued action bind again in execute.
			if (xrsService != null) {
				xrsService =null;
				serviceBound = false;
				xrsBroadcastsRegistered = false;
				xrsCallbacksRegistered = false;
				xrsCallbackId = null;
				isReady = false;
				xrsDrivers = new String[] { null, null };	

				XRSCallbackResult simpleCallback = new XRSCallbackResult();
				simpleCallback.setIsReady(false);
				simpleCallback.setIsConnected(false);
				sendListenerPluginResult(callbackListenerContext, PluginResult.Status.OK, createJSONObjectFromGson(simpleCallback), true);
			}
		}

		/**
		 * Only logged. Recovery relies on onServiceDisconnected, binderDied or the next action's
		 * bind.
		 */
		@Override
		public void onBindingDied(ComponentName name) {
			LOG.d(LOG_TAG, "onBindingDied");
		}

		@Override
		public void onNullBinding(ComponentName name) {
			LOG.d(LOG_TAG, "onNullBinding");
		}

		/**
		 * Runs on a binder thread. It removes the death link and drops the raw binder before
		 * cleaning up, so a second death notice finds xrsBinder null.
		 */
		@Override
		public void binderDied() {
			if (xrsBinder != null) {
				xrsBinder.unlinkToDeath(this, 0);
				xrsBinder = null;
			}
			cleanupService();
		}
	}

	/**
	 * Marks the callback as pending and sleeps for the timeout on a pool thread. If nothing
	 * completed the callback in that time, it reports TIMEOUT and, when killBind is set, forces a
	 * disconnect so the next action binds again.
	 */
	private void timeoutCallback(final CallbackContext callbackContext, final long timeout, final boolean killBind) {
		final String callbackId = callbackContext.getCallbackId();

		//start state tracking
		startCallbackState(callbackId);

		// start up a timeout thread
		cordova.getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(timeout);
				} catch (Exception e) {
					//squash
				}
				//the timeout has been met.
				if(!completeCallbackState(callbackId)){
					// not finished, report the error and kill the bind
					callbackContext.error("TIMEOUT");
					// Reached only when this thread removed the pending entry, so the completion
					// path did not claim the callback first.
					if(killBind) {
						// enable rebinding
						xrsServiceConnection.onServiceDisconnected(null);
					}
				}
			}
		});
	}

	/**
	 * Returns false to whichever caller removes a pending entry, and true when no entry exists.
	 * Example: with a timeout pending for id X, an activity result that arrives first removes X,
	 * and the timeout thread later gets true and does nothing.
	 */
	private boolean completeCallbackState(String callbackId) {
		synchronized(callbackState) {
			if(callbackState.containsKey(callbackId)) {
				callbackState.remove(callbackId);
				return false;
			}
			return true;
		}
	}

	/**
	 * Only the presence of the key matters; the stored false value is never read.
	 */
	private void startCallbackState(String callbackId) {
		synchronized(callbackState) {
			callbackState.put(callbackId, false);
		}
	}

	/**
	 * Each wrapper picks the resolution method inside buildIntent. The callback context receives
	 * the error when nothing resolves.
	 */
	private Intent buildServiceIntent(String service, CallbackContext callbackContext) {
		return buildIntent(service, XRS_TYPE_SERVICE, callbackContext);
	}

	private Intent buildActivityIntent(String activity, CallbackContext callbackContext) {
		return buildIntent(activity, XRS_TYPE_ACTIVITY, callbackContext);
	}

    private Intent buildActionIntent(String action, CallbackContext callbackContext) {
        return buildIntent(action, XRS_TYPE_ACTION, callbackContext);
    }

	/**
	 * Returns an intent aimed at the detected package, or null after reporting an error to the
	 * callback, which may be null. Action intents must resolve to an activity; class-name intents
	 * must match at least one activity or service.
	 */
	private Intent buildIntent(String what, String type, CallbackContext callbackContext) {
		String errorMsg = "XRS Plugin not installed";
		Intent result = null;

		// find active xrs intent names
		String intentPackageName = findXRSPackageName();

		if (intentPackageName == null) {
			if (callbackContext != null) {
				callbackContext.error(errorMsg);
			}
			return null;
		}

		PackageManager packageManager = cordova.getActivity().getPackageManager();

		result = new Intent();
        // Action intents are implicit but limited to the detected package, so only an activity in
        // that package can handle them.
        if(XRS_TYPE_ACTION.equals(type)) {
            result.setPackage(intentPackageName);
            result.setAction(what);
            if(result.resolveActivity(packageManager) != null) {
                return result;
            }
        } else {
            // Service and activity intents are explicit, naming both the package and the class.
            result.setClassName(intentPackageName, what);
            List<ResolveInfo> list;

            if(XRS_TYPE_ACTIVITY.equals(type)) {
                list = packageManager.queryIntentActivities(result, 0);
            } else {
                list = packageManager.queryIntentServices(result, 0);
            }
            if (list.size() > 0) {
                return result;
            }
        }

		// The message names the type, for example "XRS API service doesn't exist!".
		errorMsg = String.format(Locale.US, "XRS API %s doesn't exist!", type);
		if (callbackContext != null) {
			callbackContext.error(errorMsg);
		}
		return null;
	}

	/**
	 * Checks the primary package first, so when both are installed the first one is always used.
	 */
	private String findXRSPackageName() {
		// find the installed API version
		if (packageNameExists(XRS_PACKAGE)) {
			return XRS_PACKAGE;
		} else if (packageNameExists(XRS_PACKAGE_ALT)) {
			return XRS_PACKAGE_ALT;
		}
		return null;
	}

	/**
	 * getPackageInfo throws NameNotFoundException when the package is not installed or not visible
	 * to this app, and that case returns false.
	 */
	private boolean packageNameExists(String packageName) {
		PackageManager packageManager = cordova.getActivity().getPackageManager();

		try {
			packageManager.getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Stops the snapshot task, tears down the connection, which also sends the listener a
	 * not-ready notice if a connection existed, and removes both broadcast receivers.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		stopClockHandler();
		xrsServiceConnection.cleanupService();
		unregisterListeners();
		unregisterPermissionsAuthorizationListener();
	}

	/**
	 * Schedules the snapshot task only when none is running. The first run starts immediately, and
	 * later runs follow every 15 seconds on the scheduler.
	 */
	private synchronized void startClockHandler() {
		if(geoTabClocksHandle == null) {
			geoTabClocksHandle = scheduler.scheduleAtFixedRate(new DutyClocksHandler(this), 0, 15, TimeUnit.SECONDS);
		}
	}
	
	private synchronized void stopClockHandler() {
		if(geoTabClocksHandle != null) {
			// cancel(true) also interrupts a snapshot that is in progress.
			geoTabClocksHandle.cancel(true);
			geoTabClocksHandle = null;
		}
	}

	/**
	 * Each run pushes a snapshot with a forced driver refresh, then retries any event registration
	 * that has not succeeded yet.
	 */
	private class DutyClocksHandler implements Runnable {
		private final XRSPlugin xrsPlugin;

		DutyClocksHandler(XRSPlugin xrsPlugin)
		{
			this.xrsPlugin = xrsPlugin;
		}
		
		@Override
		public void run() {
			xrsPlugin.sendFullCallbackResult(true); // send on the XRSCallbackResult
			xrsPlugin.registerCallbacks();
		}
    }
	
	/**
	 * get the communication engine ready by registering and connecting for 
	 * callbacks.
	 */
	private synchronized void registerCallbacks(){
		// All register methods synchronize on the plugin, so the clock task and action threads
		// cannot register at the same time.
		registerXRSBroadcasts();
		if(xrsBroadcastsRegistered) {
			//no point in even trying if we can't even get the broadcasts registered
			registerXRSCallbacks();
		}
	}
		
	/**
	 * Registers this app for broadcast callbacks, using its package name as the address, and
	 * stores the returned client id. A failed reply or a missing id leaves the flag false, so the
	 * next registerCallbacks call tries again.
	 */
	private synchronized void registerXRSBroadcasts() {
		if(!xrsBroadcastsRegistered) {
			try {
				XRSResponse response = sendXRSCommand(new XRSCommand(XRS_REGISTER_APPLICATION_COMMAND)
									.param(XRS_CALLBACK_IPC_TYPE_PARAM_NAME,CALLBACK_IPC_TYPE_BROADCAST)
									.param(XRS_CALLBACK_ADDRESS_PARAM_NAME, cordova.getActivity().getPackageName())
				);
				
				if (!response.isSuccess()) {
					// failed
					return;
				}

				String ipcId = response.getValue(XRS_CALLBACK_IPC_ID_PARAM_NAME, null);
				if (ipcId == null) {
					return;
				}
				xrsCallbackId = ipcId;
				xrsBroadcastsRegistered = true;
			} catch (Exception e) {
				//ignore
				xrsCallbackId = null;
				xrsBroadcastsRegistered = false;
			}
		}
	}
	
	/**
	 * Connects each registered event to the stored client id in turn. IPCEventConnected and
	 * IPCEventNotSupported count as success; any other failure stops the loop with the flag still
	 * false. The next attempt starts again from the first event, and events already connected then
	 * report IPCEventConnected.
	 */
	private synchronized void registerXRSCallbacks() {
		if (!xrsCallbacksRegistered && xrsCallbackId != null) {
			try {
				for (String eventType : XRS_REGISTERED_EVENTS) {
					XRSResponse response = sendXRSCommand(new XRSCommand(XRS_CONNECT_APPLICATION_COMMAND)
								  .param(XRS_CALLBACK_IPC_ID_PARAM_NAME, xrsCallbackId)
								  .param(XRS_CALLBACK_EVENT_TYPE_PARAM_NAME, eventType)
					);
					// log this
					LOG.d(LOG_TAG, "registerXRSCallbacks: %s (%s)", eventType, response.toString());
					
					// check for success(or already registered)
					if (!response.isSuccess()
							&& response.getErrorCode() != XRSResponseErrorCode.IPCEventConnected
							&& response.getErrorCode() != XRSResponseErrorCode.IPCEventNotSupported) {
						// failed 
						return;
					}
				}
				// Set only after every event in the list has been connected or accepted.
				xrsCallbacksRegistered = true;
			} catch (Exception e) {
				xrsCallbacksRegistered = false;
			}
		}
	}
		/**
		 * Removes the event receiver, ignoring the exception thrown when it was not registered,
		 * and clears the flag so registerListeners registers it again.
		 */
		private void unregisterListeners() {
		try {
			cordova.getContext().unregisterReceiver(this.callbackEventsReceiver);
		} catch (Exception e) {
			// ignore
		}
		listenersRegistered = false;
	}
	
	/**
	 * Synchronized so that snapshots from the clock task and from events never interleave. It does
	 * nothing until the service is ready and a driver is authenticated. A connected snapshot fills
	 * slots 0 and 1 for each known driver; otherwise one placeholder slot is sent. Any exception
	 * abandons the snapshot and schedules a retry one second later with a driver refresh.
	 */
	private synchronized void sendFullCallbackResult(boolean forceXRSDriverUpdate) {
		if(getIsReady() && (masterDriver != null)) {
			XRSCallbackResult callback = new XRSCallbackResult();
			try {
				// A forced refresh here also updates activeDriverId, which the carrier lookup
				// below uses.
				boolean isConnected = getIsConnected(forceXRSDriverUpdate);
				callback.setIsConnected(isConnected);
				callback.setIsReady(true);
				callback.setIndicatorStates(getIndicatorStates());
			
				if (isConnected) {
					callback.setActiveDriverId(activeDriverId);
					XRSCarrierEnabledResult carrierEnabledResult = new XRSCarrierEnabledResult();
					getCarrierEnabledStatus(carrierEnabledResult, activeDriverId);
					callback.setMultiauthority(carrierEnabledResult.getMultiauthority());
			
					// Slot 0 is the primary driver and slot 1 the co-driver; each list gets its
					// entry at the same index so the lists stay parallel.
					int driverIndex = 0;
					while(driverIndex < 2) {	
						String driver = xrsDrivers[driverIndex];
						if(driver != null) {
							callback.getDrivers().add(driverIndex, driver);
							callback.getDriverNames().add(driverIndex, xrsDriverNames[driverIndex]);
						
							XRSDutyStatusResult dutyStatusResult = new XRSDutyStatusResult();
							getDutyStatus(dutyStatusResult,driver);
							callback.getDutyStatus().add(driverIndex, dutyStatusResult.getDutyStatus());
							callback.getSpecialDrivingCondition().add(driverIndex, dutyStatusResult.getSpecialDrivingCondition());

							// getDutyStatus and getDutyClocks throw when the driver is missing
							// from the reply, which abandons the whole snapshot and leads to the
							// retry.
							callback.getDutyClocks().add(driverIndex,getDutyClocks(driver));

							XRSAvailableDutyStatusesResult availableStatusesResult = new XRSAvailableDutyStatusesResult();
							getAvailableDutyStatuses(availableStatusesResult, driver);
							XRSAvailableDutyStatuses availableDutyStatuses = availableStatusesResult.getAvailableDutyStatuses();
							// A failed available-status query leaves the inner object null, so an
							// empty one is added instead to keep the slots aligned.
							if(availableDutyStatuses == null) {
								availableDutyStatuses = new XRSAvailableDutyStatuses();
							}
							callback.getAvailableDutyStatuses().add(driverIndex,availableDutyStatuses);
						
							XRSUnitOfDistanceResult unitOfDistanceResult = new XRSUnitOfDistanceResult(getUnitOfDistance(driver));
							callback.getUnitOfDistances().add(driverIndex,unitOfDistanceResult.getUnitOfMeasure());
						}
						driverIndex++;
					}
				} else {
					// Without a connected driver, one placeholder slot carries a null driver,
					// unknown status, no special condition and empty clocks with the "none"
					// condition.
					callback.getDriverNames().add(0, null);
					callback.getDrivers().add(0, null);
					callback.getDutyStatus().add(0,XRSDutyStatus.unknown);
					callback.getSpecialDrivingCondition().add(0, XRSSpecialDrivingCondition.none);
					XRSDutyClocks dutyClocks = new XRSDutyClocks();
					dutyClocks.setSpecialCondition("none");
					callback.getDutyClocks().add(0, dutyClocks);
				}

				sendListenerPluginResult(callbackListenerContext, PluginResult.Status.OK, createJSONObjectFromGson(callback), true);
			} catch (Exception e) {
				callback = null;
			}
			// callback is null only after an exception, so a snapshot that was sent never
			// schedules a retry. The retry repeats every second for as long as building keeps
			// failing.
			if(callback == null){
				//no callback, see if was a connection issue
				scheduleFullCallback(1000, true);
			}
		}
	}
	
	/**
	 * Runs the snapshot once after the delay on the scheduler; sendFullCallbackResult's
	 * synchronization orders it against other snapshots.
	 */
	private void scheduleFullCallback(long delayMS, final boolean forceXRSDriverUpdate) {
		scheduler.schedule(new Runnable() {
			public void run() {
				//get driver update
				sendFullCallbackResult(forceXRSDriverUpdate);
			}
		},delayMS, TimeUnit.MILLISECONDS);
	}
	
	/**
	 * Linear, case-sensitive scan of the registered event list.
	 */
	private boolean isRegisteredEventType(String eventType) {
		for(String regEvent : XRS_REGISTERED_EVENTS) {
			if(regEvent.equals(eventType)) {
				return true;
			}
		}
		return false;
	}

    /**
     * Stops the snapshot task and tears down the connection, so the next queued action binds again
     * in execute. masterDriver is kept, so snapshots resume once the new connection is ready.
     */
    private void stop( CallbackContext callbackContext ) {
		stopClockHandler();
		xrsServiceConnection.cleanupService();
		callbackContext.success();
	}

	/**
	 * Numeric codes sent as the status parameter by setDutyStatus. The constant names must match
	 * the model's duty-status names because valueOf converts between them by name.
	 */
	private enum XRSApiDutyStatus {
		offDuty(0),
		sleeper(1),
		onDutyDriving(2),
		onDutyNotDriving(3);

		private int id;

		XRSApiDutyStatus(int id) {this.id = id;}

		int getValue() {
			return id;
		}
	}
}
