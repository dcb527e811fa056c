package com.dalvavio.savi;

import android.util.SparseArray;

/**
 * provides error information.
 * 
 */
public final class SaviException extends Exception {

	/** Integrity status: the file is missing */
	public static final int DALVAVIO_INTEGRITY_STATUS_MISSING = 0;
	/** Integrity status: the file is not listed in the manifest */
	public static final int DALVAVIO_INTEGRITY_STATUS_NOT_IN_MANIFEST = 1;
	/** Integrity status: the file checksum does not match */
	public static final int DALVAVIO_INTEGRITY_STATUS_CHECKSUM_MISMATCH = 2;
	/** Integrity status: the file is OK */
	public static final int DALVAVIO_INTEGRITY_STATUS_OK = 3;

	/**
	 * Fixed so that serialized instances stay compatible while the class layout is unchanged.
	 */
	private static final long serialVersionUID = -9153277225175118158L;

	/** Maps error codes to their descriptive text; must be created before the codes below */
	private static final SparseArray<String> mErrorTextMap = new SparseArray<String>();

	/** success status code */
	public static final int DALVAVIO_S_OK = addToMap(0x00000000, "OK");
	/** valid, non-success status code */
	public static final int DALVAVIO_S_FALSE = addToMap(0x00000001,
			"False");
	/** Interface not supported by SAVI SDK */
	public static final int DALVAVIO_E_NOINTERFACE = addToMap(0x80004002,
			"Object type not supported by this version of SAVI");
	/** Error code from the native IClassFactory interface */
	public static final int DALVAVIO_CLASS_E_NOAGGREGATION = addToMap(0x80040110,
			"Error code from the native IClassFactory interface");
	/** An unexpected error */
	public static final int DALVAVIO_E_UNEXPECTED = addToMap(0x8000ffff,
			"An unexpected error");
	/** Insufficient memory available */
	public static final int DALVAVIO_E_OUTOFMEMORY = addToMap(0x8007000e,
			"Insufficient memory available");
	/** Invalid argument */
	public static final int DALVAVIO_E_INVALIDARG = addToMap(0x80070057,
			"Invalid argument");
	/** Not implemented */
	public static final int DALVAVIO_E_NOTIMPL = addToMap(0x80004001,
			"Not implemented");
	/** Out of disk */
	public static final int DALVAVIO_E_OUT_OF_DISK = addToMap(0x80030070,
			"Out of disk");
	/** Wrong thread */
	public static final int DALVAVIO_RPC_E_WRONG_THREAD = addToMap(0x8001010e,
			"Wrong thread");
	// SAVI errors
	/** A non-specific initialisation error */
	public static final int DALVAVIO_SAVI_ERROR_INITIALISING = addToMap(
			createErrorCode(1, 512), "A non-specific initialisation error");
	/** Error while unloading */
	public static final int DALVAVIO_SAVI_ERROR_TERMINATING = addToMap(
			createErrorCode(1, 513), "Error while unloading");
	/** The sweep engine could not sweep the file */
	public static final int DALVAVIO_SAVI_ERROR_SWEEPFAILURE = addToMap(
			createErrorCode(1, 514), "The sweep engine could not sweep the file");
	/** A threat was detected */
	public static final int DALVAVIO_SAVI_INFO_THREATPRESENT = addToMap(
			createErrorCode(0, 515), "A threat was detected");
	/**
	 * Synonomous with DALVAVIO_SAVI_INFO_THREATPRESENT, superceded but kept for
	 * compatibility
	 */
	public static final int DALVAVIO_SAVI_ERROR_VIRUSPRESENT = addToMap(
			SaviException.DALVAVIO_SAVI_INFO_THREATPRESENT, "A threat was detected");
	/** Neither initialisation function has been called */
	public static final int DALVAVIO_SAVI_ERROR_NOT_INITIALISED = addToMap(
			createErrorCode(1, 516),
			"Neither initialisation function has been called");
	/**
	 * The version of intercheck installed is not compatible with this version
	 * of SAVI
	 */
	public static final int DALVAVIO_SAVI_ERROR_IC_INCOMPATIBLE_VERSION = addToMap(
			createErrorCode(1, 517),
			"The version of intercheck installed is not compatible with this version of SAVI");
	/**
	 * The calling process does not have sufficient rights to disable the
	 * InterCheck client
	 */
	public static final int DALVAVIO_SAVI_ERROR_IC_ACCESS_DENIED = addToMap(
			createErrorCode(1, 518),
			"The calling process does not have sufficient rights to disable the InterCheck client");
	/** The InterCheck client could not be disabled */
	public static final int DALVAVIO_SAVI_ERROR_IC_SCAN_PREVENTED = addToMap(
			createErrorCode(1, 519),
			"The InterCheck client could not be disabled");
	/**
	 * The disinfection failed
	 */
	public static final int DALVAVIO_SAVI_ERROR_DISINFECTION_FAILED = addToMap(
			createErrorCode(1, 520), "The disinfection failed");
	/**
	 * Disinfection was attempted on an uninfected file or the virus could not
	 * be removed.
	 */
	public static final int DALVAVIO_SAVI_ERROR_DISINFECTION_UNAVAILABLE = addToMap(
			createErrorCode(1, 521),
			"Disinfection was attempted on an uninfected file or the virus could not be removed");
	/**
	 * An attempt to upgrade the sweep engine failed. The SAVI interface is
	 * temporarily unavailable.
	 */
	public static final int DALVAVIO_SAVI_ERROR_UPGRADE_FAILED = addToMap(
			createErrorCode(1, 522),
			"An attempt to upgrade the sweep engine failed and the SAVI interface is temporarily unavailable");
	/** Dalvavio anti-virus software is not installed on this computer */
	public static final int DALVAVIO_SAVI_ERROR_SAV_NOT_INSTALLED = addToMap(
			createErrorCode(1, 523),
			"Dalvavio anti-virus software is not installed on this computer");

