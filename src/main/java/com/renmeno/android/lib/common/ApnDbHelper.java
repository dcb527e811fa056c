package com.renmeno.android.lib.common;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.renmeno.clientAPI.IApnExplorer.CTApn;
import com.renmeno.error.ClientException;

/**
 * The device's APNs in the telephony provider. Writing needs WRITE_APN_SETTINGS.
 */
public final class ApnDbHelper {
	private static final Uri CARRIERS = Uri.parse("content://telephony/carriers");
	private static final Uri PREFERRED = Uri.parse("content://telephony/carriers/preferapn");

	private final ContentResolver resolver;
	private Cursor cursor;
	private long preferredId = -1;

	public ApnDbHelper(Context context) {
		this.resolver = context.getContentResolver();
	}

	/**
	 * Starts reading the APNs; the preferred one is read as current.
	 */
	public void open() throws ClientException {
		try {
			Cursor preferred = resolver.query(PREFERRED, new String[] {"_id"}, null, null, null);
			if (preferred != null) {
				if (preferred.moveToFirst()) preferredId = preferred.getLong(0);
				preferred.close();
			}
			cursor = resolver.query(CARRIERS, null, null, null, null);
		} catch (Exception e) {
			throw new ClientException(e);
		}
		if (cursor == null) throw new ClientException("APN list not available");
	}

	/**
	 * The next APN, or null after the last.
	 */
	public CTApn nextApn() throws ClientException {
		try {
			if (cursor == null || !cursor.moveToNext()) return null;
			CTApn apn = new CTApn();
			apn.ID = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
			apn.current = apn.ID == preferredId;
			apn.name = text("name");
			apn.apn = text("apn");
			apn.username = text("user");
			apn.password = text("password");
			apn.proxy = text("proxy");
			apn.proxyPort = number("port");
			apn.server = text("server");
			apn.mmsc = text("mmsc");
			apn.mmsProxy = text("mmsproxy");
			apn.mmsProxyPort = number("mmsport");
			apn.mcc = number("mcc");
			apn.mnc = number("mnc");
			apn.numeric = text("numeric");
			apn.type = text("type");
			return apn;
		} catch (Exception e) {
			throw new ClientException(e);
		}
	}

	public void close() throws ClientException {
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
	}

	public void removeApn(long id) {
		resolver.delete(ContentUris.withAppendedId(CARRIERS, id), null, null);
	}

	/**
	 * Adds the APN; a preferred one becomes the one the device uses for data.
	 */
	public void saveApn(CTApn apn, boolean preferred) {
		ContentValues values = new ContentValues();
		values.put("name", apn.name);
		values.put("apn", apn.apn);
		values.put("user", apn.username);
		values.put("password", apn.password);
		values.put("proxy", apn.proxy);
		values.put("port", apn.proxyPort == 0 ? "" : String.valueOf(apn.proxyPort));
		values.put("server", apn.server);
		values.put("mmsc", apn.mmsc);
		values.put("mmsproxy", apn.mmsProxy);
		values.put("mmsport", apn.mmsProxyPort == 0 ? "" : String.valueOf(apn.mmsProxyPort));
		values.put("mcc", String.format("%03d", apn.mcc));
		values.put("mnc", String.format("%02d", apn.mnc));
		values.put("numeric", apn.numeric);
		values.put("type", apn.type);
		Uri added = resolver.insert(CARRIERS, values);
		if (preferred && added != null) {
			ContentValues prefer = new ContentValues();
			prefer.put("apn_id", ContentUris.parseId(added));
			resolver.update(PREFERRED, prefer, null, null);
		}
	}

	private String text(String column) {
		int i = cursor.getColumnIndex(column);
		return i < 0 || cursor.isNull(i) ? null : cursor.getString(i);
	}

	private int number(String column) {
		String value = text(column);
		try {
			return value == null || value.length() == 0 ? 0 : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
