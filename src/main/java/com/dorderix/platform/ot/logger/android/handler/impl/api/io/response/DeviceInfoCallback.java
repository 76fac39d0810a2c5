/*
 * Receives getDeviceInfo's outcome. ApiCall calls one of the two methods per request: success with
 * the decoded body, or error with a text.
 */
package com.dorderix.platform.ot.logger.android.handler.impl.api.io.response;

import com.dorderix.platform.ot.logger.android.handler.impl.api.model.DeviceInfoResponse;

/**
 * Outcome of the device info request.
 */
public interface DeviceInfoCallback {

    void callCompletedSuccess(DeviceInfoResponse value);

    void callCompletedError(String error);
}
