/*
 * Second Wi-Fi step, reached when the scan timeout sets the step index to 1. Starting it turns
 * Wi-Fi back off if the test had switched it on. It then lists every entry in the test's
 * foundNetworks map or replaces the info text with a not-found message. Finishing records the
 * yes/no answer, inverting it when the map is empty.
 */
package com.renmeno.android.hardwaretest;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmeno.android.resources.Id;
import com.renmeno.android.resources.Layouts;
import com.renmeno.android.resources.Strings;
import com.renmeno.devicerepair.RepairManager;
import com.renmeno.devicerepair.TestResult;

public final class WifiResultStep extends HardwareTestStep {
	
	final WifiTest parent;
	
	public WifiResultStep(final WifiTest test) {
		super(test);
		parent = test;
		
		final Context ctx = RepairManager.getContext();
		label = ctx.getString(Strings.hardware_test_bluetooth_step1_found);
		passLabel = ctx.getString(Strings.hardware_test_yes);
		failLabel = ctx.getString(Strings.hardware_test_no);
	}

	@Override
	public final void start() {
		//Turn the Wi-Fi off if it was disabled before and the test is ending.
        if (!parent.wasEnabled && parent.wifiManager != null) {
    		parent.wifiManager.setWifiEnabled(false);
    	}
        
        if (parent.foundNetworks.size() > 0) {
        	//Paint the results.
        	final LinearLayout list = (LinearLayout) activity.findViewById(Id.hwTestResultLinearLayout);
        	// Clears rows already present, so the list is not duplicated if the step starts again.
        	list.removeAllViews();
        	
        	final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Pixel margins of 30 on each side, 5 above and 0 below, applied to the title and
            // every row.
            params.setMargins(30, 5, 30, 0);
            
        	final TextView label = new TextView(RepairManager.getContext());
        	label.setText(RepairManager.getContext().getString(
        			Strings.hardware_test_wifi_res_title));
            label.setTextSize(18);
            label.setTypeface(null, Typeface.BOLD);
            label.setTextColor(Color.BLACK);
            list.addView(label, params);
            
            final LayoutInflater mInflater = (LayoutInflater)RepairManager.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // HashMap order is unspecified; each row shows the map value in the name view and the
            // key in the value view.
            for (final String networkAddr: parent.foundNetworks.keySet()) {
            	final String value = parent.foundNetworks.get(networkAddr);
            	final View view = mInflater.inflate(Layouts.resultrow, null);
            	final TextView nameView = (TextView) view.findViewById(Id.nameView);
            	final TextView addrView = (TextView) view.findViewById(Id.valueView);
            	nameView.setText(value);
            	addrView.setText(networkAddr);
            	list.addView(view, params);
            }
        } else {
        	//Change the label to indicate that no networks were found.
    		final TextView textView = 
    			(TextView) activity.findViewById(Id.hwTestInfoTextView);
    		textView.setText(RepairManager.getContext().
    				getString(Strings.hardware_test_wifi_step1_not_found));
        }
	}
	
	@Override
	public final void finish(final TestResult result) {
		// A null result records nothing.
		if (result == null) return;
		
		//Modify the result if no Wi-Fi networks were found.
		if (parent.foundNetworks.size() <= 0) {
			if (result == TestResult.TestResultFailed) {
				parent.recordResult(TestResult.TestResultOK);
				return;
			} else if (result == TestResult.TestResultOK) {
				parent.recordResult(TestResult.TestResultFailed);
				return;
			}
		}
        parent.recordResult(result);
    }

}
