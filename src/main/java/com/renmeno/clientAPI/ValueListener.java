package com.renmeno.clientAPI;

public interface ValueListener {
	/**
	 * Called once per reported value, which arrives as a plain int.
	 */
	void onValue(int value);
}
