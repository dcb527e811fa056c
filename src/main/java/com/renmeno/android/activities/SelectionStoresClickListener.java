/*
 * Opens DRWebViewActivity from the selection screen with a "title" extra and a "url" extra, both
 * read from string resources, then slides the web view in from the right.
 */
package com.renmeno.android.activities;

import android.content.Intent;
import android.view.View;

import com.renmeno.android.SharedApplication;
import com.renmeno.android.support.R;

final class SelectionStoresClickListener implements View.OnClickListener {
    final DRMainSelectionActivity activity;

    SelectionStoresClickListener(DRMainSelectionActivity activity2) {
        activity = activity2;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(SharedApplication.getAppContext(), DRWebViewActivity.class);
        intent.putExtra("title", activity.getString(R.string.general_stores));
        // The address comes from the stores_url resource, so changing the target page needs no
        // code change.
        intent.putExtra("url", activity.getString(R.string.stores_url));
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
    }
}
