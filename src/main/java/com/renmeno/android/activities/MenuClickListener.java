package com.renmeno.android.activities;

import android.view.View;
import android.widget.ImageButton;

import com.renmeno.android.lib.common.ActionMenu;
import com.renmeno.android.support.R;

/**
 * The main screen's navigation menu: settings and about.
 */
final class MenuClickListener implements View.OnClickListener {
	final DRMainActivity activity;
	final ImageButton button;

	MenuClickListener(DRMainActivity activity, ImageButton button) {
		this.activity = activity;
		this.button = button;
	}

	@Override
	public void onClick(View v) {
		// A fresh menu is built on every click, and the clicked button is handed to it.
		ActionMenu menu = new ActionMenu(activity, button);
		// Settings and about reuse the same static entry points the other listeners call.
		menu.addItem(activity.getString(R.string.settings_title), () -> DRMainActivity.openSettings(activity));
		menu.addItem(activity.getString(R.string.general_about), () -> DRMainActivity.showAboutDialog(activity));
		menu.show();
	}
}
