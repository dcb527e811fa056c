// Stand-in (not the real Samsung Knox SDK) for
// com.samsung.android.knox.license.KnoxEnterpriseLicenseManager. Written from the app's
// callers; only the members they use. There is no Knox license service here, so every
// activation is refused: a KNOX_LICENSE_STATUS broadcast with status "fail" and a
// non-zero error code is sent to the given package, whatever the key.
package com.samsung.android.knox.license;

import android.content.Context;
import android.content.Intent;

public class KnoxEnterpriseLicenseManager {
    public static final String ACTION_LICENSE_STATUS = "com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS";
    public static final String EXTRA_LICENSE_STATUS = "com.samsung.android.knox.intent.extra.KNOX_LICENSE_STATUS";
    public static final String EXTRA_LICENSE_ERROR_CODE = "com.samsung.android.knox.intent.extra.KNOX_LICENSE_ERROR_CODE";
    public static final String EXTRA_LICENSE_RESULT_TYPE = "com.samsung.android.knox.intent.extra.KNOX_LICENSE_RESULT_TYPE";

    /** This stand-in's own refusal code (non-zero: not licensed). */
    public static final int ERROR_NO_KNOX = 1;
    /** This stand-in's own result type: the answer to an activation. */
    public static final int RESULT_TYPE_ACTIVATION = 1;

    private final Context context;

    private KnoxEnterpriseLicenseManager(Context context) {
        this.context = context;
    }

    public static KnoxEnterpriseLicenseManager getInstance(Context context) {
        return new KnoxEnterpriseLicenseManager(context);
    }

    /** Refuses, always: see {@link #sendRefusal}. */
    public void activateLicense(String key, String packageName) {
        // The key is never read, unlike the real SDK, which has Samsung's license server validate
        // it before broadcasting the outcome.
        sendRefusal(context, packageName);
    }

    /** Broadcasts a failed license status to {@code packageName}. */
    static void sendRefusal(Context context, String packageName) {
        Intent intent = new Intent(ACTION_LICENSE_STATUS);
        intent.setPackage(packageName);
        intent.putExtra(EXTRA_LICENSE_STATUS, "fail");
        intent.putExtra(EXTRA_LICENSE_ERROR_CODE, ERROR_NO_KNOX);
        intent.putExtra(EXTRA_LICENSE_RESULT_TYPE, RESULT_TYPE_ACTIVATION);
        context.sendBroadcast(intent);
    }
}