	/** The combination of parameter name and type was not valid */
	public static final int DALVAVIO_SAVI_ERROR_INVALID_CONFIG_NAME = addToMap(
			createErrorCode(1, 524),
			"The combination of parameter name and type was not valid");
	/** Attempt to get/set SAVI configuration with incorrect type */
	public static final int DALVAVIO_SAVI_ERROR_INVALID_CONFIG_TYPE = addToMap(
			createErrorCode(1, 525),
			"Attempt to get/set SAVI configuration with incorrect type");
	/** Could not configure SAVI */
	public static final int DALVAVIO_SAVI_ERROR_INIT_CONFIGURATION = addToMap(
			createErrorCode(1, 526),
			"Could not configure SAVI");
	/**
	 * File format not supported (scanning) or SAVI function not implementated
	 */
	public static final int DALVAVIO_SAVI_ERROR_NOT_SUPPORTED = addToMap(
			createErrorCode(1, 527),
			"File format not supported (scanning) or SAVI function not implementated");
	/** File couldn't be accessed */
	public static final int DALVAVIO_SAVI_ERROR_COULD_NOT_OPEN = addToMap(
			createErrorCode(1, 528),
			"File couldn't be accessed");
	/** File was compressed, but no virus was found on the outer level */
	public static final int DALVAVIO_SAVI_ERROR_FILE_COMPRESSED = addToMap(
			createErrorCode(1, 529),
			"File was compressed, but no virus was found on the outer level");
	/** File was encrypted */
	public static final int DALVAVIO_SAVI_ERROR_FILE_ENCRYPTED = addToMap(
			createErrorCode(1, 530),
			"File was encrypted");
	/**
	 * Additional virus location information is unavailable
	 */
	public static final int DALVAVIO_SAVI_ERROR_INFORMATION_NOT_AVAILABLE = addToMap(
			createErrorCode(1, 531),
			"Additional virus location is unavailable");
	/**
	 * SAVI has already been initialised
	 */
	public static final int DALVAVIO_SAVI_ERROR_ALREADY_INIT = addToMap(
			createErrorCode(1, 532), "Attempt to initialise when already initialised");
	/** Attempt to use a stub library */
	public static final int DALVAVIO_SAVI_ERROR_STUB = addToMap(
			createErrorCode(1, 533),
			"Attempt to use a stub library");
	/** Buffer supplied was too small */
	public static final int DALVAVIO_SAVI_ERROR_BUFFER_TOO_SMALL = addToMap(
			createErrorCode(1, 534),
			"Buffer supplied was too small");

