package com.dorderix.ProtoCodec;

// A wait handle: WaitOne blocks until the handle is signalled by Set or the time is up.
// Once Set, it stays signalled (every waiter passes) until Reset.
public abstract class EventWaitHandle
{
	private final Object mLock = new Object();
	private boolean mSignalled;

	public void Set()
	{
		synchronized (mLock)
		{
			mSignalled = true;
			mLock.notifyAll();
		}
	}

	public void Reset()
	{
		synchronized (mLock)
		{
			mSignalled = false;
		}
	}

	// Returns true if signalled within timeoutMs milliseconds, false on timeout
	public boolean WaitOne(int timeoutMs) throws InterruptedException
	{
		synchronized (mLock)
		{
			long end = System.currentTimeMillis() + timeoutMs;
			for (long left = timeoutMs; !mSignalled && left > 0; left = end - System.currentTimeMillis())
			{
				mLock.wait(left);
			}
			return mSignalled;
		}
	}
}
