/*
 * Base result for XRS calls, holding a success flag, a message, connection and readiness flags,
 * and an error code, mapped from JSON by Gson and flattened into Parcels. Subclasses add fields by
 * calling super.readFromParcel and super.writeToParcel first. Every Parcel therefore begins with
 * this class's five values in the order isSuccessful, message, isConnected, isReady, errorCode.
 * fromResponse fulfils IXRSResult and is empty here, so on this class it changes nothing.
 */
package cloud.elnoria.drive.plugins.xrs.models;

import android.os.Parcel;
import android.os.Parcelable;

import cloud.elnoria.drive.plugins.xrs.XRSResponse;
import cloud.elnoria.drive.plugins.xrs.XRSResponseErrorCode;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class XRSResult implements Parcelable, IXRSResult {
    @Expose
    @SerializedName("isSuccessful")
    private boolean isSuccessful;
    @Expose
    @SerializedName("message")
    private String message;
    @Expose
    @SerializedName("isConnected")
    private boolean isConnected;
    @Expose
    @SerializedName("isReady")
    private boolean isReady;
    @Expose
    @SerializedName("errorCode")
    private XRSResponseErrorCode errorCode;

    public XRSResult() {}

    public boolean isSuccessful() {
        return isSuccessful;
    }

    public void setSuccessful(boolean successful) {
        isSuccessful = successful;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean getIsConnected() {
        return isConnected;
    }

    public void setIsConnected(boolean isConnected) {
        this.isConnected = isConnected;
    }

    public boolean getIsReady() {
        return this.isReady;
    }

    public void setIsReady(boolean isReady) {
        this.isReady = isReady;
    }

    public XRSResponseErrorCode getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(XRSResponseErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    // Important to implement parsing to the Parcel object
    XRSResult(android.os.Parcel in)
    {
        // readFromParcel dispatches virtually. Subclass Parcel constructors do not come through
        // here: they run the no-arg super() and then call readFromParcel themselves.
        readFromParcel(in);
    }


    @Override
    public void fromResponse(XRSResponse response) { }


    public void readFromParcel(android.os.Parcel in)
    {
        // Booleans are stored as ints, where 1 reads as true and any other value reads as false.
        this.isSuccessful = in.readInt() == 1;
        this.message = in.readString();
        this.isConnected = in.readInt() == 1;
        this.isReady = in.readInt() == 1;
        // The error code travels as the int from getValue and is mapped back through
        // XRSResponseErrorCode.fromInt.
        this.errorCode = XRSResponseErrorCode.fromInt(in.readInt());
    }

    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.isSuccessful ? 1 : 0);
        dest.writeString(this.message);
        dest.writeInt(this.isConnected ? 1 : 0);
        dest.writeInt(this.isReady ? 1 : 0);
        // This int is written last, so subclass fields always start right after it.
        dest.writeInt(this.errorCode.getValue());
    }


    public static final Parcelable.Creator<XRSResult> CREATOR = new Parcelable.Creator<XRSResult>() {
        public XRSResult createFromParcel(android.os.Parcel in) {
            return new XRSResult(in);
        }

        public XRSResult[] newArray(int size) {
            return new XRSResult[size];
        }
    };
}
