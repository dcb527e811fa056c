/*
 * Passes its stored string to showTopicItems on the DRKmMainActivity held by the adapter that
 * created this listener.
 */
package com.renmeno.android.activities;

import android.view.View;

final class KmStringClickListener implements View.OnClickListener {
	final KmStringAdapter adapter;
	final String value;

	KmStringClickListener(KmStringAdapter adapter, String value) {
		this.adapter = adapter;
		this.value = value;
	}

	@Override
	public final void onClick(View v) {
		adapter.activity.showTopicItems(value);
	}
}
