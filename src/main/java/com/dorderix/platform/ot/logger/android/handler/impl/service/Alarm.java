/*
 * Broadcast receiver that, when its alarm fires, runs a log pass off the main thread. The pass
 * prunes stored logs by the configured retention, asks AppCatsHandler to verify retrieval, then
 * loops: it fetches a block of pending logs through the HelperRetriever singleton and sends each
 * block to LogsIngestion. setAlarm, setRepeatingAlarm and cancelAlarm schedule or cancel that
 * broadcast through AlarmManager using one matching PendingIntent. A static configuration is
 * shared by every instance, and the isProcessing flag is checked at the start of a pass and
 * cleared by the retrieval callback.
 */
package com.dorderix.platform.ot.logger.android.handler.impl.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Log;

import com.dorderix.platform.ot.logger.android.handler.impl.AppCatsHandler;
import com.dorderix.platform.ot.logger.android.handler.impl.DBHandler;
import com.dorderix.platform.ot.logger.android.handler.impl.LogsIngestion;
import com.dorderix.platform.ot.logger.android.handler.impl.repositoryDB.DBResponse;
import com.dorderix.platform.ot.logger.android.handler.impl.repositoryDB.IDatabaseCallback;
import com.dorderix.platform.ot.logger.android.retriever.model.HelperRetriever;
import com.dorderix.platform.ot.logger.core.ILogConfiguration;
import com.dorderix.platform.ot.logger.core.enums.Level;

public class Alarm extends BroadcastReceiver {

    private final String TAG = this.getClass().getSimpleName() + "zzzz>>";

    AlarmManager am;

    /**
     * Static, so the value passed to Alarm(ILogConfiguration) is read by every instance; it must
     * be set before a broadcast is handled, or cleanLogs throws NullPointerException on
     * getDaysHoldingLogs().
     */
    private static ILogConfiguration configuration;

    /**
     * Replaced by cleanLogs, deleteOlderLogs and insertTestingValueIntoDB; callbacks read this
     * field when they run, so they act on whichever handler it holds at that moment.
     */
    DBHandler dbHandler;

    /**
     * A pass starts only while this is false; it is cleared only on a SUCCESS_NO_LOGS or
     * SUCCESS_WITH_LOGS retrieval result.
     */
    boolean isProcessing = false;


    /**
     * Lets the system create the receiver when the alarm broadcast arrives; it leaves the shared
     * static configuration as set earlier.
     */
    public Alarm() {
    }

    public Alarm(ILogConfiguration configuration) {
        this.configuration = configuration;
    }


    @Override
    public void onReceive(final Context context, Intent intent) {

        // The work runs in an AsyncTask so the database and retrieval calls start off the main
        // thread; onReceive returns right after execute().
        final AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                // If an earlier pass on this instance left the flag set, the task returns null and
                // does nothing.
                if (!isProcessing) {
                    isProcessing = true;
                    Log.d(TAG, "On receive method triggered");
                    Log.d(TAG, "Do in background isProcessing = (should be true) " + isProcessing);

                    PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

                    cleanLogs(context);

                    new AppCatsHandler(context, configuration).verifyRetrieveExecution();

                    startRetrievingProcessByBlocks(context);

                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                Log.d(TAG, "On post Execute isProcessing = (should be true)" + isProcessing);
            }
        };

