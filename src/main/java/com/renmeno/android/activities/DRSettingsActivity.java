/*
 * Builds the settings screen in code from one row layout; each row is a label and a checkbox wired
 * to a toggle listener that gets this activity. refreshSettings clears and rebuilds three
 * sections: app options, one row per non-firmware repair test, and antivirus options when that
 * menu is enabled in AppConfiguration. It runs on create and on every resume, so the rows reflect
 * the stored values at that moment. Rows that depend on another setting are shown dimmed and
 * without a checkbox while that setting is off.
 */
package com.renmeno.android.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmeno.android.AppStateHolder;
import com.renmeno.android.DeviceRepairUtils;
import com.renmeno.android.SharedApplication;
import com.renmeno.android.SharedTestRunner;
import com.renmeno.android.lib.common.AppConfiguration;
import com.renmeno.android.support.R;
import com.renmeno.devicerepair.RepairTest;
import com.renmeno.devicerepair.TestFirmware;

import java.util.ArrayList;

/**
 * The settings activity enables the user to change certain application
 * settings.
 *
 * <p>
 * The settings activity contains:
 * <ul>
 * <li>The application settings
 * <ul>
 * <li>Run application in background
 * <li>Enable notifications
 * <li>Send data to server and send data while roaming, when that menu is enabled
 * </ul>
 *
 * <li>One setting per test enabling or disabling it
 *
 * <li>The antivirus settings, when that menu is enabled
 * <ul>
 * <li>Antivirus enabled
 * <li>Enable automatic scanning
 * <li>Deep scan mode
 * <li>Automatic Virus removal
 * <li>Enable scan notifications
 * <li>Enable error notifications
 * </ul>
 * </ul>
 *
 */
public class DRSettingsActivity extends Activity {

