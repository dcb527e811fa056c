package com.renmeno.clientAPI;

import com.renmeno.error.ClientException;

public interface MessageQueueLock {
	/**
	 * Pair each lock with one unlock, in a finally block, so a failure doesn't leave it held.
	 */
	void lock() throws ClientException;

	void unlock() throws ClientException;
}
