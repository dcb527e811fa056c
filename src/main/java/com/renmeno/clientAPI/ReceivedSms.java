package com.renmeno.clientAPI;

import java.util.Date;

/**
 * One received SMS: its text and when it arrived.
 */
public final class ReceivedSms {
	/**
	 * Both fields are public and stay null until filled in.
	 */
	public String message;
	public Date date;
}
