/*
 * Holds indicator flags and lists of active diagnostic and telematics malfunction entries, for
 * Gson and for an Android parcel. Each Boolean is boxed so it can be unset, and it travels through
 * the parcel as -1 for null, 1 for true and 0 for false. The parcel order is eldDeviceConnected,
 * ecmConnected, telematicsMalfunction, activeTelematicsMalfunctions, diagnosticsActive,
 * activeDiagnostics. That differs from the field declaration order, and readFromParcel and
 * writeToParcel must keep it in step.
 */
package cloud.elnoria.drive.plugins.xrs.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class XRSIndicatorStates implements Parcelable {

    public static final Parcelable.Creator<XRSIndicatorStates> CREATOR = new Parcelable.Creator<XRSIndicatorStates>() {
        @Override
        public XRSIndicatorStates createFromParcel(final Parcel source) {
            return new XRSIndicatorStates(source);
        }

        @Override
        public XRSIndicatorStates[] newArray(final int size) {
            return new XRSIndicatorStates[size];
        }
    };
    /**
     * Starts as an empty list, so a newly constructed instance returns an empty list rather than
     * null until a setter replaces it.
     */
    @Expose
    @SerializedName("activeDiagnostics")
    private ArrayList<String> activeDiagnostics = new ArrayList<String>();
    @Expose
    @SerializedName("activeTelematicsMalfunctions")
    private ArrayList<String> activeTelematicsMalfunctions = new ArrayList<String>();
    @Expose
    @SerializedName("diagnosticsActive")
    private Boolean diagnosticsActive;
    @Expose
    @SerializedName("ecmConnected")
    private Boolean ecmConnected;
    @Expose
    @SerializedName("eldDeviceConnected")
    private Boolean eldDeviceConnected;
    @Expose
    @SerializedName("telematicsMalfunction")
    private Boolean telematicsMalfunction;

    public XRSIndicatorStates() {
    }

    /**
     * Called by CREATOR; readFromParcel replaces the lists that the field initializers created.
     */
    XRSIndicatorStates(final Parcel source) {
        this.readFromParcel(source);
    }

    public Boolean getEldDeviceConnected() {
        return this.eldDeviceConnected;
    }

    public void setEldDeviceConnected(final Boolean eldDeviceConnected) {
        this.eldDeviceConnected = eldDeviceConnected;
    }

    public Boolean getEcmConnected() {
        return this.ecmConnected;
    }

    public void setEcmConnected(final Boolean ecmConnected) {
        this.ecmConnected = ecmConnected;
    }

    public Boolean getTelematicsMalfunction() {
        return this.telematicsMalfunction;
    }

    public void setTelematicsMalfunction(final Boolean telematicsMalfunction) {
        this.telematicsMalfunction = telematicsMalfunction;
    }

    public ArrayList<String> getActiveTelematicsMalfunctions() {
        return this.activeTelematicsMalfunctions;
    }

    public void setActiveTelematicsMalfunctions(final ArrayList<String> activeTelematicsMalfunctions) {
        this.activeTelematicsMalfunctions = activeTelematicsMalfunctions;
    }

    public Boolean getDiagnosticsActive() {
        return this.diagnosticsActive;
    }

    public void setDiagnosticsActive(final Boolean diagnosticsActive) {
        this.diagnosticsActive = diagnosticsActive;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller that changes it changes this object;
     * getActiveTelematicsMalfunctions behaves the same way.
     */
    public ArrayList<String> getActiveDiagnostics() {
        return this.activeDiagnostics;
    }

    public void setActiveDiagnostics(final ArrayList<String> activeDiagnostics) {
        this.activeDiagnostics = activeDiagnostics;
    }

    /**
     * Reads in exactly the order writeToParcel writes. For example, a parcel starting 1, -1, 0
     * yields eldDeviceConnected true, ecmConnected null and telematicsMalfunction false before the
     * first string list is read.
     */
    protected void readFromParcel(final Parcel source) {
        final int eldDeviceConnectedTemp = source.readInt();
        this.eldDeviceConnected = eldDeviceConnectedTemp == -1 ? null : eldDeviceConnectedTemp == 1;
        final int ecmConnectedTemp = source.readInt();
        this.ecmConnected = ecmConnectedTemp == -1 ? null : ecmConnectedTemp == 1;
        final int telematicsMalfunctionTemp = source.readInt();
        this.telematicsMalfunction = telematicsMalfunctionTemp == -1 ? null : telematicsMalfunctionTemp == 1;
        // A new list is assigned first because readStringList fills a list it is given instead of
        // returning one.
        this.activeTelematicsMalfunctions = new ArrayList<String>();
        source.readStringList(this.activeTelematicsMalfunctions);
        final int diagnosticsActiveTemp = source.readInt();
        this.diagnosticsActive = diagnosticsActiveTemp == -1 ? null : diagnosticsActiveTemp == 1;
        this.activeDiagnostics = new ArrayList<String>();
        source.readStringList(this.activeDiagnostics);
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The string lists sit between the flags, so a new field must be placed at the same position
     * in both this method and readFromParcel.
     */
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(this.eldDeviceConnected == null ? -1 : this.eldDeviceConnected ? 1 : 0);
        dest.writeInt(this.ecmConnected == null ? -1 : this.ecmConnected ? 1 : 0);
        dest.writeInt(this.telematicsMalfunction == null ? -1 : this.telematicsMalfunction ? 1 : 0);
        dest.writeStringList(this.activeTelematicsMalfunctions);
        dest.writeInt(this.diagnosticsActive == null ? -1 : this.diagnosticsActive ? 1 : 0);
        dest.writeStringList(this.activeDiagnostics);
    }

}
