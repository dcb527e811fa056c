// Stand-in (not the real Samsung Knox SDK) for
// com.samsung.android.knox.license.EnterpriseLicenseManager (the older, backwards
// compatible license manager). Written from the app's callers; only the members they use.
// Like KnoxEnterpriseLicenseManager here, it refuses every activation.
package com.samsung.android.knox.license;

import android.content.Context;

public class EnterpriseLicenseManager {
    private final Context context;

    private EnterpriseLicenseManager(Context context) {
        this.context = context;
    }

    public static EnterpriseLicenseManager getInstance(Context context) {
        return new EnterpriseLicenseManager(context);
    }

    /** Refuses, always: broadcasts a failed KNOX_LICENSE_STATUS to {@code packageName}, whatever the key. */
    public void activateLicense(String key, String packageName) {
        // Unlike the real SDK, the key is never checked.
        KnoxEnterpriseLicenseManager.sendRefusal(context, packageName);
    }
}
