/*
 * Sends requests over HttpURLConnection and returns the reply as raw bytes or a UTF-8 string, or
 * streams it into a download channel. fetchBytes, download and both getMessage methods go through
 * request, which may move a query string into the body, and then doRequest, which connects, writes
 * the body, checks status, scheme, certificate pins and content type, and reads the reply.
 * doRequest calls itself again when the final URL's scheme differs from the requested one. When
 * the host cannot be resolved, it retries against an address from a separate DNS lookup while
 * keeping the original host for certificate checks. The content type and the last reply headers
 * are per-instance state shared by every call on the instance, while client certificates sit in
 * one static map keyed by host.
 */
package com.renmeno.android.lib.common;

import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;

import com.renmeno.clientAPI.HttpResponseException;
import com.renmeno.clientAPI.StreamChannel;
import com.renmeno.clientAPI.HttpRequester;
import com.renmeno.data.AppLogger;
import com.renmeno.data.RequestBody;
import com.renmeno.error.ClientException;

/**
 * HTTP client for server requests and downloads. Replies whose "content-type" is not "text/xml", "application/octet-stream",
 * "application/vnd.android.package-archive", "text/plain" or XML are rejected unless they match the expected type.
 */

public final class ApiHttpClient implements HttpRequester {
	/**
	 * When non-null, this overrides the Content-Type chosen in doRequest for every later request
	 * with a body, until it is set back to null.
	 */
	private String contentType = null;

	/**
	 * True for release strings starting with "4.0", such as "4.0.4" but not "4.1";
	 * checkCertificatePin skips pin checks when it is true.
	 */
	static boolean isAndroid40;
	static{
		String androidVersion = Build.VERSION.RELEASE;
		if(androidVersion.startsWith("4.0")){
			isAndroid40 = true;}
		else {
			isAndroid40 = false;
		}
	}

	/**
	 * Reset to null at the start of each doRequest and filled only once a reply passes the status
	 * and content-type checks, so after a failed call it stays null.
	 */
	Map<String, List<String>> lastResponseHeaders;

	/**
	 * Shared by all instances and looked up by the original URL's host, not by an IP address from
	 * the DNS fallback; the concurrent map allows lookups from several request threads.
	 */
	private static final Map<String, ClientCertHolder> clientCerts = new ConcurrentHashMap<String, ClientCertHolder>();

	/**
	 * Like getMessage, but returns the undecoded reply and adds the caller's headers; there is no
	 * expected type, so only the built-in content types are accepted.
	 */
	public final byte[] fetchBytes(final String messageUrl, final RequestBody body, final Map<String, String> addHeaders) throws ClientException {
		return request(messageUrl, body, null, null, addHeaders);
	}

	/**
	 * With no body, doOutput stays false, so the request goes out as a GET; the content-type check
	 * is skipped and the reply is written to the channel, which is then closed.
	 */
	public final void download(final String downloadURL, final StreamChannel downloadChannel) throws ClientException {
		request(downloadURL, null, downloadChannel, null, null);
	}

	/**
	 * Decodes the reply as UTF-8; "UTF8" is a Java alias for that charset.
	 */
	@Override
	public final String getMessage(String messageUrl, RequestBody body) throws ClientException {
		byte[] bytes;
		try {
			bytes = request(messageUrl, body, null, null, null);
			if (bytes != null)
				return new String(bytes, "UTF8");
			return null;
		} catch (UnsupportedEncodingException e) {
			throw new ClientException(e);
		}
	}

	/**
	 * Same as the two-argument form, but a reply whose content-type contains expectedType is
	 * accepted even when it is not one of the built-in types.
	 */
	@Override
	public final String getMessage(final String messageUrl, final RequestBody body, final String expectedType) throws ClientException {
		byte[] bytes;
		try {
			bytes = request(messageUrl, body, null, expectedType, null);
			if (bytes != null)
				return new String(bytes, "UTF8");
			return null;
		} catch (UnsupportedEncodingException e) {
			throw new ClientException(e);
		}
	}

	/**
	 * Only the value is URL-encoded, so encodeParam("q", "a b&c") gives "q=a+b%26c", while the
	 * name is used as given.
	 */
	@Override
	public final String encodeParam(String name, String value) throws ClientException {
		try {
			return name + "=" + URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			throw new ClientException(ex.toString());
		}
	}

