package com.renmeno.xml;

import org.w3c.dom.Document;

/**
 * Receives what arrives on a message link.
 */
public interface MessageListener {
    /**
     * One message, with its binary payload: the first payloadSize bytes of payload.
     */
    public void onMessage(Document message, byte[] payload, int payloadSize);

    /**
     * Called when the link is lost; reason says why.
     */
    public void onConnectionLost(String reason);
}
