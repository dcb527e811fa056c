/*
 * Stand-in for the remote support relay, the server through which a support agent commands the
 * device. It is not the real relay: it serves the session settings XML (whose <host> is this
 * machine) on HTTP, accepts the device's framed TCP connection, answers its keep-alive frames,
 * and lets a test, or a person at the console, send the agent's messages and see what the device
 * sends back. It knows nothing about the device.
 *
 * Frame: int32 little-endian total length (4 + header length + payload length, bit 31 a flag),
 * int32 little-endian header length, the UTF-8 XML header <msg><header>name</header>...</msg>,
 * then a binary payload of <binary_payload_size> bytes. A bare 0x80000000 word is a keep-alive.
 *
 * Alone: new RelayServer(8480, 8482).start() runs its own HTTP server on the first port. Together
 * with the other stand-ins, StandIns serves its pages on the shared HTTP server (start(HttpServer)).
 *
 * By hand, alone: javac -d /tmp/relay stubs/server/com/renmeno/stubs/RelayServer.java &&
 * java -cp /tmp/relay com.renmeno.stubs.RelayServer; then type a message per line, e.g.
 * <msg><header>chat</header><text>Hello</text></msg>, or "draw file.png", or "quit".
 * With all the stand-ins: see StandIns.
 */
package com.renmeno.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RelayServer {
	/** One message the device sent: its header name, its XML and its payload. */
	public static final class Message {
		public final String header;
		public final String xml;
		public final byte[] payload;

		Message(String xml, byte[] payload) {
			Matcher m = Pattern.compile("<header>(.*?)</header>").matcher(xml);
			this.header = m.find() ? m.group(1) : "";
			this.xml = xml;
			this.payload = payload;
		}

		/** The text of the first element with this tag, or null. */
		public String get(String tag) {
			Matcher m = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">", Pattern.DOTALL).matcher(xml);
			return m.find() ? m.group(1) : null;
		}

		@Override
		public String toString() {
			return xml + (payload.length > 0 ? " +" + payload.length + " bytes" : "");
		}
	}

	private final int httpPort;
	private final int relayPort;
	private HttpServer http; // only when it runs its own
	private ServerSocket relay;
	private volatile Socket device;
	private final List<Message> received = new ArrayList<Message>();
	volatile boolean echo;

	public RelayServer(int httpPort, int relayPort) {
		this.httpPort = httpPort;
		this.relayPort = relayPort;
	}

	/** Starts alone: its own HTTP server on httpPort, and the relay. */
	public void start() throws IOException {
		http = HttpServer.create(new InetSocketAddress("localhost", httpPort), 0);
		register(http);
		http.start();
		try {
			startRelay();
		} catch (IOException e) {
			http.stop(0);
			http = null;
			throw e;
		}
	}

	/** Starts with its pages on a shared HTTP server, which the caller starts and stops. */
	public void start(HttpServer shared) throws IOException {
		register(shared);
		startRelay();
	}

	/** Adds the settings and licence pages to an HTTP server. */
	public void register(HttpServer server) {
		server.createContext("/rs/settings.xml", exchange -> {
			byte[] body = ("<settings><host>localhost:" + relayPort + "</host><keepAlive>30</keepAlive><apn/>\n"
					+ "<operator>\n  <OperatorName>Test</OperatorName>\n  <OperatorAPN>internet</OperatorAPN>\n</operator></settings>")
					.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/xml");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.createContext("/eula.html", exchange -> {
			byte[] body = "<html><body><h1>Licence terms</h1><p>Remote support is given only with your consent.</p></body></html>"
					.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
	}

	private void startRelay() throws IOException {
		relay = new ServerSocket();
		relay.setReuseAddress(true);
		relay.bind(new InetSocketAddress("localhost", relayPort));
		Thread acceptor = new Thread(this::accept, "relay-accept");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	/** Stops the relay, and the HTTP server if it runs its own. */
	public void stop() throws IOException {
		if (http != null) http.stop(0);
		http = null;
		if (relay != null) relay.close();
		if (device != null) device.close();
	}

	private void accept() {
		while (!relay.isClosed()) {
			try {
				Socket socket = relay.accept();
				device = socket;
				Thread reader = new Thread(() -> read(socket), "relay-read");
				reader.setDaemon(true);
				reader.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private static int readInt(DataInputStream in) throws IOException {
		byte[] b = new byte[4];
		in.readFully(b);
		return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).getInt();
	}

	private void read(Socket socket) {
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			while (true) {
				int total = readInt(in) & 0x7fffffff;
				if (total == 0) {
					send("<msg><header>keepalive</header></msg>");
					continue;
				}
				int headerLength = readInt(in);
				byte[] header = new byte[headerLength];
				in.readFully(header);
				byte[] payload = new byte[total - 4 - headerLength];
				in.readFully(payload);
				Message message = new Message(new String(header, StandardCharsets.UTF_8), payload);
				synchronized (received) {
					received.add(message);
					received.notifyAll();
				}
				if (echo) System.out.println("device: " + message);
			}
		} catch (IOException e) {
			if (echo) System.out.println("device gone: " + e);
		}
	}

	/** Waits up to timeoutMs for the device's next message with this header and takes it. */
	public Message next(String header, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		synchronized (received) {
			while (true) {
				for (Message m : received) {
					if (m.header.equals(header)) {
						received.remove(m);
						return m;
					}
				}
				long left = end - System.currentTimeMillis();
				if (left <= 0) return null;
				received.wait(left);
			}
		}
	}

	/** Whether a device is connected. */
	public boolean connected() {
		return device != null && !device.isClosed();
	}

	public void send(String xml) throws IOException {
		send(xml, new byte[0]);
	}

	/** Sends an agent message; a payload needs <binary_payload_size> in the XML. */
	public synchronized void send(String xml, byte[] payload) throws IOException {
		byte[] header = xml.getBytes(StandardCharsets.UTF_8);
		ByteBuffer frame = ByteBuffer.allocate(8 + header.length + payload.length).order(ByteOrder.LITTLE_ENDIAN);
		frame.putInt(4 + header.length + payload.length).putInt(header.length).put(header).put(payload);
		OutputStream out = device.getOutputStream();
		out.write(frame.array());
		out.flush();
	}

	/** One console line: "draw file.png" sends the image, any other text is sent as a message. */
	void console(String line) {
		if (line.trim().isEmpty()) return;
		if (!connected()) {
			System.out.println("not sent: no remote support device connected");
			return;
		}
		try {
			if (line.startsWith("draw ")) {
				byte[] image = Files.readAllBytes(Paths.get(line.substring(5).trim()));
				send("<msg><header>draw</header><binary_payload_size>" + image.length + "</binary_payload_size></msg>", image);
			} else if (line.length() > 0) {
				send(line);
			}
		} catch (Exception e) {
			System.out.println("not sent: " + e);
		}
	}

	public static void main(String[] args) throws Exception {
		RelayServer server = new RelayServer(8480, 8482);
		server.echo = true;
		server.start();
		System.out.println("settings on http://localhost:8480/rs/settings.xml, relay on localhost:8482");
		BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = console.readLine()) != null && !line.equals("quit")) {
			server.console(line);
		}
		server.stop();
	}
}
