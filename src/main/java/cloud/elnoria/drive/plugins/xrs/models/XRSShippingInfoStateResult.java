/*
 * Extends the base result with one flag that tells whether shipping information is needed. Gson
 * maps the flag as shippingInfoNeeded, and Parcels store it as an int after the base fields.
 */
package cloud.elnoria.drive.plugins.xrs.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class XRSShippingInfoStateResult extends XRSResult {
    @Expose
    @SerializedName("shippingInfoNeeded")
    private boolean shippingInfoNeeded;

    public XRSShippingInfoStateResult() {
        super();
    }

    public boolean getShippingInfoNeeded() {
        return shippingInfoNeeded;
    }

    public void setShippingInfoNeeded(boolean shippingInfoNeeded) {
        this.shippingInfoNeeded = shippingInfoNeeded;
    }

    // Important to implement parsing to the Parcel object
    XRSShippingInfoStateResult(android.os.Parcel in) {
        // The implicit super() leaves the base fields at their defaults, and readFromParcel then
        // fills the base fields and the flag from this Parcel.
        readFromParcel(in);
    }

    public void readFromParcel(android.os.Parcel in) {
        super.readFromParcel(in);

        // Written as 1 for true and 0 for false, and only 1 reads back as true.
        this.shippingInfoNeeded = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        // Must stay after the super call to match readFromParcel.
        dest.writeInt(this.shippingInfoNeeded ? 1 : 0);
    }

    public static final Parcelable.Creator<XRSShippingInfoStateResult> CREATOR = new Parcelable.Creator<XRSShippingInfoStateResult>() {
        public XRSShippingInfoStateResult createFromParcel(android.os.Parcel in) {
            return new XRSShippingInfoStateResult(in);
        }

        public XRSShippingInfoStateResult[] newArray(int size) {
            return new XRSShippingInfoStateResult[size];
        }
    };
}