	// Callback return codes
	/**
	 * Returned from a callback function to indicate SAVI should continue the
	 * current operation. Not to be confused with return code
	 * DALVAVIO_SAVI_CBCK_CONTINUE_NEXT.
	 */
	public static final int DALVAVIO_SAVI_CBCK_CONTINUE_THIS = addToMap(
			createErrorCode(0, 535),
			"Returned from a callback function to continue with the current file");
	/**
	 * Returned from a callback function to indicate SAVI can discard the
	 * current file totally. Usually meaning SAVI will move to the next file in
	 * a current enumeration.
	 */
	public static final int DALVAVIO_SAVI_CBCK_CONTINUE_NEXT = addToMap(
			createErrorCode(0, 536),
			"Returned from a callback function to skip to the next file");
	/**
	 * Returned from a callback function to indicate SAVI should cease the
	 * current enumeration and return to the caller.
	 */
	public static final int DALVAVIO_SAVI_CBCK_STOP = addToMap(
			createErrorCode(0, 537),
			"Returned from a callback function to stop the current operation");

	/** File appears corrupt; we couldn't sweep properly */
	public static final int DALVAVIO_SAVI_ERROR_CORRUPT = addToMap(
			createErrorCode(1, 538),
			"Sweep could not proceed, the file was corrupted");

	/** A re-entrancy into SAVI from a callback notification was detected */
	public static final int DALVAVIO_SAVI_ERROR_REENTRANCY = addToMap(
			createErrorCode(1, 539),
			"An attempt to re-enter SAVI from a callback notification was detected");

	/** An error was encountered in the client's callback function */
	public static final int DALVAVIO_SAVI_ERROR_CALLBACK = addToMap(
			createErrorCode(1, 540),
			"An error was encountered in the SAVI client's callback function");

	/**
	 * A call requesting several pieces of information did not return them all.
	 */
	public static final int DALVAVIO_SAVI_ERROR_PARTIAL_INFORMATION = addToMap(
			createErrorCode(0, 541),
			"A call requesting several pieces of information did not return them all");

	/** The main body of virus data is out of date */
	public static final int DALVAVIO_SAVI_ERROR_OLD_VIRUS_DATA = addToMap(
			createErrorCode(0, 542),
			"The main body of virus data is out of date");

	/** Unable to find a valid temporary directory */
	public static final int DALVAVIO_SAVI_ERROR_INVALID_TMP = addToMap(
			createErrorCode(0, 543),
			"No valid temporary directory found");

	/** Virus data main body absent */
	public static final int DALVAVIO_SAVI_ERROR_MISSING_MAIN_VIRUS_DATA = addToMap(
			createErrorCode(1, 544),
			"The main body of virus data is missing");

	/** The InterCheck client is active */
	public static final int DALVAVIO_SAVI_INFO_IC_ACTIVE = addToMap(
			createErrorCode(0, 545),
			"The InterCheck client is active");

	/** Virus data main body invalid */
	public static final int DALVAVIO_SAVI_ERROR_VIRUS_DATA_INVALID_VER = addToMap(
			createErrorCode(1, 546),
			"The virus data main body has an invalid version");

	/**
	 * SAVI reinitialisation is required
	 * 
	 * The virus engine has a higher version than the running version of SAVI
	 * supports. The caller must reinitialise SAVI.
	 */
	public static final int DALVAVIO_SAVI_ERROR_MUST_REINIT = addToMap(
			createErrorCode(1, 547),
			"SAVI must be reinitialised - the virus engine has a version higher than the running version of SAVI supports");

	/**
	 * Option is immutable
	 * 
	 * The virus engine will not permit the option's value to be changed.
	 */
	public static final int DALVAVIO_SAVI_ERROR_CANNOT_SET_OPTION = addToMap(
			createErrorCode(0, 548),
			"Cannot set option value - the virus engine will not permit its value to be changed, as this option is immutable");

