package com.renmeno.data;

import com.renmeno.error.ClientException;

import java.io.IOException;
import java.io.OutputStream;

/**
 * RequestBody backed by a raw byte array (used by the Mozilla geolocation
 * lookup, which POSTs its request as JSON).
 */
final class ByteRequestBody implements RequestBody {
    /**
     * The array is kept as given, so changes the caller makes to it after construction are what
     * gets written.
     */
    final byte[] data;

    ByteRequestBody(byte[] data) {
        this.data = data;
    }

    @Override
    public void writeTo(OutputStream out) throws ClientException {
        try {
            out.write(data);
        } catch (IOException e) {
            // IOException is wrapped so that failures match the ClientException declared by
            // RequestBody.
            throw new ClientException(e);
        }
    }

    @Override
    public int contentLength() {
        return data.length;
    }
}
