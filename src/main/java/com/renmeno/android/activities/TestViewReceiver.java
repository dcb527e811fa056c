/*
 * Broadcast receiver that calls DRTestViewGenericActivity.rerunTest for its activity on every
 * intent it receives, without inspecting the intent's action or extras.
 */
package com.renmeno.android.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class TestViewReceiver extends BroadcastReceiver {
    final DRTestViewGenericActivity activity;

    TestViewReceiver(DRTestViewGenericActivity activity2) {
        activity = activity2;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        DRTestViewGenericActivity.rerunTest(activity);
    }
}
