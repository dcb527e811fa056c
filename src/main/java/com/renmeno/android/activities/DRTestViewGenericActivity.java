/*
 * Shows the detail screen for one repair test and lets the user rerun, repair and toggle it.
 * onCreate resolves the test from a class name in the saved state or the launching intent and
 * looks it up in RepairManager. onResume executes the test, and refreshViews redraws everything
 * from the test's current state; pull-to-refresh and rerunTest also lead to a redraw. Each redraw
 * fills a common header, repair entries, toggles, status and last-run time, then adds a panel
 * chosen by the test's concrete type, such as battery, signal, disk, CPU or security details. The
 * battery receiver is registered between onStart and onStop, and only for the battery status test;
 * static helpers format byte counts, rerun a test on a given activity and size an expandable list.
 */
package com.renmeno.android.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renmeno.android.AppStateHolder;
import com.renmeno.android.DeviceRepairUtils;
import com.renmeno.android.SharedApplication;
import com.renmeno.android.lib.common.CTService;
import com.renmeno.android.selfservice.ApnConfig;
import com.renmeno.android.support.R;
import com.renmeno.devicerepair.RepairManager;
import com.renmeno.devicerepair.RepairTest;
import com.renmeno.devicerepair.TestAPN;
import com.renmeno.devicerepair.TestBatteryLevel;
import com.renmeno.devicerepair.TestBatteryStatus;
import com.renmeno.devicerepair.TestCpuUsage;
import com.renmeno.devicerepair.TestDisk;
import com.renmeno.devicerepair.TestNetworkStrength;
import com.renmeno.devicerepair.TestNetworkType;
import com.renmeno.devicerepair.TestResult;
import com.renmeno.devicerepair.TestSecurity;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

/**
 * Every part of the screen is driven by the single test field, so when onCreate leaves it null the
 * activity only stops the refresh spinner and otherwise shows the layout as inflated.
 */
public class DRTestViewGenericActivity extends Activity {
    /**
     * Set in onCreate from a class name and read by every lifecycle method, by refreshViews and by
     * rerunTest through the activity; stays null when neither name resolves.
     */
    RepairTest test;
    /**
     * Assigned only when refreshViews reaches one of the APN branches; before that it is null.
     */
    private TableLayout apnTable;

    /**
     * Created together with the activity for every test, but onStart and onStop register and
     * unregister it only for the battery status test.
     */
    private BroadcastReceiver batteryReceiver = new TestViewReceiver(this);
    /**
     * Looked up in onCreate before the first refreshViews, which calls setRefreshing on it
     * unconditionally, so that order has to stay.
     */
    private SwipeRefreshLayout swipeRefresh;

