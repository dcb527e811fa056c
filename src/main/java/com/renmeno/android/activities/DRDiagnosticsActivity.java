package com.renmeno.android.activities;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmeno.android.lib.common.DeviceInfoProvider;
import com.renmeno.android.support.R;
import com.renmeno.data.Diagnostics;
import com.renmeno.devicerepair.RepairManager;

/**
 * Lists the device diagnostics that the reports carry, one id / value row each.
 */
public class DRDiagnosticsActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diagnostics);

		ImageButton backButton = (ImageButton) findViewById(R.id.diagnosticsNavigationBack);
		backButton.setColorFilter(getResources().getColor(R.color.navigation_bar_icons_color), PorterDuff.Mode.MULTIPLY);
		backButton.setOnClickListener(v -> onBackPressed());

		TextView titleText = (TextView) findViewById(R.id.diagnosticsTitleTextView);
		titleText.setText(getString(R.string.diagnostics_title));

		// The same values as ReportBuilder.addRecords, named by their id as in the report; ids
		// whose value is null are left out there too.
		LinearLayout list = (LinearLayout) findViewById(R.id.diagnosticsList);
		DeviceInfoProvider deviceInfo = RepairManager.getInstance().getDeviceInfo();
		// Rows follow the order that getDiagnosticIds returns.
		for (int id : deviceInfo.getDiagnosticIds()) {
			String value = Diagnostics.getDiagnostic(id, deviceInfo, null, null, null, null, 0, 0, 0);
			if (value == null) continue;
			// Inflated with attachToRoot false and then added, so the row gets the list's layout
			// params.
			View row = getLayoutInflater().inflate(R.layout.diagrow, list, false);
			((TextView) row.findViewById(R.id.nameView)).setText(String.valueOf(id));
			((TextView) row.findViewById(R.id.valueView)).setText(value);
			list.addView(row);
		}
	}

	@Override
	public void onBackPressed() {
		// finish() comes first; the transition after it applies to this close.
		finish();
		// the Activity-hierarchy back transition
		overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
	}
}
