package com.renmeno.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.renmeno.android.lib.common.MenuAction;
import com.renmeno.android.support.R;

/**
 * Opens the connectivity check page in the app's web view.
 */
final class ConnectivityClickListener implements View.OnClickListener, MenuAction {
	final Activity activity;
	final String url;

	ConnectivityClickListener(Activity activity, String url) {
		this.activity = activity;
		this.url = url;
	}

	@Override
	public void onClick(View v) {
		perform();
	}

	@Override
	public void perform() {
		Intent intent = new Intent(activity, DRWebViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", activity.getString(R.string.general_check_connectivity));
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
	}
}
