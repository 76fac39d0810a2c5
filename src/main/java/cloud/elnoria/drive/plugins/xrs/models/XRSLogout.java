/*
 * Carries the data for a driver logout, named for Gson by the annotations: the driver id, the
 * force and skipConfirmation flags and the logout time. It has parcel read and write methods. The
 * parcel order is driverId, force, skipConfirmation, logoutTimestampUtc, which is not the field
 * declaration order, so both methods must be changed together.
 */
package cloud.elnoria.drive.plugins.xrs.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class XRSLogout {

    public static final Parcelable.Creator<XRSLogout> CREATOR = new Parcelable.Creator<XRSLogout>() {
        @Override
        public XRSLogout createFromParcel(final Parcel source) {
            return new XRSLogout(source);
        }

        @Override
        public XRSLogout[] newArray(final int size) {
            return new XRSLogout[size];
        }
    };
    @Expose
    @SerializedName("driverId")
    private String driverId;
    /**
     * Boxed, like skipConfirmation, so it can be unset; the parcel stores it as -1, 1 or 0.
     */
    @Expose
    @SerializedName("force")
    private Boolean force;
    /**
     * A java.util.Date, so unlike the other fields it goes through writeValue and readValue in the
     * parcel.
     */
    @Expose
    @SerializedName("logoutTimestampUtc")
    private Date logoutTimestampUtc;
    @Expose
    @SerializedName("skipConfirmation")
    private Boolean skipConfirmation;

    public XRSLogout() {
    }

    XRSLogout(final Parcel source) {
        this.readFromParcel(source);
    }

    public String getDriverId() {
        return this.driverId;
    }

    public void setDriverId(final String driverId) {
        this.driverId = driverId;
    }

    public Boolean getForce() {
        return this.force;
    }

    public void setForce(final Boolean force) {
        this.force = force;
    }

    public Boolean getSkipConfirmation() {
        return this.skipConfirmation;
    }

    public void setSkipConfirmation(final Boolean skipConfirmation) {
        this.skipConfirmation = skipConfirmation;
    }

    public Date getLogoutTimestampUtc() {
        return this.logoutTimestampUtc;
    }

    public void setLogoutTimestampUtc(final Date logoutTimestampUtc) {
        this.logoutTimestampUtc = logoutTimestampUtc;
    }

    protected void readFromParcel(final Parcel source) {
        final ClassLoader classLoader = this.getClass().getClassLoader();

        this.driverId = source.readString();
        final int forceTemp = source.readInt();
        this.force = forceTemp == -1 ? null : forceTemp == 1;
        final int skipConfirmationTemp = source.readInt();
        this.skipConfirmation = skipConfirmationTemp == -1 ? null : skipConfirmationTemp == 1;
        // Read last because it was written last; readValue uses the class loader to restore the
        // Date and returns null when the field was null.
        this.logoutTimestampUtc = (Date) source.readValue(classLoader);
    }

    public int describeContents() {
        return 0;
    }

    /**
     * A null flag becomes -1. For example, force unset and skipConfirmation true write -1 and then
     * 1 after the driver id.
     */
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(this.driverId);
        dest.writeInt(this.force == null ? -1 : this.force ? 1 : 0);
        dest.writeInt(this.skipConfirmation == null ? -1 : this.skipConfirmation ? 1 : 0);
        dest.writeValue(this.logoutTimestampUtc);
    }
}
