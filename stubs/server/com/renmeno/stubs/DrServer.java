/*
 * Stand-in for the DR (device repair) server under /dr/, to which the app logs in, sends its reports,
 * push registration id and disclaimer answers, and from which it reads the firmware version and the
 * disclaimer texts. It is not the real DR server: it hands out device ids "dei-1", "dei-2"...,
 * keeps everything posted to it for tests to look at, and answers with what a test has set.
 *
 * POST /dr/drsclient/  XML body, by root element:
 *   dr_login_msg               -> the new device id, plain text
 *   push_notification_msg      -> records <id> (the push registration id); <ok/>
 *   dr_disclaimer_status_msg   -> records accepted / accepted_once / rejected; <ok/>
 *   anything else (reports)    -> <applications><application><id>..</id><comment>..</comment>
 *                                 </application>...</applications> if bad apps are set, else <ok/>
 * POST /dr/fwversion/   -> the firmware version text
 * POST /dr/appversion/  -> the app's latest version text (the update check)
 * POST /dr/disclaimer/  -> <disclaimer><accepted>..</accepted><accepted_once>..</accepted_once></disclaimer>
 * POST /dr/backup/?dei=..&email=..&password=..  the contacts as vCards, headers
 *   Date: EEE, dd MMM yyyy HH:mm:ss Z, Content-Md5: Base64(MD5(body)),
 *   Authorization: DRBKP <customer>:<Base64(HMAC-SHA256(key, "POST\n" + <Content-Md5> + "\n" + <Content-Type>
 *                  + "\n" + <Date in epoch millis, whole seconds> + "\n" + "dei=..\nemail=..\npassword=..\n"
 *                  (names in order, values lower-cased) + "/drserver/backup/"))>
 *   with the app's customer and key ("renmeno", "local-hmac-key"): stores the body under the e-mail
 *   (backup(email)) -> <code>0</code>; a wrong customer or signature -> 403.
 *
 * Runs on the shared HTTP server of StandIns (see there for the by-hand command).
 */
