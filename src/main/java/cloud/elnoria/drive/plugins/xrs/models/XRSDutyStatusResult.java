/*
 * Extends XRSResult with the duty status and special driving condition returned for a request, for
 * Gson and for parceling. Its parcel holds the superclass fields first, then dutyStatus and
 * specialDrivingCondition. readFromParcel and writeToParcel follow that same order.
 */
package cloud.elnoria.drive.plugins.xrs.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class XRSDutyStatusResult extends XRSResult {

    public static final Parcelable.Creator<XRSDutyStatusResult> CREATOR = new Parcelable.Creator<XRSDutyStatusResult>() {
        @Override
        public XRSDutyStatusResult createFromParcel(final Parcel source) {
            return new XRSDutyStatusResult(source);
        }

        @Override
        public XRSDutyStatusResult[] newArray(final int size) {
            return new XRSDutyStatusResult[size];
        }
    };
    @Expose
    @SerializedName("dutyStatus")
    private XRSDutyStatus dutyStatus;
    @Expose
    @SerializedName("specialDrivingCondition")
    private XRSSpecialDrivingCondition specialDrivingCondition;

    public XRSDutyStatusResult() {
    }

    /**
     * Called by CREATOR. The readFromParcel call dispatches to this class's override, which also
     * fills the superclass fields.
     */
    XRSDutyStatusResult(final Parcel source) {
        this.readFromParcel(source);
    }

    public XRSDutyStatus getDutyStatus() {
        return this.dutyStatus;
    }

    public void setDutyStatus(final XRSDutyStatus dutyStatus) {
        this.dutyStatus = dutyStatus;
    }

    public XRSSpecialDrivingCondition getSpecialDrivingCondition() {
        return this.specialDrivingCondition;
    }

    public void setSpecialDrivingCondition(final XRSSpecialDrivingCondition specialDrivingCondition) {
        this.specialDrivingCondition = specialDrivingCondition;
    }

    @Override
    public void readFromParcel(final Parcel source) {
        final ClassLoader classLoader = this.getClass().getClassLoader();

        // Must come before the two reads below, because writeToParcel puts the superclass fields
        // ahead of this class's fields; reading them later would shift every value.
        super.readFromParcel(source);
        this.dutyStatus = (XRSDutyStatus) source.readValue(classLoader);
        this.specialDrivingCondition = (XRSSpecialDrivingCondition) source.readValue(classLoader);
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
        // Each value goes through writeValue, so a null status or condition comes back as null.
        dest.writeValue(this.dutyStatus);
        dest.writeValue(this.specialDrivingCondition);
    }
}
