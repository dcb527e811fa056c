package com.dalvavio.savi;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Primary interface to the SAVI functionality.
 * <p>
 * <b>Important:</b><br>
 * <ul>
 * <li>uses the temporary directory passed to the constructor
 * <li>the public methods are synchronised
 * <li>clients must know not to use methods after close, and to check for
 * null values
 * </ul>
 * <p>
 * This class provides access to the <i>Dalvavio Anti-Virus Interface</i> (SAVI).
 * <p>
 * SAVI provides access to the functionality of the Dalvavio anti-virus engine.
 * SAVI provides methods for scanning files for embedded viruses, and for
 * obtaining information about the installed Dalvavio anti-virus version.
 * <p>
 * After you finish using SAVI call Scanner.close().
 */
public final class Scanner extends AbstractSavi {

	/**
	 * allows caller to vary SARC custom extraction
	 */
	public static final String DALVAVIO_SARC_CUST_EXTRACT = "CustomExtract";
	/**
	 * Allow caller to vary GZIP decompression
	 */
	public static final String DALVAVIO_GZIP_DECOMPRESSION = "GZipDecompression";
	/**
	 * Allow caller to vary TAR decompression
	 */
	public static final String DALVAVIO_TAR_DECOMPRESSION = "TarDecompression";
	/**
	 * configure the detection of PUA
	 */
	public static final String DALVAVIO_PUA_DETECTION = "PuaDetection";
	/**
	 * configure the detection of suspicious behaviour
	 */
	public static final String DALVAVIO_BEHAVIOUR_SUSPICIOUS = "BehaviourSuspicious";
	/**
	 * allow the caller to enable/disable the use of the ML engine
	 */
	public static final String DALVAVIO_ML_ENABLED = "MLEnabled";
	/**
	 * allow the caller to enable/disable the use of the sxl lookups
	 */
	public static final String DALVAVIO_SXL_LOOKUP = "SXLDetectionLookups";
	/**
	 * update native ML package cache size
	 */
	public static final String DALVAVIO_APK_FINGERPRINT_CACHE_SIZE = "ApkFingerprintCacheSize";
	/**
	 * Enable/disable package fingerprint reports
	 */
	public static final String DALVAVIO_APK_FINGERPRINT_REPORTS = "ApkFingerprintReports";
	/**
	 * Enable/disable ML reports
	 */
	public static final String DALVAVIO_APK_ML_REPORTS = "ApkMLReports";
	/**
	 *  When enabled, SXL feedbacks are transmitted to SXL
	 */
	public static final String DALVAVIO_ENABLE_FEEDBACKS = "EnableFeedbacks";
	/**
	 *  When enabled, SXL file checksum lookups are transmitted to SXL
	 */
	public static final String DALVAVIO_FILE_CHECKSUM_LOOKUPS = "FileChecksumLookups";
	/**
	 * allow the caller to enable/disable the use of RAR decompression
	 */
	public static final String DALVAVIO_RAR_DECOMPRESSION = "RarDecompression";
	/**
	 * allow the caller to enable/disable the use of ZIP decompression
	 */
	public static final String DALVAVIO_ZIP_DECOMPRESSION = "ZipDecompression";
	/**
	 * allow the caller to enable/disable the use of the early sxl lookups
	 */
	public static final String DALVAVIO_EARLY_SXL_LOOKUP = "EarlySxlLookup";

	/**
	 * allow the caller to enable/disable use of APK reputation checks
	 */
	public static final String DALVAVIO_USE_APK_REPUTATION = "UseAPKReputation";

	/**
	 * configuration name for Android low reputation handling
	 */
	public static final String DALVAVIO_ANDROID_LOW_REP = "AndroidLowRep";

	/**
	 * Ensures only the first Scanner instance sets the tmp directory
	 */
	static AtomicBoolean tempDirSet = new AtomicBoolean(false);

	// CAVEAT: initIDs should be called before any Savi objects are constructed
	static {
		// call the native method that pre-loads classes and caches method and field IDs .
		initIDs();
	}

	/**
	 * native handle, managed by the native code
	 */
	private long mScanner = 0;
	/**
	 * native handle, managed by the native code
	 */
	private long mContext = 0;

	/**
	 * we must keep references to these one way associations to prevent
	 * accidental GC, which would lead to VM crash if later used by native
	 */
	@SuppressWarnings("unused")
	private Cloud mCloudObj = null;

	/**
	 * we must keep references to these one way associations to prevent
	 * accidental GC, which would lead to VM crash if later used by native
	 */
	@SuppressWarnings("unused")
	private Cloud4 mCloud4Obj = null;

	/**
	 * we must keep references to these one way associations to prevent
	 * accidental GC, which would lead to VM crash if later used by native
	 */
	@SuppressWarnings("unused")
	private MLEngine mMLEngineObj = null;

	/**
	 * Create new Scanner using the context's "temp" directory as the tmp
	 * directory
	 *
	 * @param context
	 *            android context, used to get location of scanner data files
	 * @throws NullPointerException
	 *             - NullPointerException: if the passed context is null
	 */
	public Scanner(Context context) {
		// Checked before getDir is used, so a null context fails here instead of inside Android
		// code.
		if (context == null) {
			throw new NullPointerException();
		}

		// getDir creates the directory if it does not exist.
		atomicInitialize(context, context.getDir("temp", Context.MODE_PRIVATE).getAbsolutePath());
	}

	/**
	 * Create new Scanner with the given tmp directory. The tmp directory is
	 * only set by the first Scanner instance.
	 *
	 * @param context
	 *            android context, used to get location of scanner data files
	 *
	 * @param tmpDir
	 *            tmp directory
	 * @throws NullPointerException
	 *             - NullPointerException: if the passed context or tmpDir is
	 *             null
	 */
	public Scanner(Context context, String tmpDir) {
		// Both arguments are checked even though tmpDir is ignored for every instance after the
		// first.
		if (context == null || tmpDir == null) {
			throw new NullPointerException();
		}

		atomicInitialize(context, tmpDir);
	}

