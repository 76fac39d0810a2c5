/*
 * Logger.log builds one LogEntry and hands that same instance to every accepting handler in turn.
 * A setter called by one handler is therefore seen by the handlers after it.
 */
package com.dorderix.platform.ot.logger.core.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One log call: level, tag, message, optional throwable, its arguments and its date text
 * (yyyy-MM-dd'T'HH:mm:ss.SSS'Z').
 */
public class LogEntry {

    /**
     * This holds the int level that Logger.log received. Nothing here checks that it falls within
     * the Level values.
     */
    private int severity;
    private String tag;
    private String message;
    private Throwable throwable;
    private List<Argument> arguments = new ArrayList<>();
    /**
     * Logger.log passes null for the date, so an entry it builds carries no date text.
     */
    private String date;

    public LogEntry() {
    }

    public LogEntry(int severity, String tag, String message, Throwable throwable, List<Argument> arguments, String date) {
        this.severity = severity;
        this.tag = tag;
        this.message = message;
        this.throwable = throwable;
        // The field initializer covers the no-argument constructor, and this line replaces null
        // here, so arguments is never null after either constructor.
        this.arguments = arguments == null ? new ArrayList<>() : arguments;
        this.date = date;
    }

    public int getSeverity() {
        return severity;
    }

    public void setSeverity(int severity) {
        this.severity = severity;
    }

    public String getTag() {
        return tag;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    public void setThrowable(Throwable throwable) {
        this.throwable = throwable;
    }

    /**
     * This returns the field itself, not a copy, so adding to the list changes the entry every
     * handler sees.
     */
    public List<Argument> getArguments() {
        return arguments;
    }

    public String getDate() {
        return date;
    }
}
