/*
 * Holds a position as two doubles that Gson maps to latitude and longitude and that a Parcel
 * carries as latitude, then longitude. The Parcel constructor delegates to readFromParcel, which
 * is protected so that subclasses such as XRSGeotag can call super first and then read their own
 * fields after.
 */
package cloud.elnoria.drive.plugins.xrs.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Position given with a duty status change, used as JSON and as a parcel.
 */
public class XRSLocation implements Parcelable {
    public XRSLocation() {

    }

    @Expose
    @SerializedName("latitude")
    private double latitude;

    @Expose
    @SerializedName("longitude")
    private double longitude;

    public double getLatitude() { return this.latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public double getLongitude() { return this.longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }

    /**
     * Reads latitude then longitude, matching writeToParcel.
     */
    protected void readFromParcel(android.os.Parcel in) {
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
    }

    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public static final Parcelable.Creator<XRSLocation> CREATOR = new Parcelable.Creator<XRSLocation>() {
        public XRSLocation createFromParcel(android.os.Parcel in) {
            return new XRSLocation(in);
        }

        public XRSLocation[] newArray(int size) {
            return new XRSLocation[size];
        }
    };

    /**
     * Subclasses reach this through super(in). The readFromParcel call dispatches to the subclass
     * override, so the whole subclass layout is read here.
     */
    XRSLocation(android.os.Parcel in) {
        readFromParcel(in);
    }
}
