package com.renmeno.data;

import com.renmeno.error.ClientException;

/** Supplies a text value. */
public interface TextSupplier {
    /**
     * May throw ClientException; the diagnostic lookup catches it and returns null.
     */
    String getText() throws ClientException;
}
