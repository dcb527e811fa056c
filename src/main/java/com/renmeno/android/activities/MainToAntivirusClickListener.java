/*
 * Opens DRAntivirusActivity from the main screen, building the intent from the static
 * DRMainActivity.currentContext and sliding the new screen in from the right.
 */
package com.renmeno.android.activities;

import android.content.Intent;
import android.view.View;

import com.renmeno.android.support.R;

final class MainToAntivirusClickListener implements View.OnClickListener {

    final DRMainActivity activity;

    MainToAntivirusClickListener(DRMainActivity activity2) {
        activity = activity2;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(DRMainActivity.currentContext, DRAntivirusActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
    }
}
