/*
 * Marks one virus record as ignored on click. It stamps the new status with the current time,
 * saves the record through the activity's virus store, removes the related notification and
 * redraws the activity.
 */
package com.renmeno.android.activities;

import android.app.NotificationManager;
import android.content.Context;
import android.view.View;

import com.renmeno.devicerepair.RepairManager;
import com.renmeno.devicerepair.metrics.VirusRecord;
import com.renmeno.devicerepair.metrics.VirusStatus;

import java.util.Date;

final class AntivirusIgnoreListener implements View.OnClickListener {
    final DRAntivirusActivity activity;
    final VirusRecord virusRecord;

    AntivirusIgnoreListener(DRAntivirusActivity activity, VirusRecord virusRecord) {
        this.activity = activity;
        this.virusRecord = virusRecord;
    }

    @Override
    public void onClick(View view) {
        virusRecord.updateStatus(new Date(System.currentTimeMillis()), VirusStatus.Ignore);
        activity.virusStore.updateVirus(virusRecord);
        NotificationManager nmgr = (NotificationManager) RepairManager.getContext().getSystemService(Context.
                NOTIFICATION_SERVICE);
        // The notification id is the hash code of the record's app id, so this cancels whatever
        // notification carries that same id.
        nmgr.cancel(virusRecord.getAppId().hashCode());
        activity.refreshUi();
    }
}
