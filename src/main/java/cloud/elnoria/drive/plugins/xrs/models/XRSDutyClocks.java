/*
 * Groups a list of duty clocks and a list of recap entries with a special-condition string and a
 * UTC timestamp string, which Gson reads from the clocks, recap, specialCondition and timestampUTC
 * keys. It crosses a Parcel as two typed lists followed by two strings. XRSDutyClocksResult holds
 * one of these, and XRSCallbackResult holds a list of them.
 */
package cloud.elnoria.drive.plugins.xrs.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class XRSDutyClocks implements Parcelable {

    /**
     * Lists start empty so getters on a new instance return empty lists; the getters hand back the
     * live list, not a copy.
     */
    @SerializedName("clocks")
    @Expose
    private ArrayList<XRSDutyClock> clocks = new ArrayList<XRSDutyClock>();

    @SerializedName("recap")
    @Expose
    private ArrayList<XRSRecap> recap = new ArrayList<XRSRecap>();

    @SerializedName("specialCondition")
    @Expose
    private String specialCondition;

    /**
     * timestampUTC is kept as the raw string; no parsing or time zone handling happens here.
     */
    @SerializedName("timestampUTC")
    @Expose
    private String timestampUTC;

    public XRSDutyClocks() {

    }

    XRSDutyClocks(Parcel parcel) {
        readFromParcel(parcel);
    }

    public ArrayList<XRSDutyClock> getClocks() {
        return clocks;
    }

    public void setClocks(ArrayList<XRSDutyClock> clocks) {
        this.clocks = clocks;
    }

    public ArrayList<XRSRecap> getRecap() {
        return recap;
    }

    public void setRecap(ArrayList<XRSRecap> recap) {
        this.recap = recap;
    }

    public String getSpecialCondition() {
        return specialCondition;
    }

    public void setSpecialCondition(String specialCondition) {
        this.specialCondition = specialCondition;
    }

    public String getTimestampUTC() {
        return timestampUTC;
    }

    public void setTimestampUTC(String timestampUTC) {
        this.timestampUTC = timestampUTC;
    }

    public static final Parcelable.Creator<XRSDutyClocks> CREATOR = new Parcelable.Creator<XRSDutyClocks>() {

        @Override
        public XRSDutyClocks createFromParcel(Parcel parcel) {
            return new XRSDutyClocks(parcel);
        }

        @Override
        public XRSDutyClocks[] newArray(int i) {
            return new XRSDutyClocks[i];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fresh lists are created before each readTypedList so items from an earlier read are not
     * kept. The CREATORs passed in must match the element types that writeTypedList emitted, in
     * the same order.
     */
    protected void readFromParcel(Parcel parcel) {
        clocks = new ArrayList<XRSDutyClock>();
        parcel.readTypedList(clocks, XRSDutyClock.CREATOR);

        recap = new ArrayList<XRSRecap>();
        parcel.readTypedList(recap, XRSRecap.CREATOR);

        specialCondition = parcel.readString();
        timestampUTC = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeTypedList(clocks);
        parcel.writeTypedList(recap);
        parcel.writeString(specialCondition);
        parcel.writeString(timestampUTC);
    }
}
