/*
 * A process-wide client that binds to a remote Android service and exchanges android.os.Message
 * objects with it through a pair of Messengers. Outgoing calls pack the source app id into the low
 * 16 bits of arg1 and the destination into the high 16 bits, stamp arg2 with a message id, and
 * send. Replies arrive on a handler thread through OnMessageReceived, which either hands them to
 * the registered listeners or stores raw bytes in the receive buffer, and acknowledges most of
 * them. Connect must come first: it records the app id, prepares the buffer and waits for the bind
 * callback, which registers the app id and links a death recipient. WriteBytesWithHeader and
 * GetLengthFromHeader frame byte streams as four 0xAA bytes followed by a four-byte little-endian
 * length.
 */
package com.dorderix.ProtoCodec;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import com.dorderix.ProtoCodec.include.WebRequest;
import com.dorderix.ProtoCodec.include.WebResponse;

import java.util.LinkedList;
import java.util.Map;
import java.util.UUID;

public class ProtoCodec implements MessageHandlerThread.IMessageReceived, IBinder.DeathRecipient
{
	// Special target to indicate broadcast
	public static final int BROADCAST_APP_ID = 0xFFFF;
	/**
	 * App id placed in the destination half of arg1 by registration, deregistration and web
	 * requests.
	 */
	public static final int AMGC_APP_ID = 1;
	public static final int PROTOSERVICE_APP_ID = 0;

	/**
	 * Created lazily by CreateAPI under the class lock; the Context given on that first call is
	 * the one used for all later binding.
	 */
	private static ProtoCodec sCodec = null; // Singleton

	/**
	 * Set by onServiceConnected and cleared by the disconnect callback or Unbind; Connect polls it
	 * while the send methods check it before building a message.
	 */
	private boolean mConnected = false;
	/**
	 * Goes into the low 16 bits of every outgoing arg1 and the high 16 bits of each generated
	 * message id.
	 */
	private int mSourceApplication; // This is the app which this instance is enumerated as

	/**
	 * Owns the thread whose handler receives messages from the service and calls back
	 * OnMessageReceived.
	 */
	private MessageHandlerThread mMessageHandler;
	/**
	 * Messenger to the remote service, built from the binder in onServiceConnected; it is null
	 * until the first bind completes.
	 */
	private Messenger mTheirMessenger;
	/**
	 * Handed to the service as replyTo in the register message.
	 */
	private Messenger mOurMessenger;

	/**
	 * Last values passed to SetBtMacUuid, stored before they are sent.
	 */
	private String mBtHostMacAddress;
	private String mBtServiceUuid;

	/**
	 * Rolling counter from 0 to 0xFFFF, advanced only inside GetMessageId under mMessageIdLockObj.
	 */
	private int mMessageId = 0;
	private final Object mMessageIdLockObj;
	/**
	 * Read and changed only while holding mListenersLockObj.
	 */
	private LinkedList<ProtoCallback> mListeners;
	private final Object mListenersLockObj;

	private Context mContext;
	private ServiceConnection mServiceConnection;

	/**
	 * Holds bytes from incoming WriteBytes messages, keyed by peer app id and channel; the
	 * ReadBytes, AvailableBytes and Flush methods read from it.
	 */
	private ReceiveBuffer mReceiveBuffer;

	/**
	 * Points at this instance and is registered with linkToDeath, so binderDied runs if the
	 * service's process goes away.
	 */
	private IBinder.DeathRecipient mDeathCallback;
	private IBinder mBinder;

	/**
	 * Petted at the start of each incoming message and cleared when handling ends.
	 */
	private ApplicationWatchdog mAppWatchdog;

	/**
	 * The length is sent lowest byte first across these four bytes.
	 */
	private static final int BYTES_LENGTH = 4; // Number of bytes need for length field. Supports length values up to (2^31 -1) bytes
	private static final byte PREAMBLE_BYTE = (byte)0xAA; // This byte is used to identify header bytes in the byte stream.
	/**
	 * Applied to each of the five reads in GetLengthFromHeader, so a slow header can take several
	 * such waits.
	 */
	private static final int TIMEOUT = 10000; // 10 sec timeout

