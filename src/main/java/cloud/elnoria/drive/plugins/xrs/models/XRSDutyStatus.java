/*
 * Enumerates duty statuses, each tied to a fixed integer code that forValue maps back to its
 * constant and that is the only thing written to a parcel. Each constructor registers its constant
 * in a shared SparseArray keyed by that code, so the lookup table is complete once the enum class
 * has been initialized.
 */
package cloud.elnoria.drive.plugins.xrs.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

public enum XRSDutyStatus implements Parcelable {

    unknown(0),
    offDuty(1),
    onDutyDriving(2),
    onDutyNotDriving(3),
    personalConveyance(4),
    sleeper(5),
    yardMove(6);

    public static final Parcelable.Creator<XRSDutyStatus> CREATOR = new Parcelable.Creator<XRSDutyStatus>() {
        @Override
        public XRSDutyStatus createFromParcel(final Parcel source) {
            return XRSDutyStatus.forValue(source.readInt());
        }

        @Override
        public XRSDutyStatus[] newArray(final int size) {
            return new XRSDutyStatus[size];
        }
    };

    /**
     * Has no initializer, so nothing resets it after the constant constructors, which run first,
     * have created and filled it through getMappings.
     */
    private static SparseArray<XRSDutyStatus> mappings;

    private static SparseArray<XRSDutyStatus> getMappings() {

        if (XRSDutyStatus.mappings == null) {
            synchronized (XRSDutyStatus.class) {

                if (XRSDutyStatus.mappings == null) {
                    XRSDutyStatus.mappings = new SparseArray<XRSDutyStatus>();
                }
            }
        }

        return XRSDutyStatus.mappings;
    }

    private int intValue;

    XRSDutyStatus(final int value) {
        this.intValue = value;
        XRSDutyStatus.getMappings().put(value, this);
    }

    public int getValue() {
        return this.intValue;
    }

    /**
     * Returns null for a code that no constant carries, such as 7, and createFromParcel passes
     * that null on.
     */
    public static XRSDutyStatus forValue(final int value) {
        return XRSDutyStatus.getMappings().get(value);
    }

    @Override
    public String toString() {
        return this.name().replace("_", " ");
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
