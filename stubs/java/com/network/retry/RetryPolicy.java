// Stand-in (not the real library) for the download library's retry policy interface.
// Written from the app's callers (RetryBackoff, BackoffRetryPolicy).
package com.network.retry;

public interface RetryPolicy {
    /** Connect and read timeout, in milliseconds, for the next attempt. */
    int getTimeoutMs();

    /** Called before each new attempt; throws when no attempt is left. */
    void onRetry() throws RetryExhaustedException;
}
