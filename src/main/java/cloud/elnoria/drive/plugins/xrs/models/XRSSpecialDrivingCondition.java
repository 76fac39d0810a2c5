/*
 * Lists the special driving conditions, each with a fixed int code, and maps codes back to
 * constants through a SparseArray that the constructors fill. Parcels carry only the int code, and
 * CREATOR turns it back into a constant with forValue.
 */
package cloud.elnoria.drive.plugins.xrs.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

public enum XRSSpecialDrivingCondition implements Parcelable {
    none(0),
    personalConveyance(1),
    yardMove(2);

    private int intValue;
    private static SparseArray<XRSSpecialDrivingCondition> mappings;
    /**
     * Enum constants are built before other static initializers run, so the map is created lazily
     * here rather than in a field initializer that the constructors could not yet use.
     */
    private static SparseArray<XRSSpecialDrivingCondition> getMappings() {
        if (mappings == null) {
            synchronized(XRSSpecialDrivingCondition.class) {
                if (mappings == null) {
                    mappings = new SparseArray<XRSSpecialDrivingCondition>();
                }
            }
        }

        return mappings;
    }
    XRSSpecialDrivingCondition(int intValue) {
        this.intValue = intValue;
        getMappings().put(intValue, this);
    }

    public int getValue() {
        return intValue;
    }

    /**
     * Returns null for a code without a constant, for example 3, while 2 returns yardMove.
     */
    public static XRSSpecialDrivingCondition forValue(int value) {
        return getMappings().get(value);
    }

    /**
     * No constant name contains an underscore, so this returns the plain name, for example
     * personalConveyance.
     */
    public String toString() {
        return name().replace("_", " ");
    }


    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(intValue);
    }

    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<XRSSpecialDrivingCondition> CREATOR = new Parcelable.Creator<XRSSpecialDrivingCondition>() {
        public XRSSpecialDrivingCondition createFromParcel(Parcel in) {
            return XRSSpecialDrivingCondition.forValue(in.readInt());
        }

        public XRSSpecialDrivingCondition[] newArray(int size) {
            return new XRSSpecialDrivingCondition[size];
        }
    };
}
