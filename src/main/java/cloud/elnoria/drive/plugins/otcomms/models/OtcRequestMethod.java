/*
 * Maps each request method to a fixed integer code and back, so a method can pass through an
 * Android Parcel as one int. Each constant registers itself in a shared SparseArray as it is
 * built. forValue and CREATOR read from that table, and writeToParcel writes the stored code.
 */
package cloud.elnoria.drive.plugins.otcomms.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

/**
 * Custom enum class for various web request methods.
 */
public enum OtcRequestMethod
{
    /**
     * Get method.
     */
    GET(0),
    /**
     * Post method.
     */
    POST(1),
    /**
     * Put method.
     */
    PUT(2),
    /**
     * Delete method.
     */
    DELETE(3),
    /**
     * Head method.
     */
    HEAD(4),
    /**
     * Options method.
     */
    OPTIONS(5),
    /**
     * Trace method.
     */
    TRACE(6),
    /**
     * Patch method.
     */
    PATCH(7);

    /**
     * It has no initializer, so entries added while the constants are built are kept.
     */
    private static SparseArray<OtcRequestMethod> mappings;
    private int intValue;

    private static SparseArray<OtcRequestMethod> getMappings()
    {
        if(mappings == null)
        {
            synchronized(OtcRequestMethod.class)
            {
                if(mappings == null)
                {
                    mappings = new SparseArray<>();
                }
            }
        }
        return mappings;
    }

    OtcRequestMethod(int value)
    {
        intValue = value;
        // All eight codes, 0 to 7, are registered before forValue can run.
        getMappings().put(value, this);
    }

    public static OtcRequestMethod forValue(int value)
    {
        // Returns null for a code with no constant, such as 8 or -1.
        return getMappings().get(value);
    }

    @Override
    public String toString()
    {
        String text = name();
        // No current name contains an underscore, so PATCH stays PATCH.
        text = text.replace("_", " ");
        return text;
    }

    public static final Parcelable.Creator<OtcRequestMethod> CREATOR = new Parcelable.Creator<OtcRequestMethod>()
    {
        @Override
        public OtcRequestMethod createFromParcel(Parcel in)
        {
            // This reverses writeToParcel, so reading 3 gives DELETE.
            return OtcRequestMethod.forValue(in.readInt());
        }

        @Override
        public OtcRequestMethod[] newArray(int size)
        {
            return new OtcRequestMethod[size];
        }
    };

    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(intValue);
    }

    public int getValue()
    {
        return intValue;
    }
}
