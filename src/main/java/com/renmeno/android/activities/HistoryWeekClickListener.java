/*
 * On click, stores 2 in the activity's static defaultPeriod and reloads the activity's history for
 * it, matching the Day and Month listeners, which use 3 and 1.
 */
package com.renmeno.android.activities;

import android.view.View;

import java.text.ParseException;

final class HistoryWeekClickListener implements View.OnClickListener {
    final DRTestViewApplicationActivity activity;

    HistoryWeekClickListener(DRTestViewApplicationActivity activity2) {
        activity = activity2;
    }

    @Override
    public void onClick(View v) {
        // The static value is set before loading so it persists for later reloads.
        DRTestViewApplicationActivity.defaultPeriod = 2;
        try {
            activity.loadHistory(DRTestViewApplicationActivity.defaultPeriod);
        } catch (ParseException e) {
        }
    }
}
