package com.dorderix.platform.ot.logger.android.handler.impl.configuration;

import com.dorderix.platform.ot.logger.core.impl.LogConfiguration;

/**
 * Configuration of the local database store: the level from which entries are kept and how many
 * days they are held.
 */
public class RoomLogConfiguration extends LogConfiguration {

    public RoomLogConfiguration() {
        super();
    }

    public RoomLogConfiguration(int defaultLogLevel, int daysHoldingLogs) {
        super();
        setDefaultLogLevel(defaultLogLevel);
        setDaysHoldingLogs(daysHoldingLogs);
    }
}
