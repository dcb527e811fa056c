package com.dalvavio.savi;

/**
 * A per-file result holding file hashes, package name, version code, reputation score, certificate
 * hashes and signature scheme. No field is checked for null.
 */
public final class FingerprintData {
	private final String mFileSHA1;
	private final String mFileSHA256;
	private final String mPackageName;
	private final int mVersionCode;
	private final int mReputationScore;
	private final String mCertSHA1;
	private final String mCertSHA256;
	private final int mSignatureScheme;

	/**
	 * The two file hashes and the two certificate hashes are all String parameters, so swapping
	 * their order still compiles.
	 */
	FingerprintData(String fileSHA1, String fileSHA256, String packageName, int versionCode, int score, String certSHA1, String certSHA256, int signatureScheme) {
		mFileSHA1 = fileSHA1;
		mFileSHA256 = fileSHA256;
		mPackageName = packageName;
		mVersionCode = versionCode;
		mReputationScore = score;
		mCertSHA1 = certSHA1;
		mCertSHA256 = certSHA256;
		mSignatureScheme = signatureScheme;
	}

	/**
	 * Returns the SHA1 checksum of the inspected file.
	 * @return SHA1 checksum.
	 */
	public final  String getFileSHA1() {
		return mFileSHA1;
	}

	/**
	 * Returns the SHA256 checksum of the inspected file.
	 * @return SHA256 checksum.
	 */
	public final  String getFileSHA256() {
		return mFileSHA256;
	}

	/**
	 * Returns the package id (typically package name) of the inspected file.
	 * @return Package id.
	 */
	public final  String getPackageName() {
		return mPackageName;
	}

	/**
	 * Returns the version code of the inspected file.
	 * @return Version code.
	 */
	public final  int getVersionCode() {
		return mVersionCode;
	}

	/**
	 * Returns the reputation score of the inspected file.
	 * @return Reputation score.
	 */
	public final  int getReputationScore() {
		return mReputationScore;
	}

	/**
	 * Returns the SHA1 checksum of the inspected file's certificate.
	 * @return Certificate SHA1 checksum.
	 */
	public final  String getCertSHA1() {
		return mCertSHA1;
	}

	/**
	 * Returns the SHA256 checksum of the inspected file's certificate.
	 * @return Certificate SHA256 checksum.
	 */
	public final  String getCertSHA256() {
		return mCertSHA256;
	}

	/**
	 * Returns the signature scheme used for the certificate.
	 * @return  Signature scheme.
	 */
	public final int getSignatureScheme() {
		return mSignatureScheme;
	}
}
