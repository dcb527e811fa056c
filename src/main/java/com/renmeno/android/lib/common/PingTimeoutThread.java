package com.renmeno.android.lib.common;

import com.renmeno.data.AppLogger;

/**
 * Runs when PING_CHECK_TIME_ALERT fires, meaning no ping reply arrived within 20000 ms of sending.
 */
final class PingTimeoutThread extends Thread
{
	final ACTPushNotification pushNotification;



	PingTimeoutThread( ACTPushNotification pr ) {
		super() ;
		pushNotification = pr ;
	}



	/** Task to check if the socket needs to be closed. */
	@Override
	public void run()
	{
		try {
			if ( pushNotification.socket != null ) {
				// Closing the socket makes the blocking read in PushReadThread fail, which starts
				// a reconnect.
				pushNotification.socket.close( ) ;
				AppLogger.warn( "Closing socket after ping not received for 20000" ) ;
				ACTPushNotification.writeLog( pushNotification, "ping not received timer", null ) ;
			}
		}
		catch (Exception e) {
			AppLogger.warnWithCause( "ping time alert disconnect", e ) ;
		}
	}
}
