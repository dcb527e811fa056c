package com.renmeno.android.lib.common;

import com.renmeno.clientAPI.XmlParser;
import com.renmeno.error.ClientException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads XML text, streams and documents at a URL into DOM documents.
 */
public final class XmlTextParser implements XmlParser {

	private static DocumentBuilder builder() throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder();
	}

	@Override
	public Document parse(String xml) throws ClientException {
		try {
			return builder().parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			throw new ClientException(e);
		}
	}

	public static Document parse(InputStream in) throws ClientException {
		try {
			return builder().parse(in);
		} catch (Exception e) {
			throw new ClientException(e);
		}
	}

	/**
	 * Fetched on a thread of its own, as Android refuses network use on the main thread; the
	 * caller waits for it.
	 */
	public Document load(final String url) throws ClientException {
		final Object[] result = new Object[1];
		Thread fetch = new Thread(() -> {
			try {
				result[0] = builder().parse(url);
			} catch (Exception e) {
				result[0] = e;
			}
		});
		fetch.start();
		try {
			fetch.join();
		} catch (InterruptedException e) {
			throw new ClientException(e);
		}
		if (result[0] instanceof Exception) {
			throw new ClientException((Exception) result[0]);
		}
		return (Document) result[0];
	}

	@Override
	public String getNodeText(Node node) {
		return node == null ? null : node.getTextContent();
	}
}
