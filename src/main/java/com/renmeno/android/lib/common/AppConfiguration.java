package com.renmeno.android.lib.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.renmeno.android.SharedApplication;
import com.renmeno.android.support.R;
import com.renmeno.error.ClientException;

/**
 * The app's settings. A setting named by a string resource id is stored under the resource's
 * name, and its value in strings.xml is the default; other settings are stored under their name.
 * A setting reads as true when it is set to anything but "", "0" or "false".
 */
public final class AppConfiguration {
	private AppConfiguration() {
	}

	private static Context context() {
		return SharedApplication.getAppContext();
	}

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(context());
	}

	private static boolean isTrue(String value) {
		return value != null && value.length() > 0 && !value.equals("0") && !value.equalsIgnoreCase("false");
	}

	public static String getStringById(int resId) {
		return prefs().getString(context().getResources().getResourceEntryName(resId), context().getString(resId));
	}

	public static boolean getBooleanById(int resId) {
		return isTrue(getStringById(resId));
	}

	public static void setBooleanById(int resId, boolean value) {
		setStringByName(context().getResources().getResourceEntryName(resId), value ? "1" : "0");
	}

	/**
	 * Returns null for a setting that was never stored.
	 */
	public static String getStringByName(String name) {
		return prefs().getString(name, null);
	}

	public static void setStringByName(String name, String value) {
		prefs().edit().putString(name, value).commit();
	}

	/**
	 * Throws for a setting that was never stored, so the caller keeps its own default.
	 */
	public static boolean getBooleanByName(String name) throws ClientException {
		String value = getStringByName(name);
		if (value == null) throw new ClientException("No setting " + name);
		return isTrue(value);
	}

	public static void setBooleanByName(String name, boolean value) {
		setStringByName(name, value ? "1" : "0");
	}

	/**
	 * An empty text means the disclaimer was accepted and is not shown again.
	 */
	public static void setFirstTimeDisclaimer(String text) {
		setStringByName(context().getResources().getResourceEntryName(R.string.first_time_disclaimer), text);
	}
}
