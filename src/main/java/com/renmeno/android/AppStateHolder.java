package com.renmeno.android;

/**
 * The hook the app's screens call when they start and stop; nothing in the app listens to it
 * yet.
 */
public final class AppStateHolder {
	private AppStateHolder() {
	}

	/**
	 * Does nothing, so callers may call it at any time and from any thread.
	 */
	public static void notifyStateChanged() {
	}
}
