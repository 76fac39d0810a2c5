/*
 * Carries the id of a pressed button, read by Gson from the buttonpressedid key. The class has
 * Parcel-style read and write methods plus a CREATOR that rebuilds an instance through the
 * package-private constructor.
 */
package cloud.elnoria.drive.plugins.xrs.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class XRSContinueAction {

    public XRSContinueAction() {

    }

    XRSContinueAction(Parcel parcel) {
        readFromParcel(parcel);
    }

    @SerializedName("buttonpressedid")
    @Expose
    private String buttonpressedid;

    public String getButtonpressedid() {
        return buttonpressedid;
    }

    public void setButtonpressedid(String buttonpressedid) {
        this.buttonpressedid = buttonpressedid;
    }

    public static final Parcelable.Creator<XRSContinueAction> CREATOR = new Parcelable.Creator<XRSContinueAction>() {
        @Override
        public XRSContinueAction createFromParcel(Parcel parcel) {
            return new XRSContinueAction(parcel);
        }

        @Override
        public XRSContinueAction[] newArray(int i) {
            return new XRSContinueAction[i];
        }
    };

    /**
     * Returns 0 because the only content is a string, with no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Reads the single string from the same slot writeToParcel fills; a null id is written and
     * read back as null.
     */
    protected void readFromParcel(Parcel parcel) {
        buttonpressedid = parcel.readString();
    }

    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(buttonpressedid);
    }
}
