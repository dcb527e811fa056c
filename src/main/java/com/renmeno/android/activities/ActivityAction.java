package com.renmeno.android.activities;

import android.app.Activity;
import android.view.View;

import com.renmeno.android.lib.common.MenuAction;

/**
 * Something the user starts from a row of a screen or from an entry of a menu: both run perform().
 */
abstract class ActivityAction implements View.OnClickListener, MenuAction {
	final Activity activity;

	ActivityAction(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Final so that a row click and a menu entry always run the same perform().
	 */
	@Override
	public final void onClick(View v) {
		perform();
	}
}
