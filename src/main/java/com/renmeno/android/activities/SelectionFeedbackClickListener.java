/*
 * Opens DRFeedbackActivity from the selection screen. The intent is built with SharedApplication's
 * application context, the selection activity starts it, and the new screen slides in from the
 * right.
 */
package com.renmeno.android.activities;

import android.content.Intent;
import android.view.View;

import com.renmeno.android.SharedApplication;
import com.renmeno.android.support.R;

final class SelectionFeedbackClickListener implements View.OnClickListener {
    final DRMainSelectionActivity activity;

    SelectionFeedbackClickListener(DRMainSelectionActivity activity2) {
        activity = activity2;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(SharedApplication.getAppContext(), DRFeedbackActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
    }
}