	public final void setContentType(final String contentTypeParam) {
		this.contentType = contentTypeParam;
	}

	/**
	 * Builds the URL, then hands the real work to doRequest without an alternate URL.
	 */
	private byte[] request(String messageUrl, final RequestBody body, final StreamChannel downloadChannel, final String expectedType, final Map<String, String> addHeaders)
			throws ClientException {
		try {
			URL url;
			byte[] queryStringToWrite = null;
			if (body != null && body.contentLength() == 0) {
				int qs = messageUrl.indexOf('?');
				if (qs != -1) {
					String qString = messageUrl.substring(qs + 1, messageUrl.length());
					String baseUrl = messageUrl.substring(0, qs);
					try {
						url = new URL(baseUrl);
						queryStringToWrite = qString.getBytes("UTF-8");
					} catch (java.io.UnsupportedEncodingException e) {
						url = new URL(baseUrl);
					} catch (MalformedURLException ex) {
						AppLogger.warnWithCause("connect", ex);
						throw new ClientException(ex);
					}
				} else
					url = new URL(messageUrl);
			} else
				url = new URL(messageUrl);
			// queryStringToWrite stays null unless the query was split off above.
			return doRequest(url, null, body, queryStringToWrite, downloadChannel, expectedType, addHeaders);
		} catch (MalformedURLException ex) {
			AppLogger.warnWithCause("connect", ex);
			throw new ClientException(ex);
		}
	}

