package com.dorderix.platform.ot.logger.android.handler.impl.repositoryDB;

/**
 * Receives the outcome of a repository operation.
 */
public interface IDatabaseCallback {

    void dbOperationCompleted(DBResponse response);
}
