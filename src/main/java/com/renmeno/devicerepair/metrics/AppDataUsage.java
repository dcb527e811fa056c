/*
 * Mutable holder of received and transmitted byte counts for one app id and version.
 */
package com.renmeno.devicerepair.metrics;

public final class AppDataUsage {
	public AppDataUsage(String appId, String appVersion, long rxBytes, long txBytes) {
		super();
		this.appId = appId;
		this.appVersion = appVersion;
		this.rxBytes = rxBytes;
		this.txBytes = txBytes;
	}
	public String appId;
	public String appVersion;
	public long rxBytes;
	public long txBytes;
}
