package com.renmeno.devicerepair.metrics;

import java.util.Date;

/**
 * A usage sample tied to a date. The date-only constructor leaves the numbers at 0 and appId null.
 */
public final class DeviceStatusRecord {
	private Date date;
	private int cpuUsage;
	private int memoryUsage;
	private int dataUsage;
	private int batteryLevel;
	private String appId;
	private int screenTime;

	public DeviceStatusRecord(Date _date) {
		date = _date;
	}

	public DeviceStatusRecord(Date _date, int _cpuUsage, int _memoryUsage, int _dataUsage, int _batteryLevel, String _appId, int _screenTime) {
		date = _date;
		cpuUsage = _cpuUsage;
		memoryUsage = _memoryUsage;
		dataUsage = _dataUsage;
		batteryLevel = _batteryLevel;
		appId = _appId;
		screenTime = _screenTime;
	}

	public final Date getDate() {
		return date;
	}

	public final int getCpuUsage() {
		return cpuUsage;
	}

	public final void setCpuUsage(int cpuUsage) {
		this.cpuUsage = cpuUsage;
	}

	public final int getMemoryUsage() {
		return memoryUsage;
	}

	public final void setMemoryUsage(int memoryUsage) {
		this.memoryUsage = memoryUsage;
	}

	public final int getDataUsage() {
		return dataUsage;
	}

	public final void setDataUsage(int dataUsage) {
		this.dataUsage = dataUsage;
	}

	public final int getBatteryLevel() {
		return batteryLevel;
	}

	public final void setBatteryLevel(int batteryLevel) {
		this.batteryLevel = batteryLevel;
	}

	public final String getAppId() {
		return appId;
	}

	public final void setAppId(String appId) {
		this.appId = appId;
	}

	public final int getScreenTime() {
		return screenTime;
	}

	public final void setScreenTime(int screenTime) {
		this.screenTime = screenTime;
	}

	@Override
	public final boolean equals(Object obj) {
		// A non-matching type or null returns false.
		if (obj instanceof DeviceStatusRecord) {
			DeviceStatusRecord r = (DeviceStatusRecord) obj;
			// date and appId must be non-null, or this throws. This means a record built with the
			// one-argument constructor fails here.
			return date.equals(r.date) && cpuUsage == r.cpuUsage && memoryUsage == r.memoryUsage && dataUsage == r.dataUsage && batteryLevel == r.batteryLevel
					&& appId.equals(r.appId) && screenTime == r.screenTime;
		}
		return false;
	}

	@Override
	public final int hashCode() {
		int hash = 17;
		// Also throws on a null date or appId, so such records cannot go into hashed collections.
		hash = 31 * hash + ((Long) date.getTime()).hashCode();
		hash = 31 * hash + cpuUsage;
		hash = 31 * hash + memoryUsage;
		hash = 31 * hash + dataUsage;
		hash = 31 * hash + batteryLevel;
		hash = 31 * hash + appId.hashCode();
		hash = 31 * hash + screenTime;
		return hash;
	}
}
