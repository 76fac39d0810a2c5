package com.dorderix.platform.ot.logger.core;

import com.dorderix.platform.ot.logger.core.model.LogEntry;

/**
 * A destination for log entries (database, logcat, HTTP), with its own configuration.
 */
public interface IHandler {

    void initialize(ILogConfiguration configuration);

    boolean isLoggable(int priority);

    void log(int priority, String message, Throwable throwable);

    void log(int priority, String message, String timeStamp, Throwable throwable);

    void log(LogEntry logEntry);

    ILogConfiguration getConfiguration();

    void setConfiguration(ILogConfiguration logConfiguration);
}
