/*
 * Describes one shipment by shipper name, commodity and shipment id, all strings that Gson maps to
 * JSON keys of the same names. An instance can be built empty, from the three-argument
 * constructor, or from a Parcel through CREATOR. writeToParcel and readFromParcel both use the
 * order shipperName, commodity, shipmentId.
 */
package cloud.elnoria.drive.plugins.xrs.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class XRSShipment implements Parcelable {
    @Expose
    @SerializedName("shipperName")
    private String shipperName;
    @Expose
    @SerializedName("commodity")
    private String commodity;
    @Expose
    @SerializedName("shipmentId")
    private String shipmentId;

    public XRSShipment() {}

    /**
     * Stores the arguments as given, without checks. The id comes last, so callers must pass the
     * three strings in this order.
     */
    public XRSShipment(String shipperName, String commodity, String shipmentId) {
        this.shipperName = shipperName;
        this.commodity = commodity;
        this.shipmentId = shipmentId;
    }

    public String getShipperName() {
        return shipperName;
    }

    public void setShipperName(String shipperName) {
        this.shipperName = shipperName;
    }

    public String getCommodity() {
        return commodity;
    }

    public void setCommodity(String commodity) {
        this.commodity = commodity;
    }

    public String getShipmentId() {
        return shipmentId;
    }

    public void setShipmentId(String shipmentId) {
        this.shipmentId = shipmentId;
    }

    /**
     * The order must match writeToParcel exactly, because a Parcel stores values without names and
     * a mismatch would shift strings between fields without any error.
     */
    protected void readFromParcel(android.os.Parcel in) {

        this.shipperName = in.readString();

        this.commodity = in.readString();

        this.shipmentId = in.readString();
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.shipperName);
        dest.writeString(this.commodity);
        dest.writeString(this.shipmentId);
    }


    /**
     * 0 means the flattened data has no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<XRSShipment> CREATOR = new Parcelable.Creator<XRSShipment>() {
        public XRSShipment createFromParcel(android.os.Parcel in) {
            // Rebuilds the shipment through the package-private constructor, which calls
            // readFromParcel.
            return new XRSShipment(in);
        }

        public XRSShipment[] newArray(int size) {
            return new XRSShipment[size];
        }
    };

    XRSShipment(android.os.Parcel in) {
        readFromParcel(in);
    }

}
