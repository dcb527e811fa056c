/*
 * Shows the antivirus state: idle or scanning, when the last scan and update ran, the scanned and
 * threat counts, and a row for each installed app recorded as a virus. onCreate binds the views
 * and the scanner settings and attaches listener classes that receive this activity. onResume
 * publishes the instance in the static current field, registers the scan-progress receiver and
 * rebuilds the screen with refreshUi; onPause undoes the field and the receiver. With auto-remove
 * on, refreshUi uninstalls detected apps and reports them through the scanner's shared
 * pendingPackages list, which it clears once shown. The static updateProgress takes the activity
 * explicitly and drives the arc progress view.
 */
package com.renmeno.android.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.renmeno.android.SharedApplication;
import com.renmeno.android.lib.common.ConfigStore;
import com.renmeno.android.support.R;
import com.renmeno.clientAPI.AppScanStatus;
import com.renmeno.devicerepair.DailyStatsManager;
import com.renmeno.devicerepair.stats.RepairDataStore;
import com.renmeno.devicerepair.metrics.VirusRecord;
import com.renmeno.devicerepair.metrics.VirusStatus;
import com.renmeno.error.ClientException;
import com.github.lzyzsd.circleprogress.ArcProgress;

import java.util.Date;
import java.util.List;

/**
 * Activity that displays the Antivirus results page.
 *  Page provides user interface to display the results and statistics of all
 *  the application scans and viruses types that exist on the system.  This
 *  activity also has page to control the various application scanning options.
 */
public class DRAntivirusActivity extends Activity {
    /**
     * reference to this activity
     */
    public static DRAntivirusActivity current = null;
    /**
     * reference to antivirus scanner
     */
    com.renmeno.android.selfservice.AntivirusScanner settings;
    /**
     * reference to scan progress
     */
    ArcProgress scanProgress;
    /**
     * reference to repair data store
     */
    RepairDataStore virusStore;
    /**
     * reference to the dialog listing the ignored threats
     */
    AlertDialog ignoredThreatsDialog;
    /**
     * Reference to a scan broadcast receiver
     */
    private BroadcastReceiver scanReceiver = new AntivirusProgressReceiver(
            DRAntivirusActivity.this);

