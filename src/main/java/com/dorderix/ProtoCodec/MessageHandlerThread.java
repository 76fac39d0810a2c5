/*
 * Runs a named looper thread and passes every Message posted to its Handler to one replaceable
 * receiver, on that thread.
 */
package com.dorderix.ProtoCodec;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

// A looper thread, started on creation, whose Handler passes each Message to the receiver set
public class MessageHandlerThread extends HandlerThread
{
	public interface IMessageReceived
	{
		void OnMessageReceived(Message msg);
	}

	private final Handler mHandler;
	/**
	 * Volatile, so that a receiver set from another thread is seen by the looper thread.
	 */
	private volatile IMessageReceived mReceiver;

	public MessageHandlerThread()
	{
		super("ProtoCodecMessages");
		// The thread must be running before getLooper, which waits until the looper exists.
		start();

		mHandler = new Handler(getLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				// Read once into a local so one message uses one receiver. A message that arrives
				// with no receiver set is dropped.
				IMessageReceived receiver = mReceiver;
				if (receiver != null)
				{
					receiver.OnMessageReceived(msg);
				}
			}
		};
	}

	public void SetMessageReceivedHandler(IMessageReceived receiver)
	{
		mReceiver = receiver;
	}

	public Handler GetHandler()
	{
		return mHandler;
	}
}