	// Private constructor check out CreateAPI() below
	private ProtoCodec(Context context)
	{
		// Kept for the later bindService and unbindService calls.
		mContext = context;
		mListeners = new LinkedList<ProtoCallback>();

		// The handler thread is created before mOurMessenger wraps its handler, so the messenger
		// exists before any register message needs it.
		mMessageHandler = new MessageHandlerThread();
		mMessageHandler.SetMessageReceivedHandler(this);
		mOurMessenger = new Messenger(mMessageHandler.GetHandler());

		// Only builds the callback object; binding itself happens in Connect.
		CreateServiceConnection();

		mMessageIdLockObj = new Object();
		mListenersLockObj = new Object();

		mDeathCallback = this;

		mAppWatchdog = ApplicationWatchdog.GetWatchdog();
		mReceiveBuffer = new ReceiveBuffer();
	}

	// Returns the static singleton instance, creating it on first use
	public static synchronized ProtoCodec CreateAPI(Context context)
	{
		// Because the method is synchronized on the class, concurrent first calls still create one
		// instance; later calls ignore their context.
		if (sCodec == null)
		{
			Log.v("ProtoCodec", "Instance created");
			sCodec = new ProtoCodec(context);
		}

		return sCodec;
	}

	// True if the static singleton instance is bound to the ProtoService, otherwise false
	public boolean IsConnected()
	{
		return mConnected;
	}

	// Return 0 if ProtoCodec is connected to ProtoService otherwise -1
	public int Connect(int sourceAppId)
	{
		// Stored before binding because onServiceConnected reads it to send the register message.
		mSourceApplication = sourceAppId;
		mReceiveBuffer.Initialize(sourceAppId);

		// Returns once the callback has set mConnected or after about 3 seconds, whichever comes
		// first.
		Bind();

		return mConnected ? 0 : -1;
	}

	// Always returns 0
	public int Disconnect()
	{
		try
		{
			// Deregistration goes out before the binding is released; an exception from either
			// step is logged and the method still returns 0.
			Unregister();
			Unbind();
		}
		catch (Exception e)
		{
			LogError("Failed to process disconnect message " + e.toString());
		}

		return 0;
	}

	// Returns the message Id if message successfully queued for sending to ProtoService otherwise returns -1
	public int RegisterPeerStateChange(int destinationAppId)
	{
		if (mConnected)
		{
			Message msg = Message.obtain();
			msg.what = 12; // RegisterPeerStateChange

			msg.arg1 = mSourceApplication;
			// Destination in the high 16 bits, source in the low; e.g. destination 3 from source 2
			// gives 0x00030002.
			msg.arg1 = (destinationAppId << 16) | msg.arg1;

			return SendMessage(msg);
		}
		else
		{
			LogError("");
			return -1;
		}
	}

	// Returns the message Id if message successfully queued for sending to ProtoService otherwise returns -1
	public int UnregisterPeerStateChange(int destinationAppId)
	{
		if (!mConnected)
		{
			LogError("");
			return -1;
		}

		Message msg = Message.obtain();
		msg.what = 13; // UnregisterPeerStateChange

		msg.arg1 = mSourceApplication;
		msg.arg1 = (destinationAppId << 16) | msg.arg1;

		return SendMessage(msg);
	}

	// Returns the message Id if message successfully queued for sending to ProtoService otherwise returns -1
	@Deprecated
	public int SendMessage(int destinationAppId, byte[] data)
	{
		// Wraps the raw bytes under "data" using the same type code as web requests.
		Message msg = Message.obtain();
		msg.what = 4; // WebRequestMessage

		Bundle out = new Bundle();
		out.putByteArray("data", data);

		msg.arg1 = mSourceApplication;
		msg.arg1 = (destinationAppId << 16) | msg.arg1;

		msg.setData(out);

		return SendMessage(msg);
	}

	// Returns the message Id if message successfully queued for sending to ProtoService otherwise returns -1
	public int WriteBytes(int destinationAppId, byte[] data)
	{
		// Channel 0 is also the default used by ReadBytes, AvailableBytes and the one-argument
		// Flush.
		return WriteBytesEx(destinationAppId, data, (byte)0);
	}

