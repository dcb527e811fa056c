package com.dalvavio.savi;

/**
 * provides information from virus sweep.
 * <p>
 * Simple data class for sweep results.
 */
public final class SweepResult {

	private final String mShortName;
	private final String mLongName;
	private final String mThreatLocation;
	private final String mCategory;
	private final String mType;

	SweepResult(final String shortName, final String longName, final String location, final String category, final String type) {
		// Only the short name and the location are required; the long name, category and type may
		// be null.
		if (shortName == null || location == null) {
			throw new NullPointerException();
		}
		this.mShortName         = shortName;
		this.mLongName          = longName;
		this.mThreatLocation    = location;
		this.mCategory          = category;
		this.mType              = type;
	}

	/**
	 * Returns the most human readable name of the threat
	 *
	 * @return String containing the threat name
	 */
	public final String getThreatName() {
		// Prefers the long name and falls back to the short name, so this result is never null.
		return (mLongName != null) ? mLongName : mShortName;
	}

	/**
	 * Returns the threat id used to identify the threat. E.g.
	 * Troj/Agent-1234-A.
	 *
	 * @return String containing the id used to identify the threat
	 */
	public final String getShortName() {
		return mShortName;
	}

	/**
	 * Returns the long name of the threat if available.
	 *
	 * @return String containing the long name of the threat, or null.
	 */
	public final String getLongName() {
		return mLongName;
	}

	/**
	 * Returns the threat location.
	 *
	 * @return String containing the threat location
	 */
	public final String getThreatLocation() {
		return mThreatLocation;
	}

	/**
	 * Category of detection
	 *
	 * @return String containing the category, or null
	 */
	public final String getCategory() {
		return mCategory;
	}

	/**
	 * Returns the type of detection
	 *
	 * @return String containing the type, or null
	 */
	public final String getType() {
		return mType;
	}
}