	/**
	 * The file is part of a multi volume archive and cannot be scanned.
	 * 
	 */
	public static final int DALVAVIO_SAVI_ERROR_PART_VOL = addToMap(
			createErrorCode(1, 549),
			"The file passed for scanning represented part of a multi volume archive. The file cannot be scanned.");

	// Callback return codes
	/**
	 * Returned from a callback function to request default processing.
	 */
	public static final int DALVAVIO_SAVI_CBCK_DEFAULT = addToMap(
			createErrorCode(0, 550),
			"Returned from a callback function to request default processing");

	/**
	 * Informational return value
	 * 
	 * Returned if GetConfigValue() is called for a grouped engine setting.
	 */
	public static final int DALVAVIO_SAVI_INFO_OPT_GRP_INVAL_RTN = addToMap(
			createErrorCode(0, 551),
			"Returned if GetConfigValue() is called for a grouped engine setting");

	/** Returned if the requested operation couldn't complete * */
	public static final int DALVAVIO_SAVI_ERROR_VDLD_ACTIVITY = addToMap(
			createErrorCode(1, 552),
			"Operation failed due to incompatible pending / ongoing activity on");

	/** Returned if the requested operation couldn't complete * */
	public static final int DALVAVIO_SAVI_ERROR_STREAM_READ_FAIL = addToMap(
			createErrorCode(1, 553),
			"For ISaviStream implementation: ReadStream failed");

	/** Returned if the requested operation couldn't complete * */
	public static final int DALVAVIO_SAVI_ERROR_STREAM_WRITE_FAIL = addToMap(
			createErrorCode(1, 554),
			"For ISaviStream implementation: WriteStream failed");

	/** Returned if the requested operation couldn't complete * */
	public static final int DALVAVIO_SAVI_ERROR_STREAM_SEEK_FAIL = addToMap(
			createErrorCode(1, 555),
			"For ISaviStream implementation: SeekStream failed");

	/** Returned if the requested operation couldn't complete * */
	public static final int DALVAVIO_SAVI_ERROR_STREAM_GETLENGTH_FAIL = addToMap(
			createErrorCode(1, 556),
			"For ISaviStream implementation: GetLength failed");

	/** Returned if a VDL part can't be located * */
	public static final int DALVAVIO_SAVI_ERROR_MISSING_VDL_PART = addToMap(
			createErrorCode(1, 557),
			"One of the files in a split-virus data set could not be located");

	/** Returned if a VDL part can't be located * */
	public static final int DALVAVIO_SAVI_WARNING_MISSING_VDL_PART = addToMap(
			createErrorCode(0, 558),
			"Warning: One of the files in a split-virus data set could not be located");

	/** Returned if a VDL part checksum can't be correct * */
	public static final int DALVAVIO_SAVI_ERROR_VDL_CHECKSUM = addToMap(
			createErrorCode(1, 559),
			"One of the files in a split-virus data set has the wrong checksum");

	/** Returned if a VDL part checksum can't be correct * */
	public static final int DALVAVIO_SAVI_WARNING_VDL_CHECKSUM = addToMap(
			createErrorCode(0, 560),
			"Warning: One of the files in a split-virus data set has the wrong checksum");

	/**
	 * Returned if a scan is aborted by SAVI "AutoStop"
	 */
	public static final int DALVAVIO_SAVI_ERROR_SCAN_ABORTED = addToMap(
			createErrorCode(1, 561),
			"Scan aborted by SAVI \"AutoStop\"");

	/**
	 * Returned if queried for information that is undefined
	 */
	public static final int DALVAVIO_SAVI_WARNING_INFO_UNDEFINED = addToMap(
			createErrorCode(0, 562),
			"Information undefined");

	/** Returned if the requested operation couldn't complete * */
	public static final int DALVAVIO_SAVI_ERROR_STREAM_TRUNC_FAIL = addToMap(
			createErrorCode(1, 563),
			"TruncateStream failed");

