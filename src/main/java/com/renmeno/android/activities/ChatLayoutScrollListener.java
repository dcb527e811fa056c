package com.renmeno.android.activities;

import android.view.ViewTreeObserver;
import android.widget.ScrollView;

/**
 * Scrolls the chat to its last line once it is laid out.
 */
final class ChatLayoutScrollListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final ChatActivity activity;

	ChatLayoutScrollListener(ChatActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onGlobalLayout() {
		activity.scroller.fullScroll(ScrollView.FOCUS_DOWN);
		// Removed after one layout so that later layouts do not keep pulling the view to the
		// bottom.
		activity.scroller.getViewTreeObserver().removeOnGlobalLayoutListener(this);
	}
}
