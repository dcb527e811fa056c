package com.renmeno.android.lib.common;

import com.renmeno.clientAPI.StateListener;
import com.renmeno.data.AppLogger;

import java.util.TimerTask;

/**
 * Clears changeScheduled even when the body throws, so later changes can schedule again.
 */
final class ContactChangeTask
	extends TimerTask
{
	final ContactBookObserver observer;

	ContactChangeTask( ContactBookObserver ob )
	{
		observer = ob;
	}

	@Override
	public void run( )
	{
		try
		{
			if ( observer.listener != null )
			{
				StateListener l = observer.listener;
			}
		}
		catch ( Exception e )
		{
			AppLogger.errorWithCause( "AContact.onChange", e );
		}
		observer.changeScheduled = false;
	}
}
