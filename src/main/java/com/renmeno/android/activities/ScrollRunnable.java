package com.renmeno.android.activities;

/**
 * Scrolls the step strip so the active step stays in view; posted once the layout is done.
 */
final class ScrollRunnable implements Runnable {
	final LockedHorizontalScrollView view;
	final Integer x;
	final Integer y;

	ScrollRunnable(DRHwTestActivity activity, LockedHorizontalScrollView view, Integer x, Integer y) {
		this.view = view;
		this.x = x;
		this.y = y;
	}

	@Override
	public final void run() {
		// Needs the strip laid out, since scrollTo is clamped to the content's measured width.
		view.scrollTo(x, y);
	}
}
