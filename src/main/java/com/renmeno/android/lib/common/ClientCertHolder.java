/*
 * Holds an SSL context whose socket factory ApiHttpClient installs on HTTPS connections to the
 * matching host.
 */
package com.renmeno.android.lib.common;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

final class ClientCertHolder {
	private SSLContext certContext;

	public final SSLSocketFactory getSocketFactory() {
		return certContext.getSocketFactory();
	}
}
