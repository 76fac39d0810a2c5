/*
 * Holds a snapshot of XRS link state: connection, readiness and multiauthority flags, the active
 * driver and driver lists, duty statuses and clocks, special driving conditions, available duty
 * statuses, indicator states and distance units. Gson can fill it from JSON keys, and Android can
 * pass it as a Parcel. The Parcel constructor hands off to readFromParcel, which must consume
 * fields in exactly the order writeToParcel emits them. CREATOR uses that constructor to rebuild
 * instances on the receiving side.
 */
package cloud.elnoria.drive.plugins.xrs.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class XRSCallbackResult implements Parcelable {

    @SerializedName("isConnected")
    @Expose
    private boolean isConnected;

    @SerializedName("isReady")
    @Expose
    private boolean isReady;

    @SerializedName("multiauthority")
    @Expose
    private boolean multiauthority;

    @SerializedName("activeDriverId")
    @Expose
    private String activeDriverId;

    /**
     * List fields start as empty lists, so a freshly constructed instance returns empty lists
     * rather than null from its getters until a setter replaces them.
     */
    @SerializedName("drivers")
    @Expose
    private ArrayList<String> drivers = new ArrayList<String>();

    @SerializedName("driverNames")
    @Expose
    private ArrayList<String> driverNames = new ArrayList<String>();

    @SerializedName("dutyStatus")
    @Expose
    private ArrayList<XRSDutyStatus> dutyStatus = new ArrayList<XRSDutyStatus>();

    @SerializedName("dutyClocks")
    @Expose
    private ArrayList<XRSDutyClocks> dutyClocks = new ArrayList<XRSDutyClocks>();

    @SerializedName("specialDrivingCondition")
    @Expose
    private ArrayList<XRSSpecialDrivingCondition> specialDrivingCondition = new ArrayList<XRSSpecialDrivingCondition>();

    @SerializedName("availableDutyStatuses")
    @Expose
    private ArrayList<XRSAvailableDutyStatuses> availableDutyStatuses = new ArrayList<XRSAvailableDutyStatuses>();

    /**
     * indicatorStates is the only nested value that is not a list. It has no initializer, so it
     * stays null until set or parsed, and it travels through the Parcel with writeValue, which
     * carries null as well as an object.
     */
    @SerializedName("indicatorStates")
    @Expose
    private XRSIndicatorStates indicatorStates;

    @SerializedName("unitOfDistances")
    @Expose
    private ArrayList<XRSUnitOfMeasure> unitOfDistances = new ArrayList<XRSUnitOfMeasure>();

    public XRSCallbackResult() {

    }

    /**
     * Package-private so that CREATOR and code in this package can build an instance straight from
     * a Parcel.
     */
    XRSCallbackResult(Parcel parcel) {
        readFromParcel(parcel);
    }

    public boolean getIsConnected() {
        return isConnected;
    }

    /**
     * The parameter is a boxed Boolean unboxed into a primitive field, so passing null throws a
     * NullPointerException; setIsReady and setMultiauthority behave the same way.
     */
    public void setIsConnected(Boolean isConnected) {
        this.isConnected = isConnected;
    }

    public boolean getIsReady() {
        return isReady;
    }

    public boolean getMultiauthority() { return multiauthority; }

    public void setIsReady(Boolean isReady) {
        this.isReady = isReady;
    }

    public void setMultiauthority(Boolean multiauthority) { this.multiauthority = multiauthority; }

    public String getActiveDriverId() {
        return activeDriverId;
    }

    public void setActiveDriverId(String activeDriverId) {
        this.activeDriverId = activeDriverId;
    }

    /**
     * Getters return the stored list itself, so changes a caller makes to it show up in this
     * object and in what writeToParcel later emits.
     */
    public ArrayList<String> getDrivers() {
        return drivers;
    }

    public void setDrivers(ArrayList<String> drivers) {
        this.drivers = drivers;
    }

    public ArrayList<String> getDriverNames() {
        return driverNames;
    }

    public void setDriverNames(ArrayList<String> driverNames) {
        this.driverNames = driverNames;
    }

    public ArrayList<XRSDutyStatus> getDutyStatus() {
        return dutyStatus;
    }

    public void setDutyStatus(ArrayList<XRSDutyStatus> dutyStatus) {
        this.dutyStatus = dutyStatus;
    }

    public ArrayList<XRSDutyClocks> getDutyClocks() { return dutyClocks; }

    public void setDutyClocks(ArrayList<XRSDutyClocks> dutyClocks) {
        this.dutyClocks = dutyClocks;
    }

    public ArrayList<XRSSpecialDrivingCondition> getSpecialDrivingCondition() { return specialDrivingCondition; }

    public void setSpecialDrivingCondition(ArrayList<XRSSpecialDrivingCondition> specialDrivingCondition) {
        this.specialDrivingCondition = specialDrivingCondition;
    }

    public ArrayList<XRSAvailableDutyStatuses> getAvailableDutyStatuses() {
        return availableDutyStatuses;
    }

    public void setAvailableDutyStatuses(ArrayList<XRSAvailableDutyStatuses> availableDutyStatuses) {
        this.availableDutyStatuses = availableDutyStatuses;
    }

    public XRSIndicatorStates getIndicatorStates() {
        return indicatorStates;
    }

    public void setIndicatorStates(XRSIndicatorStates indicatorStates) {
        this.indicatorStates = indicatorStates;
    }

    public ArrayList<XRSUnitOfMeasure> getUnitOfDistances() {
        return this.unitOfDistances;
    }

    public void setUnitOfDistances(ArrayList<XRSUnitOfMeasure> unitOfDistances) {
        this.unitOfDistances = unitOfDistances;
    }

    public static final Parcelable.Creator<XRSCallbackResult> CREATOR = new Parcelable.Creator<XRSCallbackResult>() {

        @Override
        public XRSCallbackResult createFromParcel(Parcel parcel) {
            return new XRSCallbackResult(parcel);
        }

        @Override
        public XRSCallbackResult[] newArray(int i) {
            return new XRSCallbackResult[i];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public void readFromParcel(Parcel parcel) {

        // The class loader of this class is handed to readValue so it can resolve the stored
        // indicatorStates type by name.
        ClassLoader classLoader = getClass().getClassLoader();
        // Booleans are stored as ints and only 1 reads back as true; for example, the sequence 1,
        // 0, 1 gives connected, not ready, multiauthority.
        isConnected = (parcel.readInt() == 1);
        isReady = (parcel.readInt() == 1);
        multiauthority = (parcel.readInt() == 1);
        activeDriverId = parcel.readString();

        // Each list is replaced by a new empty list before readStringList or readTypedList fills
        // it, so anything the object held before is discarded rather than merged.
        drivers = new ArrayList<String>();
        parcel.readStringList(drivers);

        driverNames = new ArrayList<String>();
        parcel.readStringList(driverNames);

        dutyStatus = new ArrayList<XRSDutyStatus>();
        parcel.readTypedList(dutyStatus, XRSDutyStatus.CREATOR);

        dutyClocks = new ArrayList<XRSDutyClocks>();
        parcel.readTypedList(dutyClocks, XRSDutyClocks.CREATOR);

        specialDrivingCondition = new ArrayList<XRSSpecialDrivingCondition>();
        parcel.readTypedList(specialDrivingCondition, XRSSpecialDrivingCondition.CREATOR);

        availableDutyStatuses = new ArrayList<XRSAvailableDutyStatuses>();
        parcel.readTypedList(availableDutyStatuses, XRSAvailableDutyStatuses.CREATOR);

        // Read at the same slot writeValue used, between the typed lists; moving this line without
        // moving its counterpart shifts every later field.
        indicatorStates = (XRSIndicatorStates)parcel.readValue(classLoader);

        unitOfDistances = new ArrayList<XRSUnitOfMeasure>();
        parcel.readTypedList(unitOfDistances, XRSUnitOfMeasure.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order here is the wire format. readFromParcel reads the same twelve fields in
        // the same sequence, so any new field must go at the same position in both methods.
        parcel.writeInt(isConnected ? 1 : 0);
        parcel.writeInt(isReady ? 1 : 0);
        parcel.writeInt(multiauthority ? 1 : 0);
        parcel.writeString(activeDriverId);
        parcel.writeStringList(drivers);
        parcel.writeStringList(driverNames);
        parcel.writeTypedList(dutyStatus);
        parcel.writeTypedList(dutyClocks);
        parcel.writeTypedList(specialDrivingCondition);
        parcel.writeTypedList(availableDutyStatuses);
        parcel.writeValue(indicatorStates);
        parcel.writeTypedList(unitOfDistances);
    }
}
