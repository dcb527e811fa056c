package com.renmeno.android.hardwaretest;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.widget.TextView;

import com.renmeno.android.resources.Id;
import com.renmeno.android.resources.Strings;
import com.renmeno.devicerepair.RepairManager;
import com.renmeno.devicerepair.TestResult;

/**
 * The Bluetooth scanning step: turns Bluetooth on and, if the test has extra steps,
 * searches for Bluetooth devices. It is skippable when there are no extra steps.
 */
public final class BluetoothScanStep extends HardwareTestStep {

	/** The activity containing this step.
	 */
	final BluetoothTest parent;
	
	/**
	 * A receiver that takes care of finding Bluetooth devices in the neighbourhood.
	 */
	 BroadcastReceiver foundReceiver =
		 new BluetoothDeviceReceiver(this);
	
	/**
	 * Creates a new Bluetooth scanning step.
	 * @param test The activity that contains the step.
	 */
	public BluetoothScanStep(final BluetoothTest test) {
		// Skippable only when there is no discovery to run, that is when the test has no extra
		// steps.
		super(test);
		parent = test;
		
		final Context ctx = RepairManager.getContext();
		label = ctx.getString(Strings.hardware_test_bluetooth_step0);
		passLabel = ctx.getString(Strings.hardware_test_start);
		setClosesOnPass(!test.hasExtraSteps);
	}
	
	@Override
	public final void start() {
		//Prepare the list where the Bluetooth-devices will be saved to.
		parent.foundDevices.clear();
	}

	/**
	 * A null result means the step is being left; Bluetooth is then turned off only if this test
	 * turned it on.
	 */
	@Override
	public final void finish(final TestResult result) {
		//Turn Bluetooth off if it was disabled before and the test is ending.
        if (result == null && !parent.wasEnabled && parent.adapter != null) {
    		parent.adapter.disable();
    	}
		if (result == TestResult.TestResultOK) {
            //Get the default adapter to start the test.
            parent.adapter = BluetoothAdapter.getDefaultAdapter();
            // A null default adapter means the device has no Bluetooth.
            if (parent.adapter == null) {
            	//Bluetooth is not supported, so this test has failed.
            	parent.recordResult(TestResult.TestResultFailed);
            	return;
            }
            // Records that Bluetooth was off before, so later steps turn it off again.
            if (!parent.adapter.isEnabled()) {
            	//Activate Bluetooth if it is not activated yet and wait for it to start.
            	parent.wasEnabled = false;
            	parent.adapter.enable();
            	// Checks up to 5 times, one second apart: the first check runs now, the others are
            	// posted, so the calling (UI) thread never waits for Bluetooth to come up.
            	final Handler handler = new Handler();
            	new Runnable() {
            		int toTry = 5;

            		@Override
            		public void run() {
	    				if (parent.adapter.isEnabled()) {
	    					if (parent.hasExtraSteps) {
	    						startDiscovery();
		                        final TextView textView =
		                     	(TextView) activity.findViewById(Id.hwTestInfoTextView);
		                        textView.setText(RepairManager.getContext().
		                        		getString(Strings.hardware_test_wait));
	    					} else {
	    						parent.recordResult(TestResult.TestResultOK);
	    					}
	    				} else if (--toTry > 0) {
	    					handler.postDelayed(this, 1000);
	    				} else {
	    					// Bluetooth never reported enabled within the five tries.
	    					parent.recordResult(TestResult.TestResultFailed);
	    				}
            		}
            	}.run();
    			return;
            }
            
            //Otherwise, start scanning.
            if (parent.hasExtraSteps) {
            	// Bluetooth was already on, so it is left on when the test ends.
            	parent.wasEnabled = true;
                startDiscovery();
                final TextView textView =
                	(TextView) activity.findViewById(Id.hwTestInfoTextView);
                textView.setText(RepairManager.getContext().
                		getString(Strings.hardware_test_wait));
            } else {
            	parent.wasEnabled = true;
                parent.recordResult(TestResult.TestResultOK);
            }
        }
    }
	
	/**
	 * Registers for found-device broadcasts before discovery starts so early results are caught;
	 * the receiver is unregistered on failure here or by the timeout.
	 */
	private void startDiscovery() {
		final IntentFilter deviceFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        activity.registerReceiver(foundReceiver, deviceFilter);
        //Try starting scanning.
        if (parent.adapter.startDiscovery()) {
        	//Scanning was started successfully. Wait for 10 seconds and check the results.
        	final Handler myHandler = new Handler();
        	// Discovery results are collected for a fixed 10000 ms (10 seconds) before moving on.
        	myHandler.postDelayed(new BluetoothDiscoveryTimeout(this), 10000);
        } else {
        	//Couldn't start scanning. Then quit this test with an error.
        	parent.adapter.cancelDiscovery();
        	activity.unregisterReceiver(foundReceiver);
        	parent.recordResult(TestResult.TestResultFailed);
        }
	}

}
