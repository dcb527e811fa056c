// Stand-in (not the real library) for the download library's request class, known
// only by its minified name com.d.a.d. Written from the app's callers; holds the
// source, destination, retry policy, listener and the id given when it is queued.
package com.d.a;

import android.net.Uri;

import com.network.retry.RetryPolicy;

public class d {
    private final Uri source;
    private Uri destination;
    private RetryPolicy retryPolicy;
    private l listener;
    private volatile int id = -1;

    public d(Uri source) {
        this.source = source;
    }

    /** Sets the file to download to; its path is {@code destination.getPath()}. */
    public d a(Uri destination) {
        this.destination = destination;
        return this;
    }

    /** Sets the retry policy; without one a failed download is not retried. */
    public d a(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }

    /** Sets the listener told of completion or failure. */
    public d a(l listener) {
        this.listener = listener;
        return this;
    }

    /** The request id, assigned when the request is queued (-1 before). */
    public int b() {
        return id;
    }

    // Read by the queue (com.network.retry.RetryCounter), which lives in another package.

    public Uri getSource() {
        return source;
    }

    public Uri getDestination() {
        return destination;
    }

    public RetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    public l getListener() {
        return listener;
    }

    public void setId(int id) {
        this.id = id;
    }
}