	// Returns the message Id if message successfully queued for sending to ProtoService otherwise returns -1
	public int WriteBytesEx(int destinationAppId, byte[] data, byte channelNumber)
	{
		if (mConnected)
		{
			Message msg = Message.obtain();
			msg.what = 17; // WriteBytes

			Bundle out = new Bundle();
			out.putByteArray("data", data);
			// The channel travels under "reserved0", the key OnMessageReceived reads it back from.
			out.putByte("reserved0", channelNumber);

			msg.arg1 = mSourceApplication;
			msg.arg1 = (destinationAppId << 16) | msg.arg1;

			msg.setData(out);

			return SendMessage(msg);
		}
		else
		{
			LogError("");
			return -1;
		}
	}

	// Writes a header (preamble and length field) followed by the data bytes
	public void WriteBytesWithHeader(int destinationAppId, byte[] data, byte channelNumber)
	{
		// Use sync object between setting the length and writing the bytes
		synchronized (mReceiveBuffer.GetManualResetEvent(destinationAppId, channelNumber))
		{
			// Four preamble bytes announce the length field
			byte[] preamble = { PREAMBLE_BYTE, PREAMBLE_BYTE, PREAMBLE_BYTE, PREAMBLE_BYTE };

			// The preamble, length and data go out as three separate messages; holding the monitor
			// of the object returned for this peer and channel keeps another writer using the same
			// object from interleaving between them.
			WriteBytesEx(destinationAppId, preamble, channelNumber);

			int length = data.length;

			// Write length to header
			byte[] bytesLength  = {
					(byte) (length & 0xff),
					(byte) ((length >> 8) & 0xff),
					(byte) ((length >> 16) & 0xff),
					(byte) ((length >> 24) & 0xff)
			};

			// Lowest byte first; a 300-byte payload (0x12C) is sent as 2C 01 00 00, which
			// GetLengthFromHeader reassembles.
			WriteBytesEx(destinationAppId, bytesLength, channelNumber);

			WriteBytesEx(destinationAppId, data, channelNumber);
		}
	}

	// Returns the message Id if message successfully queued for sending to ProtoService otherwise returns -1
	public int SendProtoMessage(int destinationAppId, OtProtoClass.OtProtoMessage protoMessage)
	{
		try
		{
			// A null message or no connection logs and returns -1; a serialization error falls to
			// the catch and also yields -1.
			if (mConnected && protoMessage != null)
			{
				Message msg = Message.obtain();
				msg.what = 10; // ProtobufMessage

				Bundle out = new Bundle();
				byte[] serializedData = protoMessage.toByteArray();

				out.putByteArray("data", serializedData);

				msg.arg1 = mSourceApplication;
				msg.arg1 = (destinationAppId << 16) | msg.arg1;
				msg.setData(out);

				return SendMessage(msg);
			}
			else
			{
				LogError("");
				return -1;
			}
		}
		catch (Exception e)
		{
			LogError("Failed to SendProtoMessage " + e.toString());
		}

		return -1;
	}

	// Reads bytes received from sourceAppId on the default channel
	public byte[] ReadBytes(int sourceAppId, int maxBytes, int maxWaitTimeMs)
	{
		return ReadBytesEx(sourceAppId, maxBytes, maxWaitTimeMs, (byte)0);
	}

	// Reads bytes received from sourceAppId on a specific channel
	public byte[] ReadBytesEx(int sourceAppId, int maxBytes, int maxWaitTimeMs, byte channelNumber)
	{
		// Delegates to the receive buffer, which picks the queue by source app id and channel.
		return mReceiveBuffer.ReadBytes(sourceAppId, maxBytes, maxWaitTimeMs, channelNumber);
	}

	public byte[] ReadAllAvailableBytes(int sourceAppId, int maxWaitTimeMs, byte channelNumber)
	{
		// Same read path, with -1 passed in place of a byte limit.
		return mReceiveBuffer.ReadBytes(sourceAppId, -1, maxWaitTimeMs, channelNumber);
	}

