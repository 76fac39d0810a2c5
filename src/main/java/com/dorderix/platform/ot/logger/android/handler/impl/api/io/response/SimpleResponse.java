package com.dorderix.platform.ot.logger.android.handler.impl.api.io.response;

/**
 * Outcome of a devices-service call that answers one text value (the token).
 */
public interface SimpleResponse {

    void callCompletedSuccess(String value);

    void callCompletedError(String error);
}
