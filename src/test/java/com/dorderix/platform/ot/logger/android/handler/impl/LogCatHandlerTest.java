package com.dorderix.platform.ot.logger.android.handler.impl;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import com.dorderix.platform.ot.logger.android.handler.impl.configuration.LogCatLogConfiguration;
import com.dorderix.platform.ot.logger.core.Logger;
import com.dorderix.platform.ot.logger.core.enums.Level;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LogCatHandlerTest {

    @Test
    public void entriesFromItsLevelOnAreWrittenToLogcatAtTheirLevel() {
        LogCatLogConfiguration configuration = new LogCatLogConfiguration();
        configuration.setDefaultLogLevel(Level.INFO.getValue());
        Logger logger = new Logger(configuration);
        logger.addHandler(new LogCatHandler(configuration));
        logger.log(Level.DEBUG.getValue(), "T", "debug", null, null);
        logger.log(Level.INFO.getValue(), "T", "info", null, null);
        logger.log(Level.ERROR.getValue(), "T", "error", null, null);
        assertEquals(Arrays.asList(new ShadowLog.LogItem(Log.INFO, "LogCatHandler", "info", null),
                new ShadowLog.LogItem(Log.ERROR, "LogCatHandler", "error", null)), ShadowLog.getLogsForTag("LogCatHandler"));
    }
}
