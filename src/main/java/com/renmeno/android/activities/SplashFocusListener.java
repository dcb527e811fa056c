/*
 * When the watched view gains focus, sets the activity dialog's window to always show the soft
 * keyboard; losing focus changes nothing.
 */
package com.renmeno.android.activities;

import android.view.View;
import android.view.WindowManager;

final class SplashFocusListener implements View.OnFocusChangeListener {
    final SplashActivity activity;

    SplashFocusListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            activity.dialog.getWindow()
                    .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
}