	/**
	 * altUrl is non-null only on the retry after a DNS fallback; it is then the URL actually
	 * connected to, while originalUrl stays the host used for certificates and pins.
	 */
	private byte[] doRequest(final URL originalUrl, final URL altUrl, final RequestBody body, final byte[] queryStringToWrite, final StreamChannel downloadChannel,
			final String expectedType, final Map<String, String> addHeaders) throws ClientException {
		HttpURLConnection conn = null;
		lastResponseHeaders = null;
		InputStream in = null;
		OutputStream out = null;
		ClientCertHolder clientCert = null;
		try {
			// On the DNS-fallback retry the connection goes to the IP address, so the custom
			// verifier makes the certificate match the original host name instead.
			if (altUrl == null) {
				conn = (HttpURLConnection) originalUrl.openConnection();

			} else {
				conn = (HttpURLConnection) altUrl.openConnection();
				if (conn instanceof HttpsURLConnection) {
					((HttpsURLConnection) conn).setHostnameVerifier(new AltHostnameVerifier(this, altUrl, originalUrl));
				}
			}

			if (conn instanceof HttpsURLConnection) {
				final String host = originalUrl.getHost();
				// The client certificate is chosen by the original host, so it still applies when
				// the connection goes to an IP address.
				clientCert = clientCerts.get(host);
				if (clientCert != null) {
					((HttpsURLConnection) conn).setSSLSocketFactory(clientCert.getSocketFactory());
				}
				if (AppLogger.isDebugEnabled())
					AppLogger.debug("connect " + host + ": used_client_cert " + (clientCert != null ? clientCert.getSocketFactory() : "NONE"));
			}
			conn.setUseCaches(false);

			conn.setRequestProperty("accept", "*/*");

			conn.setRequestProperty("user-agent", "Renmeno Android Device Client");
			// Only the default connect timeout is set here; no read timeout is set.
			conn.setInstanceFollowRedirects(true);
			conn.setConnectTimeout(20000); // 20 sec

			// These headers are set after accept and user-agent, and setRequestProperty replaces a
			// value, so a caller can override either default.
			if (addHeaders != null && addHeaders.isEmpty() == false) {
				for (String key : addHeaders.keySet()) {
					conn.setRequestProperty(key, addHeaders.get(key));
				}
			}
			if (body != null) {
				conn.setDoOutput(true);
				// Content-Type priority: an explicit setContentType value, then XML when no query
				// string is being posted, then form encoding.
				if (contentType != null)
					conn.setRequestProperty("Content-Type", contentType);
				else if (queryStringToWrite == null)
					conn.setRequestProperty("Content-Type", "application/xml; charset=UTF-8");
				else
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");

				// The scheme and pin checks run after the output stream is opened and before any
				// body byte is written.
				out = conn.getOutputStream();
				if (isProtocolChanged(originalUrl, conn)) {
					final URL redirectUri = conn.getURL();
					return doRequest(redirectUri, altUrl, body, queryStringToWrite, downloadChannel, expectedType, addHeaders);
				}
				// After a DNS fallback, conn's host is the IP address, so pins are checked against
				// the original host name.
				final String verifyHost = altUrl == null ? conn.getURL().getHost() : originalUrl.getHost();
				checkCertificatePin(verifyHost, conn);
				// A body with content takes precedence over a moved query string; an empty body
				// with no query writes nothing.
				if (body.contentLength() > 0) {
					body.writeTo(out);
					out.flush();
				} else if (queryStringToWrite != null) {
					out.write(queryStringToWrite);
					out.flush();
				}
				out.close();
			}
			final int rc = conn.getResponseCode();
			// Only 200 and 201 count as success; any other code, 204 included, ends in an
			// HttpResponseException once the scheme check below has had its chance to retry.
			if (rc != HttpURLConnection.HTTP_OK && rc != HttpURLConnection.HTTP_CREATED) {
				if (isProtocolChanged(originalUrl, conn)) {
					final URL redirectUri = conn.getURL();
					return doRequest(redirectUri, altUrl, body, queryStringToWrite, downloadChannel, expectedType, addHeaders);
				}
				// The error body is read only so it can be logged; the exception carries just the
				// status code and the final URL.
				ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
				InputStream errorStream = conn.getErrorStream();
				// replies without a body have no error stream
				if (errorStream != null)
					copyStream(errorStream, byteStream);
				byteStream.flush();
				AppLogger.warn("invalid http connection reply " + rc + " " + toUtf8String(byteStream));
				HttpResponseException ex = new HttpResponseException(rc);

				if (conn.getURL() != null)
					ex.setDetail(conn.getURL().toString());

				throw ex;
			}
			// The scheme is checked again after a successful reply, since a redirect may have
			// changed it only once the response arrived.
			if (isProtocolChanged(originalUrl, conn)) {
				final URL redirectUri = conn.getURL();
				return doRequest(redirectUri, altUrl, body, queryStringToWrite, downloadChannel, expectedType, addHeaders);
			}
			final String verifyHost = altUrl == null ? conn.getURL().getHost() : originalUrl.getHost();
			checkCertificatePin(verifyHost, conn);
			// The content-type check applies only to non-download requests with the header
			// present; a reply without content-type is accepted.
			String ct = conn.getHeaderField("content-type");
			if (downloadChannel == null && ct != null)
				if (ct.contains("text/xml") == false && ct.contains("application/octet-stream") == false && ct.contains("application/vnd.android.package-archive") == false
						&& ct.contains("text/plain") == false && ct.contains("application/xml; charset=utf-8") == false && ct.contains("application/xml;charset=UTF-8") == false) {
					// Matching uses contains, so with expectedType "application/json" the value
					// "application/json; charset=utf-8" passes, while "text/html" with no expected
					// type is rejected with its body in the message.
					if (expectedType == null || ct.contains(expectedType) == false) {
						ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
						copyStream(conn.getInputStream(), byteStream);
						byteStream.flush();
						throw new ClientException("invalid content type: " + ct + " HTML reply: " + toUtf8String(byteStream));
					}
				}
			this.lastResponseHeaders = conn.getHeaderFields();
			// Downloads are copied in 4 KiB chunks, then the channel is flushed and closed here,
			// and null is returned instead of bytes.
			if (downloadChannel != null) {
				byte[] buf = new byte[4096];
				int bytesRead;
				in = conn.getInputStream();
				while ((bytesRead = in.read(buf)) != -1) {
					downloadChannel.write(buf, bytesRead);
				}
				downloadChannel.flush();
				downloadChannel.close();
				return null;
			} else {
				ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
				copyStream(conn.getInputStream(), byteStream);
				byteStream.flush();
				return byteStream.toByteArray();
			}
		} catch (HttpResponseException brex) {
			// This is rethrown as is, so the generic handler below does not turn the status code
			// into a plain ClientException.
			throw brex;
		} catch (UnknownHostException e) {
			// retry against the address resolved by the fallback DNS lookup
			InetAddress ip;
			try {
				// The lookup uses dnsjava instead of the platform resolver; if it also fails, the
				// original UnknownHostException text is reported.
				ip = org.xbill.DNS.Address.getByName(originalUrl.getHost());
			} catch (Exception dnsex) {
				throw new ClientException(e.toString());
			}
			StringBuilder sb = new StringBuilder();
			sb.append(originalUrl.getProtocol());
			sb.append("://");

			sb.append(ip.getHostAddress());
			if (originalUrl.getPort() != -1) {
				sb.append(":");
				sb.append(originalUrl.getPort());
				sb.append('/');
			}
			sb.append(originalUrl.getPath());
			sb.append('?');
			sb.append(originalUrl.getQuery());
			try {
				URL urlWithIpAddress = new URL(sb.toString());
				// The original URL stays first, so certificate lookup, pins and hostname
				// verification still use the real host name.
				return doRequest(originalUrl, urlWithIpAddress, body, queryStringToWrite, downloadChannel, expectedType, addHeaders);
			} catch (MalformedURLException ex) {
				AppLogger.warnWithCause("AHttp MalformedURLException " + sb.toString(), ex);
				throw new ClientException(ex);
			}
		} catch (Exception e) {
			// These connection-layer messages appear when a server answers with an authentication
			// challenge, and they are reported as a 401 status instead of a generic error.
			if (e.getMessage() != null  &&  (e.getMessage().equals("No authentication challenges found")  ||  e.getMessage().contains("Received authentication challenge")))
				throw new HttpResponseException(HttpURLConnection.HTTP_UNAUTHORIZED);

			// A handshake failure while a client certificate was offered is reported as a 403.
			if (e instanceof SSLHandshakeException && clientCert != null) {
				throw new HttpResponseException(HttpURLConnection.HTTP_FORBIDDEN);
			}
			throw new ClientException(e.toString());
		} finally{
			// This runs after a recursive retry has returned as well; each retry opens and closes
			// its own connection.
			closeQuietly(out);
			closeQuietly(in);
			if (conn != null) conn.disconnect();
		}
	}

