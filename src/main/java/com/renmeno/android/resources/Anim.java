/*
 * Holds four int constants naming slide-in and slide-out animations for the left and right sides.
 */
package com.renmeno.android.resources;

/** Animation resource ids. */
public final class Anim {
	public static final int left_slide_in=2130771980;
	public static final int left_slide_out=2130771981;
	public static final int right_slide_in=2130771982;
	public static final int right_slide_out=2130771983;
}
