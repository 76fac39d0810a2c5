/*
 * Holds the fields of a duty status change request, named for Gson by the annotations, and copies
 * them to and from an Android parcel. writeToParcel and readFromParcel walk the fields in the same
 * fixed order: dutyStatus, location, notation, primary, specialDrivingCondition. A change to one
 * method must be matched in the other.
 */
package cloud.elnoria.drive.plugins.xrs.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class XRSDutyStatusRequest implements Parcelable {

    public static final Parcelable.Creator<XRSDutyStatusRequest> CREATOR = new Parcelable.Creator<XRSDutyStatusRequest>() {
        @Override
        public XRSDutyStatusRequest createFromParcel(final Parcel source) {
            return new XRSDutyStatusRequest(source);
        }

        @Override
        public XRSDutyStatusRequest[] newArray(final int size) {
            return new XRSDutyStatusRequest[size];
        }
    };
    @Expose
    @SerializedName("dutyStatus")
    private XRSDutyStatus dutyStatus;
    @Expose
    @SerializedName("location")
    private XRSLocation location;
    @Expose
    @SerializedName("notation")
    private String notation;
    /**
     * Boxed so it can be unset; the parcel keeps that third state as -1.
     */
    @Expose
    @SerializedName("primary")
    private Boolean primary;
    @Expose
    @SerializedName("specialDrivingCondition")
    private XRSSpecialDrivingCondition specialDrivingCondition;

    public XRSDutyStatusRequest() {
    }

    /**
     * Called by CREATOR to rebuild an instance from data written by writeToParcel.
     */
    XRSDutyStatusRequest(final Parcel source) {
        this.readFromParcel(source);
    }

    public XRSDutyStatus getDutyStatus() {
        return this.dutyStatus;
    }

    public void setDutyStatus(final XRSDutyStatus dutyStatus) {
        this.dutyStatus = dutyStatus;
    }

    public XRSLocation getLocation() {
        return this.location;
    }

    public void setLocation(final XRSLocation location) {
        this.location = location;
    }

    public String getNotation() {
        return this.notation;
    }

    public void setNotation(final String notation) {
        this.notation = notation;
    }

    public Boolean getPrimary() {
        return this.primary;
    }

    public void setPrimary(final Boolean primary) {
        this.primary = primary;
    }

    public XRSSpecialDrivingCondition getSpecialDrivingCondition() {
        return this.specialDrivingCondition;
    }

    public void setSpecialDrivingCondition(final XRSSpecialDrivingCondition specialDrivingCondition) {
        this.specialDrivingCondition = specialDrivingCondition;
    }

    public void readFromParcel(final Parcel source) {
        // readValue uses this loader to find the classes of the object fields that writeValue
        // stored, and writeValue also accepts null fields.
        final ClassLoader classLoader = this.getClass().getClassLoader();

        this.dutyStatus = (XRSDutyStatus) source.readValue(classLoader);
        this.location = (XRSLocation) source.readValue(classLoader);
        this.notation = source.readString();
        final int primaryTemp = source.readInt();
        // Decodes the int written by writeToParcel: -1 gives null, 1 gives true, and any other
        // value, such as 0, gives false.
        this.primary = primaryTemp == -1 ? null : primaryTemp == 1;
        this.specialDrivingCondition = (XRSSpecialDrivingCondition) source.readValue(classLoader);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeValue(this.dutyStatus);
        dest.writeValue(this.location);
        dest.writeString(this.notation);
        // Maps null to -1, true to 1 and false to 0, since writeInt cannot carry a null Boolean.
        dest.writeInt(this.primary == null ? -1 : this.primary ? 1 : 0);
        dest.writeValue(this.specialDrivingCondition);
    }
}
