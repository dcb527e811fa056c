/*
 * Fills each row of the hardware-test list with a test's title, the time and icon of its result,
 * and a background that shows whether the test is selected. A result read from DailyStatsManager's
 * database wins. If none can be read, the row uses the lastRun and result fields of the
 * HardwareTest itself. Clicks on the row or its title go to TestSelectClickListener, which toggles
 * the test in the shared DRHwTestMenuActivity.selectedTests set that this adapter reads to pick
 * the background.
 */
package com.renmeno.android.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmeno.android.hardwaretest.HardwareTest;
import com.renmeno.android.support.R;
import com.renmeno.devicerepair.DailyStatsManager;
import com.renmeno.devicerepair.hwtest.HwTestResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class HwTestResultAdapter extends ArrayAdapter<HardwareTest> {
	final DRHwTestMenuActivity activity;

	private ArrayList<HardwareTest> items;
	private SimpleDateFormat dateFormat;

	public HwTestResultAdapter(DRHwTestMenuActivity activity, Context context, ArrayList<HardwareTest> items) {
		super(context, R.id.hwTestListView, items);
		this.activity = activity;
		this.items = items;
		// Formats times as year-month-day followed by 24-hour hours and minutes, using the
		// device's default locale.
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		// Reuses the recycled row when the list supplies one and inflates hwtestrowm only for new
		// rows, so each field below is rewritten on every call.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) activity.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.hwtestrowm, null);
		}

		HardwareTest o = items.get(position);

		if (o != null && o.title != null) {
			TextView nameText = (TextView) v.findViewById(R.id.hwTestRowNameTextView);
			nameText.setText(o.title);

			View.OnClickListener clickListener = new TestSelectClickListener(this, o);
			v.setOnClickListener(clickListener);
			nameText.setOnClickListener(clickListener);

			HwTestResult lastResult = null;

			try {
				// Uses the first entry the database returns. An empty list, a null list or any
				// exception leaves lastResult null, so the item's own fields are used instead.
				List<HwTestResult> testResults = DailyStatsManager.getDatabase().getHwTests(o.getId());

				if (testResults != null && testResults.size() > 0) {
					lastResult = testResults.get(0);
				}
			} catch (Exception e) {
				// fall back to the values held by the test item
			}

			TextView dateText = (TextView) v.findViewById(R.id.hwTestRowDateTextView);
			// Stays empty when there is neither a stored result nor a lastRun value.
			String currentDate = "";

			if (lastResult != null) {
				currentDate = dateFormat.format(Long.valueOf(lastResult.getTime()));
			} else if (o.lastRun != null) {
				currentDate = dateFormat.format(o.lastRun);
			}

			dateText.setText(currentDate);

			ImageView imgButton = (ImageView) v.findViewById(R.id.hwTestRowResultImageView);

			if (lastResult != null) {
				DRHwTestMenuActivity.setResultIcon(activity, imgButton, lastResult.getResult());
			} else {
				DRHwTestMenuActivity.setResultIcon(activity, imgButton, o.result);
			}

			LinearLayout layoutBackground = (LinearLayout) v.findViewById(R.id.hwtestLinearLayout);

			if (DRHwTestMenuActivity.selectedTests.contains(o)) {
				layoutBackground.setBackgroundColor(activity.getResources().getColor(R.color.global_bg2));
			} else {
				layoutBackground.setBackgroundColor(activity.getResources().getColor(R.color.global_bg1));
			}
		}

		return v;
	}
}
