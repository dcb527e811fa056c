/*
 * Retry policy: the timeout starts at 5000 ms and doubles on each onRetry call, and the second
 * call throws RetryExhaustedException.
 */
package com.lanmetro;

import com.network.retry.RetryExhaustedException;
import com.network.retry.RetryPolicy;

public final class BackoffRetryPolicy implements RetryPolicy {
	/** The backoff multiplier. */
	private final float backoffMultiplier=1;
	/** The maximum number of attempts. */
	private final int maxRetries=1;
	private int retryCount = 0;
	/** The current timeout in milliseconds. */
	private int timeoutMs = 5000;

	@Override
	public final int getTimeoutMs() {
		return timeoutMs;
	}

	@Override
	public final void onRetry() throws RetryExhaustedException {
		++retryCount;
		// The timeout grows before the limit check, so it reads 10000 after the first retry and
		// 20000 after the second one, which throws.
		timeoutMs = (int) (timeoutMs + timeoutMs * backoffMultiplier);
		if (retryCount > maxRetries) {
			throw new RetryExhaustedException();
		}
	}
}