    /**
     * Resolves the test, wires pull-to-refresh, then draws once; the test is only executed later
     * in onResume, so this first draw shows whatever state the test object already holds.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.testviewgeneric);

        // After a restart the bundle holds the name written by onSaveInstanceState; Class.forName
        // finds it only when that canonical name equals the binary name, as for a top-level class.
        Bundle bundle = savedInstanceState;
        if (bundle != null) {
            try {
                Class<?> clazz = Class.forName(bundle.getString("test"));
                DeviceRepairUtils.getRunner();
                test = RepairManager.getInstance().getTest(clazz);
            } catch (ClassNotFoundException e) {
            }
        }
        // The intent's name is resolved after the saved one, so when both resolve the intent's
        // test replaces the restored one; a ClassNotFoundException in either block leaves test as
        // it was before that block.
        Bundle extras = getIntent().getExtras();
        try {
            Class<?> clazz = Class.forName(extras.getString("test"));
            DeviceRepairUtils.getRunner();
            test = RepairManager.getInstance().getTest(clazz);
        } catch (ClassNotFoundException e) {
        }

        // SwipeRefreshLayout
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.testViewGenericSwipeContainer);
        swipeRefresh.setProgressBackgroundColorSchemeColor(Color.LTGRAY);
        // The listener is handed this activity; whatever it runs, the next refreshViews pass stops
        // the spinner.
        swipeRefresh.setOnRefreshListener(new RefreshListener(this));

        refreshViews();
    }

    public void onStart() {
        super.onStart();
        // Called here and again in onStop, so app-wide state hears about every time this screen
        // becomes visible or hidden.
        AppStateHolder.notifyStateChanged();
        // The receiver is registered only for the battery status test, here and not in onCreate,
        // because onStop unregisters it each time under the same condition.
        if (test instanceof TestBatteryStatus)
            registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    public void onResume() {
        super.onResume();

        // The test runs on every return to the foreground, with the application context rather
        // than this activity, and the redraw that follows shows its new result.
        if (test != null)
            test.execute(SharedApplication.getAppContext());
        refreshViews();
    }

    /**
     * Rebuilds the whole screen from the test's current state. It runs from onCreate, onResume and
     * rerunTest, so every container that gets views added is emptied first; without that, each
     * pass would append a second copy of rows and buttons. The header, repair entries, toggles and
     * status are filled first, then the type-specific panel, and the battery level and disk panels
     * hide the tools and status sections again.
     */
    void refreshViews() {

        // stop refreshing
        swipeRefresh.setRefreshing(false);

        // With no resolved test nothing below runs.
        if (test != null) {
            ImageButton navBackBtn = (ImageButton) findViewById(R.id.testViewGenericNavigationBack);
            navBackBtn.setColorFilter(getResources().getColor(R.color.navigation_bar_icons_color), PorterDuff.Mode.MULTIPLY);
            // Rewired on every pass; setOnClickListener replaces the previous listener instead of
            // adding another.
            navBackBtn.setOnClickListener(new FinishClickListener(this));

            TextView titleTextView = (TextView) findViewById(R.id.testViewGenericTitleTextView);
            titleTextView.setText(test.getName());

            try {
                // The APN table is built only for a failed APN test. Any exception while building
                // it is swallowed by the catch below, and an exception part way through the loop
                // leaves the rows added so far in the table.
                if (test instanceof TestAPN && test.getResult() == TestResult.TestResultFailed) {

                    // The config is built from the test's APN list and current APN;
                    // selectMatchingApn runs before populateFields, and getSettings is read only
                    // after both.
                    ApnConfig apnConfig = new ApnConfig(((TestAPN) test).getApnList(), ((TestAPN) test).getCurrentApn());

                    apnConfig.selectMatchingApn();
                    apnConfig.populateFields();
                    Map<String, Map<String, String>> apnSettings = apnConfig.getSettings();
                    // An empty settings map leaves the table as the previous pass left it, neither
                    // cleared nor hidden.
                    if (apnSettings.size() > 0) {

                        apnTable = (TableLayout) findViewById(R.id.apnTableLayout);
                        apnTable.setVisibility(View.VISIBLE);
                        // Cleared before filling because this branch can run on every redraw of
                        // the same layout.
                        apnTable.removeAllViews();


                        // Each outer entry becomes one row: its key as the first cell, then one
                        // cell per inner entry, in the inner map's iteration order.
                        for (Map.Entry<String, Map<String, String>> entry : apnSettings.entrySet()) {

                            TableRow tr = new TableRow(this);
                            TextView tv1 = new TextView(this);

                            tv1.setText(entry.getKey().toString());
                            tr.addView(tv1);
                            Map<String, String> innerMap = entry.getValue();
                            for (Map.Entry<String, String> innerEntry : innerMap.entrySet()) {

                                // Each inner value is compared with its own key, not with another
                                // map: a pair keyed x with value y shows y in the error colour,
                                // while a pair keyed x with value x shows x in black.
                                String inner_key = innerEntry.getKey().toString();
                                String inner_val = innerEntry.getValue().toString();
                                TextView tv2 = new TextView(this);
                                tv2.setText(innerEntry.getValue().toString());

                                // Values that differ from the expected ones are shown as errors
                                if (!inner_val.equals(inner_key)) {
                                    tv2.setTextColor(getResources().getColor(
                                            R.color.status_error));
                                } else
                                    tv2.setTextColor(Color.BLACK);
                                tr.addView(tv2);
                            }
                            apnTable.addView(tr);

                        }
                    }
                } else {
                    // INVISIBLE, unlike GONE, keeps the table's space in the layout;
                    // removeAllViews drops rows left from an earlier failed APN pass.
                    apnTable = (TableLayout) findViewById(R.id.apnTableLayout);
                    apnTable.setVisibility(View.INVISIBLE);
                    apnTable.removeAllViews();
                }
            } catch (Exception ignored) {
            }


            final LinearLayout autoRepairLayout = (LinearLayout) findViewById(R.id.testViewGenericAutoRepairLinearLayout);
            ImageButton autoRepairImageButton = (ImageButton) findViewById(R.id.testViewGenericAutoRepairImageButton);
            autoRepairImageButton.setColorFilter(getResources().getColor(R.color.app_btn_icons_color), PorterDuff.Mode.MULTIPLY);
            // Auto repair needs both a failed result and isVisible; only TestResultFailed is
            // compared here, so a failed-manual-fix result does not show this entry.
            if (test.getResult() == TestResult.TestResultFailed && test.isVisible()) {
                OnClickListener theClickListener = new AutoRepairClickListener(this);
                autoRepairLayout.setVisibility(View.VISIBLE);
                autoRepairLayout.setOnClickListener(theClickListener);
                autoRepairImageButton.setOnClickListener(theClickListener);
            } else {
                autoRepairLayout.setVisibility(View.GONE);
            }

            LinearLayout manualRepairLayout = (LinearLayout) findViewById(R.id.testViewGenericManualRepairLinearLayout);
            ImageButton manualRepairImageButton = (ImageButton) findViewById(R.id.testViewGenericManualRepairButton);
            manualRepairImageButton.setColorFilter(getResources().getColor(R.color.app_btn_icons_color), PorterDuff.Mode.MULTIPLY);
            // Manual repair depends only on isNeedsFix, not on the result, so both repair entries
            // can be visible at the same time.
            if (test.isNeedsFix()) {
                OnClickListener theClickListener = new ManualRepairClickListener(this);
                manualRepairLayout.setVisibility(View.VISIBLE);
                manualRepairLayout.setOnClickListener(theClickListener);
                manualRepairImageButton.setOnClickListener(theClickListener);
            } else {
                manualRepairLayout.setVisibility(View.GONE);
            }

            LinearLayout enableToggleLayout = (LinearLayout) findViewById(R.id.testViewGenericEnableToggleLinearLayout);
            ImageButton enableToggleImageButton = (ImageButton) findViewById(R.id.testViewGenericEnableToggle);
            TextView enableToggleTextView = (TextView) findViewById(R.id.testViewGenericEnableToggleTextView);
            if (test.isEnabled()) {
                enableToggleImageButton.setImageResource(R.drawable.test_enabled);
                enableToggleImageButton.setColorFilter(getResources().getColor(R.color.app_btn_icons_color), PorterDuff.Mode.MULTIPLY);
                enableToggleTextView.setText(R.string.test_result_enabled);
            } else {
                enableToggleImageButton.setImageResource(R.drawable.test_disabled);
                enableToggleImageButton.setColorFilter(getResources().getColor(R.color.app_btn_icons_color), PorterDuff.Mode.MULTIPLY);
                enableToggleTextView.setText(R.string.test_result_disabled);
            }
            // The same listener is attached in both states, on the row and on its button, so a tap
            // anywhere on the row reaches it; only the icon and label differ between enabled and
            // disabled.
            OnClickListener theClickListener = new ToggleClickListener(this);
            enableToggleLayout.setOnClickListener(theClickListener);
            enableToggleImageButton.setOnClickListener(theClickListener);

            LinearLayout notifyToggleLayout = (LinearLayout) findViewById(R.id.testViewGenericEnableNotifyToggleLinearLayout);
            ImageButton notifyToggleImageButton = (ImageButton) findViewById(R.id.testViewGenericEnableNotifyToggle);
            TextView notifyToggleTextView = (TextView) findViewById(R.id.testViewGenericEnableNotifyToggleTextView);

            // The notification toggle exists only while the test is enabled, and its icon and
            // label follow isPersistent.
            if (test.isEnabled()) {
                if (test.isPersistent()) {
                    notifyToggleImageButton.setImageResource(R.drawable.test_enabled);
                    notifyToggleImageButton.setColorFilter(getResources().getColor(R.color.app_btn_icons_color), PorterDuff.Mode.MULTIPLY);
                    notifyToggleTextView.setText(R.string.test_result_notify_enabled);
                } else {
                    notifyToggleImageButton.setImageResource(R.drawable.test_disabled);
                    notifyToggleImageButton.setColorFilter(getResources().getColor(R.color.app_btn_icons_color), PorterDuff.Mode.MULTIPLY);
                    notifyToggleTextView.setText(R.string.test_result_notify_disabled);
                }
                OnClickListener notifyClickListener = new NotifyToggleClickListener(this);
                notifyToggleLayout.setVisibility(View.VISIBLE);
                notifyToggleLayout.setOnClickListener(notifyClickListener);
                notifyToggleImageButton.setOnClickListener(notifyClickListener);
            } else {
                notifyToggleLayout.setVisibility(View.GONE);
            }

            TextView statusTextView = (TextView) findViewById(R.id.testViewGenericStatusTextView);
            // describeResult sets the text for every result first, so the switch below only needs
            // to set text where it overrides that default.
            TestResult result = test.getResult();
            statusTextView.setText(DeviceRepairUtils.describeResult(result));

            // The colours are the main screen's. Both failed results replace the described text
            // with the single "failed" string, so the two are not told apart on screen.
            switch (result) {
                case TestResultNotRun:
                case TestResultNotRunSim:
                case TestResultDisabled:
                    statusTextView.setTextColor(Color.BLACK);
                    break;
                case TestResultFailedManualFix:
                case TestResultFailed:
                    statusTextView.setTextColor(getResources().getColor(R.color.status_error));
                    statusTextView.setText(getResources().getString(R.string.test_result_failed));
                    break;
                case TestResultNotification:
                    statusTextView.setTextColor(getResources().getColor(R.color.status_warning));
                    break;
                case TestResultFixed:
                case TestResultOK:
                    statusTextView.setTextColor(getResources().getColor(R.color.status_ok));
                    break;
            }

            TextView lastRunTextView = (TextView) findViewById(R.id.testViewGenericLastRunTextView);
            // formatSameDayTime prints only the time when the timestamp is on the same day as now
            // and only the date otherwise, both in the short style; a right-to-left mark (U+200F)
            // is appended. With no timestamp the view becomes INVISIBLE but keeps its space.
            if (test.getTimestamp() != null) {
                lastRunTextView.setVisibility(View.VISIBLE);
                lastRunTextView.setText(DateUtils.formatSameDayTime(test.getTimestamp().getTime(), System.currentTimeMillis(), DateFormat.SHORT, DateFormat.SHORT)
                        + "\u200f");
            } else {
                lastRunTextView.setVisibility(View.INVISIBLE);
            }

            TextView descriptionTextView = (TextView) findViewById(R.id.testViewGenericDescription);
            descriptionTextView.setText(test.getDescription());

            LinearLayout contentLinearLayout = (LinearLayout) findViewById(R.id.testViewGenericLinearLayout);
            // The three panel containers are emptied before the enabled check, so after a test is
            // disabled the next redraw leaves its panel empty.
            contentLinearLayout.removeAllViews();

            LinearLayout upLinearLayout = (LinearLayout) findViewById(R.id.testViewGenericUpLinearLayout);
            upLinearLayout.removeAllViews();

            LinearLayout downLinearLayout = (LinearLayout) findViewById(R.id.testViewGenericDownLinearLayout);
            downLinearLayout.removeAllViews();

            // Views below are inflated with a null parent and added afterwards, so the layout_
            // attributes on each inflated XML root are not applied.
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Type-specific panels are drawn only for an enabled test; this if has no braces, so
            // the whole else-if chain below is its body.
            if (test.isEnabled())
                if (test instanceof TestBatteryLevel) {
                    // Definition of battery level layout
                    View batteryLayoutView = inflater.inflate(R.layout.batterylayout, null);
                    ImageView batteryImageView = (ImageView) batteryLayoutView.findViewById(R.id.batteryImageView);
                    TextView batteryTextView = (TextView) batteryLayoutView.findViewById(R.id.batterytextView);
                    upLinearLayout.addView(batteryLayoutView);

                    // The listener is registered on the container's view tree observer, so it is
                    // called on global layout events, when the container has measured sizes, and
                    // it gets the gauge views and the container to work with.
                    TestBatteryLevel batteryLevel = (TestBatteryLevel) test;
                    // Adjust the size of layout depending on screen
                    upLinearLayout.getViewTreeObserver().addOnGlobalLayoutListener(new BatteryLayoutListener(this, batteryLevel, batteryImageView, batteryTextView, upLinearLayout));
                    // Battery level shows only its gauge and steps; nothing in this class makes
                    // the tools or status sections visible again afterwards.
                    hideToolsAndStatus();

                    // The TreeMap keeps steps sorted by number, so showSteps lists them 1, 2, 3.
                    // Each value is a two-item list: the label first, then a Settings action
                    // string that showSteps passes on with the list to the row's click listener.
                    // showSteps casts each list to ArrayList, so values must be ArrayList
                    // instances.
                    Map<Integer, List<String>> steps = new TreeMap<>();
                    List<String> step1text = new ArrayList<>();

                    step1text.add(getResources().getString(R.string.test_battery_level_step_turn_off_wifi));
                    step1text.add(Settings.ACTION_WIFI_SETTINGS);
                    steps.put(1, step1text);

                    List<String> step2text = new ArrayList<>();
                    step2text.add(getResources().getString(R.string.test_battery_level_step_turn_off_bluetooth));
                    step2text.add(Settings.ACTION_BLUETOOTH_SETTINGS);
                    steps.put(2, step2text);

                    List<String> step3text = new ArrayList<>();
                    step3text.add(getResources().getString(R.string.test_battery_level_step_turn_off_data));
                    step3text.add(Settings.ACTION_DATA_ROAMING_SETTINGS);
                    steps.put(3, step3text);

                    showSteps(inflater, steps);

                } else if (test instanceof TestNetworkStrength) // Network Signal
                // Strength
                {
                    View signalStrengthView = inflater.inflate(R.layout.signallayout, null);

                    // Treated below as a percentage; only values from 0 to 100 light any bar.
                    final int SignalLevel = ((TestNetworkStrength) test).getSignal();
                    ImageView signalStrength1 = (ImageView) signalStrengthView.findViewById(R.id.signalStrength1);
                    ImageView signalStrength2 = (ImageView) signalStrengthView.findViewById(R.id.signalStrength2);
                    ImageView signalStrength3 = (ImageView) signalStrengthView.findViewById(R.id.signalStrength3);
                    ImageView signalStrength4 = (ImageView) signalStrengthView.findViewById(R.id.signalStrength4);
                    ImageView signalStrength5 = (ImageView) signalStrengthView.findViewById(R.id.signalStrength5);

                    Integer BarNumbers = 5; // Number of active bars to represent
                    // Signal Strength
                    // max_value/BarNumbers has to be integer
                    Integer max_strength_value = 100; // Max Strength value (Strength
                    // percentage)
                    Integer active_bars = 0;
                    // Integer division 100 / 5 gives 20, widened to 20.0, so each bar stands for
                    // 20 points; a bar count that does not divide 100 truncates first, for example
                    // 3 bars give 33.0 rather than 33.33.
                    double one_signal_value = max_strength_value / BarNumbers;

                    // Strength percentage has to be between 0 and 100
                    if ((SignalLevel >= 0) && (SignalLevel <= 100)) {
                        // Rounded half up: level 47 gives 2.35, two bars; 50 gives 2.5, three
                        // bars; 9 gives 0.45, no bar; 100 gives five. Bars not lit keep the image
                        // of the freshly inflated layout.
                        Double act_bars = (double) SignalLevel / one_signal_value;
                        active_bars = (int) Math.round(act_bars);

                        // Lights bars one through active_bars in turn; inside the range check
                        // active_bars is at most 5, so no bar beyond the fifth is needed.
                        for (int i = 1; i <= active_bars; i++) {
                            if (i == 1)
                                signalStrength1.setImageResource(R.drawable.signal_active);
                            if (i == 2)
                                signalStrength2.setImageResource(R.drawable.signal_active);
                            if (i == 3)
                                signalStrength3.setImageResource(R.drawable.signal_active);
                            if (i == 4)
                                signalStrength4.setImageResource(R.drawable.signal_active);
                            if (i == 5)
                                signalStrength5.setImageResource(R.drawable.signal_active);
                        }
                    }
                    contentLinearLayout.addView(signalStrengthView);
                } else if (test instanceof TestNetworkType) {
                    TestNetworkType networkType = (TestNetworkType) test;
                    View diagRowView = inflater.inflate(R.layout.diagrow, null);
                    TextView nameTextView = (TextView) diagRowView.findViewById(R.id.nameView);
                    TextView valueTextView = (TextView) diagRowView.findViewById(R.id.valueView);
                    nameTextView.setText(R.string.diagnostics_network_type);
                    // The value is the network type text reported by the test, shown in one name
                    // and value row.
                    valueTextView.setText(networkType.getNetworkType());
                    ImageView verticalImageView = (ImageView) diagRowView.findViewById(R.id.verticalImageView);
                    verticalImageView.setColorFilter(getResources().getColor(R.color.vertical_first_row), PorterDuff.Mode.MULTIPLY);
                    contentLinearLayout.addView(diagRowView);

                } else if (test instanceof TestDisk) {

                    // Disk Test
                    View multiGraphView = inflater.inflate(R.layout.multigraphlayout, null);

                    // Three graph slots, each a container, title, image and usage text, are looked
                    // up here; DiskLayoutListener receives all twelve views together with the
                    // test, this activity and the container.
                    LinearLayout multiGraph1LinearLayout = (LinearLayout) multiGraphView.findViewById(R.id.multigraphLinearLayout1);
                    TextView multiGraphTextView1 = (TextView) multiGraphView.findViewById(R.id.multigraphTitleTextView1);
                    ImageView multiGraphImageView1 = (ImageView) multiGraphView.findViewById(R.id.multigraphImageView1);
                    TextView multiGraphUsageTextView1 = (TextView) multiGraphView.findViewById(R.id.multigraphTextView1);

                    LinearLayout multiGraph2LinearLayout = (LinearLayout) multiGraphView.findViewById(R.id.multigraphLinearLayout2);
                    TextView multiGraphTextView2 = (TextView) multiGraphView.findViewById(R.id.multigraphTitleTextView2);
                    ImageView multiGraphImageView2 = (ImageView) multiGraphView.findViewById(R.id.multigraphImageView2);
                    TextView multiGraphUsageTextView2 = (TextView) multiGraphView.findViewById(R.id.multigraphTextView2);

                    LinearLayout multiGraph3LinearLayout = (LinearLayout) multiGraphView.findViewById(R.id.multigraphLinearLayout3);
                    TextView multiGraphTextView3 = (TextView) multiGraphView.findViewById(R.id.multigraphTitleTextView3);
                    ImageView multiGraphImageView3 = (ImageView) multiGraphView.findViewById(R.id.multigraphImageView3);
                    TextView multiGraphUsageTextView3 = (TextView) multiGraphView.findViewById(R.id.multigraphTextView3);
                    downLinearLayout.addView(multiGraphView);

                    TestDisk disk = (TestDisk) test;
                    // Adjust the size of layout depending on screen
                    downLinearLayout.getViewTreeObserver().addOnGlobalLayoutListener(new DiskLayoutListener(this, disk, multiGraph1LinearLayout, multiGraphTextView1, multiGraphImageView1,
                            multiGraphUsageTextView1, downLinearLayout, multiGraph2LinearLayout, multiGraphTextView2, multiGraphImageView2, multiGraphUsageTextView2, multiGraph3LinearLayout,
                            multiGraphTextView3, multiGraphImageView3, multiGraphUsageTextView3));

                    // Disk Test Button
                    Button diskTestButton = new Button(this);
                    diskTestButton.setBackgroundResource(R.drawable.hardware_test_button);
                    diskTestButton.setTextColor(getResources().getColor(R.color.button2_text_color));
                    diskTestButton.setText(getResources().getString(R.string.test_storage_scan));
                    // The listener receives the button itself, the disk test, this activity and
                    // the container the button is added to.
                    diskTestButton.setOnClickListener(new TestViewRunClickListener(this, diskTestButton, disk, this, downLinearLayout));
                    downLinearLayout.addView(diskTestButton);
                    // Like battery level, the disk panel hides the tools and status sections.
                    hideToolsAndStatus();

                } else if (test instanceof TestBatteryStatus) {
                    TestBatteryStatus batteryStatus = (TestBatteryStatus) test;

                    // Battery Temperature Test
                    View diagRowView = inflater.inflate(R.layout.diagrow, null);
                    TextView nameTextView = (TextView) diagRowView.findViewById(R.id.nameView);
                    TextView valueTextView = (TextView) diagRowView.findViewById(R.id.valueView);
                    nameTextView.setText(R.string.test_battery_temperature);
                    // Temperature and voltage are shown as text already produced by the test, each
                    // in its own row.
                    valueTextView.setText(batteryStatus.getTemperatureText());
                    ImageView verticalImageView = (ImageView) diagRowView.findViewById(R.id.verticalImageView);
                    verticalImageView.setColorFilter(getResources().getColor(R.color.vertical_first_row), PorterDuff.Mode.MULTIPLY);
                    contentLinearLayout.addView(diagRowView);

                    // Battery Voltage Test
                    diagRowView = inflater.inflate(R.layout.diagrow, null);
                    nameTextView = (TextView) diagRowView.findViewById(R.id.nameView);
                    valueTextView = (TextView) diagRowView.findViewById(R.id.valueView);
                    nameTextView.setText(R.string.test_battery_voltage);
                    valueTextView.setText(batteryStatus.getVoltageText());
                    verticalImageView = (ImageView) diagRowView.findViewById(R.id.verticalImageView);
                    verticalImageView.setColorFilter(getResources().getColor(R.color.vertical_first_row), PorterDuff.Mode.MULTIPLY);
                    contentLinearLayout.addView(diagRowView);

                    // Battery State Test
                    diagRowView = inflater.inflate(R.layout.diagrow, null);
                    nameTextView = (TextView) diagRowView.findViewById(R.id.nameView);
                    valueTextView = (TextView) diagRowView.findViewById(R.id.valueView);

                    // The charging row depends on isPlugged and then isUsbPlugged: any plug that
                    // is not USB shows the charger string, and an unplugged battery shows the
                    // not-charging label with an empty value.
                    if (batteryStatus.isPlugged()) {
                        nameTextView.setText(R.string.test_battery_charging);
                        if (batteryStatus.isUsbPlugged())
                            valueTextView.setText(R.string.test_battery_usb_conneted);
                        else
                            valueTextView.setText(R.string.test_battery_charger_conneted);
                    } else {
                        nameTextView.setText(R.string.test_battery_not_charging);
                        valueTextView.setText("");
                    }
                    verticalImageView = (ImageView) diagRowView.findViewById(R.id.verticalImageView);
                    verticalImageView.setColorFilter(getResources().getColor(R.color.vertical_first_row), PorterDuff.Mode.MULTIPLY);
                    contentLinearLayout.addView(diagRowView);
                } else if (test instanceof TestCpuUsage) {

                    TestCpuUsage cpuUsage = (TestCpuUsage) test;

                    // Kill Process Tool
                    Button killProcessButton = new Button(this);
                    killProcessButton.setBackgroundResource(R.drawable.hardware_test_button);
                    killProcessButton.setTextColor(getResources().getColor(R.color.button2_text_color));
                    killProcessButton.setText(getResources().getString(R.string.test_cpu_kill));
                    // The kill button is added to the content before the time rows, so it appears
                    // above them.
                    killProcessButton.setOnClickListener(new CpuUsageClickListener(this, cpuUsage));

                    contentLinearLayout.addView(killProcessButton);

                    // Time from Reboot
                    View diagRowView = inflater.inflate(R.layout.diagrow, null);
                    TextView nameTextView = (TextView) diagRowView.findViewById(R.id.nameView);
                    TextView valueTextView = (TextView) diagRowView.findViewById(R.id.valueView);
                    nameTextView.setText(R.string.test_cpu_info_time_from_reboot);
                    ImageView verticalImageView = (ImageView) diagRowView.findViewById(R.id.verticalImageView);
                    verticalImageView.setColorFilter(getResources().getColor(R.color.vertical_first_row), PorterDuff.Mode.MULTIPLY);

                    // Hours are total hours, not wrapped at 24; minutes and seconds are remainders
                    // found by subtracting the whole hours or minutes back out. 3,725,000 ms gives
                    // 1 hour, 62 - 60 = 2 minutes, 3725 - 3720 = 5 seconds, shown as 01:02:05;
                    // 90,000,000 ms shows 25:00:00.
                    long millis = TestCpuUsage.elapsedRealtime();
                    valueTextView.setText(String.format(
                            "%02d:%02d:%02d",
                            TimeUnit.MILLISECONDS.toHours(millis),
                            TimeUnit.MILLISECONDS.toMinutes(millis)
                                    - TimeUnit.HOURS
                                    .toMinutes(TimeUnit.MILLISECONDS
                                            .toHours(millis)),
                            TimeUnit.MILLISECONDS.toSeconds(millis)
                                    - TimeUnit.MINUTES
                                    .toSeconds(TimeUnit.MILLISECONDS
                                            .toMinutes(millis))));

                    contentLinearLayout.addView(diagRowView);
                    // The reboot button goes between the uptime row and the background row, and
                    // only when CTService reports that a reboot is possible.
                    if (CTService.getInstance().canReboot()) {
                        // Reboot Tool
                        Button rebootButton = new Button(this);
                        rebootButton.setBackgroundResource(R.drawable.hardware_test_button);
                        rebootButton.setTextColor(getResources().getColor(R.color.button2_text_color));
                        rebootButton.setText(getResources().getString(R.string.general_reboot));

                        rebootButton.setOnClickListener(new RebootClickListener(this));
                        contentLinearLayout.addView(rebootButton);
                    }

                    // Background Time
                    diagRowView = inflater.inflate(R.layout.diagrow, null);
                    nameTextView = (TextView) diagRowView.findViewById(R.id.nameView);
                    valueTextView = (TextView) diagRowView.findViewById(R.id.valueView);
                    nameTextView.setText(R.string.test_cpu_info_cpu_background_time);
                    verticalImageView = (ImageView) diagRowView.findViewById(R.id.verticalImageView);
                    verticalImageView.setColorFilter(getResources().getColor(R.color.vertical_first_row), PorterDuff.Mode.MULTIPLY);
                    // The #.##% pattern multiplies by 100 and keeps up to two decimals: 0.1234
                    // shows 12.34% and 0.5 shows 50%. Only a ratio strictly above the threshold
                    // turns the value red.
                    double idleRatio = cpuUsage.getIdleRatio();
                    valueTextView.setText(MessageFormat.format("{0,number,#.##%}", idleRatio));
                    if (idleRatio > TestCpuUsage.getIdleRatioThreshold())
                        valueTextView.setTextColor(Color.RED);

                    contentLinearLayout.addView(diagRowView);

                    // Battery Time
                    diagRowView = inflater.inflate(R.layout.diagrow, null);
                    nameTextView = (TextView) diagRowView.findViewById(R.id.nameView);
                    valueTextView = (TextView) diagRowView.findViewById(R.id.valueView);
                    nameTextView.setText(R.string.test_cpu_info_battery_time);
                    verticalImageView = (ImageView) diagRowView.findViewById(R.id.verticalImageView);
                    verticalImageView.setColorFilter(getResources().getColor(R.color.vertical_first_row), PorterDuff.Mode.MULTIPLY);

                    // Same hours, minutes and seconds breakdown as the uptime row, applied to the
                    // wall time reported by the test.
                    long st = cpuUsage.getWallTime();
                    valueTextView.setText(String.format(
                            "%02d:%02d:%02d",
                            TimeUnit.MILLISECONDS.toHours(st),
                            TimeUnit.MILLISECONDS.toMinutes(st)
                                    - TimeUnit.HOURS
                                    .toMinutes(TimeUnit.MILLISECONDS
                                            .toHours(st)),
                            TimeUnit.MILLISECONDS.toSeconds(st)
                                    - TimeUnit.MINUTES
                                    .toSeconds(TimeUnit.MILLISECONDS
                                            .toMinutes(st))));

                    contentLinearLayout.addView(diagRowView);

                    // Screen Time
                    diagRowView = inflater.inflate(R.layout.diagrow, null);
                    nameTextView = (TextView) diagRowView.findViewById(R.id.nameView);
                    valueTextView = (TextView) diagRowView.findViewById(R.id.valueView);
                    nameTextView.setText(R.string.test_cpu_info_screen_time);
                    verticalImageView = (ImageView) diagRowView.findViewById(R.id.verticalImageView);
                    verticalImageView.setColorFilter(getResources().getColor(R.color.vertical_first_row), PorterDuff.Mode.MULTIPLY);

                    st = cpuUsage.getScreenOnTime();
                    valueTextView.setText(String.format(
                            "%02d:%02d:%02d",
                            TimeUnit.MILLISECONDS.toHours(st),
                            TimeUnit.MILLISECONDS.toMinutes(st)
                                    - TimeUnit.HOURS
                                    .toMinutes(TimeUnit.MILLISECONDS
                                            .toHours(st)),
                            TimeUnit.MILLISECONDS.toSeconds(st)
                                    - TimeUnit.MINUTES
                                    .toSeconds(TimeUnit.MILLISECONDS
                                            .toMinutes(st))));

                    contentLinearLayout.addView(diagRowView);

                    // Total Time
                    diagRowView = inflater.inflate(R.layout.diagrow, null);
                    nameTextView = (TextView) diagRowView.findViewById(R.id.nameView);
                    valueTextView = (TextView) diagRowView.findViewById(R.id.valueView);
                    nameTextView.setText(R.string.test_cpu_info_cpu_total_time);
                    verticalImageView = (ImageView) diagRowView.findViewById(R.id.verticalImageView);
                    verticalImageView.setColorFilter(getResources().getColor(R.color.vertical_first_row), PorterDuff.Mode.MULTIPLY);

                    // millis is reused here; its uptime value was already written to the earlier
                    // row.
                    millis = cpuUsage.getCpuTime();
                    valueTextView.setText(String.format(
                            "%02d:%02d:%02d",
                            TimeUnit.MILLISECONDS.toHours(millis),
                            TimeUnit.MILLISECONDS.toMinutes(millis)
                                    - TimeUnit.HOURS
                                    .toMinutes(TimeUnit.MILLISECONDS
                                            .toHours(millis)),
                            TimeUnit.MILLISECONDS.toSeconds(millis)
                                    - TimeUnit.MINUTES
                                    .toSeconds(TimeUnit.MILLISECONDS
                                            .toMinutes(millis))));

                    contentLinearLayout.addView(diagRowView);
                } else if (test instanceof TestSecurity) {

                    TestSecurity security = (TestSecurity) test;

                    // Unknown Sources Test
                    View diagRowView = inflater.inflate(R.layout.diagrow, null);
                    TextView nameTextView = (TextView) diagRowView.findViewById(R.id.nameView);
                    TextView valueTextView = (TextView) diagRowView.findViewById(R.id.valueView);
                    nameTextView.setText(R.string.test_security_unknown_sources);
                    ImageView verticalImageView = (ImageView) diagRowView.findViewById(R.id.verticalImageView);
                    verticalImageView.setColorFilter(getResources().getColor(R.color.vertical_first_row), PorterDuff.Mode.MULTIPLY);
                    // The row is added before its value text is set; the later setText still shows
                    // because it changes the same view object.
                    contentLinearLayout.addView(diagRowView);

                    // The check takes this activity as its context. When it returns true the row
                    // reads failed in the error colour and a fix button follows the row; otherwise
                    // the row reads OK in the OK colour and no button is added.
                    if (TestSecurity.isUnknownSourcesEnabled(this)) {
                        // Unknown sources enabled = <MALO>

                        // Change text
                        valueTextView.setText(R.string.test_result_failed);
                        valueTextView.setTextColor(getResources().getColor(R.color.status_error));

                        // Fix tools
                        // Unknown Sources Tool
                        Button unknownSourcesButton = new Button(this);
                        unknownSourcesButton.setBackgroundResource(R.drawable.hardware_test_button);
                        unknownSourcesButton.setTextColor(getResources().getColor(R.color.button2_text_color));
                        unknownSourcesButton.setText(getResources().getString(R.string.test_security_unknown_sources));

                        unknownSourcesButton.setOnClickListener(new UnknownSourcesClickListener(this, security));
                        contentLinearLayout.addView(unknownSourcesButton);
                    } else {
                        // Unknown sources not enabled = <BIEN>

                        // Change text
                        valueTextView.setText(R.string.test_result_ok);
                        valueTextView.setTextColor(getResources().getColor(R.color.status_ok));
                    }

                    // USB Debug Test
                    diagRowView = inflater.inflate(R.layout.diagrow, null);
                    nameTextView = (TextView) diagRowView.findViewById(R.id.nameView);
                    valueTextView = (TextView) diagRowView.findViewById(R.id.valueView);
                    nameTextView.setText(R.string.test_security_usb_debug);
                    verticalImageView = (ImageView) diagRowView.findViewById(R.id.verticalImageView);
                    verticalImageView.setColorFilter(getResources().getColor(R.color.vertical_first_row), PorterDuff.Mode.MULTIPLY);
                    contentLinearLayout.addView(diagRowView);

                    // The USB debugging check follows the same pattern, with its fix button placed
                    // right after its own row.
                    if (TestSecurity.isUsbDebugEnabled(this)) {
                        // USB Debug enabled = <MALO>

                        // Change text
                        valueTextView.setText(R.string.test_result_failed);
                        valueTextView.setTextColor(getResources().getColor(R.color.status_error));

                        // Fix tools
                        // USB Debug Tool
                        Button usbDebugButton = new Button(this);
                        usbDebugButton.setBackgroundResource(R.drawable.hardware_test_button);
                        usbDebugButton.setTextColor(getResources().getColor(R.color.button2_text_color));
                        usbDebugButton.setText(getResources().getString(R.string.test_security_usb_debug));

                        usbDebugButton.setOnClickListener(new UsbDebugClickListener(this, security));
                        contentLinearLayout.addView(usbDebugButton);
                    } else {
                        // USB Debug not enabled = <BIEN>

                        // Change text
                        valueTextView.setText(R.string.test_result_ok);
                        valueTextView.setTextColor(getResources().getColor(R.color.status_ok));
                    }

                }
        }
    }

