package cloud.elnoria.drive.plugins.otcomms.models;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

/**
 * OTC Web Request property object.
 */
public class OtcWebRequest
{
    /**
     * The request URL.
     */
    @SerializedName("url")
    @Expose
    private String url;
    /**
     * The request method.
     */
    @SerializedName("requestMethod")
    @Expose
    private OtcRequestMethod requestMethod;
    /**
     * The request headers.
     */
    @SerializedName("headers")
    @Expose
    private HashMap<String, String> headers = new HashMap<>();
    /**
     * The request content type.
     */
    @SerializedName("contentType")
    @Expose
    private String contentType;
    /**
     * The request body.
     */
    @SerializedName("body")
    @Expose
    private String body;
    /**
     * The request's timeout.
     */
    @SerializedName("timeout")
    @Expose
    private long timeout;

    /**
     * Getter for the URL.
     * @return The request URL
     */
    public String getUrl()
    {
        return url;
    }

    /**
     * Setter for the URL.
     * @param url The request URL
     */
    public void setUrl(String url)
    {
        this.url = url;
    }

    /**
     * Getter for the request method.
     * @return The request method
     */
    public OtcRequestMethod getRequestMethod()
    {
        return requestMethod;
    }

    /**
     * Setter for the request method.
     * @param requestMethod The request method
     */
    public void setRequestMethod(OtcRequestMethod requestMethod)
    {
        this.requestMethod = requestMethod;
    }

    /**
     * Getter for the headers property.
     * @return The request headers
     */
    public HashMap<String, String> getHeaders()
    {
        return headers;
    }

    /**
     * Setter for the headers property.
     * @param headers The request headers
     */
    public void setHeaders(HashMap<String, String> headers)
    {
        this.headers = headers;
    }

    /**
     * Getter for the content type.
     * @return The request content type
     */
    public String getContentType()
    {
        return contentType;
    }

    /**
     * Setter for the content type.
     * @param contentType The request content type
     */
    public void setContentType(String contentType)
    {
        this.contentType = contentType;
    }

    /**
     * Getter for body.
     * @return The body of the OtcWebRequest.
     */
    public String getBody()
    {
        return body;
    }

    /**
     * Setter for body.
     * @param body The body of the OtcWebRequest
     */
    public void setBody(String body)
    {
        this.body = body;
    }

    /**
     * Getter for the timeout value.
     * @return The timeout value
     */
    public long getTimeout()
    {
        return timeout;
    }

    /**
     * Setter for the timeout value.
     * @param timeout The timeout value
     */
    public void setTimeout(long timeout)
    {
        this.timeout = timeout;
    }

    /**
     * Default constructor.
     */
    public OtcWebRequest()
    {
    }

    /**
     * Constructor from a parcel object.
     * @param in The source parcelable
     */
    OtcWebRequest(Parcel in)
    {
        readFromParcel(in);
    }

    /**
     * Static object for creating Parcelables.
     */
    public static final Parcelable.Creator<OtcWebRequest> CREATOR = new Parcelable
            .Creator<OtcWebRequest>()
    {
        @Override
        public OtcWebRequest createFromParcel(Parcel in)
        {
            return new OtcWebRequest(in);
        }

        @Override
        public OtcWebRequest[] newArray(int size)
        {
            return new OtcWebRequest[size];
        }
    };

    /**
     * Reads this parcelable object from a Parcel object.
     * @param in The source parcel
     */
    protected void readFromParcel(Parcel in)
    {
        // Fields must be read in the order writeToParcel writes them: url, method, header bundle,
        // content type, body, timeout.
        ClassLoader cls = getClass().getClassLoader();
        url = in.readString();
        // Written with writeValue, so readValue needs a class loader that can resolve
        // OtcRequestMethod. The cast fails if another type sits at this position.
        requestMethod = (OtcRequestMethod) in.readValue(cls);
        // Any headers held before reading are dropped, not merged.
        headers = new HashMap<>();
        // writeToParcel always writes a bundle, even with no headers, so a parcel it produced
        // never yields null here.
        Bundle bundle = in.readBundle(cls);

        for(String key: bundle.keySet())
        {
            // A header whose value was null comes back as null.
            headers.put(key, bundle.getString(key));
        }

        contentType = in.readString();
        body = in.readString();
        timeout = in.readLong();
    }

    /**
     * Method called when contents to be written to parcel.
     * @param dest The destination Parcel object
     * @param flags Method flags
     */
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(url);
        dest.writeValue(requestMethod);
        // Headers travel as a Bundle of string entries. headers must not be null here, or the loop
        // throws.
        Bundle bundle = new Bundle();

        for(Map.Entry<String, String> entry : headers.entrySet())
        {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        dest.writeBundle(bundle);
        dest.writeString(contentType);
        dest.writeString(body);
        // The timeout is written last and stays 0 unless set.
        dest.writeLong(timeout);
    }

    /**
     * Method for returning describing contents.
     * @return The content description
     */
    public int describeContents()
    {
        return 0;
    }
}
