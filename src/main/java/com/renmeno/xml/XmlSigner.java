package com.renmeno.xml;

import org.w3c.dom.Document;

/**
 * Signs XML documents.
 */
public interface XmlSigner {
    /**
     * Implementations sign the given DOM document in place; the meaning of the int argument is
     * defined by each implementation.
     */
    public void sign(Document document, byte[] cert, int x509Data);

    public void setAlgorithm(String algorithm);
}
