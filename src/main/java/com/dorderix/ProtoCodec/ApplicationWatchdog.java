package com.dorderix.ProtoCodec;

import android.os.SystemClock;
import android.util.Log;

// Watches the handling of one incoming message at a time: Pet when it starts, Clear when it ends.
// Handling that takes longer than the limit is logged.
public class ApplicationWatchdog
{
	private static final long LIMIT_MS = 5000;
	private static ApplicationWatchdog sWatchdog = null;

	private long mPetTime = -1;

	public static synchronized ApplicationWatchdog GetWatchdog()
	{
		if (sWatchdog == null)
		{
			sWatchdog = new ApplicationWatchdog();
		}
		return sWatchdog;
	}

	public synchronized void Pet()
	{
		mPetTime = SystemClock.elapsedRealtime();
	}

	public synchronized void Clear()
	{
		if (mPetTime >= 0 && SystemClock.elapsedRealtime() - mPetTime > LIMIT_MS)
		{
			Log.w("ApplicationWatchdog", "Message handling took " + (SystemClock.elapsedRealtime() - mPetTime) + " ms");
		}
		mPetTime = -1;
	}
}
