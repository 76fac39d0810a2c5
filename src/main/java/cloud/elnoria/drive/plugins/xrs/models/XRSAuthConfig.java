/*
 * Holds a driver's sign-in details and moves them to and from Gson JSON through the Expose and
 * SerializedName fields, and to and from Android Parcels through CREATOR and writeToParcel.
 */
package cloud.elnoria.drive.plugins.xrs.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class XRSAuthConfig implements Parcelable {
    @Expose
    @SerializedName("driverId")
    private String driverId;

    @Expose
    @SerializedName("emailAddress")
    private String emailAddress;

    @Expose
    @SerializedName("primary")
    private Boolean primary;

    @Expose
    @SerializedName("credentials")
    private String credentials;

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getDriverId() {
        return driverId;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    public void setCredentials(String value) {
        credentials = value;
    }

    public String getCredentials() {
        return credentials;
    }

    /**
     * Android uses this to rebuild instances from a Parcel; the package-private Parcel constructor
     * hands off to readFromParcel.
     */
    public static final Creator<XRSAuthConfig> CREATOR = new Creator<XRSAuthConfig>() {
        @Override
        public XRSAuthConfig createFromParcel(Parcel in) {
            return new XRSAuthConfig(in);
        }

        @Override
        public XRSAuthConfig[] newArray(int size) {
            return new XRSAuthConfig[size];
        }
    };

    public XRSAuthConfig() {
    }

    XRSAuthConfig(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Reads the strings in the order writeToParcel writes them: emailAddress, driverId,
     * credentials. Changing either order without the other would swap fields on the way back.
     */
    protected void readFromParcel(Parcel in) {
        emailAddress = in.readString();
        driverId = in.readString();
        credentials = in.readString();
    }

    @Override
    public int describeContents() {
        // Nothing in the parcel is a file descriptor, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(emailAddress);
        dest.writeString(driverId);
        dest.writeString(credentials);
    }
}
