package com.renmeno.android.lib.common;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.renmeno.clientAPI.ReceivedSms;

import java.util.Date;

/**
 * Reads the SMS inbox, newest first, optionally only the messages of one sender.
 */
public final class SmsInboxReader {
	private final Context context;
	private final String sender;
	private Cursor cursor;

	/** @param sender the sender's address, or null for every message */
	public SmsInboxReader(Context context, String sender) {
		this.context = context;
		this.sender = sender;
	}

	public void queryInbox() {
		cursor = context.getContentResolver().query(Uri.parse("content://sms/inbox"), new String[] { "body", "date" },
				sender == null ? null : "address=?", sender == null ? null : new String[] { sender }, "date DESC");
	}

	/** The next message, or null after the last one. */
	public ReceivedSms nextMessage() {
		if (cursor == null) {
			return null;
		}
		if (!cursor.moveToNext()) {
			cursor.close();
			cursor = null;
			return null;
		}
		ReceivedSms message = new ReceivedSms();
		message.message = cursor.getString(0);
		message.date = new Date(cursor.getLong(1));
		return message;
	}
}
