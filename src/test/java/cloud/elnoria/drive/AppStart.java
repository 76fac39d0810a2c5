package cloud.elnoria.drive;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;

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
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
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
    public static MainActivity activity;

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
        // The XRS host app: its InitializeActivity and bound IPCCommunicator service.
        install("com.xata.ignition");
        pm.addActivityIfNotPresent(new ComponentName("com.xata.ignition", "com.xata.ignition.view.InitializeActivity"));
        bindable(new ComponentName("com.xata.ignition", IPCCommunicator.class.getName()), new IPCCommunicator(app));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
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
            } catch (Throwable e) {
                call.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, String.valueOf(e)));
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
        } while (System.currentTimeMillis() < end);
    }

    /** Auto-scheduling times alarms by the emulated clock; wall-clock (RTC) ones fire here once due. */
    private static void fireDueWallClockAlarms() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (alarm.getType() <= AlarmManager.RTC && alarm.getTriggerAtMs() <= System.currentTimeMillis()) {
                alarms.fireAlarm(alarm);
            }
        }
    }

    /** Answers the newest activity that the app started for a result, as that screen would. */
    public static void answer(int resultCode, Intent data) {
        ShadowActivity shadow = shadowOf((Activity) activity);
        int at = startedForResult.size();
        for (ShadowActivity.IntentForResult next; (next = shadow.getNextStartedActivityForResult()) != null; ) {
            if (next.requestCode >= 0) startedForResult.add(at, next); // newest comes first; plain starts wait for none
        }
        if (startedForResult.isEmpty()) throw new IllegalStateException("no activity waits for a result");
        ShadowActivity.IntentForResult newest = startedForResult.remove(startedForResult.size() - 1);
        shadow.receiveResult(newest.intent, resultCode, data);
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
        System.out.println("started " + activity.getClass().getName());
        for (String line; ; ) {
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
                rest = rest.replace("${files}", activity.getFilesDir().getPath());
                Call call = call(parts[0], parts[1], rest.isEmpty() ? "[]" : new JSONArray(rest).toString(), true);
                long end = System.currentTimeMillis() + 2000;
                while (!(call.done.isDone() && !call.results.isEmpty()) && System.currentTimeMillis() < end) {
                    pump(10);
                }
                for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                    System.out.println("started activity " + started.getAction() + " " + started.toUri(0));
                }
        }
    }
}
