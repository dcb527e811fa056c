/*
 * Toggles one RepairTest from the settings screen: it flips the test's enabled state, saves that
 * state in AppConfiguration, and runs the test at once when it has just become enabled.
 */
package com.renmeno.android.activities;

import android.view.View;

import com.renmeno.android.lib.common.AppConfiguration;
import com.renmeno.devicerepair.RepairTest;

final class SettingsRepairToggleListener implements View.OnClickListener {
    final DRSettingsActivity activity;
    final RepairTest repairItem;

    SettingsRepairToggleListener(DRSettingsActivity activity2, RepairTest repairTest) {
        activity = activity2;
        repairItem = repairTest;
    }

    @Override
    public void onClick(View v) {
        repairItem.setEnabled(!repairItem.isEnabled());
        // The key is the runtime class's simple name in lower case, so a class named FooTest is
        // stored as footest.
        AppConfiguration.setBooleanByName(repairItem.getClass().getSimpleName().toLowerCase(), repairItem.isEnabled());
        // Disabling only saves the flag; execute is not called.
        if (repairItem.isEnabled()) {
            repairItem.execute(activity);
        }
    }
}
