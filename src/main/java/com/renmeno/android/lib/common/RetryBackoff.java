/*
 * Retry policy whose timeout grows from 5000 ms in steps of 5000 ms up to 15000 ms, failing on the
 * fifth retry.
 */
package com.renmeno.android.lib.common;

import com.network.retry.RetryExhaustedException;
import com.network.retry.RetryPolicy;

final class RetryBackoff implements RetryPolicy {
    final DalvavioAvManager avManager;
    private float backoffMultiplier;
    private int retryCount;
    private int timeoutMs;

    RetryBackoff(DalvavioAvManager sophosavmanager) {
        super();
        avManager = sophosavmanager;
        retryCount = 0;
        timeoutMs = 5000;
        backoffMultiplier = 1.0F;
    }

    @Override
    public final int getTimeoutMs() {
        return timeoutMs;
    }

    @Override
    public final void onRetry() throws RetryExhaustedException {
        if (retryCount < 3) {
            backoffMultiplier = retryCount + 1;
        } else {
            backoffMultiplier = 3F;
        }
        retryCount++;
        timeoutMs = (int) (5000F * backoffMultiplier);
        if (retryCount == 5) {
            throw new RetryExhaustedException();
        } else {
            return;
        }
    }
}
