/*
 * Extends the base result with one telematics reading: a UTC timestamp string, a motion flag,
 * speed, GPS speed, odometer miles, GPS bearing, longitude, latitude and a serial number. Gson
 * maps each field by its JSON key, and Parcels carry the fields after the base fields in the order
 * listed. The numeric and motion fields are boxed, so a value missing from JSON stays null, while
 * the setters take primitives and always store a value.
 */
package cloud.elnoria.drive.plugins.xrs.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class XRSTelematicsDataResult extends XRSResult{
    public XRSTelematicsDataResult() {
        super();
    }
    @Expose
    @SerializedName("timeStampUTC")
    private String timeStampUTC;
    @Expose
    @SerializedName("inMotion")
    private Boolean inMotion;
    @Expose
    @SerializedName("speed")
    private Double speed;
    @Expose
    @SerializedName("gpsSpeed")
    private Double gpsSpeed;
    @Expose
    @SerializedName("odometerMiles")
    private Double odometerMiles;
    @Expose
    @SerializedName("gpsBearing")
    private Double gpsBearing;
    @Expose
    @SerializedName("longitude")
    private Double longitude;
    @Expose
    @SerializedName("latitude")
    private Double latitude;
    @Expose
    @SerializedName("serialNumber")
    private String serialNumber;

    public String getTimeStampUTC() {
        return this.timeStampUTC;
    }
    public void setTimeStampUTC(String timeStampUTC) { this.timeStampUTC = timeStampUTC; }
    /**
     * Returns null when no value has been set or parsed, so callers that unbox to boolean must
     * check for null first.
     */
    public Boolean getInMotion() {
        return this.inMotion;
    }
    /**
     * Autoboxes the primitive, so getInMotion is non-null after this call.
     */
    public void setInMotion(boolean inMotion) { this.inMotion = inMotion; }
    public Double getSpeed() {
        return this.speed;
    }
    public void setSpeed(double speed) {
        this.speed = speed;
    }
    public Double getGpsSpeed() {
        return this.gpsSpeed;
    }
    public void setGpsSpeed(double gpsSpeed) {
        this.gpsSpeed = gpsSpeed;
    }
    public Double getOdometerMiles() {
        return this.odometerMiles;
    }
    public void setOdometerMiles(double odometerMiles) {
        this.odometerMiles = odometerMiles;
    }
    public Double getGpsBearing() {
        return this.gpsBearing;
    }
    public void setGpsBearing(double gpsBearing) {
        this.gpsBearing = gpsBearing;
    }
    public Double getLongitude() {
        return this.longitude;
    }
    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
    public Double getLatitude() {
        return this.latitude;
    }
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }
    public String getSerialNumber() {
        return this.serialNumber;
    }
    public void setSerialNumber(String serialNumber) { this.serialNumber = serialNumber; }

    @Override
    public void readFromParcel(android.os.Parcel in) {
        // Base fields come first because writeToParcel calls super first.
        super.readFromParcel(in);
        this.timeStampUTC = in.readString();
        // The motion flag is an int, where 1 means true and anything else means false.
        this.inMotion = in.readInt() == 1;
        // Each readDouble yields a value, so after a Parcel round trip every boxed numeric getter
        // returns a number.
        this.speed = in.readDouble();
        this.gpsSpeed = in.readDouble();
        this.odometerMiles = in.readDouble();
        this.gpsBearing = in.readDouble();
        this.longitude = in.readDouble();
        this.latitude = in.readDouble();
        this.serialNumber = in.readString();
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Subclass fields follow the base fields. The nine values below must stay in the same
        // order as in readFromParcel, for example speed before gpsSpeed, because both are doubles
        // and a swap would go unnoticed.
        super.writeToParcel(dest, flags);
        dest.writeString(this.timeStampUTC);
        dest.writeInt(this.inMotion ? 1 : 0);
        dest.writeDouble(this.speed);
        dest.writeDouble(this.gpsSpeed);
        dest.writeDouble(this.odometerMiles);
        dest.writeDouble(this.gpsBearing);
        dest.writeDouble(this.longitude);
        dest.writeDouble(this.latitude);
        dest.writeString(this.serialNumber);
    }

    public static final Parcelable.Creator<XRSTelematicsDataResult> CREATOR = new Parcelable.Creator<XRSTelematicsDataResult>() {
        public XRSTelematicsDataResult createFromParcel(android.os.Parcel in) {
            return new XRSTelematicsDataResult(in);
        }
        public XRSTelematicsDataResult[] newArray(int size) {
            return new XRSTelematicsDataResult[size];
        }
    };

    XRSTelematicsDataResult(android.os.Parcel in) {
        // The implicit super() leaves the base fields at their defaults, and this call then fills
        // the base and telematics fields from the Parcel.
        readFromParcel(in);
    }
}
