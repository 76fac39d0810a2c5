/*
 * Stores log entries in a local database through RepositoryDataBase and exposes the repository's
 * query, delete, cleanup and ingestion-status operations. Each log overload turns its input into a
 * LogEntity through Utils and checks it with isLogSavable before an asynchronous insert. The
 * insert reports back to this object's dbOperationCompleted, which logs the outcome and closes the
 * database in each of its three handled results. The other operations take a caller's
 * IDatabaseCallback, so their results go to that callback instead. The RoomLogConfiguration
 * supplies the default level used by both isLoggable and isLogSavable.
 */
package com.dorderix.platform.ot.logger.android.handler.impl;

import android.content.Context;
import android.util.Log;

import com.dorderix.platform.ot.logger.android.handler.impl.configuration.RoomLogConfiguration;
import com.dorderix.platform.ot.logger.android.handler.impl.repositoryDB.DBResponse;
import com.dorderix.platform.ot.logger.android.handler.impl.repositoryDB.IDatabaseCallback;
import com.dorderix.platform.ot.logger.android.handler.impl.repositoryDB.IRepositoryDataBase;
import com.dorderix.platform.ot.logger.android.handler.impl.repositoryDB.RepositoryDataBase;
import com.dorderix.platform.ot.logger.android.handler.impl.repositoryDB.db.Ingestion;
import com.dorderix.platform.ot.logger.android.handler.impl.repositoryDB.db.LogEntity;
import com.dorderix.platform.ot.logger.android.handler.impl.utils.Utils;
import com.dorderix.platform.ot.logger.core.IHandler;
import com.dorderix.platform.ot.logger.core.ILogConfiguration;
import com.dorderix.platform.ot.logger.core.model.LogEntry;

import java.util.Date;
import java.util.List;

public class DBHandler implements IHandler, IDatabaseCallback {

    /**
     * Lowest status that makes an entity savable whatever its log level.
     */
    public static final int MIN_LEVEL = 1;
    public static final int MIN_PRIORITY = 5;
    private final String TAG = this.getClass().getName() + ">>" + "zzzz";

    private IRepositoryDataBase mRepositoryDataBase;

    private RoomLogConfiguration roomLogConfiguration;

    /**
     * This constructor goes through initialize with a default RoomLogConfiguration, while the
     * two-argument one sets the field directly. Both build the repository from the application
     * context.
     */
    public DBHandler(Context context) {
        initialize(new RoomLogConfiguration());
        mRepositoryDataBase = new RepositoryDataBase(context.getApplicationContext());
    }

    public DBHandler(Context context, RoomLogConfiguration config) {
        this.roomLogConfiguration = config;
        mRepositoryDataBase = new RepositoryDataBase(context.getApplicationContext());
    }

    @Override
    public void initialize(ILogConfiguration configuration) {
        // The cast throws ClassCastException for any other ILogConfiguration type;
        // setConfiguration casts the same way.
        roomLogConfiguration = (RoomLogConfiguration) configuration;
    }

    @Override
    public boolean isLoggable(int level) {
        // None of the log methods here call this; whether an entity is saved depends on
        // isLogSavable.
        return level >= roomLogConfiguration.getDefaultLogLevel();
    }

    @Override
    public void log(int priority, String message, Throwable throwable) {
        LogEntry mLogEntry = new LogEntry();
        mLogEntry.setMessage(message);
        mLogEntry.setSeverity(priority);
        saveLogIntoDatabase(Utils.generateLogEntityFromLogEntry(mLogEntry));
    }

    @Override
    public void log(int priority, String message, String timeStamp,Throwable throwable) {
        LogEntry mLogEntry = new LogEntry();
        mLogEntry.setMessage(message);
        mLogEntry.setSeverity(priority);
        LogEntity mLogEntity = Utils.generateLogEntityFromLogEntry(mLogEntry);

        // The caller's timestamp string replaces the generated date, and status takes the
        // priority. So any priority of MIN_LEVEL (1) or above makes the entity savable, as long as
        // ingestion 0 is not the pending-ingestion value.
        mLogEntity.date = timeStamp;
        mLogEntity.ingestion = 0;
        mLogEntity.status = priority;
        saveLogIntoDatabase(mLogEntity);
    }

    @Override
    public void log(LogEntry logEntry) {
        if (logEntry != null) {
            saveLogIntoDatabase(Utils.generateLogEntityFromLogEntry(logEntry));
        }
    }

    @Override
    public ILogConfiguration getConfiguration() {
        return roomLogConfiguration;
    }

