package com.dalvavio.savi;

/**
 * Base for reports. The location must not be null and cannot change after construction.
 */
public abstract class Report {
	protected final String mThreatLocation;
	
	Report(String threatLocation) {
		if (threatLocation == null) {
			throw new NullPointerException();
		}
		mThreatLocation = threatLocation;
	}
	
	/**
	 * Get the threat location.
	 * @return The threat location.
	 */
	public String getThreatLocation() {
		return mThreatLocation;
	}
}
