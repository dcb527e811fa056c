package com.renmeno.clientAPI;

/**
 * A marker interface with no methods; implementing it requires nothing.
 */
public interface EventSink {
}
