/*
 * Loads both native libraries in order when the class initializes, then checks the JNI library
 * version; a mismatch throws, so class initialization fails.
 */
package com.dalvavio.savi;

public abstract class JNIBase {
    public static final int CHECK_LIBS_VERSION = 1;
    public static final String JAR_VERSION = "3.79.0";

    protected static final void loadLibraries() {
        System.loadLibrary("savi");
        System.loadLibrary("savijni");
    }

    protected static native boolean checkJNILibVersion();

    static {
        loadLibraries();
        if (!checkJNILibVersion()) {
            throw new RuntimeException();
        }
    }
}
