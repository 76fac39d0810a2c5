/*
 * Adds a list of trailer names to the XRSResult base, carried by Gson under the trailers key and
 * by a Parcel after the base fields. The public constructor starts with an empty list.
 */
package cloud.elnoria.drive.plugins.xrs.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Result carrying the hooked trailer names after the base XRSResult fields.
 */
public class XRSTrailersResult extends XRSResult {
    @Expose
    @SerializedName("trailers")
    private ArrayList<String> trailers;

    public XRSTrailersResult() {
        super();
        this.trailers = new ArrayList<String>();
    }

    public ArrayList<String> getTrailers() { return this.trailers; }

    public void setTrailers(ArrayList<String> trailers) { this.trailers = trailers; }

    /**
     * Skips the public constructor's list setup; readFromParcel creates the list instead.
     */
    XRSTrailersResult(android.os.Parcel in) {
        readFromParcel(in);
    }

    @Override
    public void readFromParcel(android.os.Parcel in) {
        super.readFromParcel(in);
        // A fresh list is needed because readStringList fills the list it is given, so reusing the
        // old one could mix in earlier names.
        this.trailers = new ArrayList<>();
        in.readStringList(this.trailers);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeStringList(this.trailers);
    }

    public static final Parcelable.Creator<XRSTrailersResult> CREATOR = new Parcelable.Creator<XRSTrailersResult>() {
        public XRSTrailersResult createFromParcel(android.os.Parcel in) {
            return new XRSTrailersResult(in);
        }

        public XRSTrailersResult[] newArray(int size) {
            return new XRSTrailersResult[size];
        }
    };
}
