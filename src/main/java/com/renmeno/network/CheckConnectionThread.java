/*
 * Watchdog that checks the session once a second until running turns false. It reports lost
 * connections and closes the client after an unexpected disconnect lasts too long. Any exception
 * other than an interrupted sleep is logged and ends the thread.
 */
package com.renmeno.network;

import com.renmeno.data.AppLogger;

final class CheckConnectionThread extends Thread
{
    final RelayClient session;
    
    CheckConnectionThread(final RelayClient session) {
        this.session = session;
    }
    
    @Override
    public final void run() {
        try {
            while (this.session.running) {
                // The receive-time check needs an open message channel. Without one, only the
                // disconnect timeout below applies.
                if (this.session.messageChannel != null && this.session.messageChannel.connected) {
                    // When connected and sessionState is not 2, receiving nothing for
                    // keepAliveInterval milliseconds triggers onConnectionLost.
                    if (this.session.connectionState.isConnected() && this.session.sessionState != 2) {
                        if (System.currentTimeMillis() - this.session.messageChannel.lastReceiveTime >= this.session.keepAliveInterval) {
                            AppLogger.error("didn't receive any data for more than " + this.session.keepAliveInterval + " milliseconds, reconnecting");
                            this.session.onConnectionLost("not receiving any data");
                        }
                    }
                }
                if (this.session.connectionState.isUnexpectedDisconnect()) {
                    // After an unexpected disconnect, more than 10000 ms since lastActivityTime
                    // closes the client with the disconnected message.
                    if (System.currentTimeMillis() - this.session.lastActivityTime > 10000L) {
                        AppLogger.warn("disconnecting client after disconnect timeout");
                        this.session.closeClient(LanguageStrings.getInstance().disconnectedMsg, true, 0);
                    }
                }
                // An interrupt only cuts the wait short, and the loop keeps going while running is
                // true.
                try {
                    sleep(1000L);
                }
                catch (InterruptedException interrupted) {}
            }
        }
        catch (Exception error) {
            AppLogger.errorWithCause("CheckConnectionThread.run", error);
        }
    }
}
