package com.renmeno.data;

import com.renmeno.error.ClientException;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Builds an XML document as text, element by element; it is posted as it is, as a request body.
 * An empty writer has length 0, which the HTTP client reads as "no body".
 */
public final class XmlWriter implements RequestBody {
	private final StringBuilder xml = new StringBuilder();
	/**
	 * Prepended only in toString, so it can be set any time before output.
	 */
	private String declaration = "";

	public void setDeclaration(String declaration) {
		this.declaration = declaration;
	}

	public void startTag(String tag) {
		// Tag names go in unescaped; they must already be valid XML names.
		xml.append('<').append(tag).append('>');
	}

	public void endTag(String tag) {
		xml.append("</").append(tag).append('>');
	}

	/**
	 * emptyTag("br") writes <br/>.
	 */
	public void emptyTag(String tag) {
		xml.append('<').append(tag).append("/>");
	}

	public void writeTextElement(String tag, String text) {
		startTag(tag);
		appendEscapedText(text);
		endTag(tag);
	}

	public void writeIntElement(String tag, int value) {
		// writeIntElement("n", 42) writes <n>42</n>.
		writeTextElement(tag, String.valueOf(value));
	}

	public void writeLongElement(String tag, long value) {
		writeTextElement(tag, String.valueOf(value));
	}

	public void writeDoubleElement(String tag, double value) {
		// String.valueOf may give forms like 1.0E10 or NaN.
		writeTextElement(tag, String.valueOf(value));
	}

	public void writeBooleanElement(String tag, boolean value) {
		writeTextElement(tag, String.valueOf(value));
	}

	/**
	 * Appends text with the five XML special characters escaped; null appends nothing.
	 */
	public void appendEscapedText(String text) {
		// So writeTextElement with null text gives an empty element <tag></tag>.
		if (text == null) return;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '<': xml.append("&lt;"); break;
				case '>': xml.append("&gt;"); break;
				case '&': xml.append("&amp;"); break;
				case '"': xml.append("&quot;"); break;
				case '\'': xml.append("&apos;"); break;
				default: xml.append(c);
			}
		}
	}

	public void appendInt(int value) {
		xml.append(value);
	}

	@Override
	public String toString() {
		return declaration + xml;
	}

	@Override
	public void writeTo(OutputStream out) throws ClientException {
		try {
			// UTF-8, the same bytes contentLength counts.
			out.write(toString().getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new ClientException(e);
		}
	}

	@Override
	public int contentLength() {
		// Counts UTF-8 bytes, not chars: "é" is one char but two bytes.
		return toString().getBytes(StandardCharsets.UTF_8).length;
	}
}
