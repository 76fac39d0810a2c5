/*
 * Wraps a critical event type in a request that Gson fills from the eventType key and that crosses
 * a Parcel as a single value.
 */
package cloud.elnoria.drive.plugins.xrs.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class XRSCriticalEventRequest implements Parcelable {

    public XRSCriticalEventRequest() {

    }

    XRSCriticalEventRequest(Parcel parcel) {
        readFromParcel(parcel);
    }

    @SerializedName("eventType")
    @Expose
    private XRSCriticalEventTypes eventType;

    public XRSCriticalEventTypes getEventType() {
        return eventType;
    }

    public void setEventType(XRSCriticalEventTypes eventType) {
        this.eventType = eventType;
    }

    public static final Parcelable.Creator<XRSCriticalEventRequest> CREATOR = new Parcelable.Creator<XRSCriticalEventRequest>() {

        @Override
        public XRSCriticalEventRequest createFromParcel(Parcel parcel) {
            return new XRSCriticalEventRequest(parcel);
        }

        @Override
        public XRSCriticalEventRequest[] newArray(int i) {
            return new XRSCriticalEventRequest[i];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * readValue needs this class's loader to resolve the type that writeValue stored for the enum.
     * A null eventType is written as a null value and reads back as null.
     */
    public void readFromParcel(Parcel parcel) {
        eventType = (XRSCriticalEventTypes)parcel.readValue(getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes the whole enum through writeValue rather than its bare int code, so the reader
        // must use readValue, as readFromParcel does.
        parcel.writeValue(eventType);
    }
}
