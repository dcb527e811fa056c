package com.renmeno.clientAPI;

public interface MessageSink {
	/**
	 * Takes one line of log text; where it goes is up to the sink.
	 */
	void log(String message);
}
