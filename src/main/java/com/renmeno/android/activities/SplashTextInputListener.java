/*
 * Dialog button handler that stores the input field's text as the state holder's value and wakes
 * its waiters, then closes and clears the dialog and finishes the activity.
 */
package com.renmeno.android.activities;

import android.content.DialogInterface;
import android.widget.EditText;

import com.renmeno.android.lib.common.StateHolder;

final class SplashTextInputListener implements DialogInterface.OnClickListener {
    final SplashActivity activity;
    final StateHolder lock;
    final EditText inputField;

    SplashTextInputListener(SplashActivity activity, StateHolder lock, EditText inputField) {
        this.activity = activity;
        this.lock = lock;
        this.inputField = inputField;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        if (lock != null) {
            synchronized (lock) {
                // The value is set before notifyAll, inside the same lock, so a woken waiter reads
                // the new text.
                lock.setValue(inputField.getText().toString());
                lock.notifyAll();
            }
        }
        activity.dialog.dismiss();
        activity.clearDialog();
        activity.finish();
    }
}
