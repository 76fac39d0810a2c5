/*
 * Describes an HTTP request as public fields and turns it to and from bytes with Java object
 * serialization. Method and Type hold the int constants of HttpMethod and RequestType. toString
 * prints the main fields on one line for logging. ToBinary and FromBinary wrap ObjectOutputStream
 * and ObjectInputStream and return null when an exception is caught.
 */
package com.dorderix.ProtoCodec.include;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class WebRequest implements Serializable
{	
	public static class RequestType
	{
		 public static final int Multipart = 0;    
		 public static final int JsonObject = 1;   
		 public static final int JsonArray = 2;    
		 public static final int StringType = 3;   
		 public static final int ByteArray = 4;    
		 public static final int GzipByteArray = 5;
		 public static final int Raw = 6;
	}
		
	public static class HttpMethod
	{
		public static final int GET = 0;
		public static final int POST = 1;
		public static final int PUT = 2;
		public static final int DELETE = 3;
		public static final int HEAD = 4;
		public static final int OPTIONS = 5;
		public static final int TRACE = 6;
		public static final int PATCH = 7;

		/**
		 * -1 sits outside the 0 to 7 range of the other methods.
		 */
		public static final int DEPRECATED_GET_OR_POST = -1;
	}
	
	public String URL;
	public byte[] Data;
	public Priority RequestPriority = Priority.NORMAL;
	public int Method;
	public String ContentType;
	public int Type;
	public int SocketTimeout = 0;
	public int RetryCount = 0;
	public int BackoffMultiplier = 0;
	public int RequestBudget = 100;
	public int NetworkType = 0;
	public int RequestToken = 0;
	public String MessageId = "";
	public Map<String, String> HttpHeaders = Collections.emptyMap();
	/**
	 * 30 * 1000 gives 30000; RetryDelay holds the same value as a long.
	 */
	public int RetryInterval = 30 * 1000;
	public long RetryDelay = 30 * 1000;
	public long RetryTime = 0;
	protected boolean mSynchronous = false;
	/**
	 * Defaults to -1; only this class, its subclasses and its package can set it, and GetChannel
	 * exposes it.
	 */
	protected int ChannelId = -1;
	/**
	 * Seven days in milliseconds: 7 × 86,400,000 = 604,800,000.
	 */
	public long TimeToLive = TimeUnit.MILLISECONDS.convert(7, TimeUnit.DAYS);

	private void writeObject(ObjectOutputStream o) throws IOException
	{
		o.defaultWriteObject();
		
		// After the default fields, a non-null Data is written again as a separate object, but
		// only for the ByteArray, GzipByteArray and Raw types.
		if(Data !=  null)
		{
			if(Type == RequestType.ByteArray || Type == RequestType.GzipByteArray || Type == RequestType.Raw)
				o.writeObject(Data);
		}
	}
	
	private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException
	{
		in.defaultReadObject();
	}
	
	public enum Priority
	{
		LOW,           
		NORMAL,        
		HIGH,          
		IMMEDIATE
	};
	
	public int GetChannel()
	{
		return ChannelId;
	}
	
	public boolean IsSynchronous()
	{
		return mSynchronous;
	}
	
	 public String toString()
     {
         StringBuilder sb = new StringBuilder();
        
         // Priority prints as its ordinal, from 0 for LOW to 3 for IMMEDIATE; a non-null Data
         // prints through string concatenation as the array's type and hash, not its bytes.
         sb.append(
			"   MessageId:   " + MessageId).append(
			"   ChannelId:   " + ChannelId).append(
			"   HttpMethod:  " + Method).append(
			"   Type:        " + Type).append(
			"   URL:         " + URL).append(
			"   HTTP Header: " + HttpHeaders).append(
			"   Priority:    " + RequestPriority.ordinal()).append(
            "   Timeout:     " + SocketTimeout).append(
            "   Retry:       " + RetryCount).append(
            "   Budget:      " + RequestBudget).append(
            "   Data:        " + (Data == null ? "Null" : Data)
        );

        return sb.toString();
     }
	 
	public static byte[] ToBinary(WebRequest request)
	 {
		 ByteArrayOutputStream os = new ByteArrayOutputStream();
		 ObjectOutputStream oos;
		try 
		{
			oos = new ObjectOutputStream(os);
			oos.writeObject(request);
			// Flushing pushes buffered object data into the byte stream before it is copied out.
			oos.flush();
			
			return os.toByteArray();
		} 
		catch (Exception e)
		{
			Log.e("WebRequest", "Exception while flattening web request");
			return null;
		}
	 }
	 
	 public static WebRequest FromBinary(byte[] data)
	 {
		 WebRequest request = null;
		 ByteArrayInputStream is = new ByteArrayInputStream(data);
		 ObjectInputStream ois;
		 try
		 {
			ois = new ObjectInputStream(is);
			request = (WebRequest) ois.readObject();
			 
			ois.close();
			is.close();
		 }
		 catch (Exception e)
		 {
			 Log.e("WebRequest", "Exception while enflating web request");
		 }
		 
		 return request;
		 
	 }
}