	/** General purpose internal error */
	public static final int DALVAVIO_SAVI_ERROR_INTERNAL_ERROR = addToMap(
			createErrorCode(1, 566),
			"Internal error.  SAVI can continue but a restart is advised");

	/** VE File Recursion Limit hit - scan terminated */
	public static final int DALVAVIO_SAVI_ERROR_RECURSION_LIMIT = addToMap(
			createErrorCode(1, 567),
			"Scan terminated because the Virus Engine hit its storage recursion limit");

	/** SXL Lookup failed */
	public static final int DALVAVIO_SAVI_ERROR_LOOKUP_FAILED = addToMap(
			createErrorCode(1, 577),
			"SXL lookup failed");

	/** Failure of vds operation  */
	public static final int DALVAVIO_SAVI_ERROR_VDS_OPERATION_FAILED = addToMap(
			createErrorCode(1, 580),
			"VDS operation failed");

	/** Non-virus Report is present */
	public static final int DALVAVIO_SAVI_INFO_REPORTPRESENT = addToMap(
			createErrorCode(0, 583),
			"SweepFile returned with a non virus report");

	// VDS codes
	public static final int DALVAVIO_VDS_E_ALREADYINIT = addToMap(
			createVDSErrorCode(0, 2), "VDS already initialised");
	public static final int DALVAVIO_VDS_E_NOTINITIALISED = addToMap(
			createVDSErrorCode(0, 3), "VDS not yet initialised");
	/**
	 * The VDS warnings and errors from here on are registered with empty text, so getName gives no
	 * description for them.
	 */
	public static final int DALVAVIO_VDS_WARNING_FULL_LOAD_NEEDED = addToMap(
			createVDSErrorCode(0, 4), "");
	public static final int DALVAVIO_VDS_WARNING_MISSING_VDL_PART = addToMap(
			createVDSErrorCode(0, 5), "");
	public static final int DALVAVIO_VDS_WARNING_VDL_CHECKSUM = addToMap(
			createVDSErrorCode(0, 6), "");
	public static final int DALVAVIO_VDS_WARNING_VDB_CURRENTLY_LOADING = addToMap(
			createVDSErrorCode(0, 7), "");
	public static final int DALVAVIO_VDS_E_UNKNOWN = addToMap(
			createVDSErrorCode(1, -101), "");
	public static final int DALVAVIO_VDS_E_INVALIDARG = addToMap(
			createVDSErrorCode(1, -102), "");
	public static final int DALVAVIO_VDS_E_OUTOFMEMORY = addToMap(
			createVDSErrorCode(1, -103), "");
	public static final int DALVAVIO_VDS_E_BUFFERTOOSMALL = addToMap(
			createVDSErrorCode(1, -104), "");
	public static final int DALVAVIO_VDS_E_INVALID_CONFIG_NAME = addToMap(
			createVDSErrorCode(1, -105), "");
	public static final int DALVAVIO_VDS_E_INVALID_CONFIG_TYPE = addToMap(
			createVDSErrorCode(1, -106), "");
	public static final int DALVAVIO_VDS_E_VDLD = addToMap(
			createVDSErrorCode(1, -107), "");
	public static final int DALVAVIO_VDS_E_EXCEPTION = addToMap(
			createVDSErrorCode(1, -108), "");
	public static final int DALVAVIO_VDS_E_UNEXPECTED = addToMap(
			createVDSErrorCode(1, -109), "");
	public static final int DALVAVIO_VDS_E_MISSING_MAIN_VIRUS_DATA = addToMap(
			createVDSErrorCode(1, -110), "");
	public static final int DALVAVIO_VDS_E_MISSING_VDL_PART = addToMap(
			createVDSErrorCode(1, -111), "");
	public static final int DALVAVIO_VDS_E_PARTIAL_INFORMATION = addToMap(
			createVDSErrorCode(0, -112), "");
	public static final int DALVAVIO_VDS_E_OLD_VIRUS_DATA = addToMap(
			createVDSErrorCode(0, -113), "");
	public static final int DALVAVIO_VDS_E_VDL_CHECKSUM = addToMap(
			createVDSErrorCode(1, -114), "");
	public static final int DALVAVIO_VDS_E_SOPHTAINER_FAILED = addToMap(
			createVDSErrorCode(1, -115), "");
	public static final int DALVAVIO_VDS_E_CONF_ENTRY_IMMUTABLE = addToMap(
			createVDSErrorCode(1, -116), "");
	public static final int DALVAVIO_VDS_E_VDB_CURRENTLY_LOADING = addToMap(
			createVDSErrorCode(1, -118), "");
	public static final int DALVAVIO_VDS_E_NO_DATA_LOADED = addToMap(
			createVDSErrorCode(1, -119), "");
	public static final int DALVAVIO_VDS_E_DATA_LOADED = addToMap(
			createVDSErrorCode(1, -120), "");
	public static final int DALVAVIO_VDS_E_NOINTERFACE = addToMap(
			createVDSErrorCode(1, -121), "");
	public static final int DALVAVIO_VDS_E_LOADER_FAILED = addToMap(
			createVDSErrorCode(1, -122), "");
	public static final int DALVAVIO_VDS_E_TOKEN_FAILED = addToMap(
			createVDSErrorCode(1, -123), "");
	public static final int DALVAVIO_VDS_E_UNRECOGNISED_VDL_PART = addToMap(
			createVDSErrorCode(1, -124), "");
	public static final int DALVAVIO_VDS_E_WRONG_MANIFEST_FORMAT = addToMap(
			createVDSErrorCode(1, -125), "");
	public static final int DALVAVIO_VDS_E_UNSUPPORTED_MANIFEST_VERSION = addToMap(
			createVDSErrorCode(1, -126), "");

