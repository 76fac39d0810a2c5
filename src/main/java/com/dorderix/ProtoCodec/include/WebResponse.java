package com.dorderix.ProtoCodec.include;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class WebResponse implements Serializable
{

	public int StatusCode;  
	public String MessageId;
	public byte[] Data;
	
	public WebResponse()
	{
	
	}
	
	public static byte[] ToBinary(WebResponse response)
	{
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		ObjectOutputStream oos;
		try 
		{
			oos = new ObjectOutputStream(os);
			oos.writeObject(response);
			oos.flush();

			return os.toByteArray();
		} 
		catch (Exception e) 
		{
			Log.e("WebResponse", "Exception while building web response");
			return null;
		}
	}
	
	public static WebResponse FromBinary(byte[] data)
	{
		WebResponse response = null;
		ByteArrayInputStream os = new ByteArrayInputStream(data);
		ObjectInputStream oos;
		try
		{
			oos = new ObjectInputStream(os);
			response = (WebResponse) oos.readObject();
			 
			oos.close();
			os.close();
		}
		catch (Exception e)
		{
			Log.e("WebResponse", "Exception while getting web response");
		}
		 
		return response;
	}
}