    /**
     * Called when the activity is first created. This is where you should do
     * all of your normal static set up: create views, bind data to lists, and
     * so on. This method is passed a Bundle object containing the activity's
     * previous state, if that state was captured. Always followed by onStart.
     * 
     * @param savedInstanceState
         * reference to the instance state
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.antivirus);
        settings = SharedApplication.getAntivirusModule();
        // On a new instance the field is still null, so the store always comes from
        // DailyStatsManager here.
        if(virusStore == null){
            virusStore = DailyStatsManager.getDatabase();
        }
        TextView scannedLabel = (TextView) findViewById(R.id.antiVirusResultsScanned);
        TextView threatsLabel = (TextView) findViewById(R.id.antiVirusResultsThreats);
        // Counters start at zero; refreshUi overwrites them on each resume.
        scannedLabel.setText("0");
        threatsLabel.setText("0");
        ImageButton backButton = (ImageButton) findViewById(R.id.antiVirusNavigationBack);
        // MULTIPLY tints the icon with the navigation bar colour.
        backButton.setColorFilter(
                getResources().getColor(R.color.navigation_bar_icons_color),
                PorterDuff.Mode.MULTIPLY);

        backButton.setOnClickListener(new AntivirusBackListener(this));
        scanProgress = (ArcProgress) findViewById(R.id.antiVirusScanProgress);
         CheckBox deepScanCheckBox =
         (CheckBox)findViewById(R.id.antiVirusDeepScanCheckBox);
         // The saved state is applied before the listener is attached, so setting the initial
         // value does not fire the toggle listener.
         deepScanCheckBox.setChecked(settings.getDeepScan());
         deepScanCheckBox.setOnCheckedChangeListener(new
         AntivirusDeepScanToggleListener(this));
        CheckBox autoScanCheckBox = (CheckBox) findViewById(R.id.antiVirusAutomaticScanCheckBox);
        // Same order as the deep scan box: state first, listener second.
        autoScanCheckBox.setChecked(settings.getAutoScan());
        autoScanCheckBox.setOnCheckedChangeListener(new AntivirusAutoScanToggleListener(
                this));
        Button scanButton = (Button) findViewById(R.id.antiVirusScanButton);
        scanButton.setOnClickListener(new AntivirusScanListener(this));
        Button updateButton = (Button) findViewById(R.id.antiVirusUpdateButton);
        updateButton.setOnClickListener(new AntivirusUpdateListener(this));
    }

    /**
     * Refreshes the scan state, the last run and update dates and the list of
     * found threats.
     */
    final void refreshUi() {
        // The menu listener is attached again on every refresh, each time with a new listener
        // object.
        ImageButton menuButton = (ImageButton) findViewById(R.id.antiVirusNavMenuButton);
        menuButton.setColorFilter(
                getResources().getColor(R.color.navigation_bar_icons_color),
                PorterDuff.Mode.MULTIPLY);

        menuButton.setOnClickListener(new AntivirusMenuListener(this,
                menuButton));
        LinearLayout idleLayout = (LinearLayout) findViewById(R.id.antiVirusIdleLinearLayout);
        LinearLayout scanLayout = (LinearLayout) findViewById(R.id.antiVirusScanLinearLayout);
          // The idle state shows the idle panel; any other state shows the scan panel.
          if(settings.getScanState() == com.renmeno.android.selfservice.AntivirusScanner.IDLE){
         // VISIBLE and GONE are swapped together, so exactly one panel takes space.
         idleLayout.setVisibility(View.VISIBLE);
        scanLayout.setVisibility(View.GONE);
         }else{
         idleLayout.setVisibility(View.GONE);
         scanLayout.setVisibility(View.VISIBLE);
        }
        TextView scannedDateLabel = (TextView) findViewById(R.id.antiVirusLastRunTextView);
        // The engine date wins; when it is null, the label falls back to the time cached under
        // LAST_TIME_SCAN.
        Date enginedate = settings.getEngineDate();
        ConfigStore store = settings.getScanStore();
        if (enginedate == null) {
            // A missing key or a value that does not parse as a long ends in the catch and shows
            // the never-updated text.
            try {
                long time =
                        Long.valueOf(store.getString("LAST_TIME_SCAN"))
                                .longValue();
                // Shown relative to now at minute resolution and in abbreviated form.
                scannedDateLabel.setText(DateUtils.getRelativeTimeSpanString(
                        time, new Date().getTime(), DateUtils.MINUTE_IN_MILLIS,
                        DateUtils.FORMAT_ABBREV_RELATIVE));
            } catch (Exception e) {
                scannedDateLabel.setText(R.string.antivirus_updated_never);
            }

        } else {
            scannedDateLabel.setText(DateUtils.getRelativeTimeSpanString(
                    enginedate.getTime(), new Date().getTime(),
                    DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE));
            try {
                // Caches the engine date so a later refresh without one can still show a time; a
                // ClientException is dropped and the label is already set.
                store.setString("LAST_TIME_SCAN",
                        String.valueOf(enginedate.getTime()));
            } catch (ClientException e) {
            }
        }
        Button updateButton = (Button) findViewById(R.id.antiVirusUpdateButton);
        TextView lastUpdate = (TextView) findViewById(R.id.antiVirusLastUpdateTextView);
        // Three cases: never updated shows the button; not due says updated and hides the button,
        // with INVISIBLE keeping its space; due shows hours since the update with the button.
        if (settings.getLastSuccessfulUpdate() == null) {
            lastUpdate.setText(R.string.antivirus_updated_never);
            updateButton.setVisibility(View.VISIBLE);
        } else if (!settings.isUpdateDue(true)) {
            lastUpdate.setText(R.string.antivirus_updated);
            updateButton.setVisibility(View.INVISIBLE);
        } else {
            lastUpdate.setText(DateUtils.getRelativeTimeSpanString(
                    settings.getLastSuccessfulUpdate().getTime(), new Date().getTime(),
                    DateUtils.HOUR_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE));
            updateButton.setVisibility(View.VISIBLE);
        }
        List<AppScanStatus> scans = settings.getPendingResults();
        TextView appsScannedTextView =
                (TextView) findViewById(R.id.antiVirusResultsScanned);
        TextView appsInfectedTextView =
                (TextView) findViewById(R.id.antiVirusResultsThreats);
        LinearLayout infectedLayout = (LinearLayout)findViewById(R.id.antiVirusThreatsListLinearLayout);
        // Old rows are removed first so repeated refreshes do not stack duplicates.
        infectedLayout.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final PackageManager pm = getPackageManager();
        // Any exception in the listing is swallowed, leaving the counters at their previous values
        // and possibly only some rows added.
        try {
            List<VirusRecord> viruses =
                    virusStore.getVirusesByCategory(VirusStatus.Virus);
            int count = 0;
            if (viruses.size() > 0) {
                for (final VirusRecord virus : viruses) {
                    boolean threatPresent = false;
                    // getApplicationInfo throws NameNotFoundException for a package that is not
                    // installed, so records of removed apps are skipped and never counted.
                    try {
                        ApplicationInfo ai =
                                pm.getApplicationInfo(virus.getAppId(), 0);
                        pm.getApplicationLabel(ai).toString();
                        threatPresent = true;
                    } catch (final PackageManager.NameNotFoundException e) {
                    }
                    if(threatPresent){
                    // With auto-remove on, the app is uninstalled and its name queued for the
                    // removal dialog below; such apps get no row and are not counted.
                    if(settings.getAutoRemove()){
                        settings.uninstallApp(virus.getAppId());
                        settings.pendingPackages.add(virus.getAppName());
                    }else{
                    // count equals the number of rows added to the threat list.
                    count++;
                    final View rowView = inflater.inflate(R.layout.threatsrow, null);
                    TextView name = (TextView)rowView.findViewById(R.id.threatNameTextView);
                    Button removeButton = (Button)rowView.findViewById(R.id.threatRemoveButton);
                    Button ignoreButton = (Button)rowView.findViewById(R.id.threatIgnoreButton);
                    name.setText(virus.getAppName());
                    removeButton.setEnabled(true);
                    removeButton.setOnClickListener(new AntivirusThreatRemoveListener(this, virus));
                    ignoreButton.setEnabled(true);
                    ignoreButton.setOnClickListener(new AntivirusIgnoreListener(this, virus));
                    infectedLayout.addView(rowView);
                    }}

                }
                // Scanned shows the larger of the pending results and the threats; for example, 2
                // pending results and 3 listed threats shows 3 scanned.
                if (scans.size() < count) {
                    appsScannedTextView.setText(String.valueOf(count));
                } else {
                    appsScannedTextView.setText(String
                            .valueOf(scans.size()));
                }
                appsInfectedTextView.setText(String.valueOf(count));
            } else {
                // With no virus records the scanned count is the pending results and threats is
                // zero.
                appsScannedTextView.setText(String.valueOf(scans.size()));
                appsInfectedTextView.setText(String
                        .valueOf(0));
            }
        } catch (final Exception e) {
        }
        // An open ignored-threats dialog is dismissed and rebuilt so it matches the current
        // ignored list.
        if(ignoredThreatsDialog != null){
            ignoredThreatsDialog.dismiss();
            showIgnoredThreats();
        }
        // Each queued name goes on its own line after the heading text, and the list is cleared so
        // the same names are not reported twice.
        if(settings.pendingPackages.size() > 0){
            StringBuilder sb = new StringBuilder();
            sb.append(getString(R.string.antivirus_viruses_removed_text));
            for(String s:settings.pendingPackages){
                sb.append(s);
                sb.append("\n");
            }
            new AlertDialog.Builder(this)
            .setTitle(getString(R.string.antivirus_viruses_removed_title))
            .setMessage(sb.toString())
            .setPositiveButton(android.R.string.yes, new AntivirusDialogClickListener(this)).create()
            .show();
            settings.pendingPackages.clear();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // current is non-null only between onResume and onPause.
        current = this;
        // Registration here pairs with unregisterReceiver in onPause; unregistering a receiver
        // that is not registered throws IllegalArgumentException.
        registerReceiver(scanReceiver, new IntentFilter(
                "com.renmeno.devicerepair.antivirusbroadcast"));
        // The screen is rebuilt after the receiver is in place.
        refreshUi();
    }

    @Override
    public void onPause() {
        super.onPause();
        current = null;
        unregisterReceiver(scanReceiver);
    }

    /**
     * Creates a listing of threats that have been ignored from total viruses
     * found on the system. Presents dialog box to allow restoration of threats.
     */
    final void showIgnoredThreats() {
        // A null or empty list shows a plain message dialog and leaves ignoredThreatsDialog
        // unchanged.
        List<VirusRecord> ignored = settings.getIgnoredScans();
        if (ignored == null || ignored.size() <= 0) {
            new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(
                            R.string.antivirus_threats_ignored))
                    .setMessage(getResources().getString(
                            R.string.antivirus_no_threats_ignored))
                    .setPositiveButton(android.R.string.ok, new AntivirusDialogDismissListener(this)).show();
        }else{
        LayoutInflater inflater =
                (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because the view becomes the dialog's content.
        View ignoredView = inflater.inflate(R.layout.threatsignoreddialog, null);
        LinearLayout ignoreLayout = (LinearLayout)ignoredView.findViewById(R.id.antiVirusThreatsIgnoredListLinearLayout);
        ignoreLayout.removeAllViews();
        for(VirusRecord ignore:ignored){
            View rowView = inflater.inflate(R.layout.threatsignorerow, null);
            TextView name = (TextView)rowView.findViewById(R.id.threatIgnoreNameTextView);
            Button button = (Button)rowView.findViewById(R.id.threatIgnoreRemoveButton);
            name.setText(ignore.getAppName());
            button.setEnabled(true);
            // Each row's listener is bound to its own record.
            button.setOnClickListener(new AntivirusThreatClickListener(this, ignore));
            ignoreLayout.addView(rowView);
        }
        AlertDialog.Builder builder =
                new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.antivirus_threats_ignored));
        builder.setView(ignoredView);
        builder.setPositiveButton(android.R.string.ok, new AntivirusCancelListener(this));
        AlertDialog dialog = builder.create();
        dialog.show();
        // Kept so refreshUi can dismiss and rebuild this dialog.
        ignoredThreatsDialog = dialog;
        ignoredThreatsDialog.setOnDismissListener(new AntivirusDismissListener(this));
        }
    }

    /**
     * Shows the scan progress and its label; a null label clears the label.
     */
    static void updateProgress(DRAntivirusActivity activity, int progress, String label) {
        // The bottom text is set to the label, or to an empty string when the label is null.
        activity.scanProgress.setProgress(progress);
        if (label != null) {
            activity.scanProgress.setBottomText(label);
            return;
        }
        activity.scanProgress.setBottomText("");
    }
}
