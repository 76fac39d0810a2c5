/*
 * Immutable result of a database operation that carries the rows read, an error text and an
 * outcome kind. The no-argument constructor leaves all three null, so callers must not assume any
 * getter is non-null.
 */
package com.dorderix.platform.ot.logger.android.handler.impl.repositoryDB;

import com.dorderix.platform.ot.logger.android.handler.impl.repositoryDB.db.LogEntity;

import java.util.List;

public class DBResponse {

    private List<LogEntity> logs;
    private String errors;
    private ResultOperation eResult;

    public DBResponse() {

    }

    public DBResponse(List<LogEntity> logs, String error, ResultOperation result) {
        this.logs = logs;
        this.errors = error;
        this.eResult = result;
    }

    public List<LogEntity> getLogs() {
        return logs;
    }

    public String getErrors() {
        return errors;
    }

    public ResultOperation getResult() {
        return eResult;
    }

    /**
     * The three outcomes a caller branches on: rows were returned, the operation succeeded without
     * rows, or it failed.
     */
    public enum ResultOperation {
        SUCCESS_WITH_LOGS, SUCCESS_NO_LOGS, ERROR
    }

}
