package com.dorderix.platform.ot.logger.android.handler.impl.configuration;

import com.dorderix.platform.ot.logger.core.impl.LogConfiguration;

/**
 * Configuration of the log-intake service: its address and the names sent with each log. All
 * values are defaults; the address can be pointed elsewhere with the setting
 * LogConfiguration.BACKEND_URL_PROPERTY (ending in "/").
 */
public class DataDogLogConfiguration extends LogConfiguration {

    public String getDataDogSendLogsBaseUrl() {
        return System.getProperty(BACKEND_URL_PROPERTY, "https://logs-intake.example/");
    }

    public String getDataDogHostEnvironmentName() {
        return getEnvironment() == null ? "int" : getEnvironment();
    }

    public String getDataDogComponentVersion() {
        return "1.0";
    }

    public String getDataDogServiceName() {
        return "drive-mobile";
    }

    public String getDataDogLoggerName() {
        return "MLF";
    }
}
