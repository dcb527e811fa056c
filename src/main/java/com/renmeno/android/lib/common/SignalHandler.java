package com.renmeno.android.lib.common;

import android.os.Handler;
import android.os.Message;

/**
 * Ignores all messages. Its only use is being bound to the looper thread.
 */
final class SignalHandler
	extends Handler
{
	final SignalLooperThread thread;
	
	
	SignalHandler( final SignalLooperThread thread )
	{
		this.thread = thread;
	}
	
	
	@Override
	public void handleMessage( Message m ) {}
}
