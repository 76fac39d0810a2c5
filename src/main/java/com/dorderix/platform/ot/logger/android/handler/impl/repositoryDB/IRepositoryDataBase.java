/*
 * Contract for a local log store. Every method except getLogsFromDateRange, ingestionFailed and
 * closeDB reports its outcome through an IDatabaseCallback as a DBResponse. getLogsFromDateRange
 * instead returns its DBResponse directly.
 */
package com.dorderix.platform.ot.logger.android.handler.impl.repositoryDB;

import com.dorderix.platform.ot.logger.android.handler.impl.repositoryDB.db.Ingestion;
import com.dorderix.platform.ot.logger.android.handler.impl.repositoryDB.db.LogEntity;

import java.util.Date;

public interface IRepositoryDataBase {

    void getAllEntitiesFromDB(IDatabaseCallback callback);
    void getLogsFromDate(Date startDate, IDatabaseCallback callback);
    /**
     * The only read here that answers by return value instead of through a callback.
     */
    DBResponse getLogsFromDateRange(Date startDate, Date endDate);
    void updateEntity(LogEntity logEntity, IDatabaseCallback callback);
    void insertEntityIntoDb(LogEntity logEntity, IDatabaseCallback callback);
    void deleteOlderLogsFromDate(Date startDate, IDatabaseCallback callback);
    /**
     * After closing, the implementation reopens the store on its next operation.
     */
    void closeDB();
    void updateIngestionStatus(IDatabaseCallback callback, boolean isSuccess);
    void updateRetrieveValueFor7DayOldLogs(Ingestion ingestion, IDatabaseCallback callback);
    /**
     * numberOfDays sets the age cutoff that the fixed seven-day variant hard-codes.
     */
    void updateRetrieveValueForXDayOldLogs(int numberOfDays, Ingestion ingestion, IDatabaseCallback callback);
    /**
     * Takes no callback, so a caller never learns whether the update ran.
     */
    void ingestionFailed(int fromId, int toId);
    void ingestionSuccess(int fromId, int toId, IDatabaseCallback callback);
    void cleanLast7DaysLogs(IDatabaseCallback callback);
    void cleanLastXDaysLogs(int numberOfDays, IDatabaseCallback callback);




    /*
        Retriever methods for sync
     */
    void getLogsByStatus(IDatabaseCallback callback, int... status);
    /**
     * The status code selects which rows the delete statement matches.
     */
    void deleteLogsByStatus(int status, IDatabaseCallback callback);

    void deleteLogsById(int id, IDatabaseCallback callback);

    /**
     * Whether the range bounds are inclusive is decided by the query builder.
     */
    void deleteLogsByIdRange(int startPoint, int endPoint, IDatabaseCallback callback);

}
