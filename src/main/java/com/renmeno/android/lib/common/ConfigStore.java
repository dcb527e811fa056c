package com.renmeno.android.lib.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.renmeno.clientAPI.KeyValueStore;
import com.renmeno.error.ClientException;

/**
 * The app's key/value store, kept in the default shared preferences. A null value removes the
 * key; a missing key reads as null (false for the boolean calls).
 */
public final class ConfigStore implements KeyValueStore {
	private final SharedPreferences prefs;

	public ConfigStore(Context context) {
		this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	@Override
	public String get(String key) throws ClientException {
		try {
			return prefs.getString(key, null);
		} catch (ClassCastException e) {
			throw new ClientException(e);
		}
	}

	@Override
	public void put(String key, String value) {
		if (value == null) prefs.edit().remove(key).commit();
		else prefs.edit().putString(key, value).commit();
	}

	public String getValueForKey(String key) throws ClientException {
		return get(key);
	}

	public void setValueForKey(String key, String value) {
		put(key, value);
	}

	public String getString(String key) throws ClientException {
		return get(key);
	}

	public void setString(String key, String value) throws ClientException {
		put(key, value);
	}

	public void storeValue(String key, String value) {
		put(key, value);
	}

	public boolean getBoolean(String key) {
		return Boolean.parseBoolean(prefs.getString(key, null));
	}

	public void setBoolean(String key, boolean value) {
		put(key, String.valueOf(value));
	}
}
