/*
 * Stand-in for the community support (CS) server to which the "Ask a friend" screen sends its help
 * request, and for the page the check-connectivity web view opens. It is not the real CS server:
 * it does not check the signature nor mail anyone; it keeps every request for tests to look at.
 * The friend's answer, starting a remote support session, goes to the device as the push command
 * "csr:<pin>" through PushServer.
 *
 * POST /cs/  form parameters csrs (the friends' addresses, comma-separated), pn (push token),
 *            pntype, remoteid, remoteidtype, os, rdm, tz, tzoffset, lang, dlang, notifycsr, and the
 *            header "Authorization: CS <customer>:<HMAC>"
 *            -> <response><code>0</code><msg>OK</msg></response>, or code 1 and a message
 *               when csrs is missing or empty
 * GET /connectivity -> a plain HTML page
 *
 * Runs on the shared HTTP server of StandIns (see there for the by-hand command).
 */
package com.renmeno.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class CsServer {
	/** One help request the app sent: its parameters and Authorization header. */
	public static final class Request {
		/** Query string and form parameters, e.g. "csrs", "pn". */
		public final Map<String, String> params;
		/** "CS <customer>:<HMAC>", or null if not sent. */
		public final String authorization;

		Request(Map<String, String> params, String authorization) {
			this.params = Collections.unmodifiableMap(params);
			this.authorization = authorization;
		}

		public String get(String name) {
			return params.get(name);
		}

		@Override
		public String toString() {
			return params + " " + authorization;
		}
	}

	private final List<Request> all = new ArrayList<Request>();
	private final List<Request> queue = new ArrayList<Request>();
	volatile boolean echo;

	/** Adds /cs/, /connectivity and /stores.html to an HTTP server. */
	public void register(HttpServer server) {
		server.createContext("/cs/", this::login);
		server.createContext("/connectivity", exchange -> page(exchange, "<p>Connected</p>"));
		server.createContext("/stores.html", exchange -> page(exchange, "<h1>Stores</h1><p>Renmeno Store, Main Street 1</p>"));
	}

	private static void page(HttpExchange exchange, String body) throws IOException {
		Http.body(exchange);
		Http.reply(exchange, 200, "text/html; charset=utf-8",
				("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
	}

	private void login(HttpExchange exchange) throws IOException {
		Map<String, String> params = Http.params(exchange, Http.body(exchange));
		Request request = new Request(params, exchange.getRequestHeaders().getFirst("Authorization"));
		synchronized (queue) {
			all.add(request);
			queue.add(request);
			queue.notifyAll();
		}
		if (echo) System.out.println("cs: " + request);
		String csrs = params.get("csrs");
		if (csrs == null || csrs.isEmpty()) {
			Http.xml(exchange, "<response><code>1</code><msg>No friend address</msg></response>");
		} else {
			Http.xml(exchange, "<response><code>0</code><msg>OK</msg></response>");
		}
	}

	/** Waits up to timeoutMs for the next help request and takes it; null on timeout. */
	public Request next(long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		synchronized (queue) {
			while (queue.isEmpty()) {
				long left = end - System.currentTimeMillis();
				if (left <= 0) return null;
				queue.wait(left);
			}
			return queue.remove(0);
		}
	}

	/** Every help request received so far, in order (taking with next() does not remove from here). */
	public List<Request> received() {
		synchronized (queue) {
			return new ArrayList<Request>(all);
		}
	}
}
