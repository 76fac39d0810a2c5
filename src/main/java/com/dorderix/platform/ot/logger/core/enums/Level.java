package com.dorderix.platform.ot.logger.core.enums;

/**
 * Log levels, lowest first. The values are the ones stored in the log_level column and read back by
 * Utils.levelParse (1 VERBOSE to 6 WTF).
 */
public enum Level {
    VERBOSE(1), DEBUG(2), INFO(3), WARN(4), ERROR(5), WTF(6);

    private final int value;

    Level(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
