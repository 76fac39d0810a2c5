/*
 * Adds one flag, uvasExist, to the XRSResult base. Gson maps it under the key of the same name,
 * and a Parcel carries it as an int after the base fields.
 */
package cloud.elnoria.drive.plugins.xrs.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Result telling whether unhandled UVAs exist. One flag follows the base XRSResult fields.
 */
public class XRSUVAStateResult extends XRSResult {
    @Expose
    @SerializedName("uvasExist")
    private boolean uvasExist;

    public XRSUVAStateResult() {
        super();
    }

    public boolean getUvasExist() {
        return uvasExist;
    }

    public void setUvasExist(boolean uvasExist) {
        this.uvasExist = uvasExist;
    }

    /**
     * Reads the base fields and then the flag, through readFromParcel.
     */
    XRSUVAStateResult(android.os.Parcel in) {
        readFromParcel(in);
    }

    @Override
    public void readFromParcel(android.os.Parcel in) {
        super.readFromParcel(in);
        // Only exactly 1 reads as true, matching the 1 or 0 that writeToParcel writes.
        this.uvasExist = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.uvasExist ? 1 : 0);
    }

    public static final Parcelable.Creator<XRSUVAStateResult> CREATOR = new Parcelable.Creator<XRSUVAStateResult>() {
        public XRSUVAStateResult createFromParcel(android.os.Parcel in) {
            return new XRSUVAStateResult(in);
        }

        public XRSUVAStateResult[] newArray(int size) {
            return new XRSUVAStateResult[size];
        }
    };
}
