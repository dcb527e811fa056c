/*
 * Stand-in for the antivirus definitions update server under /ChiefServer/antivirus/. It is not the
 * real update server: it lists and serves the files of one local directory, after checking the
 * request's signature with one customer name and key (by default the app's: "renmeno",
 * "local-hmac-key").
 *
 * GET /ChiefServer/antivirus/update, headers
 *   Date: EEE, dd MMM yyyy HH:mm:ss ZZZZ (English; "GMT+01:00" or "+0100")
 *   Authorization: ANTIVIRUS <customer>:<Base64(HMAC-SHA256(key, "GET\n\napplication/xml; charset=utf-8\n"
 *                  + <Date in epoch millis, whole seconds> + "\n\n" + "/chiefserver/antivirus/update"))>
 *   -> <update><files><url>..</url><size>..</size><md5>..</md5><filename>..</filename></files>...</update>
 *   a wrong customer or signature -> 403.
 * GET /ChiefServer/antivirus/files/<name> -> the file's bytes (404 if missing or not a plain name).
 *
 * The directory: given to the constructor or setDirectory(); by default stubs/server/av-data if it
 * exists, else an empty temporary directory. Runs on the shared HTTP server of StandIns.
 */
package com.renmeno.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class AvUpdateServer {
	public static final String UPDATE_PATH = "/ChiefServer/antivirus/update";
	public static final String FILES_PATH = "/ChiefServer/antivirus/files/";

	private final String customer;
	private final String key;
	private File directory;
	private String wrongMd5File;
	private final List<String> downloads = new ArrayList<String>();
	private int updates;
	private int rejected;
	volatile boolean echo;

	/** Serves the default directory, for the app's customer and key. */
	public AvUpdateServer() {
		this(defaultDirectory());
	}

	public AvUpdateServer(File directory) {
		this(directory, "renmeno", "local-hmac-key");
	}

	public AvUpdateServer(File directory, String customer, String key) {
		this.directory = directory;
		this.customer = customer;
		this.key = key;
	}

	private static File defaultDirectory() {
		File data = new File("stubs/server/av-data");
		if (data.isDirectory()) return data;
		try {
			File temp = Files.createTempDirectory("av-data").toFile();
			temp.deleteOnExit();
			return temp;
		} catch (IOException e) {
			return new File(System.getProperty("java.io.tmpdir"), "av-data");
		}
	}

	/** Adds the update and file paths to an HTTP server. */
	public void register(HttpServer server) {
		server.createContext(UPDATE_PATH, this::update);
		server.createContext(FILES_PATH, this::file);
	}

	/** The signature the app must send for this Date header value, or null if the date is unreadable. */
	public static String signature(String key, String date) {
		Long millis = parseDate(date);
		if (millis == null) return null;
		try {
			String toSign = "GET\n\napplication/xml; charset=utf-8\n" + (millis / 1000 * 1000) + "\n\n"
					+ UPDATE_PATH.toLowerCase(Locale.ENGLISH);
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), mac.getAlgorithm()));
			return Base64.getEncoder().encodeToString(mac.doFinal(toSign.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Reads "EEE, dd MMM yyyy HH:mm:ss" with a zone as "GMT+01:00", "GMT" or "+0100". */
	static Long parseDate(String date) {
		if (date == null) return null;
		for (String pattern : new String[] { "EEE, dd MMM yyyy HH:mm:ss Z", "EEE, dd MMM yyyy HH:mm:ss z" }) {
			try {
				return new SimpleDateFormat(pattern, Locale.ENGLISH).parse(date.trim()).getTime();
			} catch (Exception ignored) {
			}
		}
		return null;
	}

	private void update(HttpExchange exchange) throws IOException {
		Http.body(exchange);
		String date = exchange.getRequestHeaders().getFirst("Date");
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		String expected = signature(key, date);
		String prefix = "ANTIVIRUS " + customer + ":";
		boolean ok = auth != null && expected != null && auth.startsWith(prefix)
				&& auth.substring(prefix.length()).replaceAll("\\s", "").equals(expected);
		synchronized (this) {
			if (ok) updates++;
			else rejected++;
		}
		if (!ok) {
			if (echo) System.out.println("av: rejected update request, Date " + date + ", Authorization " + auth);
			Http.text(exchange, 403, "forbidden");
			return;
		}
		File dir;
		String wrong;
		synchronized (this) {
			dir = directory;
			wrong = wrongMd5File;
		}
		String base = "http://localhost:" + exchange.getLocalAddress().getPort() + FILES_PATH;
		StringBuilder xml = new StringBuilder("<update>");
		File[] files = dir.listFiles(File::isFile);
		if (files != null) {
			Arrays.sort(files);
			for (File f : files) {
				String md5 = f.getName().equals(wrong) ? "00000000000000000000000000000000" : md5(f);
				xml.append("<files><url>").append(Http.escape(base + f.getName())).append("</url><size>").append(f.length())
						.append("</size><md5>").append(md5).append("</md5><filename>").append(Http.escape(f.getName()))
						.append("</filename></files>");
			}
		}
		Http.xml(exchange, xml.append("</update>").toString());
	}

	private void file(HttpExchange exchange) throws IOException {
		Http.body(exchange);
		String name = exchange.getRequestURI().getPath().substring(FILES_PATH.length());
		File f;
		synchronized (this) {
			f = new File(directory, name);
		}
		if (name.isEmpty() || name.equals(".") || name.equals("..") || !new File(name).getName().equals(name) || !f.isFile()) {
			Http.text(exchange, 404, "no such file");
			return;
		}
		synchronized (this) {
			downloads.add(name);
		}
		if (echo) System.out.println("av: download " + name);
		if (exchange.getRequestMethod().equals("HEAD")) {
			exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
			exchange.getResponseHeaders().set("Content-Length", String.valueOf(f.length()));
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
			return;
		}
		Http.reply(exchange, 200, "application/octet-stream", Files.readAllBytes(f.toPath()));
	}

	static String md5(File f) throws IOException {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(f.toPath()));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The directory whose files are listed and served. */
	public synchronized void setDirectory(File directory) {
		this.directory = directory;
	}

	public synchronized File directory() {
		return directory;
	}

	/** Makes the list give a wrong MD5 for this file name (null: none). */
	public synchronized void setWrongMd5(String fileName) {
		wrongMd5File = fileName;
	}

	/** The names of the files downloaded, in order. */
	public synchronized List<String> downloads() {
		return new ArrayList<String>(downloads);
	}

	/** How many update requests were answered with the list, and how many were refused (403). */
	public synchronized int updates() {
		return updates;
	}

	public synchronized int rejected() {
		return rejected;
	}
}
