package com.dorderix.platform.ot.logger.core.enums;

/**
 * Kind of an argument, written as the prefix of its key ("t.application_name"). The values hold no
 * "." or ":", which separate prefix, name and value in stored arguments.
 */
public enum ArgumentType {
    CUSTOM_TAG("t"), CUSTOM_ATTRIBUTE("a"), SYSTEM_DATA("s");

    private final String value;

    ArgumentType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
