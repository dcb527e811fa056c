/*
 * Stand-in for the app's own push server, through which a server commands devices. It is not the
 * real push server: it hands out registration ids "reg-1", "reg-2"... over HTTP, keeps the devices'
 * TCP connections, echoes their pings, and lets a test, or a person at the console, send one
 * command (e.g. "dinfo:42") to a device.
 *
 * HTTP: POST /pushserver/device/reg/ with auth and dei (query or form body) -> a new registration id.
 * TCP: every frame, both ways, is an int32 little-endian length and that many UTF-8 bytes. The
 * device's first frame is its registration id; an unknown id gets "INVALID_REGISTRATION:<id>" and
 * the connection is closed. "PING:<epochMillis>" is answered at once with the same text. Other
 * frames from the device are only logged.
 *
 * Runs with the other stand-ins from StandIns (see there for the by-hand command).
 */
package com.renmeno.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PushServer {
	private static final class Connection {
		final String id;
		final Socket socket;

		Connection(String id, Socket socket) {
			this.id = id;
			this.socket = socket;
		}

		synchronized void write(String text) throws IOException {
			byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
			ByteBuffer frame = ByteBuffer.allocate(4 + bytes.length).order(ByteOrder.LITTLE_ENDIAN);
			frame.putInt(bytes.length).put(bytes);
			OutputStream out = socket.getOutputStream();
			out.write(frame.array());
			out.flush();
		}
	}

	private final int tcpPort;
	private ServerSocket server;
	/** Registration id -> dei, in registration order. */
	private final Map<String, String> registrations = new LinkedHashMap<String, String>();
	/** Registration id -> its open connection. */
	private final Map<String, Connection> connections = new LinkedHashMap<String, Connection>();
	private final List<Socket> sockets = new ArrayList<Socket>();
	private int counter;
	private int pings;
	volatile boolean echo;

	public PushServer(int tcpPort) {
		this.tcpPort = tcpPort;
	}

	/** Adds the registration path to an HTTP server. */
	public void register(HttpServer http) {
		http.createContext("/pushserver/device/reg/", exchange -> {
			Map<String, String> params = Http.params(exchange, Http.body(exchange));
			String dei = params.get("dei");
			String id;
			synchronized (this) {
				id = "reg-" + (++counter);
				registrations.put(id, dei);
			}
			if (echo) System.out.println("push: registered " + id + " for dei " + dei + " auth " + params.get("auth"));
			Http.text(exchange, 200, id);
		});
	}

	/** Opens the TCP port. */
	public void start() throws IOException {
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress("localhost", tcpPort));
		ServerSocket listening = server;
		Thread acceptor = new Thread(() -> accept(listening), "push-accept");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	/** Closes the TCP port and every connection. */
	public void stop() {
		try {
			if (server != null) server.close();
		} catch (IOException ignored) {
		}
		synchronized (this) {
			for (Socket s : sockets) {
				try {
					s.close();
				} catch (IOException ignored) {
				}
			}
			sockets.clear();
			connections.clear();
			notifyAll();
		}
	}

	private void accept(ServerSocket listening) {
		while (!listening.isClosed()) {
			try {
				Socket socket = listening.accept();
				synchronized (this) {
					sockets.add(socket);
				}
				Thread reader = new Thread(() -> read(socket), "push-read");
				reader.setDaemon(true);
				reader.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private static String readFrame(DataInputStream in) throws IOException {
		byte[] b = new byte[4];
		in.readFully(b);
		int length = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).getInt();
		if (length < 0 || length > 1 << 20) throw new IOException("bad frame length " + length);
		byte[] text = new byte[length];
		in.readFully(text);
		return new String(text, StandardCharsets.UTF_8);
	}

	private void read(Socket socket) {
		Connection connection = null;
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			String id = readFrame(in);
			connection = new Connection(id, socket);
			boolean known;
			synchronized (this) {
				known = registrations.containsKey(id);
				if (known) {
					Connection old = connections.put(id, connection);
					if (old != null) old.socket.close();
					notifyAll();
				}
			}
			if (!known) {
				if (echo) System.out.println("push: unknown registration id " + id);
				connection.write("INVALID_REGISTRATION:" + id);
				// close gently so the frame is not lost to a reset: no more output, drain briefly
				socket.shutdownOutput();
				socket.setSoTimeout(2000);
				try {
					while (in.read() != -1) {
						// discard
					}
				} catch (IOException ignored) {
				}
				return;
			}
			if (echo) System.out.println("push: connected " + id);
			while (true) {
				String frame = readFrame(in);
				if (frame.startsWith("PING:")) {
					synchronized (this) {
						pings++;
					}
					connection.write(frame);
				} else if (echo) {
					System.out.println("push: from " + id + ": " + frame);
				}
			}
		} catch (IOException e) {
			if (echo) System.out.println("push: connection gone: " + e);
		} finally {
			try {
				socket.close();
			} catch (IOException ignored) {
			}
			synchronized (this) {
				sockets.remove(socket);
				if (connection != null && connections.get(connection.id) == connection) connections.remove(connection.id);
				notifyAll();
			}
		}
	}

	/** The connected registration id for an id or a dei (the latest registration of that dei), or null. */
	private Connection find(String idOrDei) {
		Connection c = connections.get(idOrDei);
		if (c != null) return c;
		List<String> ids = new ArrayList<String>(registrations.keySet());
		for (int i = ids.size() - 1; i >= 0; i--) {
			if (idOrDei.equals(registrations.get(ids.get(i))) && connections.containsKey(ids.get(i))) {
				return connections.get(ids.get(i));
			}
		}
		return null;
	}

	/** Sends one command frame (e.g. "dinfo:42") to the connected device with this registration id or dei. */
	public boolean send(String registrationIdOrDei, String message) {
		Connection c;
		synchronized (this) {
			c = find(registrationIdOrDei);
		}
		if (c == null) return false;
		try {
			c.write(message);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Waits up to timeoutMs until the device with this registration id or dei is connected (any
	 * device if null) and returns its registration id; null on timeout.
	 */
	public synchronized String awaitConnected(String registrationIdOrDei, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			if (registrationIdOrDei == null) {
				if (!connections.isEmpty()) return connections.keySet().iterator().next();
			} else {
				Connection c = find(registrationIdOrDei);
				if (c != null) return c.id;
			}
			long left = end - System.currentTimeMillis();
			if (left <= 0) return null;
			wait(left);
		}
	}

	/** Registration id -> dei of every registration handed out, in order. */
	public synchronized Map<String, String> registrations() {
		return new LinkedHashMap<String, String>(registrations);
	}

	/** The registration ids with an open connection. */
	public synchronized List<String> connectedIds() {
		return new ArrayList<String>(connections.keySet());
	}

	/** How many pings were answered. */
	public synchronized int pings() {
		return pings;
	}

	/**
	 * Forgets a registration (by id or dei: all of that dei's) and closes its connection, so the
	 * device's next connect gets INVALID_REGISTRATION.
	 */
	public synchronized void forget(String registrationIdOrDei) {
		for (String id : new ArrayList<String>(registrations.keySet())) {
			if (id.equals(registrationIdOrDei) || registrationIdOrDei.equals(registrations.get(id))) {
				registrations.remove(id);
				Connection c = connections.remove(id);
				if (c != null) {
					try {
						c.socket.close();
					} catch (IOException ignored) {
					}
				}
			}
		}
	}
}
