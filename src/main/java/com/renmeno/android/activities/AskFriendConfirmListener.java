/*
 * Runs when the user confirms the ask-a-friend request. It hides the soft keyboard, starts a
 * background request thread with the device info, cancels the confirm dialog and shows a progress
 * dialog.
 */
package com.renmeno.android.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.renmeno.android.lib.common.DeviceInfoProvider;
import com.renmeno.devicerepair.RepairManager;

final class AskFriendConfirmListener implements DialogInterface.OnClickListener {
    final AskFriendSendListener sendListener;
    final View view;
    /**
     * Already validated, lowercased and comma-joined by the send listener.
     */
    final String email;
    final String title;

    AskFriendConfirmListener(AskFriendSendListener sendListener, View view, String email, String title) {
        this.sendListener = sendListener;
        this.view = view;
        this.email = email;
        this.title = title;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        DeviceInfoProvider infoProvider = RepairManager.getInstance().getDeviceInfo();
        InputMethodManager imm = (InputMethodManager) sendListener.activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The clicked view's window token identifies the window whose keyboard is hidden.
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        // The thread receives this listener, which gives it the email, the title and the send
        // listener's activity.
        Thread request = new FriendRequestThread(this, infoProvider);
        request.start();
        dialog.cancel();
        // The progress dialog uses the confirm title with no message, and it is stored in the
        // activity's field rather than a local.
        sendListener.activity.progressDialog = ProgressDialog.show(sendListener.context, title, null);
    }
}
