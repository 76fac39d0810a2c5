/*
 * LogDTO is filled through setters and posted as the body of ApiService.postNewLog, or inside a
 * list for postNewLogs. The logger field is the only one with a getter, so a caller can attach a
 * Logger and then fill it in.
 */
package com.dorderix.platform.ot.logger.android.handler.impl.api.model;

import java.util.Date;
import java.util.List;

/**
 * One log as the log-intake service takes it (JSON).
 */
public class LogDTO {

    private String message;
    private String service;
    private String severity;
    private String host;
    /**
     * This is the Logger model class from this package, not the core Logger that is the library's
     * entry point.
     */
    private Logger logger;
    private List<String> tags;
    /**
     * This is a Date, while LogEntry keeps its date as text, so whoever builds the DTO must
     * convert it.
     */
    private Date date;
    private DDError error;

    public void setMessage(String message) {
        this.message = message;
    }

    public void setService(String service) {
        this.service = service;
    }

    public void setSeverity(String severity) {
        this.severity = severity;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public Logger getLogger() {
        return logger;
    }

    public void setLogger(Logger logger) {
        this.logger = logger;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setError(DDError error) {
        this.error = error;
    }
}
