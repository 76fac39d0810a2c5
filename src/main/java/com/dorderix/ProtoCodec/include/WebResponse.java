/*
 * Carries an HTTP status code, message id and body bytes, and converts them to and from Java
 * serialized bytes. FromBinary reads through an ObjectInputStream that filters class names, and
 * both converters log and return null when an exception is caught.
 */
package com.dorderix.ProtoCodec.include;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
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
		ByteArrayInputStream is = new ByteArrayInputStream(data);
		ObjectInputStream ois;
		try
		{
			ois = new ObjectInputStream(is)
			{
				// A web response carries only its own class and its byte array: any other class is refused
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
				{
					if (!desc.getName().equals(WebResponse.class.getName()) && !desc.getName().equals("[B"))
						throw new InvalidClassException(desc.getName(), "Not part of a web response");
					// Strings such as MessageId are written by the stream as strings, not as class
					// descriptors, so they never reach this check.
					return super.resolveClass(desc);
				}
			};
			// A refused class surfaces as an InvalidClassException from readObject, which is
			// caught below, so the method returns null.
			response = (WebResponse) ois.readObject();
			 
			ois.close();
			is.close();
		}
		catch (Exception e)
		{
			Log.e("WebResponse", "Exception while getting web response");
		}
		 
		return response;
	}
}
