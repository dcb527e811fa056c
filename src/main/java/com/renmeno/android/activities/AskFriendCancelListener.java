package com.renmeno.android.activities;

import android.content.DialogInterface;

/**
 * Closes the confirmation without sending; cancel also runs the dialog's cancel listeners.
 */
final class AskFriendCancelListener implements DialogInterface.OnClickListener {
    final AskFriendSendListener sendListener;

    AskFriendCancelListener(AskFriendSendListener sendListener) {
        this.sendListener = sendListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // Uses cancel(), not dismiss(), so the cancel listeners fire just as for the back key.
        dialog.cancel();
    }
}
