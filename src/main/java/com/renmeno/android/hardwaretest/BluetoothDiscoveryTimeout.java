package com.renmeno.android.hardwaretest;

/**
 * Ends discovery after the wait, restores the Bluetooth state and opens the result step.
 */
final class BluetoothDiscoveryTimeout implements Runnable {
	
	final BluetoothScanStep bluetoothStep;

	
	BluetoothDiscoveryTimeout(final BluetoothScanStep step) {
		this.bluetoothStep = step;
	}
		
	@Override
	public final void run() {
		//Stop discovery and stop listening for found devices.
		bluetoothStep.parent.adapter.cancelDiscovery();
		bluetoothStep.activity.unregisterReceiver(bluetoothStep.foundReceiver);
		
		//Turn Bluetooth off if it was disabled before.
		if (!bluetoothStep.parent.wasEnabled && bluetoothStep.parent.adapter != null) {
			bluetoothStep.parent.adapter.disable();
		}
		
		// Index 1 is the result step that follows the scanning step.
		bluetoothStep.parent.stepIndex = 1;
		bluetoothStep.parent.launchActivity();
		bluetoothStep.activity.finish();
	}
}
