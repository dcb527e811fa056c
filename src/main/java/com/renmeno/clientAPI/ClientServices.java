package com.renmeno.clientAPI;

/**
 * What the relay client takes from the platform it runs on.
 */
public interface ClientServices {
	/**
	 * The connection, XML parsing and file access the relay client works through.
	 */
	SocketChannel getSocketChannel();

	XmlParser getXmlParser();

	StreamChannel createStreamChannel();
}