	/**
	 * Compares only the scheme of the requested URL with conn's current URL; a change in host or
	 * path alone does not count.
	 */
	private static boolean isProtocolChanged(URL originalUrl, HttpURLConnection conn) {
		return originalUrl.getProtocol().equals(conn.getURL().getProtocol()) == false;
	}

	/**
	 * Pins are checked only on HTTPS connections and not on Android 4.0.x; a mismatch is logged
	 * and raises a ClientException.
	 */
	private static void checkCertificatePin(final String verifyHost, HttpURLConnection conn) throws ClientException, SSLPeerUnverifiedException {
		if (conn instanceof HttpsURLConnection 	  &&  !isAndroid40) {
			if (CertificatePinner.verifyPins(verifyHost, ((HttpsURLConnection) conn).getServerCertificates()) == false) {
				AppLogger.fatal("failed to validate SSL certificate PIN for " + conn.getURL());
				throw new ClientException("certificate pinning failed");
			}
		}
	}

	/**
	 * Copies in 8 KiB blocks until end of stream and leaves both streams open for the caller.
	 */
	static void copyStream(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8 * 1024];
		int len;
		while ((len = in.read(buf)) != -1) {
			out.write(buf, 0, len);
		}
	}

	/**
	 * Null is ignored and close failures are swallowed, so cleanup in finally cannot replace the
	 * exception already being thrown.
	 */
	private static void closeQuietly(Closeable stream) {
		try {
			if(stream != null)
				stream.close();
		} catch (IOException ignored) {
		}
	}

	/**
	 * Returns an empty string for an empty buffer without decoding.
	 */
	private static String toUtf8String(ByteArrayOutputStream bytes) throws UnsupportedEncodingException {

		if (bytes.size() > 0)
			return new String(bytes.toByteArray(), "UTF8");
		return "";
	}

	/**
	 * Uses a plain connection with the default request method, with no client certificate, pin
	 * check or DNS fallback; it returns -1 when content-length is absent, and a non-numeric value
	 * ends in a ClientException.
	 */
	public static long getExpectedDownloadSize(String url) throws ClientException {
		HttpURLConnection head = null;
		try {
			head = (HttpURLConnection) new URL(url).openConnection();
			head.connect();
			long length = -1;
			String contentLength = head.getHeaderField("content-length");
			if (contentLength != null) {
				length = Long.valueOf(contentLength);
			}
			return length;
		} catch (Exception ex) {
			AppLogger.warnWithCause("getExpectedDownloadSize", ex);
			throw new ClientException(ex);
		} finally {
			if (head != null)
				head.disconnect();
		}
	}
}