package com.renmeno.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class DrServer {
	/** One request the app sent: its path under /dr/, the root element of its body, body and parameters. */
	public static final class Message {
		/** "drsclient", "fwversion", "disclaimer" or "backup". */
		public final String path;
		/** Root element of the XML body, e.g. "dr_login_msg"; the path if the body has none. */
		public final String root;
		public final String xml;
		/** Query string and form parameters, e.g. "dei", "cust". */
		public final Map<String, String> params;

		Message(String path, String xml, Map<String, String> params) {
			this.path = path;
			String root = Http.rootTag(xml);
			this.root = root.isEmpty() ? path : root;
			this.xml = xml;
			this.params = Collections.unmodifiableMap(params);
		}

		/** The text of the first element with this tag ("" when empty), or null. */
		public String get(String tag) {
			return Http.element(xml, tag);
		}

		@Override
		public String toString() {
			return path + " " + params + " " + xml;
		}
	}

	private final List<Message> all = new ArrayList<Message>();
	private final List<Message> queue = new ArrayList<Message>();
	private final List<String> deviceIds = new ArrayList<String>();
	private final List<String> pushIds = new ArrayList<String>();
	private final List<String> disclaimerAnswers = new ArrayList<String>();
	private final Map<String, String> badApps = new LinkedHashMap<String, String>();
	private final Map<String, String> backups = new LinkedHashMap<String, String>();
	private final String customer = "renmeno";
	private final String key = "local-hmac-key";
	private String firmwareVersion = "1.0.0";
	private String appVersion = "1.0";
	private String acceptedText = "";
	private String acceptedOnceText = "";
	volatile boolean echo;

	/** Adds the /dr/ paths to an HTTP server. */
	public void register(HttpServer server) {
		server.createContext("/dr/drsclient/", this::drsclient);
		server.createContext("/dr/fwversion/", exchange -> {
			record("fwversion", exchange);
			Http.text(exchange, 200, firmwareVersion());
		});
		server.createContext("/dr/appversion/", exchange -> {
			record("appversion", exchange);
			Http.text(exchange, 200, appVersion());
		});
		server.createContext("/dr/backup/", this::backupPost);
		server.createContext("/dr/disclaimer/", exchange -> {
			record("disclaimer", exchange);
			String accepted, once;
			synchronized (this) {
				accepted = acceptedText;
				once = acceptedOnceText;
			}
			Http.xml(exchange, "<disclaimer><accepted>" + Http.escape(accepted) + "</accepted><accepted_once>"
					+ Http.escape(once) + "</accepted_once></disclaimer>");
		});
	}

	private void backupPost(HttpExchange exchange) throws IOException {
		Message message = record("backup", exchange);
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		String expected = backupSignature(exchange, message);
		String prefix = "DRBKP " + customer + ":";
		if (auth == null || expected == null || !auth.startsWith(prefix) || !auth.substring(prefix.length()).equals(expected)) {
			if (echo) System.out.println("dr: rejected backup, Authorization " + auth);
			Http.text(exchange, 403, "forbidden");
			return;
		}
		synchronized (this) {
			backups.put(message.params.get("email"), message.xml);
		}
		Http.xml(exchange, "<code>0</code>");
	}

	/** The signature the app must send for this backup request, or null if its Date is unreadable. */
	private String backupSignature(HttpExchange exchange, Message message) {
		Long millis = AvUpdateServer.parseDate(exchange.getRequestHeaders().getFirst("Date"));
		if (millis == null) return null;
		try {
			String md5 = Base64.getEncoder().encodeToString(
					MessageDigest.getInstance("MD5").digest(message.xml.getBytes(StandardCharsets.UTF_8)));
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			StringBuilder toSign = new StringBuilder("POST\n").append(md5).append('\n').append(type).append('\n')
					.append(millis / 1000 * 1000).append('\n');
			Map<String, String> sorted = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
			sorted.putAll(message.params);
			for (Map.Entry<String, String> param : sorted.entrySet()) {
				toSign.append(param.getKey()).append('=').append(param.getValue().toLowerCase(Locale.ENGLISH)).append('\n');
			}
			toSign.append("/drserver/backup/");
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), mac.getAlgorithm()));
			return Base64.getEncoder().encodeToString(mac.doFinal(toSign.toString().getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private Message record(String path, HttpExchange exchange) throws IOException {
		byte[] body = Http.body(exchange);
		Map<String, String> params = Http.params(exchange, body);
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		boolean form = type != null && type.toLowerCase().startsWith("application/x-www-form-urlencoded");
		Message message = new Message(path, form ? "" : new String(body, StandardCharsets.UTF_8), params);
		synchronized (queue) {
			all.add(message);
			queue.add(message);
			queue.notifyAll();
		}
		if (echo) System.out.println("dr: " + message);
		return message;
	}

	private void drsclient(HttpExchange exchange) throws IOException {
		Message message = record("drsclient", exchange);
		String reply = "<ok/>";
		boolean login = message.root.equals("dr_login_msg");
		synchronized (this) {
			if (login) {
				reply = "dei-" + (deviceIds.size() + 1);
				deviceIds.add(reply);
			} else if (message.root.equals("push_notification_msg")) {
				String id = message.get("id");
				if (id != null) pushIds.add(id);
			} else if (message.root.equals("dr_disclaimer_status_msg")) {
				for (String answer : new String[] { "accepted", "accepted_once", "rejected" }) {
					if (message.xml.matches("(?s).*<" + answer + "\\s*/?>.*")) {
						disclaimerAnswers.add(answer);
						break;
					}
				}
			} else if (!badApps.isEmpty()) {
				StringBuilder list = new StringBuilder("<applications>");
				for (Map.Entry<String, String> app : badApps.entrySet()) {
					list.append("<application><id>").append(Http.escape(app.getKey())).append("</id><comment>")
							.append(Http.escape(app.getValue())).append("</comment></application>");
				}
				reply = list.append("</applications>").toString();
			}
		}
		if (login) Http.text(exchange, 200, reply); // the bare id, no XML
		else Http.xml(exchange, reply);
	}

	/**
	 * Waits up to timeoutMs for the next request whose root element (or path: "drsclient",
	 * "fwversion", "disclaimer") is this name, and takes it; null on timeout.
	 */
	public Message next(String name, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		synchronized (queue) {
			while (true) {
				for (Message m : queue) {
					if (m.root.equals(name) || m.path.equals(name)) {
						queue.remove(m);
						return m;
					}
				}
				long left = end - System.currentTimeMillis();
				if (left <= 0) return null;
				queue.wait(left);
			}
		}
	}

	/** Everything received so far, in order (taking with next() does not remove from here). */
	public List<Message> received() {
		synchronized (queue) {
			return new ArrayList<Message>(all);
		}
	}

	/** How many requests with this root element or path were received. */
	public int count(String name) {
		int n = 0;
		for (Message m : received()) {
			if (m.root.equals(name) || m.path.equals(name)) n++;
		}
		return n;
	}

	/** The contacts (vCard text) last backed up under this e-mail, or null. */
	public synchronized String backup(String email) {
		return backups.get(email);
	}

	/** The device ids handed out at login, in order. */
	public synchronized List<String> deviceIds() {
		return new ArrayList<String>(deviceIds);
	}

	/** The push registration ids the app reported, in order. */
	public synchronized List<String> pushIds() {
		return new ArrayList<String>(pushIds);
	}

	/** The disclaimer answers, in order: "accepted", "accepted_once" or "rejected". */
	public synchronized List<String> disclaimerAnswers() {
		return new ArrayList<String>(disclaimerAnswers);
	}

	/** Names a bad app in the reply to every report, until clearBadApps(). */
	public synchronized void addBadApp(String packageName, String comment) {
		badApps.put(packageName, comment == null ? "" : comment);
	}

	public synchronized void clearBadApps() {
		badApps.clear();
	}

	public synchronized void setFirmwareVersion(String version) {
		firmwareVersion = version;
	}

	public synchronized String firmwareVersion() {
		return firmwareVersion;
	}

	/** The version the update check is told is the latest. */
	public synchronized void setAppVersion(String version) {
		appVersion = version;
	}

	public synchronized String appVersion() {
		return appVersion;
	}

	/** The disclaimer texts; null gives an empty element. */
	public synchronized void setDisclaimer(String accepted, String acceptedOnce) {
		acceptedText = accepted == null ? "" : accepted;
		acceptedOnceText = acceptedOnce == null ? "" : acceptedOnce;
	}
}
