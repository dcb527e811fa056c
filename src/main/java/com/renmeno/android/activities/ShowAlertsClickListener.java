/*
 * Keeps the excluded-package set in step with one application's show-alerts checkbox. A checked
 * box removes the package from testApplications' excluded set, and an unchecked box adds it. The
 * whole set is then serialized with DeviceRepairUtils.serialize and committed to the default
 * SharedPreferences under DeviceRepairUtils.ignoreListKey.
 */
package com.renmeno.android.activities;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;

import com.renmeno.android.DeviceRepairUtils;
import com.renmeno.android.SharedApplication;

import java.io.Serializable;

final class ShowAlertsClickListener implements View.OnClickListener {
    final DRTestViewApplicationActivity activity;
    final CheckBox checkBox;

    ShowAlertsClickListener(DRTestViewApplicationActivity activity2, CheckBox checkBox2) {
        activity = activity2;
        checkBox = checkBox2;
    }

    @Override
    public void onClick(View v) {
        // A CheckBox toggles before its click listener runs, so isChecked already gives the new
        // state.
        if (checkBox.isChecked()) {
            activity.testApplications.getExcludedPackages().remove(activity.application.packageName);
        } else {
            activity.testApplications.getExcludedPackages().add(activity.application.packageName);
        }
        SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(SharedApplication.getAppContext()).edit();
        // The cast throws at runtime unless the set's actual type implements Serializable.
        String serializedIgnoredApps = DeviceRepairUtils.serialize((Serializable) activity.testApplications.getExcludedPackages());
        prefsEditor.putString(DeviceRepairUtils.ignoreListKey, serializedIgnoredApps);
        // commit writes synchronously, so the stored list matches memory when the call returns.
        prefsEditor.commit();
    }
}
