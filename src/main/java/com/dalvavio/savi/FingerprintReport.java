/*
 * A Report carrying FingerprintData; super runs first, so a null location fails in Report, and the
 * null check below backs getFingerprintData's never-null promise.
 */
package com.dalvavio.savi;

public final class FingerprintReport extends Report {
	/**
	 * @return FingerprintData The returned data, never null
	 */
	public final FingerprintData getFingerprintData() {
		return mFingerprintData;
	}

	private final FingerprintData mFingerprintData;

	FingerprintReport(String s, FingerprintData fingerprintData) {
		super(s);
		if (fingerprintData == null) {
			throw new NullPointerException();
		}
		this.mFingerprintData = fingerprintData;
	}
}
