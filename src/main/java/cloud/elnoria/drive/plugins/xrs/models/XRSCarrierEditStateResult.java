/*
 * Extends the shared XRS result with one flag telling whether carrier edits exist. Gson parses it
 * from the carrierEditsExist key, and it crosses a Parcel after the fields of XRSResult.
 */
package cloud.elnoria.drive.plugins.xrs.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class XRSCarrierEditStateResult extends XRSResult {

    public XRSCarrierEditStateResult() {
    }

    XRSCarrierEditStateResult(Parcel parcel) {
        readFromParcel(parcel);
    }

    @SerializedName("carrierEditsExist")
    @Expose
    private boolean carrierEditsExist;

    public boolean getCarrierEditsExist() {
        return carrierEditsExist;
    }

    public void setCarrierEditsExist(boolean carrierEditsExist) {
        this.carrierEditsExist = carrierEditsExist;
    }

    public static final Parcelable.Creator<XRSCarrierEditStateResult> CREATOR = new Parcelable.Creator<XRSCarrierEditStateResult>() {

        @Override
        public XRSCarrierEditStateResult createFromParcel(Parcel parcel) {
            return new XRSCarrierEditStateResult(parcel);
        }

        @Override
        public XRSCarrierEditStateResult[] newArray(int i) {
            return new XRSCarrierEditStateResult[i];
        }
    };

    /**
     * super.readFromParcel runs first because writeToParcel emits the base fields before the flag.
     * The flag travels as an int, and only 1 means true.
     */
    @Override
    public void readFromParcel(Parcel parcel) {
        super.readFromParcel(parcel);
        carrierEditsExist = (parcel.readInt() == 1);
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The base class writes first and the flag is appended after it, mirroring the read order;
        // writing 0 or 1 keeps readFromParcel's equality test exact.
        super.writeToParcel(parcel, i);
        parcel.writeInt(carrierEditsExist ? 1 : 0);
    }
}
