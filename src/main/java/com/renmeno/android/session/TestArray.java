/*
 * Holder for an int array, null until something assigns it.
 */
package com.renmeno.android.session;

public final class TestArray {
	public int[] values = null;
}
