package cloud.elnoria.drive.plugins.xrs.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

/**
 * Units of distance with fixed integer codes. The parcel form stores the code, and forValue maps a
 * code back to its constant.
 */
public enum XRSUnitOfMeasure implements Parcelable {

    unknown(0),
    miles(1),
    kilometers(2);

    public static final Parcelable.Creator<XRSUnitOfMeasure> CREATOR = new Parcelable.Creator<XRSUnitOfMeasure>() {
        @Override
        public XRSUnitOfMeasure createFromParcel(final Parcel source) {
            return XRSUnitOfMeasure.forValue(source.readInt());
        }

        @Override
        public XRSUnitOfMeasure[] newArray(final int size) {
            return new XRSUnitOfMeasure[size];
        }
    };

    /**
     * No initializer on purpose: the constructors fill it before later static initializers run.
     */
    private static SparseArray<XRSUnitOfMeasure> mappings;

    private static SparseArray<XRSUnitOfMeasure> getMappings() {
        if (XRSUnitOfMeasure.mappings == null) {
            synchronized (XRSUnitOfMeasure.class) {
                if (XRSUnitOfMeasure.mappings == null) {
                    XRSUnitOfMeasure.mappings = new SparseArray<XRSUnitOfMeasure>();
                }
            }
        }
        return XRSUnitOfMeasure.mappings;
    }

    private int intValue;

    XRSUnitOfMeasure(final int value) {
        this.intValue = value;
        XRSUnitOfMeasure.getMappings().put(value, this);
    }

    public int getValue() {
        return this.intValue;
    }

    /**
     * Returns null for a code no constant uses.
     */
    public static XRSUnitOfMeasure forValue(final int value) {
        return XRSUnitOfMeasure.getMappings().get(value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(this.intValue);
    }
}
