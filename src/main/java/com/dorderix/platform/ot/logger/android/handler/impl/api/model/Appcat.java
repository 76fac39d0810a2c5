package com.dorderix.platform.ot.logger.android.handler.impl.api.model;

/**
 * One app setting of a device, as the devices service lists it (id and value).
 */
public class Appcat {

    private String id;
    private String value;

    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }
}
