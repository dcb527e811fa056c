/*
 * Receiver that the Bluetooth scan step registers during discovery; each found-device broadcast
 * adds that device to the test's shared foundDevices map, which the result step later lists.
 */
package com.renmeno.android.hardwaretest;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class BluetoothDeviceReceiver extends BroadcastReceiver {
	
	final BluetoothScanStep bluetoothStep;
	
	BluetoothDeviceReceiver(final BluetoothScanStep step) {
		bluetoothStep = step;
	}
	
	@Override
	public final void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
        	final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Keyed by address, so a device reported twice overwrites its entry instead of adding
            // a second row.
            bluetoothStep.parent.foundDevices.put(device.getAddress(), device.getName());
        }
	}
}
