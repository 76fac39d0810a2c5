package cloud.elnoria.drive.plugins.otcomms.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * OTC Web response property object.
 */
public class OtcWebResponse implements Parcelable
{
    /**
     * The response status code.
     */
    @SerializedName("statusCode")
    @Expose
    private int statusCode;
    /**
     * The response data.
     */
    @SerializedName("data")
    @Expose
    private String data;

    /**
     * Getter for the status code.
     * @return The response status code
     */
    public int getStatusCode()
    {
        return statusCode;
    }

    /**
     * Setter for the status code.
     * @param statusCode The response status code
     */
    public void setStatusCode(int statusCode)
    {
        this.statusCode = statusCode;
    }

    /**
     * Getter for the response data.
     * @return The response data
     */
    public String getData()
    {
        return data;
    }

    /**
     * Setter for the response data.
     * @param data The response data
     */
    public void setData(String data)
    {
        this.data = data;
    }

    /**
     * Default constructor.
     */
    public OtcWebResponse()
    {
    }

    /**
     * Constructor from a parcel object.
     * @param in The source parcelable
     */
    OtcWebResponse(Parcel in)
    {
        // Without a parcel, statusCode stays 0 and data stays null until set.
        readFromParcel(in);
    }

    /**
     * Static object for creating parcelables.
     */
    public static final Parcelable.Creator<OtcWebResponse> CREATOR = new Parcelable
            .Creator<OtcWebResponse>()
    {
        @Override
        public OtcWebResponse createFromParcel(Parcel in)
        {
            return new OtcWebResponse(in);
        }

        @Override
        public OtcWebResponse[] newArray(int size)
        {
            return new OtcWebResponse[size];
        }
    };

    /**
     * Method for reading from the parcel.
     * @param in The source Parcel
     */
    protected void readFromParcel(Parcel in)
    {
        // Read order must match writeToParcel: status code, then data.
        statusCode = in.readInt();
        data = in.readString();
    }

    /**
     * Method for being called when writing Parcelable.
     * @param dest The destination parcel
     * @param flags The method flags
     */
    public void writeToParcel(Parcel dest, int flags)
    {
        // data may be null, and writeString records that so readString returns null.
        dest.writeInt(statusCode);
        dest.writeString(data);
    }

    /**
     * Method for describing parcel.
     * @return The description of the parcel
     */
    public int describeContents()
    {
        return 0;
    }
}
