/*
 * Carries the duty statuses and special driving conditions offered to a driver, plus a separate
 * list of enabled conditions, to and from Gson JSON and Android Parcels. The public constructor
 * starts with three empty lists, and the Parcel constructor replaces them with freshly read ones.
 * writeToParcel and readFromParcel must handle the three lists in the same order, because a Parcel
 * is read back by position.
 */
package cloud.elnoria.drive.plugins.xrs.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class XRSAvailableDutyStatuses implements Parcelable {
    @Expose
    @SerializedName("dutyStatuses")
    private ArrayList<XRSDutyStatus> dutyStatuses;

    public ArrayList<XRSDutyStatus> getDutyStatuses() {
        return dutyStatuses;
    }

    /**
     * Setters store the list passed in; a null list is written as a null typed list and comes back
     * from readFromParcel as an empty list, because that method always starts from a new
     * ArrayList.
     */
    public void setDutyStatuses(ArrayList<XRSDutyStatus> value) {
        dutyStatuses = value;
    }

    @Expose
    @SerializedName("specialDrivingConditions")
    private ArrayList<XRSSpecialDrivingCondition> specialDrivingConditions;

    public ArrayList<XRSSpecialDrivingCondition> getSpecialDrivingConditions() {
        return specialDrivingConditions;
    }

    public void setSpecialDrivingConditions(ArrayList<XRSSpecialDrivingCondition> value) {
        specialDrivingConditions = value;
    }

    /**
     * Has the same element type as specialDrivingConditions and is written right after it, so
     * swapping the two in either parcel method would silently exchange their contents.
     */
    @Expose
    @SerializedName("enabledSpecialDrivingConditions")
    private ArrayList<XRSSpecialDrivingCondition> enabledSpecialDrivingConditions;

    public ArrayList<XRSSpecialDrivingCondition> getEnabledSpecialDrivingConditions() {
        return enabledSpecialDrivingConditions;
    }

    public void setEnabledSpecialDrivingConditions(ArrayList<XRSSpecialDrivingCondition> value) {
        enabledSpecialDrivingConditions = value;
    }

    public XRSAvailableDutyStatuses() {
        dutyStatuses = new ArrayList<>();
        specialDrivingConditions = new ArrayList<>();
        enabledSpecialDrivingConditions = new ArrayList<>();
    }

    /**
     * Skips the public constructor's empty lists because readFromParcel assigns new ones anyway.
     */
    XRSAvailableDutyStatuses(Parcel in) {
        readFromParcel(in);
    }

    public void readFromParcel(Parcel in) {
        // A new list is made before each read because readTypedList fills an existing list instead
        // of creating one; each element's CREATOR rebuilds its items.
        dutyStatuses = new ArrayList<>();
        in.readTypedList(dutyStatuses, XRSDutyStatus.CREATOR);

        specialDrivingConditions = new ArrayList<>();
        in.readTypedList(specialDrivingConditions, XRSSpecialDrivingCondition.CREATOR);

        enabledSpecialDrivingConditions = new ArrayList<>();
        in.readTypedList(enabledSpecialDrivingConditions, XRSSpecialDrivingCondition.CREATOR);
    }

    // written as typed lists so that readFromParcel can read them back
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(dutyStatuses);
        dest.writeTypedList(specialDrivingConditions);
        dest.writeTypedList(enabledSpecialDrivingConditions);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<XRSAvailableDutyStatuses> CREATOR = new Creator<XRSAvailableDutyStatuses>() {
        @Override
        public XRSAvailableDutyStatuses createFromParcel(Parcel in) {
            return new XRSAvailableDutyStatuses(in);
        }

        @Override
        public XRSAvailableDutyStatuses[] newArray(int size) {
            return new XRSAvailableDutyStatuses[size];
        }
    };
}
