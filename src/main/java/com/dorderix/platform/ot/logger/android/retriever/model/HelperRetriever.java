package com.dorderix.platform.ot.logger.android.retriever.model;

import android.content.Context;

import com.dorderix.platform.ot.logger.android.handler.impl.repositoryDB.DBResponse;
import com.dorderix.platform.ot.logger.android.handler.impl.repositoryDB.IDatabaseCallback;
import com.dorderix.platform.ot.logger.android.handler.impl.repositoryDB.RepositoryDataBase;
import com.dorderix.platform.ot.logger.android.handler.impl.repositoryDB.db.LogEntity;
import com.dorderix.platform.ot.logger.android.handler.impl.utils.Utils;
import com.dorderix.platform.ot.logger.core.model.LogEntry;

import java.util.ArrayList;

/**
 * Holds the block of logs being sent: loads the next block of pending (or failed) logs, gives it as
 * LogEntry objects and marks its id range sent or failed when the sending ends.
 */
public class HelperRetriever {

    private static final HelperRetriever instance = new HelperRetriever();

    private ArrayList<LogEntry> block = new ArrayList<>();
    private int fromId;
    private int toId;

    private HelperRetriever() {
    }

    public static HelperRetriever getInstance() {
        return instance;
    }

    /**
     * Holds the block the store found and passes the store's answer on: SUCCESS_WITH_LOGS with a
     * block, SUCCESS_NO_LOGS when none is pending, or its error.
     */
    public void getBlockOfLogsPendingToIngest(Context context, final IDatabaseCallback callback) {
        new RepositoryDataBase(context.getApplicationContext()).getBlockOfLogsPendingToIngest(response -> {
            if (response.getResult() != DBResponse.ResultOperation.SUCCESS_WITH_LOGS) {
                callback.dbOperationCompleted(response);
                return;
            }
            synchronized (this) {
                fromId = Integer.MAX_VALUE;
                toId = Integer.MIN_VALUE;
                for (LogEntity log : response.getLogs()) {
                    fromId = Math.min(fromId, log.event_id);
                    toId = Math.max(toId, log.event_id);
                }
                block = new ArrayList<>(Utils.getListOfLogsEntryFromLogEntityList(response.getLogs()));
            }
            callback.dbOperationCompleted(response);
        });
    }

    public synchronized ArrayList<LogEntry> getArrayListEntryForIngestIntoDD() {
        return block;
    }

    public synchronized void finishIngestionSuccess(Context context, IDatabaseCallback callback) {
        new RepositoryDataBase(context.getApplicationContext()).ingestionSuccess(fromId, toId, callback);
        block = new ArrayList<>();
    }

    public synchronized void finishIngestionWithErrors(Context context) {
        new RepositoryDataBase(context.getApplicationContext()).ingestionFailed(fromId, toId);
        block = new ArrayList<>();
    }
}
