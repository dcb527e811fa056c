/*
 * Closes the client with the disconnected message after 10 seconds. An interrupt only shortens the
 * wait, and the close still happens.
 */
package com.renmeno.network;

final class DelayedDisconnectThread extends Thread
{
    final RelayClient session;
    
    DelayedDisconnectThread(final RelayClient session, final String name) {
        super(name);
        this.session = session;
    }
    
    @Override
    public final void run() {
        try {
            sleep(10000L);
        }
        catch (InterruptedException ex) {}
        this.session.closeClient(LanguageStrings.getInstance().disconnectedMsg, true, 0);
    }
}
