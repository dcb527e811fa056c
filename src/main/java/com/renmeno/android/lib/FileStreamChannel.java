package com.renmeno.android.lib;

import com.renmeno.clientAPI.StreamChannel;
import com.renmeno.error.ClientException;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A file on the device, read or written in blocks.
 */
final class FileStreamChannel implements StreamChannel {
	private RandomAccessFile file;

	@Override
	public void open(String path, String mode) throws ClientException {
		try {
			// mode is a RandomAccessFile mode such as "r" or "rw". Any other string throws
			// IllegalArgumentException, which is not wrapped.
			file = new RandomAccessFile(path, mode);
		} catch (IOException e) {
			throw new ClientException(e);
		}
	}

	@Override
	public void write(byte[] data, int length) throws ClientException {
		try {
			file.write(data, 0, length);
		} catch (IOException e) {
			throw new ClientException(e);
		}
	}

	@Override
	public void flush() throws ClientException {
		try {
			// sync forces the written bytes to the storage device; RandomAccessFile has no buffer
			// of its own to flush.
			file.getFD().sync();
		} catch (IOException e) {
			throw new ClientException(e);
		}
	}

	@Override
	public void readInto(byte[] buffer, int length) throws ClientException {
		try {
			// Throws EOFException, reported as ClientException, if fewer than length bytes remain.
			file.readFully(buffer, 0, length);
		} catch (IOException e) {
			throw new ClientException(e);
		}
	}

	@Override
	public long getSize() throws ClientException {
		try {
			return file.length();
		} catch (IOException e) {
			throw new ClientException(e);
		}
	}

	@Override
	public void close() throws ClientException {
		try {
			// Closing a channel that was never opened does nothing.
			if (file != null) file.close();
		} catch (IOException e) {
			throw new ClientException(e);
		}
	}
}
