package com.renmeno.android.activities;

import android.app.Activity;
import android.content.Intent;

import com.renmeno.android.support.R;

/**
 * Opens the connectivity check page in the app's web view.
 */
final class ConnectivityClickListener extends ActivityAction {
	final String url;

	ConnectivityClickListener(Activity activity, String url) {
		super(activity);
		this.url = url;
	}

	@Override
	public void perform() {
		// The page and its heading go in the extras "url" and "title". The title is resolved here,
		// in the current locale.
		Intent intent = new Intent(activity, DRWebViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", activity.getString(R.string.general_check_connectivity));
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
	}
}
