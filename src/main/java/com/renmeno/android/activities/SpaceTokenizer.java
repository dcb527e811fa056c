package com.renmeno.android.activities;

import android.widget.MultiAutoCompleteTextView;

/**
 * Splits the email field into space-separated addresses, so each one completes on its own.
 */
final class SpaceTokenizer implements MultiAutoCompleteTextView.Tokenizer {
	final DRAskFriendActivity activity;

	SpaceTokenizer(DRAskFriendActivity activity) {
		this.activity = activity;
	}

	@Override
	public final int findTokenStart(CharSequence text, int cursor) {
		int i = cursor;
		// Walks back to just after the previous space, or to 0 at the start of the text.
		while (i > 0 && text.charAt(i - 1) != ' ') {
			i--;
		}
		return i;
	}

	@Override
	public final int findTokenEnd(CharSequence text, int cursor) {
		int i = cursor;
		// Stops at the next space or at the text's end. A cursor on a space is already its token's
		// end.
		while (i < text.length() && text.charAt(i) != ' ') {
			i++;
		}
		return i;
	}

	@Override
	public final CharSequence terminateToken(CharSequence text) {
		// The space ends the address, so the field shows it as a chip.
		if (text.length() > 0 && text.charAt(text.length() - 1) == ' ') {
			// Text that already ends in a space is returned as is, so no second space is added.
			return text;
		}
		return text + " ";
	}
}
