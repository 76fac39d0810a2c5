/*
 * Carries the driver id, password and primary flag for a login, named for Gson by the annotations.
 * It has parcel read and write methods that handle those three values in that order.
 */
package cloud.elnoria.drive.plugins.xrs.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class XRSLogin {

    public static final Parcelable.Creator<XRSLogin> CREATOR = new Parcelable.Creator<XRSLogin>() {
        @Override
        public XRSLogin createFromParcel(final Parcel source) {
            return new XRSLogin(source);
        }

        @Override
        public XRSLogin[] newArray(final int size) {
            return new XRSLogin[size];
        }
    };
    @Expose
    @SerializedName("driverId")
    private String driverId;
    @Expose
    @SerializedName("password")
    private String password;
    /**
     * Boxed so it can be left unset; writeToParcel stores null as -1, true as 1 and false as 0.
     */
    @Expose
    @SerializedName("primary")
    private Boolean primary;

    public XRSLogin() {
    }

    /**
     * Called by CREATOR to rebuild an instance from data written by writeToParcel.
     */
    XRSLogin(final Parcel source) {
        this.readFromParcel(source);
    }

    public String getDriverId() {
        return this.driverId;
    }

    public void setDriverId(final String driverId) {
        this.driverId = driverId;
    }

    public void setPassword(final String password) {
        this.password = password;
    }

    public String getPassword() {
        return this.password;
    }

    public Boolean getPrimary() {
        return this.primary;
    }

    public void setPrimary(final Boolean primary) {
        this.primary = primary;
    }

    /**
     * Mirrors writeToParcel: two strings, then the int for primary, where -1 restores null, 1
     * gives true and anything else gives false.
     */
    protected void readFromParcel(final Parcel source) {
        this.driverId = source.readString();
        this.password = source.readString();
        final int primaryTemp = source.readInt();
        this.primary = primaryTemp == -1 ? null : primaryTemp == 1;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(this.driverId);
        dest.writeString(this.password);
        dest.writeInt(this.primary == null ? -1 : this.primary ? 1 : 0);
    }
}
