package com.dalvavio.savi;

public final class MLApkData {
	private final long mScore;
	private final long mSecScore;
	private final byte[] mFeatures;
	private final long mDataVersion;

	MLApkData(long score, long secscore, byte[] features, long dataVersion) {
		mScore = score;
		mSecScore = secscore;
		// The array is stored as given. getFeatures returns the same array, so changes made
		// through it are seen by every caller.
		mFeatures = features;
		mDataVersion = dataVersion;
	}

	/**
	 * Returns the primary score of the inspected file.
	 * @return Score
	 */
	public final long getScore() {
		return mScore;
	}

	/**
	 * Returns the secondary score.
	 * @return Secondary score
	 */
	public final long getSecScore() {
		return mSecScore;
	}

	/**
	 * Returns the full features values.
	 * @return Features
	 */
	public final byte[] getFeatures() {
		return mFeatures;
	}

	/**
	 * Returns the data version.
	 * @return Data version
	 */
	public final long getDataVersion() {
		return mDataVersion;
	}
}
