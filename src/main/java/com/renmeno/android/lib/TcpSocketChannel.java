package com.renmeno.android.lib;

import com.renmeno.clientAPI.SocketChannel;
import com.renmeno.error.ClientException;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * A TCP connection.
 */
final class TcpSocketChannel implements SocketChannel {
	private Socket socket;
	private DataInputStream in;
	private OutputStream out;

	@Override
	public void connect(String host, int port, boolean binary) throws ClientException {
		try {
			socket = new Socket();
			// The connect timeout is 20000 ms (20 s). No read timeout is set, so reads can block
			// indefinitely.
			socket.connect(new InetSocketAddress(host, port), 20000);
			// Nagle's algorithm is off only for binary traffic, so small binary frames go out at
			// once.
			socket.setTcpNoDelay(binary);
			in = new DataInputStream(socket.getInputStream());
			out = socket.getOutputStream();
		} catch (IOException e) {
			throw new ClientException(e);
		}
	}

	@Override
	public void write(byte[] data, int length) throws ClientException {
		try {
			out.write(data, 0, length);
			// Flushed after every write so each message leaves immediately.
			out.flush();
		} catch (Exception e) {
			throw new ClientException(e);
		}
	}

	@Override
	public void read(byte[] buffer, int length) throws ClientException {
		try {
			in.readFully(buffer, 0, length);
		} catch (Exception e) {
			throw new ClientException(e);
		}
	}

	@Override
	public String readLine() throws ClientException {
		StringBuilder line = new StringBuilder();
		try {
			int c;
			// Reads byte by byte and casts each byte to char, so only single-byte characters come
			// through intact.
			while ((c = in.read()) >= 0 && c != '\n') {
				if (c != '\r') line.append((char) c);
			}
			// null is returned only at end of stream with nothing read. A last line without a
			// newline is still returned.
			if (c < 0 && line.length() == 0) return null;
			return line.toString();
		} catch (Exception e) {
			throw new ClientException(e);
		}
	}

	@Override
	public void close() {
		try {
			if (socket != null) socket.close();
		} catch (IOException e) {
		}
	}
}
