/*
 * Identifies a trailer by id and license plate, both strings that Gson maps to trailerId and
 * licensePlate. An instance can be built empty, from both values, or from a Parcel through
 * CREATOR. The Parcel order is trailerId then licensePlate in both directions.
 */
package cloud.elnoria.drive.plugins.xrs.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class XRSTrailer implements Parcelable {
    public XRSTrailer() {

    }

    /**
     * Stores both values as given, without checks.
     */
    public XRSTrailer(String trailerId, String licensePlate) {
        this.trailerId = trailerId;
        this.licensePlate = licensePlate;
    }

    @Expose
    @SerializedName("trailerId")
    private String trailerId;

    @Expose
    @SerializedName("licensePlate")
    private String licensePlate;

    public String getTrailerId() {
        return trailerId;
    }

    public void setTrailerId(String trailerId) {
        this.trailerId = trailerId;
    }

    public String getLicensePlate() {
        return licensePlate;
    }

    public void setLicensePlate(String licensePlate) {
        this.licensePlate = licensePlate;
    }

    /**
     * Mirrors writeToParcel. Both fields are strings, so a swapped order would not fail but would
     * put the plate into the id.
     */
    protected void readFromParcel(android.os.Parcel in) {

        this.trailerId = in.readString();

        this.licensePlate = in.readString();
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.trailerId);
        dest.writeString(this.licensePlate);
    }

    /**
     * 0 means the flattened data holds no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<XRSTrailer> CREATOR = new Parcelable.Creator<XRSTrailer>() {
        public XRSTrailer createFromParcel(android.os.Parcel in) {
            // Delegates to the package-private constructor, which reads both fields in order.
            return new XRSTrailer(in);
        }

        public XRSTrailer[] newArray(int size) {
            return new XRSTrailer[size];
        }
    };

    XRSTrailer(android.os.Parcel in) {
        readFromParcel(in);
    }

}