    /**
     * Shows the steps
     *
     * @param inflater system inflater
     */
    private void showSteps(LayoutInflater inflater, Map<Integer, List<String>> steps) {
        // An empty map returns without touching stepsLayout, so steps shown earlier stay visible;
        // otherwise the layout is made visible and emptied, then one row is added per entry in the
        // map's key order.
        if (steps.size() > 0) {
            LinearLayout stepsLayout = (LinearLayout) findViewById(R.id.stepsLinearLayout);
            stepsLayout.setVisibility(View.VISIBLE);
            stepsLayout.removeAllViews();// Empty the view

            for (Map.Entry<Integer, List<String>> entry : steps.entrySet()) {

                View stepRow = inflater.inflate(R.layout.teststeprow, null);
                TextView textView = (TextView) stepRow.findViewById(R.id.testStepRowNumber);
                textView.setText(String.valueOf(entry.getKey()));

                // Each list must be an ArrayList with at least two items, since get(1) is read for
                // every row.
                ArrayList<String> stepText = (ArrayList<String>) entry.getValue();

                textView = (TextView) stepRow.findViewById(R.id.testStepRowText);
                textView.setText(stepText.get(0));

                ImageView stepImv = (ImageView) stepRow.findViewById(R.id.testStepRowImageView);

                // A non-null second item makes the row clickable: the arrow image is tinted and
                // the listener gets the whole list. A null second item hides the arrow and leaves
                // the row without a listener.
                if (stepText.get(1) != null) {
                    stepImv.setColorFilter(getResources().getColor(R.color.global_text3), PorterDuff.Mode.MULTIPLY);

                    LinearLayout stepRowLayout = (LinearLayout) stepRow.findViewById(R.id.testStepRowLinearLayout);
                    // An exception while creating the listener is only printed to standard output;
                    // the row is still added, without a click action.
                    try {
                        ListItemIntentClickListener itemClickListener = new ListItemIntentClickListener(this, stepText);
                        stepRowLayout.setOnClickListener(itemClickListener);
                    } catch (Exception e) {
                        System.out.println("Click listener fails due errors " + e.getMessage());
                    }

                } else {
                    stepImv.setVisibility(View.GONE);
                }

                stepsLayout.addView(stepRow);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // overridePendingTransition right after finish applies these two slide animations to this
        // exit instead of the default transition.
        finish();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    public void onStop() {
        super.onStop();

        AppStateHolder.notifyStateChanged();
        // The condition mirrors the one used at registration in onStart; unregistering a receiver
        // that was never registered throws.
        if (test instanceof TestBatteryStatus)
            unregisterReceiver(batteryReceiver);
    }

    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Written for onCreate to pass back to Class.forName; test has to be non-null here, since
        // its class is read directly.
        bundle.putString("test", test.getClass().getCanonicalName());
    }

    /**
     * GONE removes both sections from the layout, so they take no space until something makes them
     * visible again.
     */
    private void hideToolsAndStatus() {
        LinearLayout toolsLayout = (LinearLayout) findViewById(R.id.testViewGenericToolsLinearLayout);
        toolsLayout.setVisibility(View.GONE);
        LinearLayout statusLayout = (LinearLayout) findViewById(R.id.testViewGenericStatusLinearLayout);
        statusLayout.setVisibility(View.GONE);
    }

    //Formats bytes in a user friendly way
    public static String formatBytes(long bytes) {
        // Uses decimal units with base 1000. exp is the whole number of thousands in the value's
        // magnitude and picks a prefix from kMGTPE at index exp - 1: 1,500,000 gives a log ratio
        // of about 2.06, exp 2, prefix M and 1.5 MB; 999 returns 999 B with no prefix;
        // Long.MAX_VALUE reaches exp 6, the last prefix. The decimal separator follows the default
        // locale, because String.format gets none.
        long unit = 1000;
        if (bytes < unit) return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = ("" + "kMGTPE".charAt(exp - 1));
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    // Runs the test again and redraws the screen
    static void rerunTest(DRTestViewGenericActivity activity) {
        // Mirrors onResume, executing with the application context and then redrawing everything;
        // activity.test must already be resolved, since it is dereferenced directly.
        activity.test.execute(SharedApplication.getAppContext());
        activity.refreshViews();
    }

    // Resizes the list so that all groups, and the children of the groups that stay or become expanded, fit in it
    static void setListViewHeight(ExpandableListView listView, int group) {
        ExpandableListAdapter listAdapter = listView.getExpandableListAdapter();
        // Width is measured EXACTLY at the list's current width, which is 0 before the first
        // layout pass; heights are UNSPECIFIED so every view reports its natural height.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY);
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getGroupCount(); i++) {
            // A null convertView is passed, so the adapter creates a fresh view only for
            // measuring, and it is never attached to the list.
            View groupItem = listAdapter.getGroupView(i, false, null, listView);
            groupItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += groupItem.getMeasuredHeight();
            // The given group is about to toggle its expanded state
            if (listView.isGroupExpanded(i) && i != group || !listView.isGroupExpanded(i) && i == group) {
                for (int j = 0; j < listAdapter.getChildrenCount(i); j++) {
                    View listItem = listAdapter.getChildView(i, j, false, null, listView);
                    listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
                    totalHeight += listItem.getMeasuredHeight();
                }
            }
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // One divider between each pair of groups is added, with none for children. With zero
        // groups this subtracts one divider height, and any total under 10 pixels is replaced by
        // 200.
        int height = totalHeight + listView.getDividerHeight() * (listAdapter.getGroupCount() - 1);
        params.height = height < 10 ? 200 : height;
        listView.setLayoutParams(params);
        listView.requestLayout();
    }
}
