/*
 * Common contract for result objects: an error code, a message, connection and readiness flags and
 * a success flag, plus fromResponse to fill them from a parsed XRSResponse.
 */
package cloud.elnoria.drive.plugins.xrs.models;

import cloud.elnoria.drive.plugins.xrs.XRSResponse;
import cloud.elnoria.drive.plugins.xrs.XRSResponseErrorCode;

public interface IXRSResult {
    XRSResponseErrorCode getErrorCode();
    void setErrorCode(XRSResponseErrorCode code);

    String getMessage();
    void setMessage(String message);

    boolean getIsConnected();
    void setIsConnected(boolean value);

    boolean getIsReady();
    void setIsReady(boolean value);

    boolean isSuccessful();
    void setSuccessful(boolean value);

    void fromResponse(XRSResponse response);
}
