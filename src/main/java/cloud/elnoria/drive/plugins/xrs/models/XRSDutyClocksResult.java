/*
 * Extends the shared XRS result with one XRSDutyClocks object. It is parsed from the dutyClocks
 * key or carried through a Parcel after the base-class fields.
 */
package cloud.elnoria.drive.plugins.xrs.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class XRSDutyClocksResult extends XRSResult {

    @SerializedName("dutyClocks")
    @Expose
    private XRSDutyClocks dutyClocks;

    public XRSDutyClocksResult() {

    }

    XRSDutyClocksResult(Parcel parcel) {
        readFromParcel(parcel);
    }

    public XRSDutyClocks getDutyClocks() {
        return dutyClocks;
    }

    public void setDutyClocks(XRSDutyClocks dutyClocks) {
        this.dutyClocks = dutyClocks;
    }

    public static final Parcelable.Creator<XRSDutyClocksResult> CREATOR = new Parcelable.Creator<XRSDutyClocksResult>() {

        @Override
        public XRSDutyClocksResult createFromParcel(Parcel parcel) {
            return new XRSDutyClocksResult(parcel);
        }

        @Override
        public XRSDutyClocksResult[] newArray(int i) {
            return new XRSDutyClocksResult[i];
        }
    };

    @Override
    public void readFromParcel(Parcel parcel) {
        // The loader is taken before anything is read and passed to readValue so it can resolve
        // the XRSDutyClocks type. The base fields are read first to match writeToParcel, and a
        // null dutyClocks reads back as null.
        ClassLoader classLoader = getClass().getClassLoader();
        super.readFromParcel(parcel);
        dutyClocks = (XRSDutyClocks)parcel.readValue(classLoader);
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeValue(dutyClocks);
    }
}
