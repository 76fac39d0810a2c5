package com.dorderix.platform.ot.logger.android.handler.impl.api.model.GuidResponse;

/**
 * One device found by the devices service, with its GUID.
 */
public class GuidResponse {

    private String deviceGuid;

    public String getDeviceGuid() {
        return deviceGuid;
    }
}
