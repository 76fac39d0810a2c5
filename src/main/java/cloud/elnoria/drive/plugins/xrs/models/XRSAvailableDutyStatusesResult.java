/*
 * Extends XRSResult with the available duty statuses and parcels them after whatever XRSResult
 * writes.
 */
package cloud.elnoria.drive.plugins.xrs.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class XRSAvailableDutyStatusesResult extends XRSResult {
    @Expose
    @SerializedName("availableDutyStatuses")
    private XRSAvailableDutyStatuses availableDutyStatuses;

    public XRSAvailableDutyStatuses getAvailableDutyStatuses() {
        return availableDutyStatuses;
    }

    public void setAvailableDutyStatuses(XRSAvailableDutyStatuses value) {
        availableDutyStatuses = value;
    }

    public XRSAvailableDutyStatusesResult() {
        super();
    }

    /**
     * Fields are filled only from the Parcel, through the overridden readFromParcel.
     */
    XRSAvailableDutyStatusesResult(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public void readFromParcel(Parcel in) {
        // The class loader lets readValue find the nested object's CREATOR. super is read first to
        // match writeToParcel, which writes the parent's fields before the nested object.
        ClassLoader classLoader = getClass().getClassLoader();
        super.readFromParcel(in);

        availableDutyStatuses = (XRSAvailableDutyStatuses) in.readValue(classLoader);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeValue records the value's type ahead of its data, so readValue can rebuild it
        // without the class being named; null is written and read back as null.
        dest.writeValue(availableDutyStatuses);
    }

    public static final Parcelable.Creator<XRSAvailableDutyStatusesResult> CREATOR = new Parcelable.Creator<XRSAvailableDutyStatusesResult>() {
        @Override
        public XRSAvailableDutyStatusesResult createFromParcel(Parcel in) {
            return new XRSAvailableDutyStatusesResult(in);
        }

        @Override
        public XRSAvailableDutyStatusesResult[] newArray(int size) {
            return new XRSAvailableDutyStatusesResult[size];
        }
    };
}