	@Deprecated
	public Scanner(String tmpDir) {
		// Passes a null context to native initialisation; only the tmp directory is supplied.
		atomicInitialize(null, tmpDir);
	}

	@Override
	protected final void finalize() {
		// Releases the native handles if the client never called close; close therefore also runs
		// from the finaliser thread.
		close();
	}

	private void atomicInitialize(Context context, String tempDir) {
		// compareAndSet lets exactly one constructor, across all threads, pass its tmp directory
		// to native code. Every later instance passes null, and a later tmpDir argument is
		// silently ignored.
		if (tempDirSet.compareAndSet(false, true)) {
			initialize(context, tempDir);
		} else {
			// Subsequent Scanner instantiation with a work context does not set
			// the tmp directory
			initialize(context, null);
		}

		// The native engine version must match the expected one
		try {
			// An engine other than 3.79.0 makes the constructor throw an unchecked
			// RuntimeException. That exception is not caught by the catch below, which only logs a
			// SaviException from getVersionInfo and then lets construction finish.
			if (!getVersionInfo().getEngineVersion().equals("3.79.0")) {
				throw new RuntimeException(new SaviException(
						SaviException.DALVAVIO_SAVI_ERROR_INITIALISING));
			}
		} catch (SaviException ex) {
			// A failed version query is only printed, so the Scanner is still returned even though
			// its engine version was never checked.
			ex.printStackTrace();
		}
	}

	/**
	 * Sweeps the given file, using SXL lookups if enabled.
	 *
	 * @param filePath
	 *            File to sweep
	 * @return A list of SweepResult objects
	 */
	public final synchronized ArrayList<SweepResult> sweepFile(File filePath)
			throws SaviException {
		// A null File throws NullPointerException here, before the synchronised native sweep runs.
		return sweepFile(filePath.getAbsolutePath());
	}

	/**
	 * Sweeps the given file, using SXL lookups if enabled.
	 *
	 * @param filePath
	 *            File to sweep
	 * @return A list of Report objects
	 */
	public final synchronized ArrayList<Report> sweepFileX(File filePath) {
		// Like sweepFile, but returns Report objects and declares no SaviException.
		return sweepFileX(filePath.getAbsolutePath());
	}

	/**
	 * cache and return initialised state of various classes
	 */
	private static native void initIDs();

	/**
	 * This method must be called before any other methods.
	 *
	 * @param context
	 *            android context, used to get location of scanner data files
	 * @param tmpDir
	 *            tmp directory, or null to keep the current one
	 */
	private synchronized native void initialize(Context context, String tmpDir);

	/**
	 * shutdown sweeping engines and cloud.
	 * <p>
	 * You must call this method before you finish using SAVI.
	 */
	public final synchronized native void close();

	/**
	 * Get the value of the configuration parameter specified by name.
	 *
	 * @param configName
	 *            - A valid parameter name
	 * @param configType
	 *            - the config type
	 * @return - the requested value
	 */
	@Override
	protected final synchronized native String getConfigValue(
			String configName, int configType);

	/**
	 * Obtains the version of the current Dalvavio anti-virus sweeping engine.
	 *
	 * @return A new EngineVersionInfo object
	 * @throws SaviException
	 *             on failure
	 */
	public final synchronized native EngineVersionInfo getVersionInfo()
			throws SaviException;

	/**
	 * Set all configurable options to default values.
	 */
	@Override
	public final synchronized native void setConfigDefaults();

	/**
	 * Change a configuration setting.
	 *
	 * @param configName
	 *            - A valid parameter name
	 * @param configType
	 *            - the config type
	 * @param value
	 *            - the value, as text
	 */
	@Override
	protected final synchronized native void setConfigValue(String configName,
			int configType, String value);

	/**
	 * Sets reference to cloud provider instance, this will replace existing
	 * references.
	 *
	 * @param cloudRef
	 *            the active cloud instance.
	 */
	public final synchronized native void setRefCloud(Cloud cloudRef);

	/**
	 * Sets reference to cloud4 provider instance, this will replace existing
	 * references.
	 *
	 * @param cloudRef
	 *            the active cloud instance.
	 */
	public final synchronized native void setRefCloud4(Cloud4 cloudRef);

	/**
	 * Sets token for Virus Data.
	 *
	 * @param token
	 *            the virus data token
	 * @throws SaviException
	 *             on failure
	 */
	public final synchronized native void setVirusDataToken(DataToken token)
			throws SaviException;

	/**
	 * Sweeps the file at the given path, using SXL lookups if enabled.
	 *
	 * @param filePath
	 *            A String containing the path of the file to be sweeped.
	 * @return A list of SweepResult objects
	 * @throws SaviException
	 *             on failure
	 */
	public final synchronized native ArrayList<SweepResult> sweepFile(
			String filePath) throws SaviException;

	/**
	 * Sweeps the file at the given path, using SXL lookups if enabled.
	 *
	 * @param filePath
	 *            A String containing the path of the file to be sweeped.
	 * @return A list of Report objects
	 */
	public final synchronized native ArrayList<Report> sweepFileX(
			String filePath);

	/**
	 * Sets reference to MLEngine driver instance, allowing the scanner to use
	 * the MLEngine sweeping driver.
	 *
	 * @param engineRef
	 *            the active MLEngine instance.
	 *
	 * @throws SaviException
	 *             on failure
	 */
	public final synchronized native void setMLEngine(MLEngine engineRef)
			throws SaviException;
}
