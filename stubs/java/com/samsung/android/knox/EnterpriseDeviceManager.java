// Stand-in (not the real Samsung Knox SDK) for com.samsung.android.knox.EnterpriseDeviceManager.
// Written from the app's callers; only the members they use.
package com.samsung.android.knox;

public class EnterpriseDeviceManager {
    /** No Knox on this device: the level is a plain constant. */
    public static final int API_LEVEL = 0;

    private EnterpriseDeviceManager() {
    }

    /** Always {@link #API_LEVEL} (0): there is no Knox service here to ask. */
    public static int getAPILevel() {
        // The real SDK reports the device's Knox API level instead.
        return API_LEVEL;
    }
}
