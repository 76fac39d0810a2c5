/*
 * Adds a unit of distance, an XRSUnitOfMeasure, to the XRSResult base. The unit is set from a host
 * reply, from JSON through Gson, or from a Parcel. In a parcel the unit travels as its integer
 * code after the base fields, and readFromParcel maps the code back with forValue. fromResponse
 * matches the reply's text against the constant names, ignoring case.
 */
package cloud.elnoria.drive.plugins.xrs.models;

import android.os.Parcel;
import android.os.Parcelable;

import cloud.elnoria.drive.plugins.xrs.XRSResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Result carrying a driver's unit of distance after the base XRSResult fields.
 */
public class XRSUnitOfDistanceResult extends XRSResult {

    /**
     * The response parameter read by fromResponse; the host writes the unit's name there.
     */
    public static final String XRS_UNIT_OF_DISTANCE_PARAM_NAME = "unitofdistance";

    @SerializedName("unitOfMeasure")
    @Expose
    private XRSUnitOfMeasure unitOfMeasure = XRSUnitOfMeasure.unknown;

    public XRSUnitOfDistanceResult() {

    }

    /**
     * Fills the unit from a host reply; a null reply leaves it unknown.
     */
    public XRSUnitOfDistanceResult(XRSResponse response) {
        fromResponse(response);
    }

    XRSUnitOfDistanceResult(Parcel parcel) {
        readFromParcel(parcel);
    }

    public XRSUnitOfMeasure getUnitOfMeasure() {
        return unitOfMeasure;
    }

    public void setUnitOfMeasure(XRSUnitOfMeasure unitOfMeasure) {
        this.unitOfMeasure = unitOfMeasure;
    }

    public static final Parcelable.Creator<XRSUnitOfDistanceResult> CREATOR = new Parcelable.Creator<XRSUnitOfDistanceResult>() {

        @Override
        public XRSUnitOfDistanceResult createFromParcel(Parcel parcel) {
            return new XRSUnitOfDistanceResult(parcel);
        }

        @Override
        public XRSUnitOfDistanceResult[] newArray(int i) {
            return new XRSUnitOfDistanceResult[i];
        }
    };

    @Override
    public void readFromParcel(Parcel parcel) {
        super.readFromParcel(parcel);
        // forValue gives null for a code that no constant uses; codes 0, 1 and 2 map to unknown,
        // miles and kilometers.
        unitOfMeasure = XRSUnitOfMeasure.forValue(parcel.readInt());
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        // Writes the constant's code; for example, kilometers writes 2.
        parcel.writeInt(unitOfMeasure.getValue());
    }

    @Override
    public void fromResponse(XRSResponse response) {
        // A null reply changes nothing, and the unit stays as it was.
        if (response != null) {
            // A missing or unknown name gives unknown.
            String unit = response.getValue(XRS_UNIT_OF_DISTANCE_PARAM_NAME, "");
            // Reset first so that a name with no match leaves unknown rather than an earlier
            // value.
            unitOfMeasure = XRSUnitOfMeasure.unknown;
            for (XRSUnitOfMeasure value : XRSUnitOfMeasure.values()) {
                // For example, MILES or Miles both give miles. At most one constant can match,
                // because the three names differ even ignoring case.
                if (value.name().equalsIgnoreCase(unit)) {
                    unitOfMeasure = value;
                }
            }
        }
    }
}