    @Override
    public void setConfiguration(ILogConfiguration logConfiguration) {
        roomLogConfiguration = (RoomLogConfiguration) logConfiguration;
    }

    private void saveLogIntoDatabase(LogEntity mLogEntity) {
        Log.d("zzzz","when saved a log entity, ingestion : "+mLogEntity.ingestion);
        // The insert result arrives later in dbOperationCompleted, because this object is passed
        // as the callback.
        if (isLogSavable(mLogEntity)){
            mRepositoryDataBase.insertEntityIntoDb(mLogEntity, this);
        }
    }

    @Override
    public void dbOperationCompleted(DBResponse response) {
        this.logToConsole("operation completed, response : " + response.getResult().toString());
        switch (response.getResult()) {
            // Only this result carries entities, and each one is printed before the database is
            // closed.
            case SUCCESS_WITH_LOGS:
                logAllLogs(response.getLogs());
                mRepositoryDataBase.closeDB();
                break;
            case SUCCESS_NO_LOGS:
                this.logToConsole("Operation completed success");
                mRepositoryDataBase.closeDB();
                break;
            case ERROR:
                this.logToConsole("error in db query : " + response.getErrors());
                mRepositoryDataBase.closeDB();
                break;
        }

    }

    /**
     * The caller's callback receives the query result, so dbOperationCompleted is not involved and
     * does not close the database here.
     */
    public void logAllEntries(IDatabaseCallback callback) {
        mRepositoryDataBase.getAllEntitiesFromDB(callback);
    }

    public void getLogsFromDate(Date date, IDatabaseCallback callback) {
        mRepositoryDataBase.getLogsFromDate(date, callback);
    }

    public void deleteLogsBeforeDate(Date date, IDatabaseCallback callback) {
        mRepositoryDataBase.deleteOlderLogsFromDate(date, callback);
    }

    public void ingestedCompleted(IDatabaseCallback callback, boolean ingested) {
        mRepositoryDataBase.updateIngestionStatus(callback, ingested);
    }

    public void deleteLogsByIdRange(IDatabaseCallback callback, int logIdFrom, int logIdTo) {
        mRepositoryDataBase.deleteLogsByIdRange(logIdFrom, logIdTo, callback);
    }

    public void deleteLogsByStatus(IDatabaseCallback callback, int logStatus) {
        mRepositoryDataBase.deleteLogsByStatus(logStatus, callback);
    }

    public void cleanLast7DaysLogs(IDatabaseCallback callback) {
        mRepositoryDataBase.cleanLast7DaysLogs(callback);
    }

    public void cleanLastXDaysLogs(int daysCount, IDatabaseCallback callback) {
        mRepositoryDataBase.cleanLastXDaysLogs(daysCount, callback);
    }

    private void logAllLogs(List<LogEntity> logs) {
        this.logToConsole(" logs obtained:");
        for (LogEntity log : logs) {
            this.logToConsole(" log id:" + log.event_id + ", date : " + log.date + ", msg:" + log.message);
        }
    }

    private void logToConsole(String msg) {
        Log.d(TAG, msg);
    }

    /**
     * Worked case: if the default level were 3, an entity with status 0, log level 4 and ingestion
     * not pending is saved, and the same entity with log level 2 is not.
     */
    public boolean isLogSavable(LogEntity logEntity) {
        // logs already pending ingestion are skipped; otherwise a status or a high enough level is required
        return logEntity.ingestion != Ingestion.PENDING_T0_INGEST.getValue() && (logEntity.status >= MIN_LEVEL || logEntity.logLevel >= roomLogConfiguration.getDefaultLogLevel());
    }


    /**
     * Marks logs through updateRetrieveValueFor7DayOldLogs with PENDING_T0_INGEST, the same value
     * that isLogSavable uses to refuse new entities.
     */
    public void setToBeIngested(IDatabaseCallback callback) {
        Log.d("zzzz","new ingestion : "+ Ingestion.PENDING_T0_INGEST.getValue());
        mRepositoryDataBase.updateRetrieveValueFor7DayOldLogs(Ingestion.PENDING_T0_INGEST, callback);

    }

    public void getLogsByStatus(IDatabaseCallback callback) {
        mRepositoryDataBase.getLogsByStatus(callback);
    }

    /**
     * Lets callers that used their own callbacks close the database, since only
     * dbOperationCompleted closes it otherwise.
     */
    public void closeDB() {
        mRepositoryDataBase.closeDB();
    }
}
