package com.renmeno.android.lib.common;

import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;

import com.renmeno.data.AppLogger;

final class SignalLooperThread
	extends Thread
{
	final DeviceInfoProvider owner;


	SignalLooperThread( final DeviceInfoProvider owner )
	{
		this.owner = owner;
	}
	
	
	public Handler	handler;
	
	
	@Override
	public void run( )
	{
		// run a message loop on this thread so the listener callbacks are delivered here
		try
		{
			// The looper must exist before listen, so the callbacks run on this thread.
			Looper.prepare( );
			handler = new SignalHandler( this );
			owner.callbackListener = new SignalStrengthListener( this.owner );
			owner.telephonyManager.listen( owner.callbackListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_CELL_LOCATION );

			Looper.loop( );

			// Reached only after the looper quits, and it stops all updates.
			owner.telephonyManager.listen( owner.callbackListener, PhoneStateListener.LISTEN_NONE );
			owner.callbackListener = null;
		}
		catch ( final Exception e )
		{
			AppLogger.errorWithCause( "Signal strength error", e );
		}
	}
}
