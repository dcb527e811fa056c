package com.renmeno.android.activities;

import android.content.DialogInterface;

/**
 * Closes the result dialog; after a sent request the page is left too, since the friend's
 * answer arrives as a push command, while after an error the addresses stay for another try.
 */
final class AskFriendResultClickListener implements DialogInterface.OnClickListener {
    final DRAskFriendActivity activity;
    final boolean sent;

    AskFriendResultClickListener(DRAskFriendActivity activity, boolean sent) {
        this.activity = activity;
        this.sent = sent;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // Dismissed before leaving. The sent flag is fixed when the dialog is built, not at click
        // time.
        dialog.dismiss();
        if (sent) {
            activity.onBackPressed();
        }
    }
}
