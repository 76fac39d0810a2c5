/*
 * Extends the XRSResult base with a driver id and a driver name, which travel as JSON through Gson
 * and across processes as a Parcel. The parcel layout is the base fields, then driverId, then
 * driverName. readFromParcel and writeToParcel must keep that order, and CREATOR rebuilds an
 * instance through the package-private Parcel constructor.
 */
package cloud.elnoria.drive.plugins.xrs.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Result naming a driver by id and by name, on top of the fields of XRSResult.
 */
public class XRSDriverResult extends XRSResult {
    @SerializedName("driverId")
    @Expose
    private String driverId;

    @SerializedName("driverName")
    @Expose
    private String driverName;

    public XRSDriverResult() {

    }

    /**
     * Fills every field from the parcel, the base ones included, because readFromParcel calls the
     * base read first.
     */
    XRSDriverResult(Parcel parcel) {
        readFromParcel(parcel);
    }

    public String getDriverId() {
        return driverId;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public static final Parcelable.Creator<XRSDriverResult> CREATOR = new Parcelable.Creator<XRSDriverResult>() {

        @Override
        public XRSDriverResult createFromParcel(Parcel parcel) {
            return new XRSDriverResult(parcel);
        }

        @Override
        public XRSDriverResult[] newArray(int i) {
            return new XRSDriverResult[i];
        }
    };

    @Override
    public void readFromParcel(Parcel parcel) {
        // Base fields first, then id and name, matching writeToParcel.
        super.readFromParcel(parcel);
        driverId = parcel.readString();
        driverName = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        // Either string may be null; Parcel's writeString and readString carry a null through
        // unchanged.
        parcel.writeString(driverId);
        parcel.writeString(driverName);
    }
}