	// Reads a header (four preamble bytes and the length field); returns the length or 0 if no valid header was read
	public int GetLengthFromHeader(int sourceAppId, byte channelNumber)
	{
		// 0 is returned both when no valid header is found and when the header carries a length of
		// 0.
		int length = 0;
		boolean header = true;

		// Read preamble bytes, if they match -> read length field
		byte[] preamble = ReadBytesEx(sourceAppId, 1, TIMEOUT, channelNumber);
		header = header && (preamble != null && preamble[0] == PREAMBLE_BYTE);

		if (header)
		{
			preamble = ReadBytesEx(sourceAppId, 1, TIMEOUT, channelNumber);
			header = header && (preamble != null && preamble[0] == PREAMBLE_BYTE);

			if (header)
			{
				preamble = ReadBytesEx(sourceAppId, 1, TIMEOUT, channelNumber);
				header = header && (preamble != null && preamble[0] == PREAMBLE_BYTE);

				if (header)
				{
					preamble = ReadBytesEx(sourceAppId, 1, TIMEOUT, channelNumber);
					header = header && (preamble != null && preamble[0] == PREAMBLE_BYTE);

					if (header)
					{
						// Read length field
						byte[] bytes = ReadBytesEx(sourceAppId, BYTES_LENGTH, TIMEOUT, channelNumber);
						// A missing or short length read leaves length at 0.
						if (bytes != null && bytes.length == BYTES_LENGTH)
						{
							// Masking with 0xff stops sign extension before shifting; byte 0x80
							// contributes 128, not -128.
							length = (bytes[0] & 0xff) | (bytes[1] & 0xff) << 8 | (bytes[2] & 0xff) << 16 | (bytes[3] & 0xff) << 24;
						}
						LogV("Length from channel: " + channelNumber + "" + length);
					}
				}
			}
		}

		return length;
	}

	// Flush all bytes received by ProtoCodec from a particular appId
	public void Flush(int sourceAppId)
	{
		Flush(sourceAppId, (byte)0);
	}

	public void Flush(int sourceAppId, byte channelNumber)
	{
		LogV("Flushing all bytes received from " + sourceAppId + "" + channelNumber);
		// Buffer keys put the app id in the low bits and the channel shifted up 16, the same key
		// OnMessageReceived uses when storing bytes; app 5 on channel 2 is 0x00020005.
		mReceiveBuffer.Flush(sourceAppId | (channelNumber << 16));
	}

	// Get number of availabe bytes received for a particular appId
	// Returns number of available bytes received
	public int AvailableBytes(int sourceAppId)
	{
		return AvailableBytesEx(sourceAppId, (byte)0);
	}

	// Same as above but for a specific multiplexed channel
	public int AvailableBytesEx(int sourceAppId, byte channelNumber)
	{
		return mReceiveBuffer.AvailableBytes(sourceAppId, channelNumber);
	}

	// Returns the message Id if message successfully queued for sending to ProtoService otherwise returns -1
	public int SendWebRequestMessage(int destinationAppId, String urlWithoutParams, int httpMethod, String contentType,
			Map<String, String> httpHeaders, byte[] body)
	{
		WebRequest request = new WebRequest();

		request.Type = WebRequest.RequestType.Raw;
		request.URL = urlWithoutParams;
		request.Method = httpMethod;
		request.HttpHeaders = httpHeaders;
		request.Data = body;
		request.ContentType = contentType;
		// The id string is the source app id, a colon and a random UUID.
		request.MessageId = Integer.toString(mSourceApplication) + ":" + UUID.randomUUID().toString();
		request.RetryCount = 0;
		request.RetryInterval = 5000;

		byte[] requestBytes = WebRequest.ToBinary(request);

		Message msg = Message.obtain();
		msg.what = 4; // WebRequestMessage

		Bundle out = new Bundle();
		out.putByteArray("data", requestBytes);

		msg.arg1 = mSourceApplication;
		msg.arg1 = msg.arg1 | (ProtoCodec.AMGC_APP_ID << 16);
		msg.setData(out);

		return SendMessage(msg);
	}

	// Returns messageId if message successfully queued for sending to ProtoService otherwise returns -1
	public int SendWebResponseMessage(int destinationAppId, WebResponse webResponse, int messageId)
	{
		Message msg = Message.obtain();
		msg.what = 5; // WebResponseMessage

		Bundle out = new Bundle();
		out.putByteArray("data", WebResponse.ToBinary(webResponse));

		msg.arg1 = mSourceApplication;
		msg.arg1 = (destinationAppId << 16) | msg.arg1;

		msg.setData(out);

		// Uses the caller's messageId instead of taking the next counter value, so the response
		// carries the id it is given.
		return SendMessage(msg, messageId);
	}

