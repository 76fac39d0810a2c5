/*
 * Keeps log entries in an on-device SQLite database and runs its database work on background
 * threads. Public methods build SQL, mostly through UtilsQueries, and hand it to executeRawDBQuery
 * for row-returning reads, to executeDBStatement for writes, or to BlockQueryTask for the
 * pending-ingestion block; inserts use ContentValues directly. All of these share one lazily
 * opened db handle through getDBInitialized, and closeDB drops it so the next operation reopens
 * the file. Each outcome reaches an IDatabaseCallback as a DBResponse built by Utils, carrying
 * logs, no logs, or the exception text.
 */
package com.dorderix.platform.ot.logger.android.handler.impl.repositoryDB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import com.dorderix.platform.ot.logger.android.handler.impl.repositoryDB.db.Ingestion;
import com.dorderix.platform.ot.logger.android.handler.impl.repositoryDB.db.LogEntity;
import com.dorderix.platform.ot.logger.android.handler.impl.utils.Utils;
import com.dorderix.platform.ot.logger.android.handler.impl.utils.UtilsQueries;
import com.dorderix.platform.ot.logger.android.retriever.UtilsIngestors;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RepositoryDataBase implements IRepositoryDataBase {

    private Context mContext;
    /**
     * Shared by every background task; null means not open, which getDBInitialized checks before
     * opening.
     */
    private SQLiteDatabase db = null;
    private String DB_NAME = "OT_logger_database.db";
    /**
     * Used by the insert, table-creation and all-logs queries, while the block and status-2
     * queries below spell LogEntity out, so renaming the table means changing both.
     */
    private String TABLE_NAME = "LogEntity";
    private final String TAG = RepositoryDataBase.this.getClass().getName() + ">>zzzz";
    /**
     * Holds the callback from the latest getBlockOfLogsPendingToIngest call; each BlockQueryTask takes
     * its own copy when it is made, so a later call does not redirect an earlier result.
     */
    private IDatabaseCallback callback;

    public RepositoryDataBase(Context context) {
        mContext = context;
    }


    /*
        Public methods
         */
    public void getAllEntitiesFromDB(IDatabaseCallback callback) {

        executeRawDBQuery(UtilsQueries.getAllLogsQuery(TABLE_NAME), callback);
    }

    public void insertEntityIntoDb(LogEntity logEntity, IDatabaseCallback callback) {

        // AsyncTask.execute runs the lambda on a pool thread, so the callback is also invoked
        // there, not on the caller's thread.
        AsyncTask.execute(() -> {

            try {

                // Keys must match the column names in the UtilsQueries creation statement or the
                // insert fails.
                ContentValues values = new ContentValues();

                values.put("date1", logEntity.date);
                values.put("message", logEntity.message);
                values.put("log_level", logEntity.logLevel);
                values.put("tags", logEntity.tags);
                values.put("attributes", logEntity.attributes);
                values.put("ingestion_attempts", logEntity.ingestion);
                values.put("status", logEntity.status);
                values.put("throwable", logEntity.throwable);

                getDBInitialized();

                // Of the methods here, only insert issues the table-creation statement, and it
                // does so before every insert.
                db.execSQL(UtilsQueries.getCreationTableQuery(TABLE_NAME));

                db.insert(TABLE_NAME, null, values);

                // If any earlier step throws, including opening the database, the callback gets an
                // error response instead.
                callback.dbOperationCompleted(Utils.getDBResponseWithoutLogs());

            } catch (Exception e) {
                callback.dbOperationCompleted(Utils.getDBResponseWithErrors(e.toString()));
            }
        });
    }

    public void getLogsFromDate(Date startdate, IDatabaseCallback callback) {

        executeRawDBQuery(UtilsQueries.getLogsFromDateQuery(Utils.formatDateToString(startdate)), callback);

    }

    public void getLogsByStatus2(IDatabaseCallback callback) {

        // Same status filter as the pending-ingestion block, but without the LIMIT.
        executeRawDBQuery("SELECT * FROM LogEntity WHERE  status = 2 OR status = 3", callback);
    }


    public void updateIngestionStatus(IDatabaseCallback callback, boolean isSuccess) {
        // isSuccess selects which update statement UtilsQueries builds.
        String query = UtilsQueries.getUpdateIngestionResultQuery(isSuccess);
        Log.d(TAG, "ingestion query : " + query);

        executeDBStatement(query, callback);
    }


    public void cleanLast7DaysLogs(IDatabaseCallback callback) {
        cleanLogsInDB(Utils.get7DaysOldDate(), callback);
    }

    public void cleanLastXDaysLogs(int numberOfDays, IDatabaseCallback callback) {
        cleanLogsInDB(Utils.getXDaysOldDate(numberOfDays), callback);
    }

    public void getBlockOfLogsPendingToIngest(IDatabaseCallback callback) {

        // The LIMIT caps a block at NUMBER_OF_LOGS_IN_BLOCKS rows. With no ORDER BY, SQLite
        // chooses which matching rows fill the block.
        String selectQuery = "SELECT * FROM LogEntity WHERE  status = 2 OR status = 3 LIMIT " + UtilsIngestors.NUMBER_OF_LOGS_IN_BLOCKS;

        Log.d(TAG, "RepositoryDatabase getBlockOfLogsPendingToIngest: ");
        // The field must be set before the task is constructed, because BlockQueryTask copies it
        // in its field initializer.
        this.callback = callback;
        // Only the first argument is read as the query. doInBackground runs on a worker thread and
        // onPostExecute on the main thread.
        new BlockQueryTask().execute(selectQuery, null, null);
    }

    public void ingestionFailed(int fromId, int toId) {
        // Uses the callback-less runner, so a failure here is only logged.
        executeDBStatement(UtilsQueries.getIngestionFailedQuery(fromId, toId));
    }

    public void ingestionSuccess(int fromId, int toId, IDatabaseCallback callback) {
        executeDBStatement(UtilsQueries.getIngestionSuccessQuery(fromId, toId), callback);
    }


    // Runs the query in the background, closes the database afterwards and reports the result to the stored callback
    class BlockQueryTask extends AsyncTask<String, Void, DBResponse> {

        private final IDatabaseCallback callback = RepositoryDataBase.this.callback;

        @Override
        protected DBResponse doInBackground(String... queries) {

            try {

                getDBInitialized();

                String query = queries[0];
                Cursor c = db.rawQuery(query, null);

                // An empty result is reported as a response without logs, as in executeRawDBQuery.
                if (c.getCount() == 0) {
                    c.close();
                    Log.d(TAG, "query success but no values found in db");
                    return Utils.getDBResponseWithoutLogs();
                }
                List<LogEntity> logs = getLogsListFromCursor(c);
                c.close();
                Log.d(TAG, "query success values found in db : " + logs.size());

                return Utils.getDBResponseWithLogs(logs);


            } catch (Exception e) {

                Log.d(TAG, "query failed, >>" + queries + ">> Exception : " + e.getMessage());
                return Utils.getDBResponseWithErrors(e.toString());

            } finally {
                // Runs whether the query succeeded or threw. The shared handle is closed and the
                // next caller reopens it through getDBInitialized.
                closeDB();
            }
        }

        @Override
        protected void onPostExecute(DBResponse response) {
            super.onPostExecute(response);
            // Logs found, none found or a failure: the callback hears each.
            if (response != null) {
                Log.d(TAG, "onPostExecute: query success in BlockQueryTask...");
                // Unlike the callbacks from executeRawDBQuery and executeDBStatement, this one
                // runs on the main thread.
                callback.dbOperationCompleted(response);
            }
        }
    }

    private void executeDBStatement(String query, IDatabaseCallback callback) {
        Log.d(TAG, "executeDBStatement query: " + query);
        AsyncTask.execute(() -> {

            try {
                Log.d(TAG, "Initiliazing DB : ");
                getDBInitialized();
                Log.d(TAG, " DB Init completed: ");

                db.execSQL(query);
                Log.d(TAG, " executed query ");

                // execSQL reports no row count, so any statement that does not throw counts as
                // success, even one that changes no rows.
                callback.dbOperationCompleted(Utils.getDBResponseWithoutLogs());

            } catch (Exception e) {

                Log.d(TAG, "executeDBStatement exception : " + e.toString());
                callback.dbOperationCompleted(Utils.getDBResponseWithErrors(e.toString()));
            }
        });
    }

    /**
     * Fire-and-forget variant: exceptions are swallowed after logging and nobody is told the
     * outcome.
     */
    private void executeDBStatement(String query) {

        AsyncTask.execute(() -> {

            try {

                getDBInitialized();

                db.execSQL(query);

            } catch (Exception e) {
                Log.d(TAG, "executeDBStatement: failed execute db query without callback");
            }
        });
    }

    private void executeRawDBQuery(String query, IDatabaseCallback callback) {
        Log.d(TAG, "executeRawDBQuery: " + query);

        AsyncTask.execute(() -> {

            try {
                getDBInitialized();
                Cursor c = db.rawQuery(query, null);

                // An empty result returns early, so getLogsListFromCursor only ever maps a cursor
                // with rows here.
                if (c.getCount() == 0) {
                    c.close();
                    Log.d(TAG, "query success but no values found in db");
                    callback.dbOperationCompleted(Utils.getDBResponseWithoutLogs());
                    return;

                }
                List<LogEntity> logs = getLogsListFromCursor(c);
                c.close();
                Log.d(TAG, "query success values found in db : " + logs.size());
                callback.dbOperationCompleted(Utils.getDBResponseWithLogs(logs));


            } catch (Exception e) {

                // On exception (e.g. no table yet) the callback gets an error response.
                Log.d(TAG, "execute rawdbQuery failed, Exception : " + e.getMessage());
                callback.dbOperationCompleted(Utils.getDBResponseWithErrors(e.toString()));

            }

        });
    }

    /**
     * Walks every row and builds one LogEntity each. The cursor starts before the first row, so
     * moveToNext visits row one first.
     */
    private List<LogEntity> getLogsListFromCursor(Cursor c) {

        List<LogEntity> logs = new ArrayList<>();

        if (c == null || c.getCount() == 0) {
            return logs;
        }

        while (c.moveToNext()) {

            // Reads by position, not by name: columns 0, 3, 6 and 7 as ints and 1, 2, 4, 5 and 8
            // as strings. SELECT * must return columns in exactly this order.
            LogEntity log = new LogEntity(c.getInt(0), c.getString(1), c.getString(2), c.getInt(3), c.getString(4), c.getString(5), c.getInt(6), c.getInt(7), c.getString(8));

            logs.add(log);
        }

        return logs;
    }

    private void cleanLogsInDB(Date startDate, IDatabaseCallback callback) {
        // The cutoff date is turned into the string form that the stored date column is compared
        // against.
        String query = UtilsQueries.getQueryCleanLogsByDateAndNotIngested(Utils.formatDateToString(startDate));
        Log.d(TAG, "clean query : " + query);

        executeDBStatement(query, callback);
    }

    private SQLiteDatabase getDBInitialized() {

        if (db == null) {

            mContext.getApplicationContext();
            // openOrCreateDatabase creates the file in the app's private storage if it does not
            // exist yet.
            db = mContext.openOrCreateDatabase(DB_NAME,
                    Context.MODE_PRIVATE, null);
        }
        return db;
    }


    public void closeDB() {

        if (db != null) {
            db.close();
            // Resetting to null is what lets getDBInitialized reopen the database on the next
            // operation.
            db = null;
        }
    }


    private void updateRetriveValue() {

    }

    public void deleteOlderLogsFromDate(Date startdate, IDatabaseCallback callback) {

        executeDBStatement(UtilsQueries.getDeleteLogsOlderThanDate(Utils.formatDateToString(startdate)), callback);
    }

    @Override
    public void updateEntity(LogEntity logEntity, IDatabaseCallback callback) {

        Log.d(TAG, "not working.. to be implemented in another task");
    }

    @Override
    public void updateRetrieveValueFor7DayOldLogs(Ingestion ingestion, IDatabaseCallback callback) {
        // Uses a cutoff seven days back from Utils, the fixed case of the X-day variant below.
        String query = UtilsQueries.setPendingToIngestQuery(Utils.formatDateToString(Utils.get7DaysOldDate()));
        Log.d(TAG, "ingestion query : " + query);
        executeDBStatement(query, callback);
    }

    @Override
    public void updateRetrieveValueForXDayOldLogs(int numberOfDays, Ingestion ingestion, IDatabaseCallback callback) {

        // For example, numberOfDays 3 builds the same statement with a cutoff three days back.
        String query = UtilsQueries.setPendingToIngestQuery(Utils.formatDateToString(Utils.getXDaysOldDate(numberOfDays)));
        Log.d(TAG, "ingestion query : " + query);
        executeDBStatement(query, callback);
    }

    @Override
    public DBResponse getLogsFromDateRange(Date startDate, Date endDate) {
        return null;
    }

    @Override
    public void getLogsByStatus(IDatabaseCallback callback, int... status) {
        // The varargs arrive as an array, so a call with 2 and 3 passes both codes to the query
        // builder.
        executeRawDBQuery(UtilsQueries.getLogsByStatusQuery(status), callback);
    }

    @Override
    public void deleteLogsByStatus(int status, IDatabaseCallback callback) {
        executeDBStatement(UtilsQueries.getDeleteByStatusQuery(status), callback);
    }

    @Override
    public void deleteLogsById(int id, IDatabaseCallback callback) {
        executeDBStatement(UtilsQueries.getDeleteByIdQuery(id), callback);
    }

    @Override
    public void deleteLogsByIdRange(int startPoint, int endPoint, IDatabaseCallback callback) {
        // Both bounds go straight to UtilsQueries, which decides whether the ends are included.
        executeDBStatement(UtilsQueries.getDeleteLogsByIdRangeQuery(startPoint, endPoint), callback);
    }
}
