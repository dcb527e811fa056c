/*
 * Wraps a native token handle; its only constructor is private, and finalize calls close.
 */
package com.dalvavio.savi;

public final class DataToken extends JNIBase {
    private long mToken;

    private DataToken(long handle) {
        this.mToken = handle;
    }

    protected final void finalize() {
        this.close();
    }

    public final synchronized native void close();
}
