package com.renmeno.clientAPI;

/**
 * Takes one event text, e.g. a link to open.
 */
public interface Notifier {
	/**
	 * Despite the parameter name, any event text may be passed, not only links.
	 */
	void deliver(String url);
}
