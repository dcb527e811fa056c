/*
 * Gives the connection 30 seconds. If the session is still not closed by then, it starts closing
 * it and tells the container. An interrupt during the wait cancels this.
 */
package com.renmeno.network;

final class ConnectTimeoutThread extends Thread
{
    final RelayClient session;
    
    ConnectTimeoutThread(final RelayClient session, final String name) {
        super(name);
        this.session = session;
    }
    
    @Override
    public final void run() {
        try {
            sleep(30000L);
            if (!this.session.closed) {
                this.session.initiateClose();
                this.session.container.onConnectTimeout();
            }
        }
        catch (InterruptedException ex) {}
    }
}
