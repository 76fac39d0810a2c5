/*
 * Describes one duty clock: an id, sequence, localized title, type, numeric value with its
 * formatted text, a maximum, and violation and availability flags. Gson fills it from the matching
 * JSON keys. It crosses a Parcel as nine fields written and read in declaration order, which
 * XRSDutyClocks relies on when it reads lists of clocks with this class's CREATOR.
 */
package cloud.elnoria.drive.plugins.xrs.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class XRSDutyClock implements Parcelable {
    @SerializedName("id")
    @Expose
    private String id;

    /**
     * sequence is an int kept apart from list position; nothing here sorts by it.
     */
    @SerializedName("sequence")
    @Expose
    private int sequence;

    @SerializedName("localizedTitle")
    @Expose
    private String localizedTitle;

    @SerializedName("type")
    @Expose
    private String type;

    /**
     * value is a double while maxValue is an int. valueFormatted is stored text that this class
     * never derives from value, so changing value leaves it as it was.
     */
    @SerializedName("value")
    @Expose
    private double value;

    @SerializedName("valueFormatted")
    @Expose
    private String valueFormatted;

    @SerializedName("maxValue")
    @Expose
    private int maxValue;

    /**
     * Both flags are primitive booleans, so a JSON payload without them leaves them false, and in
     * a Parcel each takes one int slot.
     */
    @SerializedName("inViolation")
    @Expose
    private boolean inViolation;

    @SerializedName("isAvailable")
    @Expose
    private boolean isAvailable;

    public XRSDutyClock() {

    }

    /**
     * Package-private constructor used by CREATOR to rebuild a clock from a Parcel.
     */
    XRSDutyClock(Parcel parcel) {
        readFromParcel(parcel);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public String getLocalizedTitle() {
        return localizedTitle;
    }

    public void setLocalizedTitle(String localizedTitle) {
        this.localizedTitle = localizedTitle;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public String getValueFormatted() {
        return valueFormatted;
    }

    public void setValueFormatted(String valueFormatted) {
        this.valueFormatted = valueFormatted;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public boolean getInViolation() {
        return inViolation;
    }

    public void setInViolation(boolean inViolation) {
        this.inViolation = inViolation;
    }

    public boolean getIsAvailable() {
        return isAvailable;
    }

    public void setIsAvailable(boolean isAvailable) {
        this.isAvailable = isAvailable;
    }

    public static final Parcelable.Creator<XRSDutyClock> CREATOR = new Parcelable.Creator<XRSDutyClock>() {

        @Override
        public XRSDutyClock createFromParcel(Parcel parcel) {
            return new XRSDutyClock(parcel);
        }

        @Override
        public XRSDutyClock[] newArray(int i) {
            return new XRSDutyClock[i];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field types must line up with writeToParcel slot by slot. If sequence and localizedTitle
     * were swapped in only one method, a string would be read where an int was written, and every
     * later field would be misread rather than failing at that line.
     */
    protected void readFromParcel(Parcel parcel) {
        id = parcel.readString();
        sequence = parcel.readInt();
        localizedTitle = parcel.readString();
        type = parcel.readString();
        value = parcel.readDouble();
        valueFormatted = parcel.readString();
        maxValue = parcel.readInt();
        inViolation = (parcel.readInt() == 1);
        isAvailable = (parcel.readInt() == 1);
    }

    /**
     * Encodes inViolation and isAvailable as 1 or 0; readFromParcel treats only 1 as true.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeInt(sequence);
        parcel.writeString(localizedTitle);
        parcel.writeString(type);
        parcel.writeDouble(value);
        parcel.writeString(valueFormatted);
        parcel.writeInt(maxValue);
        parcel.writeInt(inViolation ? 1 : 0);
        parcel.writeInt(isAvailable ? 1 : 0);
    }
}
