/*
 * Holds logger settings in memory, starting from constructor defaults: WARN level, an hourly
 * service interval, zero retention days and nine arguments valued not_configured. Arguments share
 * one map that addArgument fills by splitting a dotted key into a type prefix and a name, and that
 * getArguments returns as the live object. The gateway URL and API key are computed on each call
 * from the environment, and the URL can be overridden by a system property.
 */
package com.dorderix.platform.ot.logger.core.impl;

import com.dorderix.platform.ot.logger.core.ILogConfiguration;
import com.dorderix.platform.ot.logger.core.enums.ArgumentType;
import com.dorderix.platform.ot.logger.core.enums.Level;
import com.dorderix.platform.ot.logger.core.exceptions.ArgumentException;
import com.dorderix.platform.ot.logger.core.model.Argument;

import java.util.HashMap;
import java.util.Map;

public class LogConfiguration implements ILogConfiguration {

    /**
     * Value given to every default argument built in the constructor, so an unset argument reads
     * as this string rather than null.
     */
    public static final String NOT_CONFIGURED_STRING = "not_configured";
    /** Setting (system property) that points the devices and log-intake services at another address. */
    public static final String BACKEND_URL_PROPERTY = "logger.backendUrl";

    private Integer defaultLogLevel;
    /**
     * Filled by the constructor and addArgument and emptied by removeArgument; a later put under
     * an existing key replaces the earlier argument.
     */
    private Map<String, Argument> definedArguments;
    private boolean enableService;
    private Long serviceInterval;
    private int daysHoldingLogs;
    private String environment;
    private String appId;
    private String deviceId;
    private String devicesAPK;
    private String devicesBaseURL;

    public LogConfiguration() {
        this.definedArguments = new HashMap<String, Argument>();
        this.serviceInterval = 3600000L; // one hour
        this.daysHoldingLogs = 0;
        this.defaultLogLevel = Level.WARN.getValue(); // default
        this.enableService = true;

        //Default arguments
        Argument arg = new Argument(ArgumentType.SYSTEM_DATA.getValue(), "priority", NOT_CONFIGURED_STRING);
        definedArguments.put(arg.getName(), arg);
        arg = new Argument(ArgumentType.SYSTEM_DATA.getValue(), "type", NOT_CONFIGURED_STRING);
        definedArguments.put(arg.getName(), arg);
        arg = new Argument(ArgumentType.SYSTEM_DATA.getValue(), "category", NOT_CONFIGURED_STRING);
        definedArguments.put(arg.getName(), arg);
        arg = new Argument(ArgumentType.SYSTEM_DATA.getValue(), "event", NOT_CONFIGURED_STRING);
        definedArguments.put(arg.getName(), arg);
        arg = new Argument(ArgumentType.CUSTOM_TAG.getValue(), "application_name", NOT_CONFIGURED_STRING);
        definedArguments.put(arg.getName(), arg);
        arg = new Argument(ArgumentType.CUSTOM_TAG.getValue(), "application_version", NOT_CONFIGURED_STRING);
        definedArguments.put(arg.getName(), arg);
        arg = new Argument(ArgumentType.CUSTOM_ATTRIBUTE.getValue(), "driver_id", NOT_CONFIGURED_STRING);
        definedArguments.put(arg.getName(), arg);
        arg = new Argument(ArgumentType.CUSTOM_ATTRIBUTE.getValue(), "device_id", NOT_CONFIGURED_STRING);
        definedArguments.put(arg.getName(), arg);
        arg = new Argument(ArgumentType.CUSTOM_ATTRIBUTE.getValue(), "customer_id", NOT_CONFIGURED_STRING);
        definedArguments.put(arg.getName(), arg);
    }

    @Override
    public String getDevicesBaseURL() {
        String thisEnvironment = this.environment;
        // The system property wins over any environment value; it is read a second time for the
        // return value.
        if (System.getProperty(BACKEND_URL_PROPERTY) != null) {
            return System.getProperty(BACKEND_URL_PROPERTY);
        }

        // only "prod" uses the production gateway, everything else the integration one
        if (!"te-dev".equals(thisEnvironment) && !"te-prod".equals(thisEnvironment) && "prod".equals(thisEnvironment)) {
            return "https://devices.example/";
        }

        return "https://devices-int.example/";
    }

    @Override
    public Integer getDefaultLogLevel() {
        return this.defaultLogLevel;
    }

    @Override
    public void setDefaultLogLevel(Integer level) {
        this.defaultLogLevel = level;
    }

    @Override
    public void addCustomTag(String key, String value) throws ArgumentException {
        // Builds "<tag type>.key" so addArgument can recover the type from the first segment and
        // keep key, dots included, as the name; the other two add methods do the same with their
        // own type.
        addArgument(ArgumentType.CUSTOM_TAG.getValue()+ "." + key, value);
    }

