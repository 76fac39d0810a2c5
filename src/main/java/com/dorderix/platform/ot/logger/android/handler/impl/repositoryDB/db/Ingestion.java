package com.dorderix.platform.ot.logger.android.handler.impl.repositoryDB.db;

/**
 * Ingestion state of a stored log, as the status column holds it: 0 created, 2 pending to ingest
 * (the SQL also uses 1 for sent and 3 for failed).
 */
public enum Ingestion {
    CREATED(0), PENDING_T0_INGEST(2);

    private final int value;

    Ingestion(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
