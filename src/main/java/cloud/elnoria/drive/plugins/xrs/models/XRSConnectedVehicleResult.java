/*
 * Extends the shared XRS result with the id and full name of the connected vehicle. Gson fills
 * these from JSON, or CREATOR rebuilds them from a Parcel through the package-private constructor.
 */
package cloud.elnoria.drive.plugins.xrs.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class XRSConnectedVehicleResult extends XRSResult {
	/**
	 * Both strings may be null; writeString and readString carry null through the Parcel
	 * unchanged.
	 */
	@SerializedName("connectedVehicleId")
    @Expose
    private String connectedVehicleId;
    
	@SerializedName("connectedVehicleFullName")
    @Expose
    private String connectedVehicleFullName;
    
	public XRSConnectedVehicleResult() {
    	
    } 
    
    XRSConnectedVehicleResult(Parcel parcel) {
    	readFromParcel(parcel);
    }
    
    public String getConnectedVehicleId() {
        return connectedVehicleId;
    }

    public void setConnectedVehicleId(String connectedVehicleId) {
        this.connectedVehicleId = connectedVehicleId;
    }

    public String getConnectedVehicleFullName() {
        return connectedVehicleFullName;
    }

    public void setConnectedVehicleFullName(String connectedVehicleFullName) {
        this.connectedVehicleFullName = connectedVehicleFullName;
    }
    
    public static final Parcelable.Creator<XRSConnectedVehicleResult> CREATOR = new Parcelable.Creator<XRSConnectedVehicleResult>() {

	    @Override
	    public XRSConnectedVehicleResult createFromParcel(Parcel parcel) {
	        return new XRSConnectedVehicleResult(parcel);
	    }
	
	    @Override
	    public XRSConnectedVehicleResult[] newArray(int i) {
	        return new XRSConnectedVehicleResult[i];
	    }
	};
    
    /**
     * Base fields are read before the vehicle fields because writeToParcel writes them in that
     * order. The id must come before the full name in both methods, and since both are plain
     * strings, a swap in only one method would go unnoticed.
     */
    @Override
    public void readFromParcel(Parcel parcel) {
        super.readFromParcel(parcel);
        connectedVehicleId = parcel.readString();
        connectedVehicleFullName = parcel.readString();
    }
    
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeString(connectedVehicleId);
        parcel.writeString(connectedVehicleFullName);
    }
}
