package com.renmeno.android.lib.common;

import android.annotation.SuppressLint;

import com.renmeno.data.AppLogger;
import com.renmeno.data.ByteUtils;

import java.io.ByteArrayOutputStream;
import java.util.Date;

final class PushReadThread extends Thread
{
	final ACTPushNotification pushNotification;



	PushReadThread( ACTPushNotification pr, String name ) {
		super( name );
		pushNotification = pr;
	}



	/**
	 * Main loop to wait for push messages. This function reconnects on its own if there were errors. The loop terminates if the parent class
	 * stop flag is true.
	 */
	@Override
	@SuppressLint("Wakelock") 
	public void run( ) {
		int pause;
		Exception pushException;

		// Each pass is one connection attempt. Ping state and interval are reset so nothing
		// carries over from the old socket.
		while( pushNotification.running ) {
			// initialize the thread
			ACTPushNotification.closeSocket( pushNotification );
			ACTPushNotification.resetPingState( pushNotification );
			ACTPushNotification.cancelPingAlarm( pushNotification );

			pushNotification.pingInterval = 60000;		// 60 seconds
			ACTPushNotification.resetCounters( pushNotification );

			pushNotification.pingTotal = 0;
			pushNotification.pingMax = 0;
			// Starts at the largest int, so the first reply always becomes the minimum.
			pushNotification.pingMin = Integer.MAX_VALUE;

			pause = 60000;							// time to sleep after a failure
			pushException = null;

			try {
				try {
					// we have to protect against partial connections
					// so we start by making sure that the phone does
					// not go to sleep while we establish the connection
					synchronized ( pushNotification.wakeLock ) {
						if ( !pushNotification.wakeLock.isHeld( ) )
							pushNotification.wakeLock.acquire( );
					}

					// register a time alert to take care of "hung" connections
					ACTPushNotification.startWakeupTimer( pushNotification, "PING_CHECK_TIME_ALERT", 20000 );

					pushNotification.socketConnect( pushNotification.host, pushNotification.port, pushNotification.registrationId );

				} finally {
					// once the connection is completed
					// we can let go of the wakelock
					synchronized ( pushNotification.wakeLock ) {
						if ( pushNotification.wakeLock.isHeld( ) )
							pushNotification.wakeLock.release( );
					}

					// stop receiving our time alerts
					ACTPushNotification.stopWakeupTimer( pushNotification, "PING_CHECK_TIME_ALERT" );
				}

				// we are verifying ping every so often
				// in order to make sure the socket connection is
				// still valid. Unregister the ping check time alert for a
				// ping interval and release the wake lock
				// for a ping interval
				ACTPushNotification.startWakeupTimer( pushNotification, "TIME_ALERT", pushNotification.pingInterval );

				// if we are supposed to tell the other side that
				// they can queue messages
				// then tell them
				if ( pushNotification.notifyOnConnect )
					pushNotification.listener.onMessage( null );

				// read data/ping until some error happens
				String data;
				// Each frame is a 4-byte length followed by that many UTF-8 bytes.
				byte[] lenBuf = new byte[ 4 ];
				while ( pushNotification.running ) {
					pushNotification.socket.readFully( lenBuf, 4 );
					int len = ByteUtils.bytesToInt( lenBuf );

					if ( len > 0 ) {
						// read the message in pieces so the buffer only grows as data arrives
						ByteArrayOutputStream body = new ByteArrayOutputStream( );
						// The chunk is at most 8192 bytes, so a large length does not allocate its
						// whole size up front.
						byte[] chunk = new byte[ Math.min( len, 8192 ) ];
						int remaining = len;
						while ( remaining > 0 ) {
							int n = Math.min( remaining, chunk.length );
							pushNotification.socket.readFully( chunk, n );
							body.write( chunk, 0, n );
							remaining -= n;
						}
						data = new String( body.toByteArray( ), "UTF-8" );

						// On an invalid id the stored id is cleared and registration restarts.
						// This thread then ends, and register starts its own.
						if ( pushNotification.isInvalidRegistrationId( data ) ) {
							AppLogger.warn( "Got invalid registration ID message from server" );

							pushNotification.socket.disconnect( );
							ACTPushNotification.closeSocket( pushNotification );

							pushNotification.registrationId = null;

							pushNotification.storage.put( "CT_PUSH_NOTIFICATIONS_ID_STORAGE", pushNotification.registrationId );
							pushNotification.register( pushNotification.deviceId );
							return;
						}
					} else {
						// A zero or negative length is delivered to the listener as null data.
						data = null;
					}

					if ( ( data == null )  ||  ( !ACTPushNotification.isPingMessage( data ) ) ) {
						pushNotification.lastReceived = new Date( );
						pushNotification.listener.onMessage( data );
					} else {
						if ( AppLogger.isDebugEnabled( ) )
							AppLogger.debug( "received ping msg: " + data );

						ACTPushNotification.stopWakeupTimer( pushNotification, "PING_CHECK_TIME_ALERT" );
						pushNotification.lastPingReceived = new Date( );

						long pingRtt = ACTPushNotification.parsePingTime( data );
						// Replies of 3000 ms or more are not credited, so they count toward the
						// three-miss limit in PingCheckThread.
						if ( pingRtt < 3000 )
							pushNotification.pingCount--;
						else
							AppLogger.info( "Push notification slow ping response " + pingRtt );

						pushNotification.pingReplies++;
						pushNotification.pingTotal += pingRtt;

						if ( pingRtt > pushNotification.pingMax )
							pushNotification.pingMax = pingRtt;

						if ( pingRtt < pushNotification.pingMin )
							pushNotification.pingMin = pingRtt;
					}
				}

				// stopped without an error, nothing to clean up here
				continue;
			}
			catch ( Exception ex )
			{
				pushException = ex;
			}

			if ( AppLogger.isDebugEnabled() )
				AppLogger.debugWithCause( "Push thread", pushException );

			ACTPushNotification.stopWakeupTimer( pushNotification, "PING_CHECK_TIME_ALERT" );

			// if we are supposed to tell the other side that
			// they can't queue messages
			// then tell them
			if ( pushNotification.notifyOnConnect )
				pushNotification.listener.onMessage( null );

			// by the time we get here, the socket is most definitely unusable
			// so lets record the failure time and close that socket
			synchronized ( pushNotification ) {
				if ( pushNotification.socket != null  ) {
					pushNotification.lastFailure = new Date( );

					try {
						pushNotification.socket.close( );
					} catch (Exception ex) {
					}

					ACTPushNotification.closeSocket( pushNotification );
					ACTPushNotification.writeLog( pushNotification, "push thread exception", pushException.toString( ) );
				}
			}

			// lets wait for a 10 seconds before
			// we try to reconnect
			if ( pushNotification.quickRetry ) {
				// With quickRetry the wait is 10000 ms. Otherwise it is 60000 ms.
				ACTPushNotification.endQuickRetry( pushNotification );
				pause = 10000;
			}

			// lets give ourselves a 1 second grace period
			// before waking up
			ACTPushNotification.startWakeupTimer( pushNotification, "TIME_ALERT", pause + 1000 );

			// timer will notify the pushNotification object if the pushNotification thread was stopped.
			synchronized ( pushNotification ) {
				try {
					pushNotification.wait( pause );
				} catch ( InterruptedException ex ) {
				}
			}
		}
	}
}
