package cloud.elnoria.drive.plugins.xrs.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Position to geotag: the latitude and longitude of XRSLocation plus a jurisdiction, used as JSON
 * and as a parcel. A key missing from the JSON reads as 0.
 */
public class XRSGeotag extends XRSLocation {
    public XRSGeotag() {

    }

    @Expose
    @SerializedName("jurisdiction")
    private int jurisdiction;

    public int getJurisdiction() { return this.jurisdiction; }
    public void setJurisdiction(int jurisdiction) { this.jurisdiction = jurisdiction; }

    /**
     * Reads the XRSLocation fields, then the jurisdiction, matching writeToParcel.
     */
    @Override
    protected void readFromParcel(android.os.Parcel in) {
        super.readFromParcel(in);
        this.jurisdiction = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.jurisdiction);
    }

    public static final Parcelable.Creator<XRSGeotag> CREATOR = new Parcelable.Creator<XRSGeotag>() {
        public XRSGeotag createFromParcel(android.os.Parcel in) {
            return new XRSGeotag(in);
        }

        public XRSGeotag[] newArray(int size) {
            return new XRSGeotag[size];
        }
    };

    XRSGeotag(android.os.Parcel in) {
        super(in);
    }
}
