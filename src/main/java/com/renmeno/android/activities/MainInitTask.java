/*
 * Registers DRMainActivity as the DeviceRepairUtils listener on a background thread. Back on the
 * UI thread, it swaps the progress layout for the device status layout and refreshes the results.
 */
package com.renmeno.android.activities;

import android.os.AsyncTask;
import android.view.View;

import com.renmeno.android.DeviceRepairUtils;

final class MainInitTask extends AsyncTask {
    final DRMainActivity activity;

    MainInitTask(DRMainActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final void onPostExecute(Object result) {
        activity.deviceStatusLayout.setVisibility(View.VISIBLE);
        activity.progressLayout.setVisibility(View.GONE);

        activity.refreshResults();
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        DeviceRepairUtils.setListener(activity);
        // No result is produced; onPostExecute ignores its argument.
        return null;
    }
}
