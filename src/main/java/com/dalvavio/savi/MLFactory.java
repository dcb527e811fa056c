package com.dalvavio.savi;

public final class MLFactory extends JNIBase {
	
	private long mMLFactory = 0;
	
	public MLFactory(String customerID, String machineID) {
		// Both ids must be non-null before the native initialize runs.
		if (customerID == null || machineID == null) {
			throw new NullPointerException();
		}
		this.initialize(customerID, machineID);
	}

	/**
	 * Releases the native handle when the object is collected.
	 */
	protected final void finalize() {
		this.close();
	}

	/**
	 * Create a new MLEngine.
	 * @return MLEngine instance
	 */
	public final native MLEngine createMLEngine();

	/**
	 * Returns the current version of ML data.
	 * @return Version of ML data
	 */
	public final native long getDataVersion();

	// JNI Methods
	private static native void initIDs();
	private synchronized native void initialize(String customerID, String machineID);
	public final synchronized native void close();

	static {
		initIDs();
	}
}
