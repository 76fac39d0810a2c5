/*
 * Extends XRSResult with one flag telling whether motion is reported, for Gson and for parceling.
 * The parcel holds the superclass fields and then that flag.
 */
package cloud.elnoria.drive.plugins.xrs.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class XRSMotionStateResult extends XRSResult {

    public static final Parcelable.Creator<XRSMotionStateResult> CREATOR = new Parcelable.Creator<XRSMotionStateResult>() {
        @Override
        public XRSMotionStateResult createFromParcel(final Parcel source) {
            return new XRSMotionStateResult(source);
        }

        @Override
        public XRSMotionStateResult[] newArray(final int size) {
            return new XRSMotionStateResult[size];
        }
    };
    /**
     * A primitive, so it has no unset state and stays false on a new instance or when the JSON
     * leaves it out.
     */
    @Expose
    @SerializedName("inMotion")
    private boolean inMotion;

    public XRSMotionStateResult() {
    }

    XRSMotionStateResult(final Parcel source) {
        this.readFromParcel(source);
    }

    public boolean getInMotion() {
        return this.inMotion;
    }

    public void setInMotion(final boolean inMotion) {
        this.inMotion = inMotion;
    }

    @Override
    public void readFromParcel(final Parcel source) {
        super.readFromParcel(source);
        // Read after the superclass fields to match writeToParcel; only 1 gives true, so 0 or any
        // other int gives false.
        this.inMotion = source.readInt() == 1;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.inMotion ? 1 : 0);
    }
}
