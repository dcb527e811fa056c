package com.renmeno.android;

/**
 * The user's answer to a disclaimer the server asked to show.
 */
final class DisclaimerResult {
	/**
	 * UNKNOWN is 0, the value an int field has when nothing set it.
	 */
	static final int UNKNOWN = 0;
	static final int ACCEPTED = 1;
	static final int REJECTED = 2;

	private DisclaimerResult() {
	}
}
