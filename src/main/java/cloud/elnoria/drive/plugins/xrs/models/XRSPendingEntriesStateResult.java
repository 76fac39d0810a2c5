/*
 * Extends the shared result with one flag that reports whether pending entries exist, and carries
 * it both through JSON via Gson and through Android Parcels. The Parcel layout holds the base
 * result's fields first and then this flag as an int, so readFromParcel and writeToParcel must
 * keep the same order.
 */
package cloud.elnoria.drive.plugins.xrs.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class XRSPendingEntriesStateResult extends XRSResult {

    @Expose
    @SerializedName("pendingEntriesExist")
    private boolean pendingEntriesExist;

    public XRSPendingEntriesStateResult() { super(); }

    public boolean getPendingEntriesExist() {
        return pendingEntriesExist;
    }

    public void setPendingEntriesExist(boolean pendingEntriesExist) {
        this.pendingEntriesExist = pendingEntriesExist;
    }

    // Important to implement parsing to the Parcel object
    XRSPendingEntriesStateResult(android.os.Parcel in) {
        // The implicit super() leaves the base fields at their defaults, and this call then fills
        // the base fields and the flag from the same Parcel.
        readFromParcel(in);
    }

    public void readFromParcel(android.os.Parcel in) {
        super.readFromParcel(in);

        // Any int other than 1 reads as false, so a written 1 gives true and a written 0 gives
        // false.
        this.pendingEntriesExist = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeInt(this.pendingEntriesExist ? 1 : 0);
    }

    public static final Parcelable.Creator<XRSPendingEntriesStateResult> CREATOR = new Parcelable.Creator<XRSPendingEntriesStateResult>() {
        public XRSPendingEntriesStateResult createFromParcel(android.os.Parcel in) {
            return new XRSPendingEntriesStateResult(in);
        }

        public XRSPendingEntriesStateResult[] newArray(int size) {
            return new XRSPendingEntriesStateResult[size];
        }
    };
}
