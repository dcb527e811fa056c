/*
 * Broadcast receiver for the ask-a-friend result. When the type extra is 1000, it reads the result
 * flag and message and hands them to the activity's result dialog; any other type is ignored.
 */
package com.renmeno.android.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

final class AskFriendResultReceiver extends BroadcastReceiver {
    final DRAskFriendActivity activity;

    AskFriendResultReceiver(DRAskFriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent resultIntent) {
        Bundle resultExtras = resultIntent.getExtras();
        // A missing type extra reads as 0, so it is ignored like any other value that is not 1000.
        int requestCode = resultExtras.getInt("type");
        if (requestCode == 1000) {
            boolean supported = resultExtras.getBoolean("res");
            String messageTxt = resultExtras.getString("resMessage");
            DRAskFriendActivity.showResultDialog(activity, supported, messageTxt);
        }
    }
}
