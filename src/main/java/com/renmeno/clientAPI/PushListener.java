package com.renmeno.clientAPI;

/**
 * Receives what a push service delivers: the registration id once it is handed out, and each
 * message received afterwards (null when the connection opens or closes).
 */
public interface PushListener {
	void onRegistered(String registrationId);

	/**
	 * Implementations must take null, which marks the connection opening or closing.
	 */
	void onMessage(String message);
}
