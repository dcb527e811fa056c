/*
 * Accepts a TLS session only when the handshake hostname equals the alternate URL's host, and then
 * checks the server certificate against the original URL's host with the platform's default
 * verifier; any other hostname is rejected.
 */
package com.renmeno.android.lib.common;

import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class AltHostnameVerifier implements HostnameVerifier {
	final ApiHttpClient client;
	final URL altUrl;
	final URL url;

	AltHostnameVerifier(ApiHttpClient client, URL altUrl, URL url) {
		this.client = client;
		this.altUrl = altUrl;
		this.url = url;
	}


	@Override
	public final boolean verify(String hostname, SSLSession session) {
		if(hostname.equals(altUrl.getHost())) {
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(url.getHost(), session);
		}
		return false;
	}
}
