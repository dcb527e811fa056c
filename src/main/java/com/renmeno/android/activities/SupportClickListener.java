/*
 * Opens support either directly in DRGetSupportActivity or through DRMainActivity.showSupportMenu.
 * The choice depends on the optional string resource get_support_no_popup, read through
 * AppConfiguration.
 */
package com.renmeno.android.activities;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.renmeno.android.lib.common.AppConfiguration;
import com.renmeno.android.support.R;

final class SupportClickListener implements View.OnClickListener {
	final DRMainActivity activity;
	final LinearLayout layout;

	SupportClickListener(DRMainActivity activity, LinearLayout layout) {
		this.activity = activity;
		this.layout = layout;
	}

	@Override
	public final void onClick(View v) {
		Intent intent;
		// getIdentifier returns 0 when the resource does not exist, so a missing entry falls
		// through to the support menu.
		int identifier = activity.getApplicationContext().getResources().getIdentifier("get_support_no_popup", "string", activity.getApplicationContext().getPackageName());

		if (identifier > 0) {
			// Only a true value skips the menu; false shows the menu, just as a missing resource
			// does.
			if (AppConfiguration.getBooleanById(identifier)) {
				intent = new Intent(DRMainActivity.currentContext, DRGetSupportActivity.class);
				intent.putExtra("type", "support");

				int titleId = activity.getApplicationContext().getResources().getIdentifier("general_support_override", "string", activity.getApplicationContext().getPackageName());

				// An optional general_support_override resource replaces the default
				// general_support title.
				if (titleId > 0) {
					intent.putExtra("title", AppConfiguration.getStringById(titleId));
				} else {
					intent.putExtra("title", activity.getString(R.string.general_support));
				}

				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
			} else {
				DRMainActivity.showSupportMenu(activity, layout);
			}
		} else {
			DRMainActivity.showSupportMenu(activity, layout);
		}
	}
}
