package com.dalvavio.savi;

import java.util.ArrayList;
import java.util.Formatter;

/**
 * The result of checking virus data base integrity. Constructor is package
 * visibility because the class is intended to be constructed by the library
 * only, but functions are public so clients can access it.
 */
public final class VdbIntegrityReport {

	private final ArrayList<VdbIntegrityReportItem> mReportList;
	private int mStatus;

	/**
	 * Instantiate VdbIntegrityReport resulted from checking VDB integrity.
	 */
	VdbIntegrityReport(final int status) {
		mReportList 	= new ArrayList<VdbIntegrityReportItem>();
		// The status is stored as given; it is never checked against the items added later.
		mStatus 		= status;
	}

	/**
	 * Adds a report item to VdbIntegrityReport internal list.
	 * 
	 * @param fileName  file name
	 * @param fileChecksum file checksum byte array
	 * @param problemType   problem type
	 */
	public final Object addReportItem(String fileName, byte[] fileChecksum, int problemType) {
		// The item is an inner class, so it is bound to this report. The return value is always
		// null.
		mReportList.add(new VdbIntegrityReportItem(fileName, fileChecksum, problemType));
		return null;
	}

	/**
	 * Gets a list of vdb integrity report items
	 * 
	 * @return the mReportList
	 */
	public final ArrayList<VdbIntegrityReportItem> getReportList() {
		// Returns the live internal list, not a copy; changes made by the caller affect this
		// report.
		return mReportList;
	}

	/** 
	 * Gets status of VDB integrity report.
	 * 
	 * @return the mStatus
	 */
	public final int getStatus() {
		return mStatus;
	}

	/**
	 * The data class that contains information about file and its integrity as part of
	 * Virus data base integrity report.
	 * 
	 */
	public final class VdbIntegrityReportItem {

		private final String mFileName;
		private final byte[] mFileCheckSum;
		private final int mProblemType;

		/**
		 * Create new VdbIntegrityReportItem.
		 * 
		 * @param fileName  file name
		 * @param fileCheckSum file checksum as byte array
		 * @param problemType problem type
		 * 
		 * @exception NullPointerException - fileName must not be null
		 * @exception NullPointerException - fileCheckSum must not be null
		 */
		public VdbIntegrityReportItem(String fileName,
				byte[] fileCheckSum, int problemType) {
			// The problem type is not range-checked; values outside 0 to 3 are accepted and later
			// give a null text.
			if (fileName == null || fileCheckSum == null) {
				throw new NullPointerException();
			}
			
			this.mFileName 		= fileName;
			this.mFileCheckSum 	= fileCheckSum;
			this.mProblemType 	= problemType;
		}

		/**
		 * Returns the name of file mentioned in vdb integrity report.
		 * 
		 * @return A string that might contain a relative path of file.
		 */
		public final String getFileName() {
			return mFileName;
		}

		/**
		 * Returns the checksum of file.
		 * 
		 * @return the checksum of file
		 */
		public final byte[] getFileCheckSum() {
			// Returns the stored array itself, so changes to it also show in
			// getFileCheckSumString.
			return mFileCheckSum;
		}
		
		/**
		 * Returns the checksum as hex string.
		 * 
		 * @return the checksum of file as hex string.
		 */
		public final String getFileCheckSumString() {
			return bytesToHex(mFileCheckSum);
		}

		/**
		 * Returns the problem type. Use getProblemTypeString to get problem type as
		 * readable string.
		 * 
		 * @return the kind of problem.
		 */
		public final int getProblemType() {
			return mProblemType;
		}

		/**
		 * Returns the problem text.
		 * 
		 * @return the kind of problem.
		 */

		public final String getProblemTypeString() {

			switch (mProblemType) {

			case SaviException.DALVAVIO_INTEGRITY_STATUS_MISSING:
				return "status missing";
			case SaviException.DALVAVIO_INTEGRITY_STATUS_NOT_IN_MANIFEST:
				return "no in the manifest file";
			case SaviException.DALVAVIO_INTEGRITY_STATUS_CHECKSUM_MISMATCH:
				return "checksum mismatch";
			case SaviException.DALVAVIO_INTEGRITY_STATUS_OK:
				return "OK";

			}
			// Any other problem type has no text.
			return null;

		}
		
		/** 
		 * Converts byte array to hex.
		 * 
		 * @return string hex represented of byte array
		 */
		private String bytesToHex(byte[] bytes) {
			Formatter formatter = new Formatter();
			for (byte b : bytes) {
				// For a byte argument, %x prints the unsigned value, so the bytes {0x0a,
				// (byte)0xff} give "0aff" and an empty array gives "". Each byte always yields two
				// lowercase digits.
				formatter.format("%02x", b);
			}
			return formatter.toString();
		}
	}
}
