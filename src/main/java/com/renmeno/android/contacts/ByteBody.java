/*
 * Wraps a byte array as a request body: the reported length is zero for a null array, and writing
 * sends the whole array to the stream, printing rather than rethrowing any IOException.
 */
package com.renmeno.android.contacts;

import com.renmeno.data.RequestBody;

import java.io.IOException;
import java.io.OutputStream;

final class ByteBody implements RequestBody {
    byte[] data;

    public ByteBody(byte[] data) {
        this.data = data;
    }

    @Override
    public final int contentLength() {
        if (data == null)
            return 0;
        else
            return data.length;
    }

    @Override
    public final void writeTo(OutputStream stream) {
        try {
            stream.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
