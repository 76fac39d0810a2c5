/*
 * Maps lock-screen visibility ints to enum constants and back, in the same way as Importance. The
 * constructors fill a SparseArray keyed by value, forValue looks a value up, and parceling writes
 * and reads the int.
 */
package cloud.elnoria.drive.plugins.notificationchannels.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

public enum Visibility implements Parcelable {
    /**
     * These values are handed to setLockscreenVisibility and read from getLockscreenVisibility
     * unchanged.
     */
    SECRET(-1),
    PRIVATE(0),
    PUBLIC(1);

    private static SparseArray<Visibility> mappings;
    private static SparseArray<Visibility> getMappings() {
        if (mappings == null) {
            synchronized (Visibility.class) {
                if (mappings == null) {
                    mappings = new SparseArray<Visibility>();
                }
            }
        }
        return mappings;
    }

    private int intValue;
    Visibility(int value) {
        intValue = value;
        getMappings().put(value, this);
    }

    public int getValue() { return intValue; }

    /**
     * An unlisted value, such as 2, gives null.
     */
    public static Visibility forValue(int value) { return getMappings().get(value); }

    @Override
    public String toString(){
        return this.name().replace("_", " ");
    }

    public static final Creator<Visibility> CREATOR = new Creator<Visibility>() {

        @Override
        public Visibility createFromParcel(Parcel parcel) {
            return Visibility.forValue(parcel.readInt());
        }

        @Override
        public Visibility[] newArray(int size) {
            return new Visibility[size];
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
