/*
 * Mutable holder that ties one app's metric to a time span from startTime to endTime, with a
 * numeric type code and free-form extra text, all in public fields.
 */
package com.renmeno.devicerepair.metrics;

public final class AppDataRecord {
	public AppDataRecord(String appName, int typeCode, long startTime, long endTime, AppMetric metric, String extraData) {
		super();
		this.appName = appName;
		this.typeCode = typeCode;
		this.startTime = startTime;
		this.endTime = endTime;
		this.metric = metric;
		this.extraData = extraData;
	}

	public String appName;
	public int typeCode;
	public long startTime;
	public long endTime;
	public AppMetric metric;
	public String extraData;
}
