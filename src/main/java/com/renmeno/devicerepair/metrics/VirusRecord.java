/*
 * Tracks one virus finding for an app: when it was found, the app id and name, its status, and the
 * date of its last status change. After construction, updateStatus is the only way to change
 * status and resolveDate, and it does so only when the status really changes. equals and hashCode
 * cover all five fields, and resolveDate may be null.
 */
package com.renmeno.devicerepair.metrics;

import java.util.Date;
import java.util.Objects;

public final class VirusRecord {
	private Date date;
	private String appId;
	private String appName;
	private Date resolveDate;
	private VirusStatus status;

	public VirusRecord(Date _date, String _appId, String _appName, Date _resolveDate, VirusStatus _status) {
		date = _date;
		appId = _appId;
		appName = _appName;
		resolveDate = _resolveDate;
		status = _status;
	}

	/**
	 * Returns false and leaves both fields alone when the status is unchanged. For example, going
	 * from Virus to Clean sets the date and returns true, and a second Clean call returns false.
	 */
	public final boolean updateStatus(Date _resolveDate, VirusStatus newStatus) {
		if (status.equals(newStatus)) {
			return false;
		}

		resolveDate = _resolveDate;
		status = newStatus;
		return true;
	}

	public final Date getDate() {
		return date;
	}

	public final String getAppId() {
		return appId;
	}

	/**
	 * appName takes part in equals and hashCode, so renaming a record held in a hash-based
	 * collection changes its hash.
	 */
	public final void setAppName(String name) {
		appName = name;
	}

	public final String getAppName() {
		return appName;
	}

	public final Date getResolveDate() {
		return resolveDate;
	}

	public final VirusStatus getStatus() {
		return status;
	}

	@Override
	public final boolean equals(Object obj) {
		if (obj instanceof VirusRecord) {
			VirusRecord r = (VirusRecord) obj;
			// A record that is still unresolved has a null resolveDate.
			return date.equals(r.date) && appId.equals(r.appId) && appName.equals(r.appName) && Objects.equals(resolveDate, r.resolveDate) && status.equals(r.status);
		}
		return false;
	}

	@Override
	public final int hashCode() {
		int hash = 17;
		hash = 31 * hash + ((Long) date.getTime()).hashCode();
		hash = 31 * hash + appId.hashCode();
		hash = 31 * hash + appName.hashCode();
		// An unresolved record, with a null resolveDate, counts 0 here.
		hash = 31 * hash + (resolveDate == null ? 0 : ((Long) resolveDate.getTime()).hashCode());
		hash = 31 * hash + status.ordinal();
		return hash;
	}

	@Override
	public final String toString() {
		return "[datectDate=" + date + ", " + "appID=" + appId + ", " + "appName=" + appName + ", " + "resolveDate=" + resolveDate + ", " + "status="
				+ status + "]";
	}
}
