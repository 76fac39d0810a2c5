/*
 * Represents a remark made of a driver id, a remark id and a message text, all strings. An
 * instance is filled by Gson from JSON, by the three-argument constructor, or from a Parcel. The
 * Parcel order is driverId, id, message, both for writing and for reading.
 */
package cloud.elnoria.drive.plugins.xrs.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class XRSRemark implements Parcelable {
    public XRSRemark() {

    }
    /**
     * Sets all three fields at once and stores null arguments as given.
     */
    public XRSRemark(String driverId, String id, String message) {
        this.driverId = driverId;
        this.id = id;
        this.message = message;
    }
    @Expose
    @SerializedName("driverId")
    private String driverId;
    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("message")
    private String message;

    public String getDriverId() { return this.driverId; }
    public void setDriverId(String driverId) { this.driverId = driverId; }
    public String getId() { return this.id; }
    public void setId(String id) { this.id = id; }
    public String getMessage() { return this.message; }
    public void setMessage(String message) { this.message = message; }

    /**
     * All three fields are strings, so reordering these reads would not fail but would silently
     * swap values between fields.
     */
    protected void readFromParcel(android.os.Parcel in) {
        this.driverId = in.readString();
        this.id = in.readString();
        this.message = in.readString();
    }
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.driverId);
        dest.writeString(this.id);
        dest.writeString(this.message);
    }
    /**
     * 0 means the Parcel carries no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<XRSRemark> CREATOR = new Parcelable.Creator<XRSRemark>() {
        public XRSRemark createFromParcel(android.os.Parcel in) {
            return new XRSRemark(in);
        }
        public XRSRemark[] newArray(int size) {
            return new XRSRemark[size];
        }
    };
    XRSRemark(android.os.Parcel in) {
        readFromParcel(in);
    }
}
