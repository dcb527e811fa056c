/*
 * Opens one KMItem on click by passing it and the adapter's DRKmMainActivity to the static
 * DRKmMainActivity.showItem.
 */
package com.renmeno.android.activities;

import android.view.View;

import com.renmeno.android.km.KmManager.KMItem;

final class KmItemClickListener implements View.OnClickListener {
	final KmItemAdapter adapter;
	final KMItem item;

	KmItemClickListener(KmItemAdapter adapter, KMItem item) {
		this.adapter = adapter;
		this.item = item;
	}
	
	@Override
	public final void onClick(View v) {
		DRKmMainActivity.showItem(adapter.activity, item);
	}
}
