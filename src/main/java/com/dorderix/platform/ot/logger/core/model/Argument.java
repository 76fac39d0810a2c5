package com.dorderix.platform.ot.logger.core.model;

/**
 * One named value attached to a log entry, of a type from ArgumentType. Its key is
 * "type.name" and its text form "type.name:value".
 */
public class Argument {

    private String argumentType;
    private String name;
    private String value;

    public Argument() {
    }

    public Argument(String argumentType, String name, String value) {
        this.argumentType = argumentType;
        this.name = name;
        this.value = value;
    }

    public String getArgumentType() {
        return argumentType;
    }

    public void setArgumentType(String argumentType) {
        this.argumentType = argumentType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getKey() {
        return argumentType + "." + name;
    }

    @Override
    public String toString() {
        return getKey() + ":" + value;
    }
}
