/*
 * Lazily created process-wide singleton holding one int code and one object value; only
 * getInstance is synchronized.
 */
package com.renmeno.android.lib.common;

/**
 * 
 * Process-wide holder for a status code and an associated value.
 * 
 */
public final class StateHolder {

	private static StateHolder instance;
	private int code;
	private Object value;

	public static synchronized StateHolder getInstance() {
		if (instance == null)
			instance = new StateHolder();
		return instance;
	}

	private StateHolder() {
		// The code reads -9999 until setCode is first called.
		code = -9999;
	}

	public final void setCode(int code) {
		this.code = code;
	}

	public final int getCode() {
		return code;
	}

	public final void setValue(Object value) {
		this.value = value;
	}

	public final Object getValue() {
		return value;
	}
}
