/*
 * Lists critical event kinds, each tied to an integer code. Codes map back to constants through a
 * lazily built SparseArray, which every constant fills with itself from its constructor.
 */
package cloud.elnoria.drive.plugins.xrs.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

public enum XRSCriticalEventTypes implements Parcelable{
	panic (17),
    manual (18),
    workAlone (19);
	
    private int intValue;
    private static SparseArray<XRSCriticalEventTypes> mappings;

    /**
     * The constant constructors run during class initialization, ahead of any other static field
     * initializer. A field initializer for mappings would run after the constants and replace the
     * filled map, so the map is created on first call here instead.
     */
    private static SparseArray<XRSCriticalEventTypes> getMappings() {
        if (mappings == null) {
            synchronized (XRSCriticalEventTypes.class) {
                if (mappings == null) {
                    mappings = new SparseArray<>();
                }
            }
        }
        return mappings;
    }

    XRSCriticalEventTypes(int value) {
        this.intValue = value;
        getMappings().put(value, this);
    }

    public int getValue() {
        return intValue;
    }

    /**
     * Returns null for a code that no constant registered: 18 gives manual, while 20 gives null.
     */
    public static XRSCriticalEventTypes forValue(int value) {
        return getMappings().get(value);
    }
    
    @Override
    public String toString() {
        return this.name().replace("_", " ");
    }
    
	public static final Parcelable.Creator<XRSCriticalEventTypes> CREATOR = new Parcelable.Creator<XRSCriticalEventTypes>() {

	    @Override
	    public XRSCriticalEventTypes createFromParcel(Parcel parcel) {
	        return XRSCriticalEventTypes.forValue(parcel.readInt());
	    }
	
	    @Override
	    public XRSCriticalEventTypes[] newArray(int i) {
	        return new XRSCriticalEventTypes[i];
	    }
	};
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel parcel, int i) {
		// Only the integer code goes into the Parcel, and CREATOR turns it back with forValue, so
		// a constant's number must not change between writer and reader.
		parcel.writeInt(intValue);
	}
}
