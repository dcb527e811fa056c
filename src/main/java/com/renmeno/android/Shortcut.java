package com.renmeno.android;

import android.content.Intent;

/**
 * One shortcut of the app: the text and icon that show it, and the screen it opens.
 */
public class Shortcut {
	/** The text of its row on the shortcuts screen and of its button under an answer. */
	public final String label;
	public final int iconRes;
	/**
	 * launch copies the intent, so the added flag never changes the stored one.
	 */
	private final Intent intent;

	Shortcut(String label, int iconRes, Intent intent) {
		this.label = label;
		this.iconRes = iconRes;
		this.intent = intent;
	}

	/** Opens the screen the shortcut names. */
	public void launch() {
		// Started from the application context, not from an activity, so it needs a task of its own.
		SharedApplication.getAppContext().startActivity(new Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
