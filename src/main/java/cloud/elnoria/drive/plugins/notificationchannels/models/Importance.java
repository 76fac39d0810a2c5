/*
 * Mirrors the Android notification importance levels as ints that pass straight to and from
 * NotificationChannel. Each constant registers itself in a SparseArray so forValue can map a
 * system int back to a constant. The Parcelable members write and read that same int.
 */
package cloud.elnoria.drive.plugins.notificationchannels.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

public enum Importance implements Parcelable {
    UNSPECIFIED(-1000),
    NONE(0),
    MIN(1),
    LOW(2),
    DEFAULT(3),
    HIGH(4),
    MAX(5);

    private static SparseArray<Importance> mappings;
    private static SparseArray<Importance> getMappings() {
        if (mappings == null) {
            synchronized (Importance.class) {
                if (mappings == null) {
                    mappings = new SparseArray<Importance>();
                }
            }
        }
        return mappings;
    }

    private int intValue;
    Importance(int value) {
        intValue = value;
        // Each constant's constructor runs when that constant is created, so the table is filled
        // before forValue can be called from outside.
        getMappings().put(value, this);
    }

    public int getValue() { return intValue; }

    /**
     * Returns null for an int that has no constant, such as 7.
     */
    public static Importance forValue(int value) { return getMappings().get(value); }

    @Override
    public String toString(){
        // No constant name contains an underscore, so this returns the same text as name().
        return this.name().replace("_", " ");
    }

    public static final Creator<Importance> CREATOR = new Creator<Importance>() {

        @Override
        public Importance createFromParcel(Parcel parcel) {
            return Importance.forValue(parcel.readInt());
        }

        @Override
        public Importance[] newArray(int size) {
            return new Importance[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(intValue);
    }
}
