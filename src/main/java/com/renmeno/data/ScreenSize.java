package com.renmeno.data;

/**
 * A screen's size in pixels.
 */
public final class ScreenSize {
	public int width;
	public int height;

	/**
	 * Stored as given; a 0 or negative size is not rejected.
	 */
	public ScreenSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
