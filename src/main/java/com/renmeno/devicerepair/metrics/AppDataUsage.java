package com.renmeno.devicerepair.metrics;

/**
 * Byte counts per app version. They are held as long so large totals do not overflow.
 */
public final class AppDataUsage {
	public AppDataUsage(String appId, String appVersion, long dataUp, long dataDown) {
		super();
		this.appId = appId;
		this.appVersion = appVersion;
		this.dataUp = dataUp;
		this.dataDown = dataDown;
	}
	public String appId;
	public String appVersion;
	public long dataUp;
	public long dataDown;
}
