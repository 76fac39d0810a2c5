/*
 * Describes one inspection record as eight string fields, named for Gson by the annotations and
 * copied to and from an Android parcel. Every field stays a String, including completedAtUtc,
 * isPowerUnit and verifiedAssetSafe, so no parsing or conversion happens here and values pass
 * through as given. The parcel is simply the eight strings in declaration order, and the full
 * constructor's parameters follow that order too.
 */
package cloud.elnoria.drive.plugins.xrs.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class XRSInspection implements Parcelable {

    public static final Parcelable.Creator<XRSInspection> CREATOR = new Parcelable.Creator<XRSInspection>() {
        @Override
        public XRSInspection createFromParcel(final Parcel source) {
            return new XRSInspection(source);
        }

        @Override
        public XRSInspection[] newArray(final int size) {
            return new XRSInspection[size];
        }
    };

    /**
     * Kept as text, so its format is whatever the producer supplied; no date handling happens in
     * this class.
     */
    @Expose
    @SerializedName("completedAtUtc")
    private String completedAtUtc;

    @Expose
    @SerializedName("dvirType")
    private String dvirType;

    @Expose
    @SerializedName("truckId")
    private String truckId;

    /**
     * A String rather than a Boolean, so unlike the boxed flags in the other models it needs no
     * -1/0/1 encoding and passes through the parcel as text.
     */
    @Expose
    @SerializedName("isPowerUnit")
    private String isPowerUnit;

    @Expose
    @SerializedName("trailerId")
    private String trailerId;

    @Expose
    @SerializedName("verifiedAssetSafe")
    private String verifiedAssetSafe;

    @Expose
    @SerializedName("note")
    private String note;

    @Expose
    @SerializedName("xrsSid")
    private String xrsSid;

    /**
     * Leaves every field null until a setter or deserialization assigns it.
     */
    public XRSInspection() {

    }

    /**
     * All eight parameters share one type, so swapping two arguments compiles without error; the
     * order matches the field and parcel order.
     */
    public XRSInspection(final String completedAtUtc, final String dvirType, final String truckId, final String isPowerUnit, final String trailerId, final String verifiedAssetSafe, final String note, final String xrsSid) {
        this.completedAtUtc = completedAtUtc;
        this.dvirType = dvirType;
        this.truckId = truckId;
        this.isPowerUnit = isPowerUnit;
        this.trailerId = trailerId;
        this.verifiedAssetSafe = verifiedAssetSafe;
        this.note = note;
        this.xrsSid = xrsSid;
    }

    /**
     * Called by CREATOR, relying on readFromParcel being the exact mirror of writeToParcel.
     */
    XRSInspection(final Parcel source) {
        this.readFromParcel(source);
    }

    public String getCompletedAtUtc() {
        return this.completedAtUtc;
    }

    public void setCompletedAtUtc(final String completedAtUtc) {
        this.completedAtUtc = completedAtUtc;
    }

    public String getDvirType() {
        return this.dvirType;
    }

    public void setDvirType(final String dvirType) {
        this.dvirType = dvirType;
    }

    public String getTruckId() {
        return this.truckId;
    }

    public void setTruckId(final String truckId) {
        this.truckId = truckId;
    }

    public String getIsPowerUnit() {
        return this.isPowerUnit;
    }

    public void setIsPowerUnit(final String isPowerUnit) {
        this.isPowerUnit = isPowerUnit;
    }

    public String getTrailerId() {
        return this.trailerId;
    }

    public void setTrailerId(final String trailerId) {
        this.trailerId = trailerId;
    }

    public String getVerifiedAssetSafe() {
        return this.verifiedAssetSafe;
    }

    public void setVerifiedAssetSafe(final String verifiedAssetSafe) {
        this.verifiedAssetSafe = verifiedAssetSafe;
    }

    public String getNote() {
        return this.note;
    }

    public void setNote(final String note) {
        this.note = note;
    }

    public String getXrsSid() {
        return this.xrsSid;
    }

    public void setXrsSid(final String xrsSid) {
        this.xrsSid = xrsSid;
    }

    /**
     * Reads the eight strings back in the order writeToParcel wrote them; readString returns null
     * for a field written as null, so unset fields survive the round trip.
     */
    protected void readFromParcel(final Parcel source) {
        this.completedAtUtc = source.readString();
        this.dvirType = source.readString();
        this.truckId = source.readString();
        this.isPowerUnit = source.readString();
        this.trailerId = source.readString();
        this.verifiedAssetSafe = source.readString();
        this.note = source.readString();
        this.xrsSid = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // A new field needs a matching write here and a read in readFromParcel, both at the same
        // position.
        dest.writeString(this.completedAtUtc);
        dest.writeString(this.dvirType);
        dest.writeString(this.truckId);
        dest.writeString(this.isPowerUnit);
        dest.writeString(this.trailerId);
        dest.writeString(this.verifiedAssetSafe);
        dest.writeString(this.note);
        dest.writeString(this.xrsSid);
    }

}