	/**
	 * Holds the raw 32-bit code; the severity and facility bits are read from it by isError.
	 */
	private final int mErrorCode;

	/**
	 * Create a new SaviException with the given error code.
	 * 
	 * @param errorCode the SAVI error code
	 */
	public SaviException(int errorCode) {
		// The message shows the code as a signed decimal, so error codes with bit 31 set print as
		// negative numbers.
		super("SaviException error code: " + errorCode);
		this.mErrorCode = errorCode;
	}

	/** Registers the text for an error code and returns the code */
	private static int addToMap(int code, String text) {
		// A repeated code overwrites the earlier text. DALVAVIO_SAVI_ERROR_VIRUSPRESENT reuses the
		// threat code, so that entry is simply replaced with the same text.
		mErrorTextMap.put(code, text);
		return code;
	}

	/**
	 * @return the error code
	 */
	public final int getErrorCode() {
		return mErrorCode;
	}

	/**
	 * @return true if the severity bit of the error code is set
	 */
	public final boolean isError() {
		// Only bit 31 counts, so success, info, warning and callback codes built with severity 0
		// all report false, even though they can still be carried by an exception.
		return (mErrorCode & 0x80000000) != 0;
	}

	/**
	 * @return the text of the error code, or null if unknown
	 */
	public final String getName() {
		// Codes that were never registered return null. The VDS codes registered with empty text
		// return an empty string rather than null.
		return mErrorTextMap.get(mErrorCode);
	}

	/** Builds a SAVI code from the severity bit, the SAVI facility and the code */
	private static int createErrorCode(int severity, int code) {
		// Lays out severity in bit 31, facility bit 0x40000 and the code in the low 16 bits; for
		// example createErrorCode(1, 512) gives 0x80040200 and createErrorCode(0, 515) gives
		// 0x00040203. The mask keeps only the low 16 bits of code, so codes must stay below 65536
		// to remain distinct.
		return severity << 31 | 0x40000 | code & 0xffff;
	}

	/** Builds a VDS code from the severity bit, the VDS facility and the code */
	private static int createVDSErrorCode(int severity, int code) {
		// Negative codes are kept as 16-bit two's complement; for example createVDSErrorCode(1,
		// -101) gives 0x80000000 | 0x20000000 | 0x700000 | 0xFF9B = 0xA070FF9B, and
		// createVDSErrorCode(0, 2) gives 0x20700002. Bit 29 keeps these apart from the codes built
		// by createErrorCode.
		return severity << 31 | 0x700000 | code & 0xffff | 0x20000000;
	}
}
