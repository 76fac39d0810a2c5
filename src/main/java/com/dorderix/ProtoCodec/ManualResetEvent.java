package com.dorderix.ProtoCodec;

// A manual-reset event, named for the log
public class ManualResetEvent extends EventWaitHandle
{
	private final String mName;

	public ManualResetEvent(String name)
	{
		mName = name;
	}

	@Override
	public String toString()
	{
		return "ManualResetEvent " + mName;
	}
}
