/*
 * Pairs a recap amount in minutes, stored as a double, with a UTC timestamp kept as an unparsed
 * string. Gson maps both fields to JSON, and the Parcelable code copies them to and from Parcels
 * with the double first and then the string.
 */
package cloud.elnoria.drive.plugins.xrs.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class XRSRecap implements Parcelable {
    public XRSRecap() {}
    @Expose
    @SerializedName("recapMinutes")
    private double recapMinutes;
    @Expose
    @SerializedName("timestampUTC")
    private String timestampUTC;

    public double getRecapMinutes() { return this.recapMinutes; }
    public void setRecapMinutes(double recapMinutes) { this.recapMinutes = recapMinutes; }
    public String getTimestampUTC() { return this.timestampUTC; }
    public void setTimestampUTC(String timestampUTC) { this.timestampUTC = timestampUTC; }

    /**
     * Must mirror writeToParcel with readDouble and then readString, since a Parcel stores values
     * without field names.
     */
    protected void readFromParcel(android.os.Parcel in) {
        this.recapMinutes = in.readDouble();
        this.timestampUTC = in.readString();
    }
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.recapMinutes);
        dest.writeString(this.timestampUTC);
    }
    /**
     * 0 means the flattened data contains no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<XRSRecap> CREATOR = new Parcelable.Creator<XRSRecap>() {
        public XRSRecap createFromParcel(android.os.Parcel in) {
            // Uses the package-private constructor, which fills the fields through readFromParcel.
            return new XRSRecap(in);
        }
        public XRSRecap[] newArray(int size) {
            return new XRSRecap[size];
        }
    };
     XRSRecap(android.os.Parcel in) {
        readFromParcel(in);
    }

}
