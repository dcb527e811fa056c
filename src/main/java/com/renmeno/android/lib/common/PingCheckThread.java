package com.renmeno.android.lib.common;

import android.annotation.SuppressLint;

import com.renmeno.error.ClientException;
import com.renmeno.data.AppLogger;

import java.util.Date;

/**
 * One ping cycle, started by the TIME_ALERT wakeup. pingCount counts pings sent but not yet
 * answered in time. PushReadThread decrements it on a reply under 3000 ms.
 */
final class PingCheckThread extends Thread
{
	final ACTPushNotification pushNotification;



	PingCheckThread( ACTPushNotification pr ) {
		super() ;
		pushNotification = pr ;
	}



	/** Task to check for ping reply. */
	@Override
	@SuppressLint("Wakelock") 
	public void run( ) {
		// we want to make sure that we don't hang around and do anything
		// else so we will hold on to the wakelock till we release it.
		synchronized (pushNotification.wakeLock) {
			// The wakelock is shared with PushReadThread, so it is checked under its monitor to
			// avoid a double acquire.
			if ( ! pushNotification.wakeLock.isHeld() )
				pushNotification.wakeLock.acquire() ;
		}

		try
		{
			// we expect that the socket should always be connected
			if ( ( pushNotification.socket == null )  ||  !pushNotification.socket.isConnected( ) )
			{
				// make sure the connection is reset
				pushNotification.pingInterval = 60000;

				// let the other thread know that we are done
				synchronized( pushNotification )  {  pushNotification.notifyAll( );  }
			}
			else
			{
				// Three outstanding pings mean the link is considered dead. The exception path
				// closes the socket.
				if ( pushNotification.pingCount > 2 )
				{
					throw new ClientException( "did not receive ping response even after "+ (pushNotification.pingInterval * pushNotification.pingCount ) );
				}

				pushNotification.sendPingData( );
				pushNotification.lastPingSent = new Date( );

				pushNotification.pingCount++;
				// pingCount is 1 only when the previous ping was answered, so this counts healthy
				// cycles.
				if ( pushNotification.pingCount == 1 )
				{
					pushNotification.answeredPingCycles++;

					// after a few answered pings the interval grows
					if ( pushNotification.answeredPingCycles == 3 )
					{
						ACTPushNotification.cancelPingAlarm( pushNotification );
						// Grows by a quarter and is capped at 600000. For example, 60000 becomes
						// 75000.
						pushNotification.pingInterval = (int)( pushNotification.pingInterval * 1.25 );

						if ( ( pushNotification.alternateInterval )  &&  ( pushNotification.pingInterval > 600000 ) )
						{
							pushNotification.pingInterval = 600000;
						}
						else if ( ( !pushNotification.alternateInterval )  &&  ( pushNotification.pingInterval > 600000 ) )
						{
							pushNotification.pingInterval = 600000;
						}
					}
				}
				else
				{
					ACTPushNotification.cancelPingAlarm( pushNotification );
					// A missed reply shrinks the interval, floored at 60000. For example, 75000
					// becomes 60000.
					pushNotification.pingInterval = (int)( pushNotification.pingInterval / 1.25 );
					if ( pushNotification.pingInterval < 60000 )
						pushNotification.pingInterval = 60000;
				}

				// If no reply cancels this alert within 20000 ms, PingTimeoutThread closes the
				// socket.
				ACTPushNotification.startWakeupTimer( pushNotification, "PING_CHECK_TIME_ALERT", 20000 );
			}
		}
		catch ( Exception e )
		{
			AppLogger.warnWithCause( "failed to send PING data", e );

			// make sure the thread wakes up to check to reconnect
			pushNotification.pingInterval = 60000;

			if ( pushNotification.socket != null )
			{
				pushNotification.socket.close( );
				ACTPushNotification.writeLog( pushNotification, "sending ping", null );
			}
		}

		// re arm out self in to the future
		if ( pushNotification.running ) {
			ACTPushNotification.startWakeupTimer( pushNotification, "TIME_ALERT", pushNotification.pingInterval ) ;
		}

		// done here, release the wakelock
		synchronized (pushNotification.wakeLock) {
			if ( pushNotification.wakeLock.isHeld() )
				pushNotification.wakeLock.release() ;
		}
	}
}
