package com.renmeno.clientAPI;

import com.renmeno.error.ClientException;

public interface KeyValueStore {
	/**
	 * Both get and put may throw ClientException; handle it at every access.
	 */
	String get(String key) throws ClientException;

	void put(String key, String value) throws ClientException;
}
