package com.dorderix.platform.ot.logger.android.handler.impl.configuration;

import com.dorderix.platform.ot.logger.core.impl.LogConfiguration;

/**
 * Configuration of the logcat handler: the level from which entries are written.
 */
public class LogCatLogConfiguration extends LogConfiguration {

    public LogCatLogConfiguration() {
        super();
    }
}