    @Override
    public void addCustomAttribute(String key, String value) throws ArgumentException {
        addArgument(ArgumentType.CUSTOM_ATTRIBUTE.getValue()+ "." + key, value);
    }

    @Override
    public void addSystemData(String key, String value) throws ArgumentException {
        addArgument(ArgumentType.SYSTEM_DATA.getValue()+ "." + key, value);
    }

    @Override
    public Map<String, Argument> getArguments() {
        return this.definedArguments;
    }

    @Override
    public void addArgument(String key, String value) throws ArgumentException {
        Argument arg = new Argument();
        arg.setValue(value);

        // A null or blank key leaves a single empty segment, which sends it to the no-dot branch
        // below.
        String[] nameKeys = {""};

        if (key!=null && key.trim().length() > 0) {
            nameKeys = key.split("\\.");
        }

        String type = "";
        boolean typeWellformed = false;
        // Only an exact match of the first segment with one of the three type values counts as
        // well formed; any other prefix falls back to custom attribute and is flagged for the
        // exception at the end.
        if (nameKeys[0].equals(ArgumentType.CUSTOM_ATTRIBUTE.getValue())) {
            type = ArgumentType.CUSTOM_ATTRIBUTE.getValue();
            typeWellformed = true;
        } else if (nameKeys[0].equals(ArgumentType.CUSTOM_TAG.getValue())) {
            type = ArgumentType.CUSTOM_TAG.getValue();
            typeWellformed = true;
        } else if (nameKeys[0].equals(ArgumentType.SYSTEM_DATA.getValue())) {
            type = ArgumentType.SYSTEM_DATA.getValue();
            typeWellformed = true;
        } else {
            type = ArgumentType.CUSTOM_ATTRIBUTE.getValue(); // default.
        }

        StringBuilder nameBuilder = new StringBuilder("");
        if (nameKeys.length > 1) {
            // Rejoins every segment after the first with dots, e.g. "T.a.b" splits to [T, a, b]
            // and gives the name "a.b".
            for (int i=1 ; i < nameKeys.length ; i++) {
               nameBuilder.append( (i==nameKeys.length-1) ? nameKeys[i] : nameKeys[i] + ".");
            }
        } else {
            // With no dot, or only trailing dots that split drops, the whole key becomes the name
            // of a custom attribute (a null key becomes "null" through append), and the call is
            // marked malformed.
            type = ArgumentType.CUSTOM_ATTRIBUTE.getValue();  // default.
            typeWellformed = false;
            nameBuilder.append(key); // entire key.
        }

        arg.setArgumentType(type);
        arg.setName(nameBuilder.toString());

        if (definedArguments.containsKey(arg.getKey())) {
            definedArguments.remove(arg.getKey());
        }
        // Stored before the well-formedness check, so a malformed key still replaces any entry
        // with the same key.
        definedArguments.put(arg.getKey(), arg);

        // Thrown only after storing, so a caller catching ArgumentException cannot assume the map
        // is unchanged.
        if (!typeWellformed)
            throw new ArgumentException();
    }

    @Override
    public void removeArgument(String key) {
        // Takes the map key as getArguments shows it; removing an absent key is a no-op.
        definedArguments.remove(key);
    }

    @Override
    public void setDaysHoldingLogs(int days) {
        // No range check: zero, the constructor default, and negative values are stored as given.
        this.daysHoldingLogs = days;

    }

    @Override
    public int getDaysHoldingLogs() {
        return this.daysHoldingLogs;
    }

    @Override
    public Long getServiceInterval() {
        return this.serviceInterval;
    }

    @Override
    public void setServiceInterval(Long interval) {
        this.serviceInterval = interval;
    }

    @Override
    public String getAppId() {
        return this.appId;
    }

    @Override
    public void setAppId(String appId) {
        this.appId = appId;
    }

    @Override
    public String getDeviceId() {
        return this.deviceId;
    }

    @Override
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public String getEnvironment() {
        return this.environment;
    }

    @Override
    public void setEnvironment(String environment) {
        // The next call to getDevicesBaseURL or getDevicesAPK sees the new value, since neither
        // caches a result.
        this.environment = environment;
    }

    @Override
    public String getDevicesAPK() {
        String thisEnvironment = this.environment;
        // Same test as the base URL, so only "prod" picks the production key, but no system
        // property overrides this value.
        if (!"te-dev".equals(thisEnvironment) && !"te-prod".equals(thisEnvironment) && "prod".equals(thisEnvironment)) {
            return "YOUR_PROD_DEVICES_API_KEY";
        }

        return "YOUR_INT_DEVICES_API_KEY";
    }
}
