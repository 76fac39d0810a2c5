package cloud.elnoria.drive.plugins.otcomms.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Connection state for OtcMessaging.
 */
public class OtcState
{
    /**
     * True if connected to Otc Messaging API.
     */
    @SerializedName("apiConnected")
    @Expose
    private boolean apiConnected;
    /**
     * True if connected to Cloud Host.
     */
    @SerializedName("hostConnected")
    @Expose
    private boolean hostConnected;
    /**
     * The current connection cost.
     */
    @SerializedName("connectionCost")
    @Expose
    private int connectionCost;

    /**
     * Default constructor.
     */
    public OtcState()
    {
        // -1 is the cost when none has been set; without this line it would default to 0.
        connectionCost = -1;
    }

    /**
     * Getter for apiConnected.
     * @return The api connected state
     */
    public boolean isApiConnected()
    {
        return apiConnected;
    }

    /**
     * Setter for apiConnected.
     * @param apiAvailable The api connected state
     */
    public void setApiConnected(boolean apiAvailable)
    {
        apiConnected = apiAvailable;
    }

    /**
     * Getter for hostConnected.
     * @return The host connected status
     */
    public boolean isHostConnected()
    {
        return hostConnected;
    }

    /**
     * Setter for hostConnected.
     * @param hostConnected True if connected to Cloud Host
     */
    public void setHostConnected(boolean hostConnected)
    {
        this.hostConnected = hostConnected;
    }

    /**
     * Getter for connectionCost property.
     * @return The current connection cost
     */
    public int getConnectionCost()
    {
        return connectionCost;
    }

    /**
     * Setter for connectionCost property.
     * @param connectionCost The current connection cost
     */
    public void setConnectionCost(int connectionCost)
    {
        this.connectionCost = connectionCost;
    }

    /**
     * Constructor from a parcel object.
     * @param in The source parcelable
     */
    OtcState(Parcel in)
    {
        // Same default as the public constructor, though readFromParcel overwrites it.
        connectionCost = -1;
        readFromParcel(in);
    }

    /**
     * Static object for creating OtcState objects from parcels.
     */
    public static final Parcelable.Creator<OtcState> CREATOR = new Parcelable.Creator<OtcState>()
    {
        @Override
        public OtcState createFromParcel(Parcel in)
        {
            return new OtcState(in);
        }

        @Override
        public OtcState[] newArray(int size)
        {
            return new OtcState[size];
        }
    };

    /**
     * Method for reading this parcelable object from a parcel.
     * @param in The source parcelable
     */
    protected void readFromParcel(Parcel in)
    {
        // Read order must match writeToParcel: api flag, host flag, then cost. Flags travel as
        // ints, and any value other than 1 reads as false.
        apiConnected = (in.readInt() == 1);
        hostConnected = (in.readInt() == 1);
        connectionCost = in.readInt();
    }

    /**
     * Method for describing parcel contents.
     * @return Always 0
     */
    public int describeContents()
    {
        return 0;
    }

    /**
     * Writes this object to a parcel.
     * @param dest The destination parcel
     * @param flags The method flags
     */
    public void writeToParcel(Parcel dest, int flags)
    {
        // Each flag is written as 1 or 0, which readFromParcel turns back into true or false.
        dest.writeInt(apiConnected ? 1 : 0);
        dest.writeInt(hostConnected ? 1 : 0);
        dest.writeInt(connectionCost);
    }

    /**
     * Tests for equality against another OtcState object.
     * @param otherState The other OtcState object
     * @return True if both objects are equal
     */
    public boolean isEqual(OtcState otherState)
    {
        // otherState must not be null. All three fields are compared, so a result of getCopy is
        // always equal to its source until one of them changes.
        return otherState.getConnectionCost() == connectionCost && otherState
                .isApiConnected() == apiConnected && otherState.isHostConnected() ==
                hostConnected;
    }

    /**
     * Return a copy of this OtcState object.
     * @return A new copy of this OtcState
     */
    public OtcState getCopy()
    {
        // All fields are primitives, so the copy shares no state with this object.
        return new OtcState(apiConnected, hostConnected, connectionCost);
    }

    /**
     * Constructor for creating a new OtcState object.
     *
     * @param apiConnected  True if connected to Otc Messaging API
     * @param hostConnected True if connected to Cloud Host
     * @param cost          Current connection cost
     */
    public OtcState(boolean apiConnected, boolean hostConnected, int cost)
    {
        this.apiConnected = apiConnected;
        this.hostConnected = hostConnected;
        connectionCost = cost;
    }
}
