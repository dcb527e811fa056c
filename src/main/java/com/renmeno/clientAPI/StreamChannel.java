package com.renmeno.clientAPI;

import com.renmeno.error.ClientException;

/**
 * A file opened for reading or writing in blocks.
 */
public interface StreamChannel {
	void open(String path, String mode) throws ClientException;

	void write(byte[] data, int length) throws ClientException;

	void flush() throws ClientException;

	/**
	 * Reads exactly length bytes.
	 */
	void readInto(byte[] buffer, int length) throws ClientException;

	/**
	 * The size of the open file.
	 */
	long getSize() throws ClientException;

	/**
	 * Unlike SocketChannel.close this declares ClientException, so cleanup code has to catch it.
	 */
	void close() throws ClientException;
}
