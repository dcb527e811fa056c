/*
 * On click, stores 3 in the activity's static defaultPeriod and reloads that activity's history
 * for it; the Month and Week listeners do the same with 1 and 2.
 */
package com.renmeno.android.activities;

import android.view.View;

import java.text.ParseException;

final class HistoryDayClickListener implements View.OnClickListener {
    final DRTestViewApplicationActivity activity;

    HistoryDayClickListener(DRTestViewApplicationActivity activity2) {
        activity = activity2;
    }

    @Override
    public void onClick(View v) {
        // Because the field is static, the chosen period stays set beyond this call and is the
        // value loadHistory receives.
        DRTestViewApplicationActivity.defaultPeriod = 3;
        try {
            activity.loadHistory(DRTestViewApplicationActivity.defaultPeriod);
        } catch (ParseException e) {
        }
    }
}