	/**
	 * Fetched once in onCreate from SharedApplication. It supplies the state of the antivirus
	 * sub-option checkboxes.
	 */
	com.renmeno.android.selfservice.AntivirusScanner antivirusSettings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        antivirusSettings = SharedApplication.getAntivirusModule();
        refreshSettings();
    }

    @Override
	public void onStart() {
    	super.onStart();
    	// AppStateHolder is notified on both start and stop, as in the hardware test and shortcuts
    	// screens.
    	AppStateHolder.notifyStateChanged();
	}

    /**
     * Rebuilds everything from scratch and can be called again at any time. Each section is
     * emptied with removeAllViews before rows are added, so repeated calls do not stack duplicate
     * rows.
     */
    @SuppressLint("NewApi")
	final void refreshSettings() {

        ImageButton backImageButton = (ImageButton)findViewById(R.id.settingsNavigationBack);
        backImageButton.setColorFilter(getResources().getColor(R.color.navigation_bar_icons_color), PorterDuff.Mode.MULTIPLY);
        backImageButton.setOnClickListener(new SettingsBackClickListener(this));
        TextView titleText = (TextView)findViewById(R.id.settingsTitleTextView);
        String settings = getString(R.string.settings_title);
        titleText.setText(settings);

    	// One inflater serves every row. Each row is inflated with no parent and added to its
    	// section afterwards.
    	LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

    	//application configuration options
        LinearLayout configLayout = (LinearLayout)findViewById(R.id.settingsAppConfigLinearLayout);
        configLayout.removeAllViews();
        View v1 = inflater.inflate(R.layout.settingsrow, null);
        TextView tView1 = (TextView)v1.findViewById(R.id.settingsRowTextView);
        CheckBox cView1 = (CheckBox)v1.findViewById(R.id.settingsRowCheckBox);
        tView1.setText(R.string.settings_enable_run_in_background);
        // Each checkbox starts from the value stored in AppConfiguration at the time of this
        // refresh.
        cView1.setChecked(AppConfiguration.getBooleanById(R.string.run_in_background_enabled));
        cView1.setOnClickListener(new SettingsBackgroundToggleListener(this));
        configLayout.addView(v1);

        //notification option
        configLayout.addView(createDivider());
        View v6 = inflater.inflate(R.layout.settingsrow, null);
        TextView tView6 = (TextView)v6.findViewById(R.id.settingsRowTextView);
        CheckBox cView6 = (CheckBox)v6.findViewById(R.id.settingsRowCheckBox);
        tView6.setText(R.string.settings_enable_notifications);
        // Notifications can be changed only while running in the background is enabled. Otherwise
        // the checkbox is set INVISIBLE, so the row keeps its height, and the label takes the
        // dimmed text color.
        if (AppConfiguration.getBooleanById(R.string.run_in_background_enabled)) {
	        cView6.setChecked(AppConfiguration.getBooleanById(R.string.notifications_enabled));
	        cView6.setOnClickListener(new SettingsNotificationsToggleListener(this));
        } else {
        	cView6.setVisibility(View.INVISIBLE);
        	tView6.setTextColor(getResources().getColor(R.color.global_text3));
        }
        configLayout.addView(v6);
        configLayout.addView(createDivider());

        // The two data-sending rows appear only when the send-to-server menu is enabled. The
        // roaming row depends on sending data being on, just as notifications depend on background
        // running.
        if(AppConfiguration.getBooleanById(R.string.send_to_server_menu_enabled)) {
            View v2 = inflater.inflate(R.layout.settingsrow, null);
            TextView tView2 = (TextView)v2.findViewById(R.id.settingsRowTextView);
            CheckBox cView2 = (CheckBox)v2.findViewById(R.id.settingsRowCheckBox);
            tView2.setText(R.string.settings_enable_send_data);
            cView2.setChecked(AppConfiguration.getBooleanById(R.string.send_data_to_server_enabled));
            cView2.setOnClickListener(new SettingsServerDataToggleListener(this));
            configLayout.addView(v2);
            configLayout.addView(createDivider());


            View v6_1 = inflater.inflate(R.layout.settingsrow, null);
            TextView tView6_1 = (TextView)v6_1.findViewById(R.id.settingsRowTextView);
            CheckBox cView6_1 = (CheckBox)v6_1.findViewById(R.id.settingsRowCheckBox);
            tView6_1.setText(R.string.settings_enable_send_data_roaming);
            if (AppConfiguration.getBooleanById(R.string.send_data_to_server_enabled)) {
    	        cView6_1.setChecked(AppConfiguration.getBooleanById(R.string.send_data_to_server_roaming_enabled));
    	        cView6_1.setOnClickListener(new SettingsRoamingToggleListener(this));
            } else {
            	tView6_1.setTextColor(getResources().getColor(R.color.global_text3));
            	cView6_1.setVisibility(View.INVISIBLE);
            }
            configLayout.addView(v6_1);
            configLayout.addView(createDivider());

        }

        //test options
        LinearLayout testsLayout = (LinearLayout)findViewById(R.id.settingsTestsLinearLayout);
        testsLayout.removeAllViews();
        // Tests are loaded before SharedTestRunner.getTests is read, so the list holds what
        // DeviceRepairUtils has just loaded.
        DeviceRepairUtils.loadTests();
        ArrayList<RepairTest> tests = SharedTestRunner.getTests();

        RepairTest test = null;

        for(int i=0;i<tests.size();i++) {
        	test = tests.get(i);
        	// Firmware tests get no row. Every other row has a divider before it, so the section
        	// begins with a divider and has none after its last row.
        	if (!(test instanceof TestFirmware)) {
                testsLayout.addView(createDivider());
            	View v5 = inflater.inflate(R.layout.settingsrow, null);
            	// A null entry passes the instanceof check, so it still gets a divider and a row
            	// that keeps the layout's default label and checkbox.
            	if (test != null) {
            		TextView tView5 = (TextView)v5.findViewById(R.id.settingsRowTextView);
                	CheckBox cView5 = (CheckBox)v5.findViewById(R.id.settingsRowCheckBox);
            		tView5.setText(test.getName());
            		cView5.setChecked(test.isEnabled());
            		// The listener receives the test itself, which ties each row to one
            		// RepairTest.
            		cView5.setOnClickListener(new SettingsRepairToggleListener(this, test));
            	}
            	testsLayout.addView(v5);
        	}
        }


        //antivirus options
        if (AppConfiguration.getBooleanById(R.string.antivirus_menu_enabled)) {

	        // Only this branch empties the antivirus layout. In the other branch the layout and
	        // its title are hidden with GONE and take no space.
	        LinearLayout antiVirusLayout = (LinearLayout)findViewById(R.id.settingsAntiVirusLinearLayout);
	        antiVirusLayout.removeAllViews();
	        View v12 = inflater.inflate(R.layout.settingsrow, null);
	        TextView tView12 = (TextView)v12.findViewById(R.id.settingsRowTextView);
	        CheckBox cView12 = (CheckBox)v12.findViewById(R.id.settingsRowCheckBox);
	        tView12.setText(R.string.antivirus_enabled);
	        // The master antivirus row reads antivirus_server_enabled from AppConfiguration. The
	        // sub-options below read their values from the antivirus module instead.
	        cView12.setChecked(AppConfiguration.getBooleanById(R.string.antivirus_server_enabled));
	        cView12.setOnClickListener(new SettingsAntivirusToggleListener(this));
	        antiVirusLayout.addView(v12);
	        antiVirusLayout.addView(createDivider());
	        View v7 = inflater.inflate(R.layout.settingsrow, null);
	        TextView tView7 = (TextView)v7.findViewById(R.id.settingsRowTextView);
	        CheckBox cView7 = (CheckBox)v7.findViewById(R.id.settingsRowCheckBox);
	        tView7.setText(R.string.antivirus_scan_automatic);
	        // Each of the five sub-options checks antivirus_server_enabled on its own. When it is
	        // off, all five are shown dimmed without checkboxes.
	        if (AppConfiguration.getBooleanById(R.string.antivirus_server_enabled)) {
		        cView7.setChecked(antivirusSettings.getAutoScan());
		        cView7.setOnClickListener(new SettingsAutoScanToggleListener(this));
	        } else {
	        	cView7.setVisibility(View.INVISIBLE);
	        	tView7.setTextColor(getResources().getColor(R.color.global_text3));
	        }
	        antiVirusLayout.addView(v7);
	        antiVirusLayout.addView(createDivider());
	        View v9 = inflater.inflate(R.layout.settingsrow, null);
	        TextView tView9 = (TextView)v9.findViewById(R.id.settingsRowTextView);
	        CheckBox cView9 = (CheckBox)v9.findViewById(R.id.settingsRowCheckBox);
            tView9.setText(R.string.antivirus_scan_deep);
	        if (AppConfiguration.getBooleanById(R.string.antivirus_server_enabled)) {
	            cView9.setChecked(antivirusSettings.getDeepScan());
	            cView9.setOnClickListener(new SettingsDeepScanToggleListener(this));
	        } else {
	        	cView9.setVisibility(View.INVISIBLE);
	        	tView9.setTextColor(getResources().getColor(R.color.global_text3));
	        }
            antiVirusLayout.addView(v9);
            antiVirusLayout.addView(createDivider());


	        View v8 = inflater.inflate(R.layout.settingsrow, null);
	        TextView tView8 = (TextView)v8.findViewById(R.id.settingsRowTextView);
	        CheckBox cView8 = (CheckBox)v8.findViewById(R.id.settingsRowCheckBox);
	        tView8.setText(R.string.antivirus_auto_virus_clean);
	        if (AppConfiguration.getBooleanById(R.string.antivirus_server_enabled)) {
		        cView8.setChecked(antivirusSettings.getAutoRemove());
		        cView8.setOnClickListener(new SettingsAutoCleanToggleListener(this));
		    } else {
		    	cView8.setVisibility(View.INVISIBLE);
		    	tView8.setTextColor(getResources().getColor(R.color.global_text3));
		    }
	        antiVirusLayout.addView(v8);
	        antiVirusLayout.addView(createDivider());

	        View v10 = inflater.inflate(R.layout.settingsrow, null);
	        TextView tView10 = (TextView)v10.findViewById(R.id.settingsRowTextView);
	        CheckBox cView10 = (CheckBox)v10.findViewById(R.id.settingsRowCheckBox);
	        tView10.setText(R.string.antivirus_enable_scan_notifications);
	        if (AppConfiguration.getBooleanById(R.string.antivirus_server_enabled)) {
		        cView10.setChecked(antivirusSettings.getNotifyEveryScan());
		        cView10.setOnClickListener(new SettingsScanNotificationsToggleListener(this));
	        } else {
	        	cView10.setVisibility(View.INVISIBLE);
	        	tView10.setTextColor(getResources().getColor(R.color.global_text3));
	        }
	        antiVirusLayout.addView(v10);
	        antiVirusLayout.addView(createDivider());

	        View v11 = inflater.inflate(R.layout.settingsrow, null);
	        TextView tView11 = (TextView)v11.findViewById(R.id.settingsRowTextView);
	        CheckBox cView11 = (CheckBox)v11.findViewById(R.id.settingsRowCheckBox);
	        tView11.setText(R.string.antivirus_enable_error_notifications);
	        if (AppConfiguration.getBooleanById(R.string.antivirus_server_enabled)) {
	        	cView11.setChecked(antivirusSettings.getNotifyThreats());
	        	cView11.setOnClickListener(new SettingsErrorNotificationsToggleListener(this));
	        } else {
	        	cView11.setVisibility(View.INVISIBLE);
            	tView11.setTextColor(getResources().getColor(R.color.global_text3));
	        }
	        antiVirusLayout.addView(v11);
	        // Every antivirus row, the last included, is followed by a divider.
	        antiVirusLayout.addView(createDivider());


        } else {
        	//hide the antivirus section
        	findViewById(R.id.settingsAntiVirusLinearLayout).setVisibility(View.GONE);
        	findViewById(R.id.antiVirusTitleLayout).setVisibility(View.GONE);
        }

    }

    private View createDivider() {
    	ImageView iv1 = new ImageView(this);
        // The divider is 2 pixels high and fills the parent's width, inset by 30 pixels on each
        // side. These sizes are raw pixels, not density-independent units.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 2);
        params.setMargins(30, 0, 30, 0);
        iv1.setLayoutParams(params);
        // The background color resource is what draws the line itself.
        iv1.setBackgroundResource(R.color.global_bg2);
        return iv1;
    }

    @Override
	public void onBackPressed() {
		//finish the activity
		finish();
		//this is the Activity-hierarchy back transition
		overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
	}

    @Override
    public void onStop() {
    	super.onStop();
    	AppStateHolder.notifyStateChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilding on resume picks up any stored values that changed while the screen was not in
		// front.
		refreshSettings();
	}


}