        asyncTask.execute();

    }

    /**
     * Prunes stored logs by retention days and closes the database in the completion callback.
     * Example: getDaysHoldingLogs() of 0 or -2 falls back to cleanLast7DaysLogs, while 30 calls
     * cleanLastXDaysLogs(30).
     */
    private void cleanLogs(Context context) {

        dbHandler = new DBHandler(context);
        int daysHoldingLogs = configuration.getDaysHoldingLogs();

        IDatabaseCallback dbCallback = new IDatabaseCallback() {
            @Override
            public void dbOperationCompleted(DBResponse response) {
                Log.d(TAG, "Clean logs task executed");
                dbHandler.closeDB();
            }
        };

        if (daysHoldingLogs < 1) {
            // Days holding logs not defined in configuration, default value = 7
            dbHandler.cleanLast7DaysLogs(dbCallback);
        } else {
            dbHandler.cleanLastXDaysLogs(daysHoldingLogs, dbCallback);
        }
    }


    /**
     * Loop: retrieve a block, ingest on SUCCESS_WITH_LOGS, and after a successful finish retrieve
     * again. The loop stops on ERROR or SUCCESS_NO_LOGS from retrieval, or on any ingestion or
     * finish error.
     */
    private void startRetrievingProcessByBlocks(final Context context) {
        final HelperRetriever helperRetriever = HelperRetriever.getInstance();
        Log.d(TAG, "inside startRetrievingProcessByBlocks: ");
        // get the next block of logs pending to ingest
        helperRetriever.getBlockOfLogsPendingToIngest(context, new IDatabaseCallback() {
            @Override
            public void dbOperationCompleted(DBResponse response) {
                // The retrieval result decides whether the loop goes on: only SUCCESS_WITH_LOGS
                // leads to ingestion, and ERROR only logs, leaving isProcessing as it was.
                switch (response.getResult()) {
                    case ERROR:
                        Log.d(TAG, "Alarm , error while getting block of logs pendint to ingest" + response.getErrors());
                        break;

                    case SUCCESS_NO_LOGS:
                        Log.d(TAG, "Alarm , no logs pending to be ingested");
                        isProcessing = false;
                        Log.d(TAG, "startRetrievingProcessByBlocks SUCCESS_NO_LOGS isProcessing = (should be false)  " + isProcessing);

                        break;
                    case SUCCESS_WITH_LOGS:

                        Log.d(TAG, "Alarm, startRetrievingProcessByBlocks dbOperationCompleted: got block of logs from DB success");
                        startIngestionProcessByBlocks(context);  //start ingestion process
                        // The flag is cleared once ingestion has been started, not when the whole
                        // loop of blocks ends.
                        isProcessing = false;
                        Log.d(TAG, "startRetrievingProcessByBlocks SUCCESS_WITH_LOGS isProcessing = (should be true)  " + isProcessing);
                        break;
                }
            }
        });
    }


    /**
     * Sends the current block to LogsIngestion, taking the entries from the HelperRetriever
     * singleton rather than from the retrieval response. On ERROR it marks the block as failed and
     * stops. Any other result marks the block done and, if that succeeds, calls
     * startRetrievingProcessByBlocks again. The two methods therefore recurse through callbacks
     * until retrieval reports no logs or an error.
     */
    private void startIngestionProcessByBlocks(final Context context) {

        Log.d(TAG, "alarm  startIngestionProcessByBlocks: ");
        LogsIngestion logsIngestion = new LogsIngestion(context);
        final HelperRetriever helperRetriever = HelperRetriever.getInstance();
        logsIngestion.log(helperRetriever.getArrayListEntryForIngestIntoDD(), new IDatabaseCallback() {
            @Override
            public void dbOperationCompleted(DBResponse response) {
                switch (response.getResult()) {


                    case ERROR:
                        //ingestion response errror
                        Log.d(TAG, "alarm, startIngestionProcessByBlocks, ingestion completed,ingestion  error");
                        helperRetriever.finishIngestionWithErrors(context);
                        break;

                    default:
                        //ingestion response success
                        helperRetriever.finishIngestionSuccess(context, new IDatabaseCallback() {
                            @Override
                            public void dbOperationCompleted(DBResponse response) {
                                if (response.getResult() != DBResponse.ResultOperation.ERROR) {
                                    Log.d(TAG, "alarm ingestion completed, dbOperationCompleted: success ");

                                    startRetrievingProcessByBlocks(context);

                                } else {
                                    Log.d(TAG, "alarm ingestion completed, dbOperationCompleted: error");
                                }
                            }
                        });
                        break;
                }
            }
        });
    }

    /**
     * Applies the same retention rule as cleanLogs, where a value below 1 means 7 days, but its
     * callback only logs the outcome and does not close the database.
     */
    private void deleteOlderLogs(Context context) {
        dbHandler = new DBHandler(context);
        int daysHoldingLogs = configuration.getDaysHoldingLogs();
        IDatabaseCallback databaseCallback = new IDatabaseCallback() {
            @Override
            public void dbOperationCompleted(DBResponse response) {
                switch (response.getResult()) {
                    case ERROR:
                        Log.d(TAG, "error in cleaning logs after ingestion : " + response.getErrors());
                        break;
                    default:
                        Log.d(TAG, " logs deleted after ingestion ");
                }

            }
        };
        if (daysHoldingLogs < 1) {
            //days holding logs not defined in configuration, default value = 7
            dbHandler.cleanLast7DaysLogs(databaseCallback);
        } else {
            dbHandler.cleanLastXDaysLogs(daysHoldingLogs, databaseCallback);
        }
    }


    /**
     * Schedules one wake-up broadcast at wall-clock time now plus the delay; for example, a delay
     * of 300000 fires five minutes later. It replaces any alarm already set with the same
     * PendingIntent.
     */
    public void setAlarm(Context context, long delayMilliSeconds) {
        initAlarmManager(context);
        PendingIntent pi = getPendingIntentForAlarmManager(context);
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayMilliSeconds, pi);
    }

    /**
     * Works like setAlarm but repeats every pollIntervalMilliSeconds after the first trigger; for
     * example, a delay of 0 and an interval of 3600000 fire now and then about hourly.
     */
    public void setRepeatingAlarm(Context context, long delayMilliSeconds, long pollIntervalMilliSeconds) {
        initAlarmManager(context);
        PendingIntent pi = getPendingIntentForAlarmManager(context);

        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayMilliSeconds,
                pollIntervalMilliSeconds, pi);
    }

    private void initAlarmManager(Context context) {
        am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Request code 0 and an explicit intent for Alarm with no extras give a matching PendingIntent
     * on every call, which is what lets cancelAlarm cancel what the set methods scheduled.
     */
    private PendingIntent getPendingIntentForAlarmManager(Context context) {
        Intent i = new Intent(context, Alarm.class);
        return PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_IMMUTABLE);
    }

    public void cancelAlarm(Context context) {
        Log.d("zzzz->Alarm", "called cancel alarmmmmn");
        initAlarmManager(context);
        // initAlarmManager has just reassigned am, so this check only guards a null system
        // service.
        if (am != null) {
            Intent intent = new Intent(context, Alarm.class);
            PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            am.cancel(pi);
            Log.d("zzzz", "cancelled alarm with am.cancel(pi)   ");
            am = null;
        }
    }

    /**
     * Writes one ERROR-level entry with a fixed message and a null third argument through a fresh
     * DBHandler, replacing the dbHandler field.
     */
    private void insertTestingValueIntoDB(Context context) {
        Log.d("zzzz->Alarm", "inserting values into db from Alarm.");
        dbHandler = new DBHandler(context);
        dbHandler.log(Level.ERROR.getValue(), "test log msg", null);
        Log.d("zzzz", "en teoria ya se inserto el log...");
    }

    private void wakelockRelease() {
    }

}
