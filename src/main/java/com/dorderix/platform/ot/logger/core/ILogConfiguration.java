/*
 * Declares the settings a logger reads: a default level, a keyed map of tag, attribute and
 * system-data arguments, log retention days, a service interval, app, device and environment
 * identifiers, and two values derived from other settings rather than set directly.
 */
package com.dorderix.platform.ot.logger.core;

import com.dorderix.platform.ot.logger.core.exceptions.ArgumentException;
import com.dorderix.platform.ot.logger.core.model.Argument;

import java.util.Map;

public interface ILogConfiguration {

    Integer getDefaultLogLevel();

    void setDefaultLogLevel(Integer level);

    void addCustomTag(String key, String value) throws ArgumentException ;

    void addCustomAttribute(String key, String value) throws ArgumentException;

    void addSystemData(String key, String value) throws ArgumentException ;

    Map<String, Argument> getArguments();

    void addArgument(String key, String value) throws ArgumentException ;

    void removeArgument(String key);

    void setDaysHoldingLogs(int days);

    int getDaysHoldingLogs();

    Long getServiceInterval();

    void setServiceInterval(Long interval);

    String getAppId();

    void setAppId(String appId);

    String getDeviceId();

    void setDeviceId(String deviceId);

    String getEnvironment();

    void setEnvironment(String environment);

    //Dependent fields
    String getDevicesBaseURL();

    /**
     * Like the base URL above, this has no setter; its value follows from other settings.
     */
    String getDevicesAPK();

}
