package com.renmeno.android.hardwaretest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.widget.TextView;

import com.renmeno.android.resources.Id;
import com.renmeno.android.resources.Strings;
import com.renmeno.devicerepair.RepairManager;
import com.renmeno.devicerepair.TestResult;

/**
 * The Wi-Fi scanning step: turns Wi-Fi on and, if the test has extra steps, scans for networks.
 */
public final class WifiScanStep extends HardwareTestStep {

	/** The activity containing this step.
	 */
	final WifiTest activity2;
	
	/** A receiver that takes care of finding Wi-Fi access points in the neighbourhood.
	 */
	final BroadcastReceiver scanReceiver = new WifiScanReceiver(this);
	
	/**
	 * Creates a new Wi-Fi scanning step.
	 * @param test The activity that contains the step.
	 */
	public WifiScanStep(final WifiTest test) {
		// Skippable only when there is no scan to run, that is when the test has no extra steps.
		super(test);
		activity2 = test;
		
		final Context ctx = RepairManager.getContext();
		label = ctx.getString(Strings.hardware_test_wifi_step0);
		passLabel = ctx.getString(Strings.hardware_test_start);
		setClosesOnPass(!test.hasExtraSteps);
	}

	/**
	 * Clearing at start means a run reports only the networks found since this step began.
	 */
	@Override
	public final void start() {
		//Prepare the list where the Wi-Fi networks will be saved to.
		activity2.foundNetworks.clear();
	}
	
	/**
	 * A null result means the step is being left without an answer; only then is Wi-Fi switched
	 * back off, and only if this step turned it on.
	 */
	@Override
	public final void finish(final TestResult result) {
		//Get the WifiManager to start scanning.
        activity2.wifiManager = (WifiManager)
                RepairManager.getContext().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        
        //Turn the Wi-Fi off if it was disabled before and the test is ending.
        if (result == null && !activity2.wasEnabled && activity2.wifiManager != null) {
    		activity2.wifiManager.setWifiEnabled(false);
    	}
        
		// Only an OK result starts the Wi-Fi work; a failed result is not recorded here.
		if (result == TestResult.TestResultOK) {
			// There is no Wi-Fi service, so the test fails at once instead of waiting.
			if (activity2.wifiManager == null) {
				activity2.recordResult(TestResult.TestResultFailed);
				return;
			}
			if (!activity2.wifiManager.isWifiEnabled()) {
				// Marks that Wi-Fi was off before, so later steps know to turn it off again.
				activity2.wasEnabled = false;
				
				//Activate Wi-Fi if it is not activated yet and wait for it to start.
				activity2.wifiManager.setWifiEnabled(true);
				// Checks up to 5 times, one second apart: the first check runs now, the others are
				// posted, so the calling (UI) thread never waits for Wi-Fi to come up.
				final Handler handler = new Handler();
				// The Handler binds to the calling thread's looper, so finish must run on a thread
				// that has one. The runnable runs once directly and then reposts itself. Checks
				// happen at 0, 1, 2, 3 and 4 seconds; failure is recorded after the fifth.
				new Runnable() {
					int toTry = 5;

					@Override
					public void run() {
						if (activity2.wifiManager.isWifiEnabled()) {
							if (activity2.hasExtraSteps) {
								startWifiScan();
								// Same as the already-on path below: start the scan and show the
								// wait text.
								final TextView textView = 
									(TextView) activity.findViewById(Id.hwTestInfoTextView);
								textView.setText(RepairManager.getContext().
		        						getString(Strings.hardware_test_wait));
							} else {      
				                activity2.recordResult(TestResult.TestResultOK);
							}
						} else if (--toTry > 0) {
							handler.postDelayed(this, 1000);
						} else {
							// Wi-Fi never reported enabled within the five tries.
							activity2.recordResult(TestResult.TestResultFailed);
						}
					}
				}.run();
				// This skips the already-on branch. The outcome is recorded later by the runnable
				// or by the scan.
				return;
			}
			// Wi-Fi was already on, so it must be left on when the test ends.
			activity2.wasEnabled = true;
			
			//Otherwise, start scanning.
			if (activity2.hasExtraSteps) {
				startWifiScan();
				final TextView textView = 
					(TextView) activity.findViewById(Id.hwTestInfoTextView);
				textView.setText(RepairManager.getContext().
						getString(Strings.hardware_test_wait));
			} else {      
                // Without extra steps, Wi-Fi being on is the whole test, so it passes here.
                activity2.recordResult(TestResult.TestResultOK);
			}
		}
    }
	
	/**
	 * Registers the receiver before starting the scan so no results are missed; the receiver is
	 * unregistered again either on failure here or by the timeout task.
	 */
	private void startWifiScan() {
		activity.registerReceiver(scanReceiver,
        		new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        //Try starting scanning.
        if (activity2.wifiManager.startScan()) {
        	//Scanning was started successfully. Wait for 10 seconds and check the results.
        	final Handler myHandler = new Handler();
        	// The results are read after a fixed 10000 ms (10 seconds), not when the scan reports
        	// completion.
        	myHandler.postDelayed(new WifiTimeoutTask(this), 10000);
        } else {
        	//Couldn't start scanning. Then quit this test with an error.
        	activity.unregisterReceiver(scanReceiver);
        	activity2.recordResult(TestResult.TestResultFailed);
        }
	}
}
