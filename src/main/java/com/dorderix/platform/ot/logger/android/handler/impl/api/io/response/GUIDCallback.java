package com.dorderix.platform.ot.logger.android.handler.impl.api.io.response;

import com.dorderix.platform.ot.logger.android.handler.impl.api.model.GuidResponse.GuidResponse;

/**
 * Outcome of the device GUID lookup; success carries at least one device.
 */
public interface GUIDCallback {

    void callCompletedSuccess(GuidResponse[] value);

    void callCompletedError(String error);
}
