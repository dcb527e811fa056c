package com.renmeno.android;

/**
 * How ProgressRenderer labels a bar: as a percentage of the maximum, or as the value and the rest
 * in the given unit.
 */
public enum DisplayMode {
	/**
	 * MODE_PERCENT shows the rounded share; MODE_TEXT shows the value and the rest, or value /
	 * max.
	 */
	MODE_PERCENT, MODE_TEXT
}
