package com.renmeno.android.lib.common;

import com.renmeno.android.support.R;

/**
 * The app's own name, for texts that name it.
 */
public final class AppContext {
	private AppContext() {
	}

	public static int getAppNameResId() {
		return R.string.app_name_dr;
	}
}
