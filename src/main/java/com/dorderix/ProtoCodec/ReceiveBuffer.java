/*
 * Holds incoming byte chunks per key and hands them to blocking readers; a key packs an
 * application id in its low 16 bits and a channel id shifted left by 16. WriteBytes copies each
 * chunk into that key's Buffer and sets the key's event. AvailableBytes and ReadBytes sum the
 * chunk lengths and subtract the read pointer, and ReadBytes waits on the same event until enough
 * bytes arrive or the timeout runs out. Buffers and events are looked up or changed only while
 * holding mLockByteArray, and waiting happens outside that lock so writers can proceed.
 */
package com.dorderix.ProtoCodec;

import android.os.SystemClock;
import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class ReceiveBuffer
{
	private int mApplicationId;
	private final Object mLockByteArray = new Object();
	/**
	 * Cap on bytes buffered per key; WriteBytes drops any chunk whose addition would reach or pass
	 * it.
	 */
	private int mMaxSize = 131072;
	private List<Buffer> mBuffers = new ArrayList<Buffer>();
	private EventBuffer mEventBuffer;
	private EventWaitHandle mEvent;
	
	
	public ReceiveBuffer()
	{
		mEventBuffer = new EventBuffer();
		mEvent = new ManualResetEvent("ProtoCodecReadBytes");
	}
	
	public ManualResetEvent GetManualResetEvent(int appId, byte channelId)
	{
		// Example: app 5 on channel 2 gives 5 | (2 << 16) = 131077, the same packed key that
		// WriteBytes and ReadBytes use.
		int key = appId | (channelId << 16);
		synchronized(mLockByteArray)
		{
			return mEventBuffer.GetEvent(key);
		}
	}
	
	public void Initialize(int applicationId)
	{
		mApplicationId = applicationId;
	}
	
	/**
	 * Linear search by packed key that returns null when the key is absent; each caller decides
	 * whether to create a Buffer.
	 */
	private Buffer Find(int key)
	{
		Buffer o = null;
		for(int i = 0; i < mBuffers.size(); ++i)
		{
			Buffer buffer = mBuffers.get(i);
			if(buffer.AppId == key)
			{
				o = buffer;
				break;				
			}
		}
		
		if(o == null)
		{
			LogV("Creating new buffer for app id " + (key & 0xFFFF) + "  Channel:" + (key >>> 16));
		}
		return o;
	}
	
	public void Flush(int appId)
	{
		// Dropping the Buffer discards its unread chunks and read pointer, but the key's event
		// stays in EventBuffer.
		synchronized(mLockByteArray)
		{
			Buffer buffer = Find(appId);
			if(buffer != null)
				mBuffers.remove(buffer);
		}
	}
	
	public void Flush(int appId, int connectionId)
	{
		synchronized(mLockByteArray)
		{
			Buffer buffer = Find(appId);
			if(buffer != null)
				mBuffers.remove(buffer);
		}
	}
	
	/// <summary>
	/// Add new data to buffer
	/// </summary>
	/// <param name="data">Data in byte[] format</param>
	public int WriteBytes(byte[] data, int appId, byte channelId, int connectionId)
	{
		ManualResetEvent event;
		int dataWritten = 0;
		synchronized(mLockByteArray)
		{
			// Here appId is already the packed key, so the app and channel are split back out of
			// it only for logging.
			int clientAppId = appId & 0xFFFF;
			int clientChannelId = appId >>> 16;
			
			LogV("WriteBytes...   new data received from " + clientAppId + "  Channel:" + clientChannelId + " for " + connectionId);
			Buffer buffer = Find(appId);
			event = mEventBuffer.GetEvent(appId);
			
			if(buffer == null)
			{
				buffer = new Buffer(appId);
				mBuffers.add(buffer);
			}
			
			if((data == null) || (buffer == null))
			{
				LogV("Can not allocate a buffer or null data");
			}
			else
			{
				// The bound is strict: with 131000 bytes held, a 72-byte chunk makes 131072, which
				// is not below the cap, so it is dropped and 0 is returned.
				if (data.length + buffer.Size < mMaxSize)
				{
					// The chunk is copied so that later changes to the caller's array do not alter
					// buffered data.
					byte[] newData = new byte[data.length];
					System.arraycopy(data, 0, newData, 0, data.length);
					
					buffer.Data.add(newData);
					dataWritten = newData.length;
					buffer.Size += dataWritten;
				}
				else
				{
					LogV("Buffer cannot hold additional data from source " + appId + ". Max size is " + mMaxSize);
				}
				
				LogV("Updated the buffer size to a total of " + buffer.Size + "; Data received from app" + clientAppId + "  Channel:" + clientChannelId);
			}
			
		}
		LogV("Signalling waiter...");
		// The event is set even when nothing was stored, so a waiting reader wakes, finds too few
		// bytes and, with time left, waits again.
		event.Set();
		
		return dataWritten;
	}
	
	/// <summary>
	/// returns the number of available bytes
	/// </summary>
	int AvailableBytes(int appId, byte channelId)
	{
		// Packs the key the same way GetManualResetEvent does; unread bytes are the chunk total
		// minus the read pointer into the first chunk.
		appId |= channelId << 16;
		int availableSize = 0;
		synchronized(mLockByteArray)
		{
			LogV("AvailableBytes...");
			Buffer buffer = Find(appId);
			if(buffer != null)
			{
				int totalSize = 0;
				List<byte[]> data = buffer.Data;
				for(int i = 0; i < data.size(); ++i)
					totalSize += data.get(i).length;
				availableSize = totalSize - buffer.ReadPointer;
			}
		}
		
		return availableSize;
	}

	/**
	 * A size of -1 makes ReadBytes take everything unread as soon as at least one byte is present.
	 */
	byte[] ReadAllAvailableBytes(int appId, int timeout, byte channelId)
	{
		return ReadBytes(appId, -1, timeout, channelId);
	}

	byte[] ReadBytes(int appId, int size, int timeout, byte channelId)
	{
		LogV("ReadBytes... application Id " + mApplicationId + " reads data from " 
				+ appId + "  Channel:" + channelId + "; size " + size);
		
		long after = SystemClock.uptimeMillis();
		long timeLeft = timeout;
		
		// Returns exactly size bytes or null; with a timeout of 0 or less, the buffer is checked
		// once and the method never waits.
		appId |= channelId << 16;
		
		ManualResetEvent event;
		boolean wait = true;
		byte[] value = null;
		
		while(wait)
		{
			synchronized(mLockByteArray)
			{
				Buffer buffer = Find(appId);
				event = mEventBuffer.GetEvent(appId);
				
				if(buffer == null)
				{
					LogV("No data to read from APP  " + appId);
				}
				else
				{
					List<byte[]> data = buffer.Data;
					int totalSize = 0;
					for(int i = 0; i < data.size(); ++i)
						totalSize += data.get(i).length;
						
					int start = buffer.ReadPointer;
					int userBufferTotalSize = totalSize - start;
					
					if((size == -1) && (userBufferTotalSize > 0))
						size = userBufferTotalSize;
					
					// size is still -1 when nothing is available: keep waiting
					if((size != -1) && (userBufferTotalSize >= size))
					{
						wait = false;
						int srcOffset = start;
						value = new byte[size];
						
						int valueOffset = 0;
						int destOffset = 0;
						// destOffset is each chunk's start in the joined stream, and copying
						// begins in the chunk holding srcOffset. Example: chunks of 4 and 6 bytes,
						// read pointer 2, size 5: 2 bytes come from chunk 0 and 3 from chunk 1,
						// leaving srcOffset at 7.
						for(int i = 0; i < data.size(); ++i)
						{
							int dataSize = data.get(i).length;
							if(srcOffset >= destOffset && srcOffset < destOffset + dataSize)
							{
								int destIdx = srcOffset - destOffset;
								int destLength = dataSize - destIdx;
								int length = Math.min(size - valueOffset, destLength);
								
								System.arraycopy(data.get(i), destIdx, value, valueOffset, length);
								
								valueOffset += length;
								srcOffset += length;
							}
							
							destOffset += dataSize;
							
							if(valueOffset >= size)
							{
								if(valueOffset > size)
									LogV("CHECK YOUR MATH");
								break;
							}
						}
						
						// Adjust the read pointer
						buffer.Size -= size;
						
						// Fully consumed chunks are dropped and srcOffset is rebased; in the
						// example 7 minus 4 leaves 3, the new read pointer into the former second
						// chunk.
						while((data.size() != 0) && (srcOffset >= data.get(0).length))
						{
							srcOffset = srcOffset - data.get(0).length;
							data.remove(0);
						}
						
						if(0 == data.size())
						{
							LogV("No more data for app " + (appId & 0xFFFF) + "  Channel:" + (appId >>> 16));
							// Removing the emptied Buffer means the next write for this key starts
							// a fresh one.
							mBuffers.remove(buffer);
						}
						else
						{
							buffer.ReadPointer = srcOffset;
						}
					}
					else
					{
						wait = true;
					}
				}
			}
			
			// The event was fetched under the lock but is waited on outside it, so WriteBytes can
			// add data meanwhile; timeLeft shrinks by the elapsed time each round.
			if(wait && (timeLeft > 0))
			{
				boolean signalled = WaitEvent(timeLeft, event);
				 
				long now = SystemClock.uptimeMillis();
				timeLeft -= (now - after);
				after = now;
				// A false result from WaitEvent ends the loop with value still null.
				wait = signalled;
			}
							
			if(!wait || (timeLeft <= 0))
			{
				break;
			}
		}
		
		return value;
	}
	
	/**
	 * Resets the event after waiting so the next round blocks until a new write; an exception
	 * restores the thread's interrupt flag and returns false.
	 */
	private boolean WaitEvent(long timeLeft, ManualResetEvent event)
	{
		boolean signalled = false;
		
		try
		{
			signalled = event.WaitOne((int)timeLeft);
			event.Reset();
		}
		catch(Exception e)
		{
			LogV("WaitOne was interrupted");
			Thread.currentThread().interrupt();
		}
		
		return signalled;
	}
	
	/**
	 * One key's queue of copied chunks: ReadPointer indexes into the first chunk, and Size counts
	 * bytes written minus bytes read.
	 */
	private static class Buffer
	{
		public int AppId;
		public List<byte[]> Data;
		public int ReadPointer;
		public int Size;
		
		public Buffer(int appId)
		{
			ReadPointer = 0;
			Size = 0;
			AppId = appId;
			Data = new ArrayList<byte[]>();
		}
	}
	
	/**
	 * Creates one event per packed key on first request and never removes it; it has no locking of
	 * its own, and every shown call to it is made under mLockByteArray.
	 */
	private static class EventBuffer
	{
		public SparseArray<ManualResetEvent> mEventBuffer;
		
		public EventBuffer()
		{
			mEventBuffer = new SparseArray<ManualResetEvent>();
		}
		
		private void Add(int appId)
		{
			mEventBuffer.append(appId, new ManualResetEvent(Integer.toString(appId)));
		}
		
		public ManualResetEvent GetEvent(int appId)
		{
			if(mEventBuffer.get(appId) == null)
				Add(appId);
			
			return mEventBuffer.get(appId);
		}
		
	}
	
	private void LogV(String message)
	{
		Log.v("ReceiveBuffer", message);
	}

}
