/*
 * Writes log messages to Android's logcat under a single tag and drops any priority below the
 * configured default level. The LogEntry overload forwards severity, message and throwable to the
 * priority overload, so both paths share the same level check and mapping.
 */
package com.dorderix.platform.ot.logger.android.handler.impl;

import android.util.Log;

import com.dorderix.platform.ot.logger.android.handler.impl.configuration.LogCatLogConfiguration;
import com.dorderix.platform.ot.logger.core.IHandler;
import com.dorderix.platform.ot.logger.core.ILogConfiguration;
import com.dorderix.platform.ot.logger.core.model.LogEntry;

public class LogCatHandler implements IHandler {

	public static final String LOG_TAG = "LogCatHandler";
	
	private LogCatLogConfiguration logCatLogConfiguration;

    /**
     * Both constructors go through initialize, which casts the configuration to
     * LogCatLogConfiguration and throws ClassCastException for any other type.
     */
    public LogCatHandler(LogCatLogConfiguration logCatLogConfiguration) {
        this.initialize(logCatLogConfiguration);
    }

	public LogCatHandler() {
		this.initialize(new LogCatLogConfiguration());
	}

	@Override
	public void initialize(ILogConfiguration configuration) {
		this.logCatLogConfiguration = (LogCatLogConfiguration) configuration;
	}

	@Override
	public boolean isLoggable(int priority) {
		return (priority >= this.logCatLogConfiguration.getDefaultLogLevel());
	}

	@Override
	public void log(int priority, String message, Throwable throwable) {
		// Example: with default level 2, priority 3 passes the check. Since 3 + 1 is Android's
		// INFO (4), it goes to Log.i. Priority 1 is dropped before the switch.
		if (this.isLoggable(priority)) {
			// Only the levels VERBOSE (1) to WTF (6) are written, each one below Android's priority
			// of the same name. Any other value can pass the level check but prints nothing.
			switch (priority + 1) {
				case Log.VERBOSE:Log.v(LOG_TAG, message, throwable);break;
				case Log.DEBUG:Log.d(LOG_TAG, message, throwable);break;
				case Log.INFO:Log.i(LOG_TAG, message, throwable);break;
				case Log.WARN:Log.w(LOG_TAG, message, throwable);break;
				case Log.ERROR:Log.e(LOG_TAG, message, throwable);break;
				case Log.ASSERT:Log.wtf(LOG_TAG, message, throwable);break;
            }
        }
    }

	@Override
	public void log(int priority, String message, String timeStamp, Throwable throwable) {

	}

	@Override
	public void log(LogEntry logEntry) {
		if (logEntry!=null) {
			// A null entry is ignored; otherwise the entry gets the same level check as a direct
			// call.
			this.log(logEntry.getSeverity(), logEntry.getMessage(), logEntry.getThrowable());
		}
	}

	@Override
	public ILogConfiguration getConfiguration() {
		return this.logCatLogConfiguration;
	}

	@Override
	public void setConfiguration(ILogConfiguration logConfiguration) {
		// Replacing the configuration changes the level threshold for the next isLoggable call.
		this.logCatLogConfiguration = (LogCatLogConfiguration) logConfiguration;
	}

}
