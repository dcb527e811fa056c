// Stand-in (not the real library) for the download library's "no retry left" exception.
// Written from the app's callers.
package com.network.retry;

public class RetryExhaustedException extends Exception {
    private static final long serialVersionUID = 1L;

    public RetryExhaustedException() {
        super();
    }
}
