package com.renmeno.clientAPI;

/**
 * How a location fix is to be taken.
 */
public enum LocationMode {
	/** The best provider that is on. */
	defaultMode
}