	// Returns the message Id if message successfully queued for sending to ProtoService otherwise returns -1
	public int SetBtMacUuid(String macAddress, String uuid)
	{
		if (mConnected)
		{
			// Stored before sending, so they are kept even if the send then fails.
			mBtHostMacAddress = macAddress;
			mBtServiceUuid = uuid;

			Message msg = Message.obtain();
			msg.what = 11; // SetBtMacUuid
			// Only the source id is set; the destination half of arg1 stays 0.
			msg.arg1 = mSourceApplication;

			Bundle out = new Bundle();
			out.putString("macaddress", mBtHostMacAddress);
			out.putString("serviceuuid", mBtServiceUuid);

			msg.setData(out);

			return SendMessage(msg);
		}
		else
		{
			LogError("");
			return -1;
		}
	}

	// Returns the message Id if message successfully queued for sending to ProtoService otherwise returns -1
	public int SendConnectionCostUpdate(int destinationAppId) throws SecurityException
	{
		if (mConnected)
		{
			Message msg = Message.obtain();
			msg.what = 14; // ConnectionCost
			msg.arg1 = mSourceApplication;
			msg.arg1 = (ProtoCodec.BROADCAST_APP_ID << 16) | msg.arg1;

			Bundle out = new Bundle();
			final byte[] emptyBytes = {};
			out.putByteArray("data", emptyBytes);

			msg.setData(out);

			return SendMessage(msg);
		}
		else
		{
			LogError("");
			return -1;
		}
	}

	// Get next message Id: source appId packed in the upper 2 bytes and the message Id in the lower 2 bytes
	private int GetMessageId()
	{
		synchronized (mMessageIdLockObj)
		{
			// Source app 2 with counter 7 gives 0x00020007; the counter is read before
			// incrementing and wraps from 0xFFFF to 0, so each app's ids repeat every 65536
			// messages.
			int messageId = (mMessageId << 0) | (mSourceApplication << 16);

			if (++mMessageId > 0xFFFF)
			{
				mMessageId = 0;
			}

			return messageId;
		}
	}

	// Returns message.arg2 the message Id
	private int SendMessage(Message msg)
	{
		return SendMessage(msg, GetMessageId());
	}

	// Returns message.arg2 the message Id
	private int SendMessage(Message msg, int messageId)
	{
		try
		{
			// The id is written into arg2 before sending. A RemoteException runs the death handler
			// and returns -1; success returns the id so the caller can match later delivery
			// responses.
			msg.arg2 = messageId;
			mTheirMessenger.send(msg);

			LogV("Sending message " + MessageType(msg.what) + " messageID:" + messageId);

			return messageId;
		}
		catch (RemoteException e)
		{
			LogV("Message sending failed: " + e.toString());
			binderDied();
		}

		return -1;
	}

	/**
	 * Acknowledges an incoming message: the what code is the acknowledgement type, arg1 addresses
	 * the sender and arg2 echoes its message id.
	 */
	private int SendReply(int destinationAppId, int messageId, int acknowledgement)
	{
		Message msg = Message.obtain();
		msg.what = acknowledgement;

		msg.arg1 = destinationAppId << 16 | mSourceApplication;
		msg.arg2 = messageId;

		try
		{
			mTheirMessenger.send(msg);
		}
		catch (RemoteException e)
		{
			LogV("Message sending failed: " + e.toString());
			binderDied();
		}

		// The echoed id is returned whether or not the send succeeded.
		return messageId;
	}

	private void LogV(String message)
	{
		Log.v("ProtoCodec ", message);
	}

	private void LogError(String message)
	{
		LogV("Error: " + message);
	}

	private void LogMessage(Message msg)
	{
		if (msg != null)
		{
			// Splits arg1 the same way OnMessageReceived does; >>> keeps the destination
			// non-negative when bit 31 is set.
			int remoteAppId = msg.arg1 & 0x0000FFFF;
			int destinationAppId = msg.arg1 >>> 16;
			int messageId = msg.arg2;

			LogV("Thread ID: " + Thread.currentThread().getId() +
					" Async Message received: " + MessageType(msg.what) + " messageId " + messageId);

			LogV("Source ID: " + remoteAppId + " Dest ID: " + destinationAppId);

			String msg1 = new String();
			msg1 = msg1 + "what" + ": " + msg.what;
			msg1 = msg1 + ", arg1: " + msg.arg1;
			msg1 = msg1 + ", arg2: " + msg.arg2 + "\n";

			LogV(msg1);
		}
		else
		{
			LogV("LogMessage with null message");
		}
	}

