package com.renmeno.clientAPI;

import com.renmeno.data.RequestBody;
import com.renmeno.error.ClientException;

/**
 * Sends a request to a server and gives back the reply text.
 */
public interface HttpRequester {
	/**
	 * An empty XmlWriter as body has length 0, which counts as no body.
	 */
	String getMessage(String url, RequestBody body) throws ClientException;

	String getMessage(String url, RequestBody body, String expectedType) throws ClientException;

	String encodeParam(String name, String value) throws ClientException;
}
