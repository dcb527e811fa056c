/*
 * Native-backed loader: each constructor zeroes the three handles and calls initialize with a
 * resource directory, which is null for the no-argument form. Configuration goes through the typed
 * setters inherited from AbstractSavi, which reach the native setConfigValue here. load returns a
 * DataToken, and the version and integrity queries read native state. Every native method is
 * synchronized on the instance, so calls from different threads run one at a time, and finalize
 * calls close.
 */
package com.dalvavio.savi;

public final class DataLoader extends AbstractSavi {
    /**
     * Key names for the typed config setters and getters.
     */
    public static final String DALVAVIO_IDE_LOCATION = "IdeDir";
    public static final String DALVAVIO_MAIN_VDATA_LOCATION = "VirusDataDir";
    public static final String DALVAVIO_VIRUS_DATA_FILE = "VirusDataName";
    public static final String DALVAVIO_VIRUS_DATA_INTEGRITY_CHECKING = "VirusDataIntegrityChecking";
    private long mDataLoader;
    private long mSavi4;
    private long mSavi2;

    public DataLoader() {
        this.mDataLoader = 0L;
        this.mSavi4 = 0L;
        this.mSavi2 = 0L;
        this.initialize(null);
    }

    public DataLoader(String resourceDir) {
        this.mDataLoader = 0L;
        this.mSavi4 = 0L;
        this.mSavi2 = 0L;
        this.initialize(resourceDir);
    }

    protected final void finalize() {
        this.close();
    }

    private static native void initIDs();

    private synchronized native void initialize(String resourceDir);

    public final synchronized native DataToken load(boolean var1, boolean var2);

    public final synchronized native void close();

    @Override
    public final synchronized native void setConfigDefaults();

    @Override
    protected final synchronized native void setConfigValue(String keyname, int type, String value);

    @Override
    protected final synchronized native String getConfigValue(String keyname, int type);

    public final synchronized native String getVDBManifestVersion();

    public final synchronized native DataVersionInfo getVersionInfo();

    public final synchronized native DataToken getVirusDataToken();

    public final synchronized native VdbIntegrityReport checkVirusDataIntegrity(boolean var1);

    static {
        initIDs();
    }
}
