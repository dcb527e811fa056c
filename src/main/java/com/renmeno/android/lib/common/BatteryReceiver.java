package com.renmeno.android.lib.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The battery-change receiver of a DeviceInfoProvider, which reads the battery from the sticky
 * broadcast itself, so nothing is kept here.
 */
final class BatteryReceiver extends BroadcastReceiver {
	final DeviceInfoProvider provider;

	BatteryReceiver(DeviceInfoProvider provider) {
		this.provider = provider;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
