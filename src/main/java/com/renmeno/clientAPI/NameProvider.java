package com.renmeno.clientAPI;

public interface NameProvider {
	/**
	 * Returns one name; what it names is up to the implementation.
	 */
	String getName();
}
