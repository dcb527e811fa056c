/*
 * Starts all the stand-ins for the servers the app calls; none of them is a real server. One HTTP
 * server on localhost:8480 answers every path:
 *   /dr/...                      DrServer        (device login, reports, firmware version, disclaimer)
 *   /pushserver/device/reg/      PushServer      (push registration; its TCP port is 8481)
 *   /ChiefServer/antivirus/...   AvUpdateServer  (antivirus definitions list and files)
 *   /cs/, /connectivity,         CsServer        (ask-a-friend request, check-connectivity and
 *   /stores.html                                  stores pages)
 *   /rs/settings.xml, /eula.html RelayServer     (remote support; its relay TCP port is 8482)
 *
 * By hand: javac -d /tmp/standins stubs/server/com/renmeno/stubs/*.java &&
 * java -cp /tmp/standins com.renmeno.stubs.StandIns
 * (run from the project directory, so stubs/server/av-data, if present, is the antivirus data).
 * Then type one line at a time:
 *   push <registrationId-or-dei> <message>   sends one push command, e.g. push dei-1 dinfo:42
 *   status                                   lists devices, push registrations and connections
 *   draw <file.png>                          sends an image to the remote support device
 *   <msg><header>chat</header><text>Hi</text></msg>   any other line goes to the remote support device
 *   quit
 *
 * In tests: StandIns servers = StandIns.startAll(); ... servers.dr / .push / .av / .relay ...;
 * servers.stop();
 */
package com.renmeno.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandIns {
	public static final int HTTP_PORT = 8480;
	public static final int PUSH_PORT = 8481;
	public static final int RELAY_PORT = 8482;

	public final RelayServer relay;
	public final DrServer dr = new DrServer();
	public final PushServer push;
	public final AvUpdateServer av = new AvUpdateServer();
	public final CsServer cs = new CsServer();

	private final int httpPort;
	private HttpServer http;
	private ExecutorService executor;

	public StandIns() {
		this(HTTP_PORT, PUSH_PORT, RELAY_PORT);
	}

	public StandIns(int httpPort, int pushPort, int relayPort) {
		this.httpPort = httpPort;
		this.relay = new RelayServer(httpPort, relayPort);
		this.push = new PushServer(pushPort);
	}

	/** Creates and starts all the stand-ins on the usual ports. */
	public static StandIns startAll() throws IOException {
		StandIns servers = new StandIns();
		servers.start();
		return servers;
	}

	public void start() throws IOException {
		try {
			http = HttpServer.create(new InetSocketAddress("localhost", httpPort), 0);
			executor = Executors.newCachedThreadPool(task -> {
				Thread t = new Thread(task, "stand-ins-http");
				t.setDaemon(true);
				return t;
			});
			http.setExecutor(executor);
			dr.register(http);
			push.register(http);
			av.register(http);
			cs.register(http);
			relay.start(http);
			push.start();
			http.start();
		} catch (IOException | RuntimeException e) {
			stop();
			throw e;
		}
	}

	/** Stops everything and frees the ports. */
	public void stop() {
		if (http != null) http.stop(0);
		http = null;
		if (executor != null) executor.shutdownNow();
		executor = null;
		try {
			relay.stop();
		} catch (IOException ignored) {
		}
		push.stop();
	}

	public static void main(String[] args) throws Exception {
		StandIns servers = new StandIns();
		servers.relay.echo = true;
		servers.dr.echo = true;
		servers.push.echo = true;
		servers.av.echo = true;
		servers.cs.echo = true;
		servers.start();
		System.out.println("stand-ins on http://localhost:" + HTTP_PORT + " (dr, push registration, antivirus, remote support),"
				+ " push TCP localhost:" + PUSH_PORT + ", relay TCP localhost:" + RELAY_PORT
				+ "; antivirus data from " + servers.av.directory());
		BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = console.readLine()) != null && !line.trim().equals("quit")) {
			if (line.startsWith("push ")) {
				String[] parts = line.substring(5).trim().split("\\s+", 2);
				if (parts.length < 2) {
					System.out.println("usage: push <registrationId-or-dei> <message>");
				} else {
					System.out.println(servers.push.send(parts[0], parts[1]) ? "sent" : "not sent: no such connected device");
				}
			} else if (line.trim().equals("status")) {
				System.out.println("device ids: " + servers.dr.deviceIds());
				System.out.println("push registrations: " + servers.push.registrations());
				System.out.println("push connected: " + servers.push.connectedIds());
				System.out.println("remote support connected: " + servers.relay.connected());
			} else {
				servers.relay.console(line);
			}
		}
		servers.stop();
	}
}
