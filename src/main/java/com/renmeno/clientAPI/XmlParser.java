package com.renmeno.clientAPI;

import com.renmeno.error.ClientException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public interface XmlParser {
	/**
	 * The whole text is parsed into one DOM Document; failures come as ClientException.
	 */
	Document parse(String xml) throws ClientException;

	/**
	 * The text inside a node; null for no node.
	 */
	String getNodeText(Node node);
}
