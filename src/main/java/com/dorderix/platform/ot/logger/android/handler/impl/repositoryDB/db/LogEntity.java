/*
 * LogEntity holds one stored row in public, mutable fields. The eight-argument constructor builds
 * a row without an id. The nine-argument constructor delegates to it and then adds the id.
 */
package com.dorderix.platform.ot.logger.android.handler.impl.repositoryDB.db;

/**
 * One row of the LogEntity table, fields in column order.
 */
public class LogEntity {

    /**
     * HelperRetriever takes the smallest and largest event_id in a block as the id range it marks
     * sent or failed.
     */
    public int event_id;
    public String date;
    public String message;
    public int logLevel;
    public String tags;
    public String attributes;
    public int ingestion;
    public int status;
    public String throwable;

    public LogEntity(int event_id, String date, String message, int logLevel, String tags, String attributes,
                     int ingestion, int status, String throwable) {
        // The this(...) call must come first, so event_id is assigned after the other fields.
        // Without the next line, it would stay 0.
        this(date, message, logLevel, tags, attributes, ingestion, status, throwable);
        this.event_id = event_id;
    }

    public LogEntity(String date, String message, int logLevel, String tags, String attributes,
                     int ingestion, int status, String throwable) {
        this.date = date;
        this.message = message;
        this.logLevel = logLevel;
        this.tags = tags;
        this.attributes = attributes;
        this.ingestion = ingestion;
        this.status = status;
        this.throwable = throwable;
    }
}
