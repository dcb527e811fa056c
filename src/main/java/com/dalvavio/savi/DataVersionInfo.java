package com.dalvavio.savi;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * This class represents the version information provided by SAVI. 
 */
public final class DataVersionInfo {
	private final String mThreatDataVersion;
	private final int mNrOfDetectableThreats;
	private final Calendar mThreatDataDate;
		
	DataVersionInfo(String sovVersion, int nrOfThreats,
					int year, int month, int day, int hour, int min, int sec) {
		this.mThreatDataVersion = sovVersion;
		this.mNrOfDetectableThreats = nrOfThreats;
		// Fields are read as UTC, and the month follows Calendar's zero-based numbering.
		// Milliseconds are not cleared, so they keep the creation time's value.
		this.mThreatDataDate = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		this.mThreatDataDate.set(year, month, day, hour, min, sec);
	}

	/**
	 * @return The version of the Virus Data known to SAVI
	 */
	public final String getThreatDataVersion() {
		return mThreatDataVersion;
	}

	/**
	 * @return The number of detectable threats with the current Virus Data
	 */
	public final int getDetectableThreatsCount() {
		return mNrOfDetectableThreats;
	}

	/**
	 * @return The calendar date of the Virus Data known to SAVI
	 */
	public final Calendar getThreatDataDate() {
		// Returns the stored Calendar itself, so a caller that changes it changes this object.
		return mThreatDataDate;
	}
}
