/*
 * Small HTTP helpers shared by the stand-in servers (DrServer, PushServer, AvUpdateServer). They
 * stand in for nothing and are no part of any real server.
 *
 * The app's client sends POSTs; with an empty body it moves the query string into an
 * application/x-www-form-urlencoded body, otherwise the query stays on the URL and the body is XML.
 * So parameters are read from both the query string and a form body.
 */
package com.renmeno.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Http {
	private Http() {
	}

	static byte[] body(HttpExchange exchange) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = exchange.getRequestBody();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
		return out.toByteArray();
	}

	/** Parameters of the query string, then of a form body (which win); names as sent. */
	static Map<String, String> params(HttpExchange exchange, byte[] body) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		parse(exchange.getRequestURI().getRawQuery(), params);
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
			parse(new String(body, StandardCharsets.UTF_8), params);
		}
		return params;
	}

	private static void parse(String query, Map<String, String> into) {
		if (query == null || query.isEmpty()) return;
		for (String pair : query.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				into.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			} catch (Exception e) {
				into.put(name, value);
			}
		}
	}

	static void reply(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
		if (contentType != null) exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) exchange.getResponseBody().write(body);
		exchange.close();
	}

	static void text(HttpExchange exchange, int code, String text) throws IOException {
		reply(exchange, code, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}

	static void xml(HttpExchange exchange, String xml) throws IOException {
		reply(exchange, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
	}

	/** The name of the first element, past any declaration or comment; "" if none. */
	static String rootTag(String xml) {
		Matcher m = Pattern.compile("<([A-Za-z_][\\w.\\-:]*)").matcher(xml);
		return m.find() ? m.group(1) : "";
	}

	/** The text of the first element with this tag (an empty element gives ""), or null. */
	static String element(String xml, String tag) {
		Matcher m = Pattern.compile("<" + Pattern.quote(tag) + "(?:\\s[^>]*)?(?:/>|>(.*?)</" + Pattern.quote(tag) + ">)",
				Pattern.DOTALL).matcher(xml);
		if (!m.find()) return null;
		return m.group(1) == null ? "" : unescape(m.group(1));
	}

	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static String unescape(String text) {
		return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
				.replace("&amp;", "&");
	}
}
