package cloud.elnoria.drive;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.IBinder;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bluedotsolutions.elnoria.navigator.services.ApiService;
import com.dorderix.protoservice.ProtoService;
import com.xata.ignition.communicator.IPCCommunicator;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The start: puts the stand-ins from stubs/ in place, starts MainActivity as Android would, then plays the web
 * page's part, reading lines from standard input until its end (see README.md). Tests reuse its set-up.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private static final String EOF = "\u0000eof";
    private static final ExecutorService bridge = Executors.newSingleThreadExecutor();
    private static final java.util.concurrent.atomic.AtomicInteger callIds = new java.util.concurrent.atomic.AtomicInteger();
    private static final List<ShadowActivity.IntentForResult> startedForResult = new ArrayList<>();
    private static final Map<ShadowActivity.IntentForResult, Activity> startedBy = new HashMap<>();
    public static MainActivity activity;
    /** The screen over MainActivity (the manage-space screen), and the screen that the last line acted on. */
    public static Activity front, acting;
    private static String shown;
    private static int toastsShown;
    /** Set once the app's user data is cleared: its process is gone. */
    public static boolean ended;

    /** The device's shared storage: one folder, the external storage root with the public folders under it. */
    public static void useStorage(File root) {
        root.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(root.toPath());
    }

    /** Puts the stand-ins in place and starts MainActivity; Cordova reads config.xml. */
    public static MainActivity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        backend.Backend.instance();
        ProviderInfo docs = new ProviderInfo();
        docs.authority = documents.DocumentsFolderProvider.AUTHORITY;
        Robolectric.buildContentProvider(documents.DocumentsFolderProvider.class).create(docs);
        System.setProperty("logger.backendUrl", backend.Backend.instance().url() + "/");
        useAndroidHttpUrlConnection();
        webside.WebLogDatabase.log(app, "ma_drive", "info", "app", "web page started", "{\"page\":\"index.html\"}");
        ShadowAlarmManager.setAutoSchedule(true);
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        ShadowBitmapFactory.setAllowInvalidImageData(false); // a file that is no image decodes to null, as on a device
        startedForResult.clear();
        startedBy.clear();
        front = null;
        ended = false;
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // The navigator app: its two activities and its bound ApiService.
        String navigator = "cloud.elnoria.drive.navigator", lib = "com.bluedotsolutions.elnoria.navigator.";
        pm.addActivityIfNotPresent(new ComponentName(navigator, lib + "activities.InitializeActivity"));
        pm.addActivityIfNotPresent(new ComponentName(navigator, lib + "activities.CopilotActivity"));
        bindable(new ComponentName(navigator, lib + "services.ApiService"), Robolectric.setupService(ApiService.class).onBind(null));
        // The ProtoService app and its Messenger service.
        install("com.dorderix.protoservice");
        bindable(new ComponentName("com.dorderix.protoservice", ProtoService.class.getName()),
                Robolectric.setupService(ProtoService.class).onBind(null));
        // The XRS host app: its InitializeActivity, its settings screen and bound IPCCommunicator service.
        install("com.xata.ignition");
        pm.addActivityIfNotPresent(new ComponentName("com.xata.ignition", "com.xata.ignition.view.InitializeActivity"));
        ComponentName settings = new ComponentName("com.xata.ignition", "com.xata.ignition.view.SettingsActivity");
        pm.addActivityIfNotPresent(settings);
        IntentFilter settingsAction = new IntentFilter("com.xata.ignition.SETTINGS");
        settingsAction.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(settings, settingsAction);
        bindable(new ComponentName("com.xata.ignition", IPCCommunicator.class.getName()), new IPCCommunicator(app));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        acting = activity;
        return activity;
    }

    public static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Makes another app's service bindable by its component, with the binder that its onBind gives. */
    public static void bindable(ComponentName service, IBinder binder) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(service), service, binder);
    }

    /** http: URLs open Android's own HttpURLConnection (the JVM's differs, e.g. in flush() after the body is sent). */
    private static void useAndroidHttpUrlConnection() {
        try {
            java.net.URL.setURLStreamHandlerFactory(
                    protocol -> "http".equals(protocol) ? new com.android.okhttp.HttpHandler() : null);
        } catch (Error alreadySetInThisJvm) {
            // set by an earlier launch
        }
    }

    public static CordovaWebView webView() throws Exception {
        Field field = CordovaActivity.class.getDeclaredField("appView");
        field.setAccessible(true);
        return (CordovaWebView) field.get(activity);
    }

    public static CordovaPlugin plugin(String feature) throws Exception {
        return webView().getPluginManager().getPlugin(feature);
    }

    /** Calls a plugin as Cordova's bridge does (PluginManager.exec), on a thread of its own. */
    public static Call call(String feature, String action, String args, boolean print) {
        Call call = new Call(feature + "." + action + "#" + callIds.incrementAndGet(), print);
        acting = activity;
        call.done = bridge.submit(() -> {
            try {
                CordovaPlugin plugin = plugin(feature);
                if (plugin == null) {
                    call.sendPluginResult(new PluginResult(PluginResult.Status.CLASS_NOT_FOUND_EXCEPTION));
                } else if (!plugin.execute(action, args, call)) {
                    call.sendPluginResult(new PluginResult(PluginResult.Status.INVALID_ACTION));
                }
            } catch (org.json.JSONException e) {
                call.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
            } catch (Exception e) {
                call.error(e.getMessage());
            }
            return null;
        });
        return call;
    }

    public static Call call(String feature, String action, String args) {
        return call(feature, action, args, false);
    }

    /** Lets time pass as on a device: the main looper runs what is due, the clock follows real time. */
    public static void pump(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            long before = System.nanoTime();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(System.nanoTime() - before));
            fireDueWallClockAlarms();
            showFront();
            if (!ended && shadowOf((ActivityManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.ACTIVITY_SERVICE)).isApplicationUserDataCleared()) {
                clearUserData();
            }
        } while (!ended && System.currentTimeMillis() < end);
    }

    /**
     * Auto-scheduling times alarms by the emulated clock; wall-clock (RTC) ones fire here once due. As on Android,
     * each broadcast reaches a new instance of a receiver that the manifest declares.
     */
    private static void fireDueWallClockAlarms() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (alarm.getType() <= AlarmManager.RTC && alarm.getTriggerAtMs() <= System.currentTimeMillis()) {
                renewManifestReceivers(app);
                alarms.fireAlarm(alarm);
            }
        }
    }

    /** Gives each registered receiver that the manifest declares a new instance of its class. */
    private static void renewManifestReceivers(Application app) {
        try {
            ActivityInfo[] declared = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_RECEIVERS).receivers;
            for (ShadowApplication.Wrapper registered : shadowOf(app).getRegisteredReceivers()) {
                for (ActivityInfo receiver : declared) {
                    if (receiver.name.equals(registered.broadcastReceiver.getClass().getName())) {
                        registered.broadcastReceiver = registered.broadcastReceiver.getClass().newInstance();
                    }
                }
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Opens the app's manage-space activity over MainActivity, as Settings' "Manage space" button does. */
    public static Activity manageSpace() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String name = app.getPackageManager().getApplicationInfo(app.getPackageName(), 0).manageSpaceActivityName;
        front = acting = (Activity) Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class)).setup().get();
        shown = null;
        toastsShown = ShadowToast.shownToastCount();
        pump(50);
        return front;
    }

    private static Activity screenInFront() {
        return front != null ? front : activity;
    }

    /** The dialog that the screen in front has open, if it has one. */
    private static AlertDialog openDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Context context = dialogs.get(i).getContext();
            while (context instanceof ContextWrapper && context != screenInFront()) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (dialogs.get(i).isShowing() && dialogs.get(i) instanceof AlertDialog && context instanceof Activity) {
                return (AlertDialog) dialogs.get(i);
            }
        }
        return null;
    }

    private static List<Button> buttons(View view, List<Button> found) {
        if (view.getVisibility() != View.VISIBLE) return found;
        if (view instanceof Button) found.add((Button) view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            buttons(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    /** The open dialog's view, if there is one, else the screen in front's. */
    private static View inFront(AlertDialog dialog) {
        return (dialog != null ? dialog.getWindow() : screenInFront().getWindow()).getDecorView();
    }

    /** Presses the button with this text: in the open dialog, if one is, else on the screen in front. */
    public static void click(String text) {
        acting = screenInFront();
        for (Button button : buttons(inFront(openDialog()), new ArrayList<>())) {
            if (button.getText().toString().equals(text)) {
                button.performClick();
                showFront();
                pump(200);
                collectStartedForResult();
                return;
            }
        }
        throw new IllegalArgumentException("no button " + text);
    }

    /** While a screen is over MainActivity, prints what it shows whenever that changes, and each toast. */
    private static void showFront() {
        if (front == null) return;
        if (ShadowToast.shownToastCount() != toastsShown) {
            toastsShown = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        AlertDialog dialog = openDialog();
        StringBuilder now = new StringBuilder();
        if (dialog != null) {
            View customTitle = shadowOf(dialog).getCustomTitleView();
            now.append("dialog: ").append(customTitle instanceof TextView
                    ? ((TextView) customTitle).getText() : shadowOf(dialog).getTitle());
            CharSequence message = shadowOf(dialog).getMessage();
            if (!android.text.TextUtils.isEmpty(message)) now.append(": ").append(message);
        } else {
            now.append("screen: ").append(front.getClass().getName());
        }
        for (Button button : buttons(inFront(dialog), new ArrayList<>())) now.append(" [").append(button.getText()).append("]");
        if (!now.toString().equals(shown)) {
            shown = now.toString();
            System.out.println(shown);
        }
    }

    /** What Android does when the app clears its user data: its own data is deleted and its process ends. */
    private static void clearUserData() {
        File data = RuntimeEnvironment.getApplication().getDataDir();
        delete(data);
        System.out.println("user data cleared (" + data + "); the app's process has ended");
        ended = true;
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) delete(children[i]);
        file.delete();
    }

    /** Takes the activities started for a result since the last look, as started by the screen that acted. */
    private static void collectStartedForResult() {
        int at = startedForResult.size();
        for (ShadowActivity.IntentForResult next; (next = shadowOf(acting).getNextStartedActivityForResult()) != null; ) {
            if (next.requestCode >= 0) { // newest comes first; plain starts wait for none
                startedForResult.add(at, next);
                startedBy.put(next, acting);
            }
        }
    }

    /** Answers the newest activity that one of the app's screens started for a result, as that screen would. */
    public static void answer(int resultCode, Intent data) {
        collectStartedForResult();
        if (startedForResult.isEmpty()) throw new IllegalStateException("no activity waits for a result");
        ShadowActivity.IntentForResult newest = startedForResult.remove(startedForResult.size() - 1);
        shadowOf(startedBy.remove(newest)).receiveResult(newest.intent, resultCode, data);
        pump(50);
    }

    public static Intent withExtras(Intent intent, JSONObject extras) throws Exception {
        for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = extras.get(key);
            if (value instanceof Boolean) intent.putExtra(key, (Boolean) value);
            else if (value instanceof Integer) intent.putExtra(key, (Integer) value);
            else if (value instanceof Long) intent.putExtra(key, (Long) value);
            else if (value instanceof Number) intent.putExtra(key, ((Number) value).doubleValue());
            else if (value instanceof JSONArray) {
                ArrayList<String> list = new ArrayList<>();
                for (int i = 0; i < ((JSONArray) value).length(); i++) list.add(((JSONArray) value).getString(i));
                intent.putStringArrayListExtra(key, list);
            }
            else intent.putExtra(key, String.valueOf(value));
        }
        return intent;
    }

    /** What one call received, as the JavaScript side would. */
    public static class Call extends CallbackContext {
        public final List<PluginResult> results = new CopyOnWriteArrayList<>();
        private final boolean print;
        java.util.concurrent.Future<?> done;

        Call(String label, boolean print) {
            super(label, null);
            this.print = print;
        }

        @Override
        public void sendPluginResult(PluginResult result) {
            synchronized (this) {
                if (finished) return;
                finished = !result.getKeepCallback();
            }
            results.add(result);
            if (print) {
                System.out.println(getCallbackId() + " -> " + PluginResult.Status.values()[result.getStatus()]
                        + " " + result.getMessage() + (result.getKeepCallback() ? " (keep)" : ""));
                System.out.flush();
            }
        }

        /** Idles the app until the n-th result arrives (10 s at most) and gives it, or null. */
        public PluginResult await(int n) {
            long end = System.currentTimeMillis() + 10000;
            while (results.size() < n && System.currentTimeMillis() < end) pump(10);
            return results.size() >= n ? results.get(n - 1) : null;
        }

        public PluginResult await() {
            return await(1);
        }
    }

    @Test
    public void run() throws Exception {
        useStorage(new File(System.getProperty("storage.dir", "target/storage")).getAbsoluteFile());
        launch();
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (Exception ignored) {
            }
            lines.add(EOF);
        });
        reader.setDaemon(true);
        reader.start();
        System.out.println("started " + activity.getClass().getName()
                + "; shared storage: " + Environment.getExternalStorageDirectory());
        for (String line; !ended; ) {
            line = lines.poll(10, TimeUnit.MILLISECONDS);
            if (line == null) {
                pump(10);
                continue;
            }
            if (line.equals(EOF)) break;
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            try {
                perform(line);
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
        }
        pump(200);
        bridge.shutdownNow();
    }

    private static void perform(String line) throws Exception {
        line = line.replace("${backend}", backend.Backend.instance().url());
        String[] parts = line.split("\\s+", 3);
        String rest = parts.length > 2 ? parts[2] : "";
        switch (parts[0]) {
            case "manageSpace":
                manageSpace();
                return;
            case "click":
                click(line.substring("click".length()).trim());
                printStarted();
                return;
            case "weblog":
                String[] row = line.split("\\s+", 4);
                webside.WebLogDatabase.log(RuntimeEnvironment.getApplication(), "ma_drive", row[1], row[2], row[3], null);
                return;
            case "wait":
                pump(Long.parseLong(parts[1]));
                return;
            case "broadcast":
                Intent broadcast = new Intent(parts[1]);
                if (!rest.isEmpty()) withExtras(broadcast, new JSONObject(rest));
                RuntimeEnvironment.getApplication().sendBroadcast(broadcast);
                pump(50);
                return;
            case "answer":
                String extras = "";
                String uri = "";
                if (rest.startsWith("{")) {
                    int end = rest.lastIndexOf('}') + 1;
                    extras = rest.substring(0, end);
                    uri = rest.substring(end).trim();
                } else {
                    uri = rest.trim();
                }
                Intent data = extras.isEmpty() && uri.isEmpty() ? null : new Intent();
                if (!extras.isEmpty()) withExtras(data, new JSONObject(extras));
                if (!uri.isEmpty()) data.setData(Uri.parse(uri));
                answer(Integer.parseInt(parts[1]), data);
                return;
            default:
                rest = rest.replace("${files}", activity.getFilesDir().getPath())
                        .replace("${storage}", Environment.getExternalStorageDirectory().getPath());
                Call call = call(parts[0], parts[1], rest.isEmpty() ? "[]" : new JSONArray(rest).toString(), true);
                long end = System.currentTimeMillis() + 2000;
                while (!(call.done.isDone() && !call.results.isEmpty()) && System.currentTimeMillis() < end) {
                    pump(10);
                }
                if (call.done.isDone()) call.done.get(); // what the plugin threw past Cordova's catch
                printStarted();
        }
    }

    private static void printStarted() {
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            System.out.println("started activity " + started.getAction() + " " + started.toUri(0));
        }
    }
}
