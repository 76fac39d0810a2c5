/*
 * Offers three actions from a layout looked up by name: wiping all app data after a confirmation
 * dialog, exporting log data to a timestamped JSON file, and zipping the "ma_drive" database into
 * a timestamped archive. Both log actions first pass a storage permission check. If permission is
 * missing, either the runtime permission request or the storage-access picker is started with the
 * action's request code, and the matching result callback runs the same action again. The work
 * runs in AsyncTasks that hold the activity weakly and report status through setDialog. setDialog
 * keeps one non-cancelable dialog whose text is replaced on each call, and a DialogTimer dismisses
 * it once the latest duration has passed.
 */
package cloud.elnoria.drive.plugins.utility.diagnostics;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import cloud.elnoria.drive.plugins.utility.storage.StorageAccess;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class ManageSpaceActivity extends Activity {
    private static final String LOG_TAG = "ManageSpaceActivity";
    /**
     * Each request code is passed both to requestPermissions and to startActivityForResult, so
     * either result callback can tell which action to rerun.
     */
    private static final int REQUEST_EXPORT_LOG_DATA = 101;
    private static final int REQUEST_COPY_LOG_FILE = 102;
    private StorageAccess storageAccess;

    /**
     * Fetched once when the class loads; the static nested tasks log through this same field.
     */
    private static final MlfServiceAdapter.ILogger Log = MlfServiceAdapter.getInstance().getLogger();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and view ids are resolved by name at runtime; getIdentifier returns 0 for a
        // name that is absent from the package's resources.
        setContentView(getResources().getIdentifier("activity_manage", "layout", getPackageName()));

        Button clearStorage = findViewById(getResources().getIdentifier("clearStorage", "id", getPackageName()));
        clearStorage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearStorage();
            }
        });

        Button exportLogData = findViewById(getResources().getIdentifier("exportLogData", "id", getPackageName()));
        exportLogData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exportLogData();
            }
        });

        Button copyLogFile = findViewById(getResources().getIdentifier("copyLogFile", "id", getPackageName()));
        copyLogFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyLogFile();
            }
        });

        // The click listeners only fire after onCreate returns, so storageAccess is set before
        // checkStoragePermission reads it.
        storageAccess = new StorageAccess(this);
    }

    private void clearStorage() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle("WARNING");
        dialogBuilder
                .setMessage("This will clear all data for Drive. This will require re-provisioning. " +
                        "Are you sure you want to continue?")
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(ManageSpaceActivity.this, "Clear Storage Cancelled",
                                Toast.LENGTH_SHORT).show();
                    }
                })
                .setPositiveButton("Clear", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                        // The system wipes this app's data and stops the app, so the flow does not
                        // continue here.
                        am.clearApplicationUserData();
                    }
                });

        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }

    private void exportLogData() {
        // A false result means a permission request or dialog was started; the action is then
        // rerun from onActivityResult or onRequestPermissionsResult.
        if (checkStoragePermission(REQUEST_EXPORT_LOG_DATA)) {
            new ExportLogDataTask(this).execute();
        }
    }

    private void copyLogFile() {
        if (checkStoragePermission(REQUEST_COPY_LOG_FILE)) {
            new CopyLogDataTask(this).execute();
        }
    }

    /**
     * Gives a four-digit year, month and day, a literal T, a 24-hour hhmmss time and a literal Z.
     * The UTC zone and Locale.US keep the output independent of device settings, and a new
     * formatter per call means no SimpleDateFormat is shared between the worker threads that call
     * this.
     */
    private String getTimeStamp(Date date) {
        TimeZone tz = TimeZone.getTimeZone("UTC");
        DateFormat df = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
        df.setTimeZone(tz);

        return df.format(date);
    }

    private boolean checkStoragePermission(int requestCode) {
        // Up to Q the legacy storage permission applies; later versions use storage access
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {
                // The request code is echoed to onRequestPermissionsResult, which reruns the
                // action when the permission is granted.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        requestCode);
                return false;
            }
        } else if (!storageAccess.hasStorageAccessPermission()) {
            // Passing false gives the first-time title; onActivityResult passes true when the
            // chosen folder was not accepted.
            getStorageAccessPermission(requestCode, false);
            return false;
        }

        return true;
    }

    /**
     * Only the title depends on wrongFolder. Continue launches the picker intent from
     * storageAccess with the caller's request code, and Cancel only shows a toast, so the action
     * is not retried.
     */
    private void getStorageAccessPermission(int requestCode, boolean wrongFolder) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(wrongFolder ? "Wrong Folder Selected!" : "Storage Access Required");
        dialogBuilder
                .setMessage("Documents folder access is required to save logs. At the next prompt, " +
                        "please tap \"Use this folder\" and Allow the permissions to continue.")
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(ManageSpaceActivity.this, "Permission Request Cancelled",
                                Toast.LENGTH_SHORT).show();
                    }
                })
                .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = storageAccess.getStorageAccessIntent();
                        startActivityForResult(intent, requestCode);
                    }
                });

        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent responseIntent) {
        // Results for any other request code are ignored.
        if (requestCode != REQUEST_COPY_LOG_FILE && requestCode != REQUEST_EXPORT_LOG_DATA) {
            return;
        }

        // Covers the user backing out of the picker, which returns no data intent.
        if (resultCode != Activity.RESULT_OK || responseIntent == null) {
            Toast.makeText(this, "Storage Permission Denied",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        Uri uri = responseIntent.getData();
        // When the permission is not taken, the explanation dialog is shown again with the
        // wrong-folder title. This repeats until takePersistablePermission returns true or the
        // user cancels.
        if (storageAccess.takePersistablePermission(uri)) {
            if (requestCode == REQUEST_EXPORT_LOG_DATA) {
                exportLogData();
            } else {
                copyLogFile();
            }
        } else {
            getStorageAccessPermission(requestCode, true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_COPY_LOG_FILE && requestCode != REQUEST_EXPORT_LOG_DATA) {
            return;
        }

        // grantResults is empty when the request is interrupted; only index 0 is checked because
        // exactly one permission is requested.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == REQUEST_EXPORT_LOG_DATA) {
                exportLogData();
            } else {
                copyLogFile();
            }
        } else {
            Toast.makeText(ManageSpaceActivity.this, "Storage Permission Denied",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * These three fields are shared by setDialog and the timer's onComplete. onComplete clears all
     * of them together, so the next setDialog call builds a new dialog and timer.
     */
    private AlertDialog alertDialog = null;
    private TextView textView = null;
    private DialogTimer timer = null;

    private void setDialog(String message, int duration) {
        // Upper-cases only the first character, so "success" becomes "Success". Every caller
        // passes non-empty text; an empty string would make substring(0, 1) throw.
        message = message.substring(0, 1).toUpperCase() + message.substring(1);
        if (textView == null) {
            textView = new TextView(this);
            textView.setPadding(10, 10, 10, 10);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(16f);
        }
        textView.setText(message);

        // While a dialog is showing, later calls only change the text of the shared TextView used
        // as its title.
        if (alertDialog == null) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setCustomTitle(textView);
            dialogBuilder.setCancelable(false);
            alertDialog = dialogBuilder.show();
        }

        if (timer == null) {
            // Counts in 500 ms steps: a 5,000 ms duration dismisses after ten counts, about five
            // seconds.
            timer = new DialogTimer(duration, 500) {
                @Override
                void onTick() {
                    // Nothing today
                }

                @Override
                void onComplete() {
                    alertDialog.dismiss();
                    alertDialog = null;
                    textView = null;
                    timer = null;
                }
            };
            timer.start();
        } else {
            // Restarts the count with the new duration. For example, the 1,500 ms status shown at
            // the end cuts short a running 10,000 ms countdown and stays up for three counts from
            // that call.
            timer.resetDuration(duration);
        }
    }

    /**
     * Progress values are strings, so publishProgress can hand the messages built by Feedback to
     * onProgressUpdate on the main thread.
     */
    static class ExportLogDataTask extends AsyncTask<Void, String, String> {
        private final WeakReference<ManageSpaceActivity> context;
        private Feedback feedback;

        ExportLogDataTask(ManageSpaceActivity context) {
            this.context = new WeakReference<>(context);
            this.feedback = new Feedback();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ManageSpaceActivity parent = context.get();
            if (parent != null) {
                parent.setDialog("Exporting log data", 5_000);
            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            // The weak reference is read again on the worker thread because the activity may have
            // been collected since onPreExecute.
            ManageSpaceActivity parent = context.get();
            if (parent != null) {
                try {
                    String timeStamp = parent.getTimeStamp(new Date());
                    String fileName = String.format(Locale.US, "driveLogs_%s.json", timeStamp);
                    // feedback is the only route by which progress reaches the dialog during the
                    // export.
                    String filePath = LogUtils.createLogFile(parent, "ma_drive", "logs",
                            fileName, 0L, false, feedback);
                    Log.d(LOG_TAG, "Log Data copied to: " + filePath);
                } catch(Exception e) {
                    Log.e(LOG_TAG, "Export Log Data Failed", e);
                    return "Export Log Data Failed";
                }
                return "Success";
            } else {
                Log.e(LOG_TAG, "Export Log Data Failed - Activity reference lost");
                return "Failed";
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            ManageSpaceActivity parent = context.get();
            if (parent != null) {
                // Each progress message restarts the countdown at 10,000 ms, so the dialog stays
                // up while updates keep arriving.
                parent.setDialog(values[0], 10_000);
            }
        }

        @Override
        protected void onPostExecute(String status) {
            super.onPostExecute(status);
            ManageSpaceActivity parent = context.get();
            if (parent != null) {
                // The status string returned by doInBackground is shown for 1.5 seconds.
                parent.setDialog(status, 1_500);
            }
        }

        private class Feedback implements LogUtils.Feedback {
            @Override
            public void sendFeedback(String msg, long current, long total) {
                // With msg "Exporting", current 3 and total 10, this builds "Exporting 3 of 10".
                String message = String.format(Locale.US, "%s %d of %d", msg, current, total);
                Log.d(LOG_TAG, message);
                publishProgress(message);
            }
        }
    }

    static class CopyLogDataTask extends AsyncTask<Void, Void, String> {
        private final WeakReference<ManageSpaceActivity> context;

        CopyLogDataTask(ManageSpaceActivity context) {
            this.context = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ManageSpaceActivity parent = context.get();
            if (parent != null) {
                parent.setDialog("Copying log file", 10_000);
            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            ManageSpaceActivity parent = context.get();
            if (parent != null) {
                try {
                    // getDatabasePath only builds the path; the exists result is logged and does
                    // not stop the copy.
                    File databasePath = parent.getDatabasePath("ma_drive");
                    Log.d(LOG_TAG, "Exists = " + databasePath.exists());
                    String timeStamp = parent.getTimeStamp(new Date());
                    String fileName = String.format(Locale.US, "driveLogDb_%s.zip", timeStamp);

                    // Try-with-resources closes the output stream first and then the descriptor.
                    // Any exception from opening, zipping or closing reaches the outer catch and
                    // turns into the failure status.
                    try (ParcelFileDescriptor fileDescriptor = parent.storageAccess.getWriteFileDescriptor(
                            LogUtils.EXTERNAL_PATH, fileName, false);
                         FileOutputStream fileOutputStream = new FileOutputStream(fileDescriptor.getFileDescriptor())) {
                        LogUtils.zipFile(databasePath, fileOutputStream);
                    }
                } catch(Exception e) {
                    Log.e(LOG_TAG, "Copy Log File Failed", e);
                    return "Copy Log File Failed";
                }
            } else {
                Log.e(LOG_TAG, "Copy Log Data Failed - Activity reference lost");
                return "Failed";
            }
            return "Success";
        }

        @Override
        protected void onPostExecute(String status) {
            super.onPostExecute(status);
            ManageSpaceActivity parent = context.get();
            if (parent != null) {
                parent.setDialog(status, 1_500);
            }
        }
    }

    /**
     * Counts elapsed time in steps of interval and calls onComplete once the count reaches total.
     * The count runs on the main thread, the same thread that runs setDialog.
     */
    private static abstract class DialogTimer {
        private Timer timer = null;
        private int total;

        private final int interval;
        private int current;

        DialogTimer(int duration, int interval) {
            total = duration;
            this.interval = interval;
            current = 0;
        }

        /**
         * A second start on an instance that is already running is ignored.
         */
        public synchronized void start() {
            if (timer != null) {
                return;
            }

            timer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    // Counted on the main thread, where setDialog runs, so that a completion never
                    // overlaps an update of the dialog.
                    new Handler(Looper.getMainLooper()).post(() -> update());
                }
            };

            // The first count arrives one interval after start, not immediately.
            timer.scheduleAtFixedRate(timerTask, interval, interval);
        }

        /**
         * Runs on the main thread. It is synchronized with resetDuration so that a reset never
         * interleaves with the count check.
         */
        private synchronized void update() {
            // A count posted before stop() took effect does nothing.
            if (current >= total) {
                return;
            }
            // With a total of 1,500 and an interval of 500, the counts 500 and 1,000 call onTick
            // and 1,500 calls onComplete.
            current += interval;
            if (current >= total) {
                onComplete();
                // Cancels the Timer after onComplete, so this instance makes no further counts.
                stop();
            } else {
                onTick();
            }
        }

        /**
         * Cancelling the Timer does not remove update calls already posted to the main looper; the
         * guard at the top of update makes those calls do nothing.
         */
        public synchronized void stop() {
            if (timer == null) {
                return;
            }

            timer.cancel();
        }

        /**
         * Called from setDialog on the main thread; counting starts again from zero toward the new
         * total.
         */
        public synchronized void resetDuration(int duration) {
            current = 0;
            total = duration;
        }

        /**
         * Both hooks are called from update, so they run on the main thread.
         */
        abstract void onTick();

        abstract void onComplete();
    }
}
