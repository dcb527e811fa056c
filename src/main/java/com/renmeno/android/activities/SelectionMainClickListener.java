/*
 * Moves from the selection screen to DRMainActivity and finishes the selection activity, so going
 * back from the new screen does not return to it.
 */
package com.renmeno.android.activities;

import android.content.Intent;
import android.view.View;

import com.renmeno.android.SharedApplication;
import com.renmeno.android.support.R;

final class SelectionMainClickListener implements View.OnClickListener {
    final DRMainSelectionActivity activity;

    SelectionMainClickListener(DRMainSelectionActivity activity2) {
        activity = activity2;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(SharedApplication.getAppContext(), DRMainActivity.class);
        activity.startActivity(intent);
        activity.finish();
        // The transition still applies after finish because it targets the activity switch just
        // requested.
        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
    }
}
