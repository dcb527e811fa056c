/*
 * Shows every hardware test from RepairManager in a list, each with an icon for its last result.
 * The user can reset either all tests or only those held in the shared selectedTests set. onCreate
 * builds the list and records when the screen opened. updateBottomInfo refreshes the rows and the
 * banner that counts chosen tests, and runs on creation and on each resume. On back, if any test's
 * time is later than the opening time, a fresh run of device checks starts before the screen
 * closes.
 */
package com.renmeno.android.activities;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renmeno.android.AppStateHolder;
import com.renmeno.android.DeviceRepairUtils;
import com.renmeno.android.hardwaretest.HardwareTest;
import com.renmeno.android.selfservice.DeviceRepairService;
import com.renmeno.android.support.R;
import com.renmeno.devicerepair.RepairManager;
import com.renmeno.devicerepair.TestResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;

/**
 * This activity lists the hardware tests along with the result of each test.
 * The user can choose to perform the chosen tests or run them all at once.
 */
public class DRHwTestMenuActivity extends Activity {

    /**
     * Static, so the chosen tests outlive any one instance of this screen. updateBottomInfo and
     * onRunSelectedTests read it, and it is emptied only after the chosen tests are reset.
     */
    static HashSet<HardwareTest> selectedTests = new HashSet<>();

    private HwTestResultAdapter testAdapter;


    private ListView testListView;

    /**
     * Largest test time seen when the screen was created. It stays 0 if the list is empty or no
     * time is above 0.
     */
    private long latestTestTime = 0;
    /**
     * Creation time in milliseconds. onBackPressed compares test times against it to tell whether
     * a test ran while this screen was open.
     */
    private long startTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hwtestmenu);
        TextView textView = (TextView)findViewById(R.id.hwTestMenuTitleTextView);
        textView.setText(R.string.hardware_test_title);
        ImageButton backButton = (ImageButton)findViewById(R.id.hwTestMenuNavigationBack);
        backButton.setColorFilter(getResources().getColor(R.color.navigation_bar_icons_color), PorterDuff.Mode.MULTIPLY);
        backButton.setOnClickListener(new BackClickListener(this));
        testListView = (ListView) findViewById(R.id.hwTestListView);
        ArrayList<HardwareTest> tests = RepairManager.getInstance().getHardwareTests();
        testAdapter = new HwTestResultAdapter(this, this, tests);
        testListView.setAdapter(testAdapter);
        startTime = new Date().getTime();
        for (HardwareTest test : tests) {
            if (test.getTime() > latestTestTime) latestTestTime = test.getTime();
        }
        // getIdentifier returns 0 when the app defines no string named remove_play_runall, so the
        // button keeps its icons unless that resource exists.
        int play_all_id = getApplicationContext().getResources().getIdentifier("remove_play_runall", "string", getApplicationContext().getPackageName());
        if (play_all_id > 0) {
            Button playButton = (Button)findViewById(R.id.buttonRunAll);
            playButton.setCompoundDrawables(null, null, null, null);
        }
        updateBottomInfo();
    }

    @Override
    public void onStart() {
        super.onStart();
        AppStateHolder.notifyStateChanged();
    }

    final void updateBottomInfo() {
    	// The adapter is notified first so the rows reflect the current selection before the
    	// banner changes.
    	testAdapter.notifyDataSetChanged();
    	LinearLayout layout = (LinearLayout)findViewById(R.id.hwTestBottomInfoLayout);
    	if (selectedTests.size() > 0) {
        	layout.setVisibility(View.VISIBLE);
        	TextView textView = (TextView)findViewById(R.id.hwTestBottomInfoLayoutText);
        	// The chosen-test count fills the format string; with three chosen tests the banner
        	// shows that text with 3.
        	String info = String.format(getResources().getString(R.string.hardware_tests_run_chosen_test_text), selectedTests.size());
        	textView.setText(info);
    	} else layout.setVisibility(LinearLayout.GONE);

    }

    public void onRunAllTests(View view) {
    	RepairManager.getConfig().setBoolean("EXIT_HWTESTS", false);
    	ArrayList<HardwareTest> tests = RepairManager.getInstance().getHardwareTests();
		int totalCount = tests.size();
		// Tests are reset from last to first, each with its 1-based position and the total. With
		// three tests, index 2 gets (3, 3), then index 1 gets (2, 3), then index 0 gets (1, 3).
		for (int i = totalCount - 1; i >= 0; i--) {
			HardwareTest test = tests.get(i);
			test.reset(i + 1, totalCount);
			overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
		}
    }

    public void onRunSelectedTests(View view) {
    	RepairManager.getConfig().setBoolean("EXIT_HWTESTS", false);
    	ArrayList<HardwareTest> tests = RepairManager.getInstance().getHardwareTests();
		// Reversing gives the same last-to-first order as onRunAllTests. With chosen tests A, B
		// and C in list order, C is reset with (3, 3), B with (2, 3) and A with (1, 3), and
		// unchosen tests are skipped.
		Collections.reverse(tests);
		int totalCount = selectedTests.size();
		int testNumberInCollection = selectedTests.size();
		//must reverse the order for the numbering to make sense (last test should
		//be #1, etc.)
		for (HardwareTest test : tests){
			if (selectedTests.contains(test)) {
				test.reset(testNumberInCollection, totalCount);
	        	overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
	        	testNumberInCollection--;
			}
		}
		// Clearing after the loop means the next visit starts with no chosen tests and a hidden
		// banner.
		selectedTests.clear();
    }

	@Override
	public void onResume() {
		super.onResume();
		updateBottomInfo();
	}

	@Override
	public void onStop() {
		super.onStop();
		AppStateHolder.notifyStateChanged();

	}

	@Override
	public void onBackPressed() {

		ArrayList<HardwareTest> resultsList = RepairManager.getInstance().getHardwareTests();
		boolean shouldReinitializeScan = false;

		for (HardwareTest ht: resultsList) {
			// The comparison is strictly later than startTime, so results recorded before the
			// screen opened never start a new check run.
			if (ht.getTime() > startTime) {
				shouldReinitializeScan = true;
				break;
			}
		}

		if (shouldReinitializeScan) {
			DeviceRepairUtils.getService();
			DeviceRepairService.runChecksNow();
		}

		//finish the activity
		finish();
		//this is the Activity-hierarchy back transition
		overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
	}

	// Shows the icon matching the given test result
	static void setResultIcon(DRHwTestMenuActivity activity, ImageView view, TestResult result) {
		// Results are compared with ==. Anything other than OK or Failed, including null, shows
		// the not-run icon.
		if (result == TestResult.TestResultOK) {
			view.setImageResource(R.drawable.test_ok);
			view.setColorFilter(activity.getResources().getColor(R.color.status_ok), PorterDuff.Mode.MULTIPLY);
			return;
		}
		if (result == TestResult.TestResultFailed) {
			view.setImageResource(R.drawable.test_error);
			view.setColorFilter(activity.getResources().getColor(R.color.status_error), PorterDuff.Mode.MULTIPLY);
			return;
		}
		view.setImageResource(R.drawable.test_notrun);
		// Clearing the filter drops a tint that an earlier call may have left on the same view.
		view.clearColorFilter();
	}


}
