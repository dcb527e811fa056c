package com.renmeno.data;

/**
 * A count of pixels across and down the screen.
 */
public final class ScreenCoord {
	/**
	 * Both start at 0; nothing keeps them from going negative.
	 */
	public int horizontal;
	public int vertical;
}
