package com.renmeno.clientAPI;

import com.renmeno.error.ClientException;

/**
 * A connection to a server.
 */
public interface SocketChannel {
	void connect(String host, int port, boolean binary) throws ClientException;

	void write(byte[] data, int length) throws ClientException;

	/**
	 * Reads exactly length bytes.
	 */
	void read(byte[] buffer, int length) throws ClientException;

	String readLine() throws ClientException;

	/**
	 * Declares no exception, so cleanup code can call it without a catch.
	 */
	void close();
}
