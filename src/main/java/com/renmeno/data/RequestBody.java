package com.renmeno.data;

import com.renmeno.error.ClientException;

import java.io.OutputStream;

/**
 * Minimal facility to stream the content of a POST request.
 */
public interface RequestBody {

    /**
     * Writes the content of the request to the provided OutputStream.
     *
     * @param out the output channel to write to.
     */
    public void writeTo(OutputStream out) throws ClientException;

    /**
     * Specifies the length in bytes of the request body.
     *
     * @return the length of the content to write
     */
    public int contentLength();
}
