/*
 * Holds the trucks a discovery found, each as a name and addr pair. The list is filled either from
 * a host reply by fromResponse or from a Parcel. The parcel layout is the base XRSResult fields, a
 * count, then the name and addr strings of each truck, and readFromParcel reads exactly what
 * writeToParcel writes. Gson maps the list under trucks, with each Truck as an object with name
 * and addr keys.
 */
package cloud.elnoria.drive.plugins.xrs.models;

import android.os.Parcel;
import android.os.Parcelable;

import cloud.elnoria.drive.plugins.xrs.XRSResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Result listing the trucks a discovery found, after the base XRSResult fields. Each truck carries
 * the name and addr that selectTruck takes.
 */
public class XRSTrucksResult extends XRSResult {

    /**
     * Reply parameters read by fromResponse: count, then name0/addr0, name1/addr1, ...
     */
    public static final String XRS_COUNT_PARAM_NAME = "count";
    /**
     * Suffixed with the zero-based index: name0 holds the first truck's name and name1 the
     * second's.
     */
    public static final String XRS_NAME_PARAM_NAME = "name";
    /**
     * Suffixed the same way, so addr0 pairs with name0.
     */
    public static final String XRS_ADDRESS_PARAM_NAME = "addr";

    /**
     * Fixed pair with no setters; the parcel code in the outer class reads its fields directly.
     */
    public static class Truck {
        @SerializedName("name")
        @Expose
        private String name;

        @SerializedName("addr")
        @Expose
        private String addr;

        public Truck(String name, String addr) {
            this.name = name;
            this.addr = addr;
        }

        public String getName() { return name; }

        public String getAddr() { return addr; }
    }

    @SerializedName("trucks")
    @Expose
    private ArrayList<Truck> trucks = new ArrayList<Truck>();

    public XRSTrucksResult() {

    }

    XRSTrucksResult(Parcel parcel) {
        readFromParcel(parcel);
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller show in the result.
     */
    public ArrayList<Truck> getTrucks() {
        return trucks;
    }

    public static final Parcelable.Creator<XRSTrucksResult> CREATOR = new Parcelable.Creator<XRSTrucksResult>() {

        @Override
        public XRSTrucksResult createFromParcel(Parcel parcel) {
            return new XRSTrucksResult(parcel);
        }

        @Override
        public XRSTrucksResult[] newArray(int i) {
            return new XRSTrucksResult[i];
        }
    };

    /**
     * Base fields, then the count, then name and addr of each truck, matching writeToParcel.
     */
    @Override
    public void readFromParcel(Parcel parcel) {
        super.readFromParcel(parcel);
        trucks = new ArrayList<Truck>();
        // Counts down from the written size, so a count of 0 adds no trucks. Java evaluates the
        // two readString calls left to right, which reads name before addr.
        for (int count = parcel.readInt(); count > 0; count--) {
            trucks.add(new Truck(parcel.readString(), parcel.readString()));
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeInt(trucks.size());
        for (Truck truck : trucks) {
            parcel.writeString(truck.name);
            parcel.writeString(truck.addr);
        }
    }

    @Override
    public void fromResponse(XRSResponse response) {
        // A null reply leaves the current list as it is.
        if (response != null) {
            trucks.clear();
            // A missing count reads as 0 and leaves the list empty. For example, a count of 2
            // reads name0/addr0 and then name1/addr1.
            int count = response.getValue(XRS_COUNT_PARAM_NAME, 0);
            for (int index = 0; index < count; index++) {
                // A missing name or addr key gives null in that Truck.
                trucks.add(new Truck(response.getValue(XRS_NAME_PARAM_NAME + index, null),
                        response.getValue(XRS_ADDRESS_PARAM_NAME + index, null)));
            }
        }
    }
}
