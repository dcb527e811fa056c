/*
 * Toggles a HardwareTest in the shared DRHwTestMenuActivity.selectedTests on each click, then
 * calls updateBottomInfo on the adapter's activity.
 */
package com.renmeno.android.activities;

import android.view.View;

import com.renmeno.android.hardwaretest.HardwareTest;

final class TestSelectClickListener implements View.OnClickListener {
	final HwTestResultAdapter adapter;
	final HardwareTest item;

	TestSelectClickListener(HwTestResultAdapter adapter, HardwareTest item) {
		this.adapter = adapter;
		this.item = item;
	}

	@Override
	public final void onClick(View v) {
		// Clicking the same test twice adds it and then removes it, leaving the set as it was.
		if (DRHwTestMenuActivity.selectedTests.contains(item)) {
			DRHwTestMenuActivity.selectedTests.remove(item);
		} else {
			DRHwTestMenuActivity.selectedTests.add(item);
		}

		adapter.activity.updateBottomInfo();
	}
}
