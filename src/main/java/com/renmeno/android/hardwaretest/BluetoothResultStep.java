/*
 * Second Bluetooth step, reached when the scan timeout sets the step index to 1. Starting it turns
 * Bluetooth back off if the test had enabled it. It then either lists every entry in the shared
 * foundDevices map or replaces the info text with a not-found message. Finishing records the
 * user's yes/no answer, inverting it when the map is empty, because the question on screen has
 * then been replaced by the not-found text.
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

/**
 * Step that handles the Bluetooth results page.
 */
public final class BluetoothResultStep extends HardwareTestStep {
	
	final BluetoothTest parent;
	
	public BluetoothResultStep(final BluetoothTest test) {
		super(test);
		parent = test;
		
		final Context ctx = RepairManager.getContext();
		label = ctx.getString(Strings.hardware_test_bluetooth_step1_found);
		passLabel = ctx.getString(Strings.hardware_test_yes);
		failLabel = ctx.getString(Strings.hardware_test_no);
	}

	@Override
	public final void start() {
		//Turn Bluetooth off if it was disabled before and the test is ending.
        if (!parent.wasEnabled && parent.adapter != null) {
    		parent.adapter.disable();
    	}
        
        if (parent.foundDevices.size() > 0) {
        	//Paint the results.
        	final LinearLayout list = (LinearLayout) activity.findViewById(Id.hwTestResultLinearLayout);
        	// Removes rows already in the layout, so the title and device rows are not added twice
        	// if the step starts again.
        	list.removeAllViews();
        	
        	final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Pixel margins of 30 on each side, 5 above and 0 below, shared by the title and every
            // device row.
            params.setMargins(30, 5, 30, 0);
            
        	final TextView label = new TextView(RepairManager.getContext());
        	label.setText(RepairManager.getContext().getString(
        			Strings.hardware_test_bluetooth_res_title));
            label.setTextSize(18);
            label.setTypeface(null, Typeface.BOLD);
            label.setTextColor(Color.BLACK);
            list.addView(label, params);
            
            final LayoutInflater mInflater = (LayoutInflater)RepairManager.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // HashMap iteration order is unspecified, so rows do not follow discovery order.
            for (final String deviceAddr: parent.foundDevices.keySet()) {
            	final String value = parent.foundDevices.get(deviceAddr);
            	// Each row is inflated without a parent; the device name goes in the name view and
            	// the address in the value view.
            	final View view = mInflater.inflate(Layouts.resultrow, null);
            	final TextView nameView = (TextView) view.findViewById(Id.nameView);
            	final TextView addrView = (TextView) view.findViewById(Id.valueView);
            	nameView.setText(value);
            	addrView.setText(deviceAddr);
            	list.addView(view, params);
            }
        } else {
        	//Change the label to indicate that no devices were found.
    		final TextView textView = 
    			(TextView) activity.findViewById(Id.hwTestInfoTextView);
    		textView.setText(RepairManager.getContext().
    				getString(Strings.hardware_test_bluetooth_step1_not_found));
        }
	}
	
	@Override
	public final void finish(final TestResult result) {
		if (result == null) return;
		
		//Modify the result if no Bluetooth devices were found.
		if (parent.foundDevices.size() <= 0) {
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
