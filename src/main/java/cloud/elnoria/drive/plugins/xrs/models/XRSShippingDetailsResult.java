/*
 * Extends the base result with a list of shipment strings, which Gson carries under the key
 * shipments and Parcels store after the base fields.
 */
package cloud.elnoria.drive.plugins.xrs.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class XRSShippingDetailsResult extends XRSResult {
    @Expose
    @SerializedName("shipments")
    private ArrayList<String> shipments;

    /**
     * Starts with an empty list so that getShipments is non-null for newly built instances.
     */
    public XRSShippingDetailsResult() {
        super();
        this.shipments = new ArrayList<String>();
    }

    public ArrayList<String> getShipments() { return this.shipments; }

    public void setShipments(ArrayList<String> shipments) { this.shipments = shipments; }
    // Important to implement parsing to the Parcel object
    XRSShippingDetailsResult(android.os.Parcel in) {
        // The implicit super() runs XRSResult's no-arg constructor rather than this class's, so
        // shipments stays null until readFromParcel assigns it.
        readFromParcel(in);
    }
    @Override
    public void readFromParcel(android.os.Parcel in) {
        super.readFromParcel(in);
        // readStringList fills an existing list, so a new one is created first. This also drops
        // any earlier contents.
        this.shipments = new ArrayList<>();
        in.readStringList(this.shipments);
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the base fields to match the read order.
        dest.writeStringList(this.shipments);
    }

    public static final Parcelable.Creator<XRSShippingDetailsResult> CREATOR = new Parcelable.Creator<XRSShippingDetailsResult>() {
        public XRSShippingDetailsResult createFromParcel(android.os.Parcel in) {
            return new XRSShippingDetailsResult(in);
        }

        public XRSShippingDetailsResult[] newArray(int size) {
            return new XRSShippingDetailsResult[size];
        }
    };
}
