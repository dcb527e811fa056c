package com.dalvavio.savi;

/**
 * A report recording whether the cloud reputation server was reached. The location must not be
 * null.
 */
public final class ConnectionReport extends Report {
	private final boolean mCloudWasAvailable;
	ConnectionReport(String threatLocation, boolean cloudWasAvailable) {
		super(threatLocation);
		mCloudWasAvailable = cloudWasAvailable;
	}
	
	/**
	 * Whether the Cloud Reputation Server was reached. 
	 * @return <b>true</b> if the Cloud Reputation Server was reached, <b>false</b> otherwise.
	 */
	public final boolean wasCloudAvailable() {
		return mCloudWasAvailable;
	}
}
