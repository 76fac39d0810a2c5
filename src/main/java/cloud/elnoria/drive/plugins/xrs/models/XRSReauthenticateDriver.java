/*
 * Gson maps the driver id and password to the JSON keys driverId and password. Hand-written Parcel
 * read and write methods copy the two strings in a fixed order, id first and then password.
 * CREATOR rebuilds an instance through the package-private Parcel constructor.
 */
package cloud.elnoria.drive.plugins.xrs.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * This model houses the driver credentials passed to XRS
 * to reauthenticate a driver
 */
public class XRSReauthenticateDriver {
    public XRSReauthenticateDriver() {
    }

    @Expose
    @SerializedName("driverId")
    private String driverId;

    @Expose
    @SerializedName("password")
    private String password;

    public String getDriverId() {
        return driverId;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    public void setPassword(String password) { this.password = password; }

    public String getPassword() { return this.password; }

    protected void readFromParcel(android.os.Parcel in) {

        // Reads must follow the write order in writeToParcel, because swapping them would put the
        // password into driverId with no error. Null strings survive the round trip as null.
        this.driverId = in.readString();

        this.password = in.readString();
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.driverId);

        dest.writeString(this.password);
    }


    /**
     * Returns 0 because no file descriptors are written.
     */
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<XRSReauthenticateDriver> CREATOR = new Parcelable.Creator<XRSReauthenticateDriver>() {
        public XRSReauthenticateDriver createFromParcel(android.os.Parcel in) {
            // Delegates to the Parcel constructor, which reads both fields in order.
            return new XRSReauthenticateDriver(in);
        }

        public XRSReauthenticateDriver[] newArray(int size) {
            return new XRSReauthenticateDriver[size];
        }
    };

    XRSReauthenticateDriver(android.os.Parcel in) {
        readFromParcel(in);
    }

}
