/*
 * Holds a telematics mode and type, both plain strings that Gson maps to the keys mode and type.
 * The Parcel read and write methods use the order mode then type, and CREATOR rebuilds an instance
 * through the package-private Parcel constructor.
 */
package cloud.elnoria.drive.plugins.xrs.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class XRSTelematicsData {
    public XRSTelematicsData() {}

    @Expose
    @SerializedName("mode")
    private String mode;
    @Expose
    @SerializedName("type")
    private String type;

    public String getMode() {
        return this.mode;
    }
    public void setMode(String mode) { this.mode = mode; }
    public String getType() {
        return this.type;
    }
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Reads mode before type to mirror writeToParcel. Both fields are strings, so a swapped order
     * would not fail and would only mix the values.
     */
    protected void readFromParcel(android.os.Parcel in) {
        this.mode = in.readString();
        this.type = in.readString();
    }
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mode);
        dest.writeString(this.type);
    }
    /**
     * 0 means the data has no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<XRSTelematicsData> CREATOR = new Parcelable.Creator<XRSTelematicsData>() {
        public XRSTelematicsData createFromParcel(android.os.Parcel in) {
            // Delegates to the constructor, which reads both strings in order.
            return new XRSTelematicsData(in);
        }
        public XRSTelematicsData[] newArray(int size) {
            return new XRSTelematicsData[size];
        }
    };

     XRSTelematicsData(android.os.Parcel in) {
        readFromParcel(in);
    }

}