	/**
	 * Maps the what codes used in this class to names for logging; any other code gives
	 * "NotFound".
	 */
	String MessageType(int typeId)
	{
		String msg;

		switch (typeId)
		{
			case 1:
				msg = "RegisterAppId";
				break;
			case 2:
				msg = "DeregisterAppId";
				break;
			case 9:
				msg = "PeerStateChange";
				break;
			case 4:
				msg = "WebRequestMessage";
				break;
			case 10:
				msg = "ProtobufMessage";
				break;
			case 5:
				msg = "WebResponseMessage";
				break;
			case 12:
				msg = "RegisterPeerStateChange";
				break;
			case 13:
				msg = "UnregisterPeerStateChange";
				break;
			case 6:
				msg = "MessageDeliveryResponse-Success";
				break;
			case 8:
				msg = "MessageDeliveryResponse-Corrupted";
				break;
			case 7:
				msg = "MessageDeliveryResponse-UnavailableId";
				break;
			case 11:
				msg = "SetBtMacUuid";
				break;
			case 17:
				msg = "WriteBytes";
				break;
			case 14:
				msg = "ConnectionCost";
				break;
			default:
				msg = "NotFound";
				break;
		}
		return msg;
	}

	private void CreateServiceConnection()
	{
		mServiceConnection = new ServiceConnection()
		{
			public void onServiceConnected(ComponentName className, IBinder service)
			{
				// The messenger and mConnected are set before Register because Register checks
				// mConnected and sends through mTheirMessenger.
				mTheirMessenger = new Messenger(service);
				mConnected = true;
				Register(mSourceApplication);
				LogV("Bound");
				mBinder = mTheirMessenger.getBinder();

				try
				{
					// If linking fails, the binder is treated as already gone and the instance
					// reports itself disconnected.
					mBinder.linkToDeath(mDeathCallback, 0);
					NotifyApiStateChange(true);
				}
				catch (RemoteException re)
				{
					LogV("Unable to register death recipient with system");
					binderDied();
					mConnected = false;
				}
			}

			public void onServiceDisconnected(ComponentName className)
			{
				// Listeners hear of the loss before mConnected is cleared; mTheirMessenger is left
				// as it was.
				NotifyApiStateChange(false);
				mConnected = false;
				LogV("Unbound");
			}
		};
	}

