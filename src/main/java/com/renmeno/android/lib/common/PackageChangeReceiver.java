/*
 * Reacts to package added and replaced broadcasts, set up by DalvavioAvManager.register, by
 * starting a ScanThread for just that package, with trigger 2 for an install and 3 for a
 * replacement.
 */
package com.renmeno.android.lib.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.renmeno.data.AppLogger;

final class PackageChangeReceiver extends BroadcastReceiver {

    final DalvavioAvManager avManager;

    PackageChangeReceiver(DalvavioAvManager sophosavmanager) {
        super();
        avManager = sophosavmanager;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Uri uri = intent.getData();
        String pkgName = null;
        if (uri != null)
            pkgName = uri.getSchemeSpecificPart();
        String actionType = intent.getAction();
        ScanThread scanThread = null;
        if (pkgName != null) {
            if ("android.intent.action.PACKAGE_ADDED".equals(actionType)) {
                scanThread = new ScanThread(avManager, false, false, pkgName, false, 2);
            } else if ("android.intent.action.PACKAGE_REPLACED".equals(actionType)) {
                scanThread = new ScanThread(avManager, false, false, pkgName, false, 3);
            }
            if (scanThread != null) {
                scanThread.start();
            } else {
                // Any other action that carries a package name is only logged.
                AppLogger.error("ScanThread Not Started");
            }
        }
    }
}
