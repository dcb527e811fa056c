/*
 * Holds a native engine handle given to the constructor, rejecting zero; finalize calls close.
 */
package com.dalvavio.savi;

public final class MLEngine extends JNIBase {
	private long mMLEngine = 0;

	public MLEngine(long mlengine) {
		if (mlengine == 0) {
			throw new NullPointerException();
		}
		mMLEngine = mlengine;
	}

	protected final void finalize() {
		this.close();
	}

	public final synchronized native void close();
}