	private void Bind()
	{
		LogV("Bind request");

		// A Connect while already bound skips binding and still returns 0.
		if (!mConnected)
		{
			Intent intent = new Intent();
			// The service is addressed by an explicit package and class name.
			intent.setComponent(new ComponentName("com.dorderix.protoservice",
					"com.dorderix.protoservice.ProtoService"));

			mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);

			int maxWaitTimeMs = 3000;
			long start = System.currentTimeMillis();

			LogV("Waiting for service bound call back..");
			// Polls every 100 ms for up to 3000 ms; ServiceConnection callbacks arrive on the main
			// thread, so the wait can end early only when Connect runs on another thread.
			while (!mConnected && ((start + maxWaitTimeMs) > System.currentTimeMillis()))
			{
				SystemClock.sleep(100);
			}

			LogV("Service " + (mConnected ? "bound" : "not bound"));
		}
	}

	private void Register(int msgSourceAppId)
	{
		if (mConnected)
		{
			Message msg = Message.obtain();
			msg.what = 1; // RegisterAppId
			msg.arg1 = msgSourceAppId;
			// Overwrites the stored source id with the argument; onServiceConnected passes the
			// value already stored.
			mSourceApplication = msgSourceAppId;
			msg.arg1 = msg.arg1 | (ProtoCodec.AMGC_APP_ID << 16);
			// replyTo carries our messenger to the service along with the registration.
			msg.replyTo = mOurMessenger;

			SendMessage(msg);
		}
		else
		{
			LogError("");
		}
	}

	private void Unregister()
	{
		// Sent without checking mConnected, unlike the public send methods.
		Message msg = Message.obtain();
		msg.what = 2; // DeregisterAppId
		msg.arg1 = mSourceApplication;
		msg.arg1 = msg.arg1 | (ProtoCodec.AMGC_APP_ID << 16);

		SendMessage(msg);
	}

	private void Unbind()
	{
		// mConnected is cleared here because onServiceDisconnected is not called for an explicit
		// unbindService.
		mContext.unbindService(mServiceConnection);
		mConnected = false;
	}

	@Override
	public void OnMessageReceived(Message msg)
	{
		// Pet and Clear bracket the handling of each message.
		mAppWatchdog.Pet();
		LogV("Message received:");
		LogMessage(msg);

		// arg1 holds the sender's app id in the low 16 bits and the addressee in the high 16 bits;
		// arg2 holds the message id.
		int remoteAppId = msg.arg1 & 0x0000FFFF;
		int destinationAppId = msg.arg1 >>> 16;
		int messageId = msg.arg2;
		// Delivery responses, peer state events and broadcasts are not acknowledged
		boolean sendReply = msg.what != 8 &&
				msg.what != 6 &&
				msg.what != 7 &&
				msg.what != 9 &&
				destinationAppId != BROADCAST_APP_ID;
		// Every acknowledged message is reported as success unless a protobuf payload fails to
		// parse.
		int acknowledgement = 6; // MessageDeliveryResponse-Success

		switch (msg.what)
		{
			case 4: // WebRequestMessage
			{
				byte[] bytes = msg.getData().getByteArray("data");
				NotifyWebRequestReceived(messageId, remoteAppId, bytes);
				break;
			}
			case 9: // PeerStateChange
			{
				int appId = msg.arg1 & 0xFFFF;
				// For peer state messages arg2 carries the state, 1 meaning connected, rather than
				// a message id.
				boolean connected = (msg.arg2 == 1);

				NotifyPeerStateChange(appId, connected);
				break;
			}
			case 10: // ProtobufMessage
			{
				byte[] bytes = msg.getData().getByteArray("data");

				try
				{
					// On a parse failure listeners are not told and the reply becomes the
					// corrupted acknowledgement.
					OtProtoClass.OtProtoMessage protoMessage = OtProtoClass.OtProtoMessage.parseFrom(bytes);
					NotifyProtoMessageReceived(messageId, protoMessage);
				}
				catch (Exception e)
				{
					LogError("Failed to process ProtobufMessage " + e.toString());
					acknowledgement = 8; // MessageDeliveryResponse-Corrupted
				}

				break;
			}
			case 5: // WebResponseMessage
			{
				byte[] bytes = msg.getData().getByteArray("data");
				NotifyWebResponseReceived(messageId, remoteAppId, bytes);
				break;
			}
			case 6: // MessageDeliveryResponse-Success
			{
				LogV("Delivery response type is 0 messageID:" + messageId);
				NotifyDeliveryResponse(messageId, 0);
				break;
			}
			case 8: // MessageDeliveryResponse-Corrupted
			{
				LogV("Delivery response type is 1 messageID:" + messageId);
				NotifyDeliveryResponse(messageId, 1);
				break;
			}
			case 7: // MessageDeliveryResponse-UnavailableId
			{
				LogV("Delivery response type is 2 messageID:" + messageId);
				NotifyDeliveryResponse(messageId, 2);
				break;
			}
			case 17: // WriteBytes
			{
				byte[] bytes = msg.getData().getByteArray("data");
				byte channelNumber = msg.getData().getByte("reserved0");

				// Bytes are stored under source id | channel << 16 before listeners are told, so a
				// listener can read them from the buffer straight away.
				mReceiveBuffer.WriteBytes(bytes, remoteAppId | (channelNumber << 16), channelNumber, destinationAppId);
				NotifyBytesReceived(messageId, bytes);
				break;
			}
			case 14: // ConnectionCost
			{
				Bundle data = msg.getData();

				if (data != null)
				{
					byte[] costBytes = data.getByteArray("data");
					if (costBytes != null)
					{
						// The cost is four bytes lowest first; 0A 00 00 00 gives 10.
						int cost = (costBytes[0] & 0xFF) | (costBytes[1] & 0xFF) << 8 |
								(costBytes[2] & 0xFF) << 16 | (costBytes[3] & 0xFF) << 24;

						LogV("Received cost: " + cost);
						NotifyConnectionCostChange(cost);
					}
					else
					{
						LogV("Received cost message with empty data");
					}
				}
				else
				{
					LogV("Error: ProtoCodec received cost message but not data");
				}
			}
		}

		// Sent after processing so a parse failure can change the acknowledgement type.
		if (sendReply)
		{
			LogV("Sending reply message");
			SendReply(remoteAppId, messageId, acknowledgement);
		}

		mAppWatchdog.Clear();
	}

	private void NotifyBytesReceived(int messageId, byte[] data)
	{
		// Each notify method walks the list by index under the listener lock and skips null
		// entries, so AddListener or RemoveListener from another thread waits until every listener
		// has been called.
		synchronized (mListenersLockObj)
		{
			for (int i = 0; i < mListeners.size(); i++)
			{
				ProtoCallback listener = mListeners.get(i);
				if (listener != null)
				{
					listener.OnBytesReceived(messageId, data);
				}
			}
		}
	}

	private void NotifyWebRequestReceived(int messageId, int appExternalId, byte[] data)
	{
		synchronized (mListenersLockObj)
		{
			for (int i = 0; i < mListeners.size(); i++)
			{
				ProtoCallback listener = mListeners.get(i);
				if (listener != null)
				{
					listener.OnWebRequestReceived(messageId, appExternalId, data);
				}
			}
		}
	}

	private void NotifyPeerStateChange(int appExternalId, boolean connected)
	{
		synchronized (mListenersLockObj)
		{
			for (int i = 0; i < mListeners.size(); i++)
			{
				ProtoCallback listener = mListeners.get(i);
				if (listener != null)
				{
					listener.OnPeerStateChange(appExternalId, connected);
				}
			}
		}
	}

	private void NotifyWebResponseReceived(int messageId, int appExternalId, byte[] data)
	{
		synchronized (mListenersLockObj)
		{
			for (int i = 0; i < mListeners.size(); i++)
			{
				ProtoCallback listener = mListeners.get(i);
				if (listener != null)
				{
					listener.OnWebResponseReceived(messageId, appExternalId, data);
				}
			}
		}
	}

	private void NotifyConnectionCostChange(int cost)
	{
		synchronized (mListenersLockObj)
		{
			for (int i = 0; i < mListeners.size(); i++)
			{
				ProtoCallback listener = mListeners.get(i);
				if (listener != null)
				{
					listener.ConnectionCostChange(cost);
				}
			}
		}
	}

	private void NotifyDeliveryResponse(int messageId, int deliveryResponseType)
	{
		synchronized (mListenersLockObj)
		{
			for (int i = 0; i < mListeners.size(); i++)
			{
				ProtoCallback listener = mListeners.get(i);
				if (listener != null)
				{
					// Corrupted and unavailable-id responses both end in OnDeliveryFailed.
					switch (deliveryResponseType)
					{
						case 0:
							listener.OnDeliverySuccess(messageId);
							break;
						case 1:
							listener.OnDeliveryFailed(messageId);
							break;
						case 2:
							listener.OnDeliveryFailed(messageId);
							break;
					}
				}
			}
		}
	}

	private void NotifyApiStateChange(boolean connected)
	{
		synchronized (mListenersLockObj)
		{
			for (int i = 0; i < mListeners.size(); i++)
			{
				ProtoCallback listener = mListeners.get(i);
				if (listener != null)
				{
					listener.OnApiConnectionChange(connected);
				}
			}
		}
	}

	private void NotifyProtoMessageReceived(int messageId, OtProtoClass.OtProtoMessage protoMessage)
	{
		synchronized (mListenersLockObj)
		{
			for (int i = 0; i < mListeners.size(); i++)
			{
				ProtoCallback listener = mListeners.get(i);
				if (listener != null)
				{
					listener.OnApiProtoMessageReceived(messageId, protoMessage);
				}
			}
		}
	}

	public void AddListener(ProtoCallback callback)
	{
		synchronized (mListenersLockObj)
		{
			// Duplicates are allowed: a callback added twice is notified twice, and RemoveListener
			// drops one entry per call.
			mListeners.add(callback);
		}
	}

	public void RemoveListener(ProtoCallback callback)
	{
		synchronized (mListenersLockObj)
		{
			mListeners.remove(callback);
		}
	}

	@Override
	public void binderDied()
	{
		LogV("Hosting Process died");
		// Unlinks only while a binder is held; a later call after mBinder is cleared just notifies
		// listeners again.
		if (mBinder != null)
		{
			mBinder.unlinkToDeath(this, 0);
		}
		mBinder = null;

		NotifyApiStateChange(false);
	}
}
