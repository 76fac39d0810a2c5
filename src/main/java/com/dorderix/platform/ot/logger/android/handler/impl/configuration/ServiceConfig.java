/*
 * ServiceConfig is an eager singleton: the single instance is built when the class loads, and
 * every caller reads and writes the same fields through getInstance(). The fields are plain and
 * unsynchronized, and they start as false and 0 until something sets them.
 */
package com.dorderix.platform.ot.logger.android.handler.impl.configuration;

/**
 * Shared timings of the background service: start delay, repeat interval and whether it repeats.
 */
public class ServiceConfig {

    private static final ServiceConfig instance = new ServiceConfig();

    private boolean flagStarted;
    private boolean shouldRepeat;
    /**
     * These are milliseconds. Any long is accepted, and 0 is the default, meaning no delay and no
     * interval.
     */
    private long millisecondsDelayToStart;
    private long repeatingIntervalInMilliseconds;

    /**
     * The constructor is private, so getInstance() is the only way to reach a ServiceConfig.
     */
    private ServiceConfig() {
    }

    public static ServiceConfig getInstance() {
        return instance;
    }

    public void setFlagStarted(boolean flagStarted) {
        this.flagStarted = flagStarted;
    }

    public boolean getShouldRepeat() {
        return shouldRepeat;
    }

    public void setShouldRepeat(boolean shouldRepeat) {
        this.shouldRepeat = shouldRepeat;
    }

    public long getMillisecondsDelayToStart() {
        return millisecondsDelayToStart;
    }

    public void setMillisecondsDelayToStart(long millisecondsDelayToStart) {
        this.millisecondsDelayToStart = millisecondsDelayToStart;
    }

    public long getRepeatingIntervalInMilliseconds() {
        return repeatingIntervalInMilliseconds;
    }

    public void setRepeatingIntervalInMilliseconds(long repeatingIntervalInMilliseconds) {
        this.repeatingIntervalInMilliseconds = repeatingIntervalInMilliseconds;
    }
}
