package com.renmeno.android.lib;

import android.graphics.Bitmap;

/**
 * The drawing the support agent puts over the user's screen.
 */
public final class DrawController {
	private Bitmap image;

	public synchronized Bitmap getImage() {
		return image;
	}

	/**
	 * Package-private, so only code in this package sets the image. Every access is synchronized
	 * because callers run on different threads.
	 */
	synchronized void setImage(Bitmap image) {
		this.image = image;
	}

	/**
	 * The user closed the drawing.
	 */
	public synchronized void stop() {
		image = null;
	}
}
