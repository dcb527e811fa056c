/*
 * Activates two Knox license keys for this app's package on a background thread. The keys come
 * from ConfigStore when both are stored. A missing key is fetched over HTTP from a fixed
 * Base64-encoded address and saved. The main key goes to KnoxEnterpriseLicenseManager and, on Knox
 * API level 21 or lower, the second key goes to EnterpriseLicenseManager. Nothing is returned; run
 * only logs errors.
 */
package com.renmeno.android.lib.common;

import android.util.Base64;

import com.renmeno.data.AppLogger;
import com.renmeno.error.ClientException;
import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.license.EnterpriseLicenseManager;
import com.samsung.android.knox.license.KnoxEnterpriseLicenseManager;

/**
 * Activates the Knox licenses. The license keys are read from storage or, when missing, fetched from the server.
 *
 * @see        Thread
 */

final class KnoxActivateThread extends Thread {
    final KnoxManager knoxManager;

    KnoxActivateThread(KnoxManager knoxmanager) {
        super();
        knoxManager = knoxmanager;
    }

    // -------------------------------
    // Public Methods
    // -------------------------------

    /**
     *
     * Activate the Knox License with the license keys.
     *
     * @see         Thread#run
     */
    @Override
    public final void run() {
        AppLogger.info("Knox Start");
        ConfigStore configStore = new ConfigStore(knoxManager.context);
        String s = null;
        String s1 = null;
        try {
            s = configStore.getValueForKey("CT_SERVICE_KNOX_LICENSE_KEY_STORAGE");
            s1 = configStore.getValueForKey("CT_SERVICE_KNOX_LICENSE_BC_KEY_STORAGE");
            // A stored main key without the second key is dropped, so both keys are fetched again
            // together.
            if(s1 == null) {
                s = null;
            }
        } catch(ClientException clientexception1) {
            AppLogger.warnWithCause("registerDeviceAdmin CT storage.getValueForKey", clientexception1);
            // A storage error treats both keys as missing.
            s = null;
            s1 = null;
        }
        if(s == null) {
            ApiHttpClient apihttpclient = new ApiHttpClient();
            try {
                // A failed fetch is logged and leaves s null; the key is stored only after a
                // successful fetch.
                s = apihttpclient.getMessage(new String(Base64.decode("aHR0cHM6Ly9zdXBwb3J0LmNvbW11bml0YWtlLmNvbS9kLz9pZD1DVEtub3hJREtQRQ==", 0)), null);
                configStore.setValueForKey("CT_SERVICE_KNOX_LICENSE_KEY_STORAGE", s);
            } catch(Exception exception) {
                AppLogger.errorWithCause("registerDeviceAdmin http.connect", exception);
            }
        }
        if(s1 == null) {
            try {
                s1 = (new ApiHttpClient()).getMessage(new String(Base64.decode("aHR0cHM6Ly9zdXBwb3J0LmNvbW11bml0YWtlLmNvbS9kLz9pZD1DVEtub3hJREtQRUJD", 0)), null);
                configStore.setValueForKey("CT_SERVICE_KNOX_LICENSE_BC_KEY_STORAGE", s1);
            } catch(Exception exception1) {
                AppLogger.errorWithCause("registerDeviceAdmin CT (backwards compatible) http.connect", exception1);
            }
        }
        // This call is outside any try block, so an exception here ends the thread before the
        // legacy activation below.
        KnoxEnterpriseLicenseManager.getInstance(knoxManager.context).activateLicense(s, knoxManager.context.getPackageName());
        try {
            if(EnterpriseDeviceManager.getAPILevel() <= 21) {
                EnterpriseLicenseManager.getInstance(knoxManager.context).activateLicense(s1, knoxManager.context.getPackageName());
            }
        } catch(Exception exception2) {
            AppLogger.errorWithCause("registerDeviceAdmin CT (backwards compatible) http.connect", exception2);
        }
    }
}
