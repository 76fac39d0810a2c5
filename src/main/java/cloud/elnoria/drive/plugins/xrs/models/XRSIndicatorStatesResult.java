/*
 * Extends XRSResult with a single nested XRSIndicatorStates object, for Gson and for parceling.
 * The parcel holds the superclass fields first and then the nested object.
 */
package cloud.elnoria.drive.plugins.xrs.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class XRSIndicatorStatesResult extends XRSResult {

    public static final Parcelable.Creator<XRSIndicatorStatesResult> CREATOR = new Parcelable.Creator<XRSIndicatorStatesResult>() {
        @Override
        public XRSIndicatorStatesResult createFromParcel(final Parcel source) {
            return new XRSIndicatorStatesResult(source);
        }

        @Override
        public XRSIndicatorStatesResult[] newArray(final int size) {
            return new XRSIndicatorStatesResult[size];
        }
    };
    @Expose
    @SerializedName("indicatorStates")
    private XRSIndicatorStates indicatorStates;

    public XRSIndicatorStatesResult() {
    }

    XRSIndicatorStatesResult(final Parcel source) {
        this.readFromParcel(source);
    }

    public XRSIndicatorStates getIndicatorStates() {
        return this.indicatorStates;
    }

    public void setIndicatorStates(final XRSIndicatorStates indicatorStates) {
        this.indicatorStates = indicatorStates;
    }

    @Override
    public void readFromParcel(final Parcel source) {
        // readValue uses this loader to find XRSIndicatorStates and its CREATOR when rebuilding
        // the nested object; it gives null if the field was null when written.
        final ClassLoader classLoader = this.getClass().getClassLoader();

        // Comes first to match writeToParcel, which writes the superclass fields before
        // indicatorStates.
        super.readFromParcel(source);
        this.indicatorStates = (XRSIndicatorStates) source.readValue(classLoader);
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
        dest.writeValue(this.indicatorStates);
    }
}
