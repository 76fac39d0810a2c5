package com.dorderix.platform.ot.logger.android.handler.impl.api.model;

import java.util.List;

/**
 * The devices service's info on one device for one app: its appcats.
 */
public class DeviceInfoResponse {

    private List<Appcat> appcats;

    public List<Appcat> getAppcats() {
        return appcats;
    }
}
