/*
 * Main screen of the device repair feature. onCreate reads the screen size, binds the central
 * views, and starts the repair service and an init task on a first launch only; it also starts an
 * update check thread on every creation. onResume registers a broadcast receiver, wires the click
 * listeners, and rebuilds the result list through refreshResults, which also colours the central
 * status panel. The runner reports through the Callback methods, which rebroadcast progress and
 * completion on the action the receiver listens for. The static helpers are shared with the
 * listener classes and rely on the static currentContext, so they work only after onCreate has
 * run.
 */
package com.renmeno.android.activities;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renmeno.android.AppStateHolder;
import com.renmeno.android.DeviceRepairUtils;
import com.renmeno.android.PushNotification;
import com.renmeno.android.SharedApplication;
import com.renmeno.android.SharedTestRunner;
import com.renmeno.android.lib.common.ActionMenu;
import com.renmeno.android.lib.common.CTService;
import com.renmeno.android.lib.common.AppConfiguration;
import com.renmeno.android.lib.common.ConfigStore;
import com.renmeno.android.selfservice.AntivirusScanner;
import com.renmeno.android.selfservice.Callback;
import com.renmeno.android.support.R;
import com.renmeno.data.AppLogger;
import com.renmeno.devicerepair.DailyDataUsage;
import com.renmeno.devicerepair.DailyStatsManager;
import com.renmeno.devicerepair.RepairManager;
import com.renmeno.devicerepair.RepairTest;
import com.renmeno.devicerepair.TestApplications;
import com.renmeno.devicerepair.TestFirmware;
import com.renmeno.devicerepair.TestResult;
import com.renmeno.devicerepair.metrics.VirusRecord;
import com.renmeno.devicerepair.metrics.VirusStatus;
import com.renmeno.devicerepair.stats.RepairDataStore;
import com.github.lzyzsd.circleprogress.ArcProgress;

import java.util.Date;
import java.util.Iterator;

/**
 * Implements Callback so the repair utilities can report completion, progress, messages and resets
 * here. The activity registers itself as that listener in onCreate and onResume and clears it in
 * onPause, so callbacks reach it only while it is registered.
 */
public class DRMainActivity extends Activity implements Callback {
    /**
     * Set in onCreate to the most recently created instance and kept across instances.
     * setProgressVisible, createDivider, isPackageInstalled and parts of the dialogs use it, so
     * they act on that instance and fail before any onCreate has run.
     */
    static Context currentContext;
    static ProgressDialog progressDialog;
    /**
     * Fraction of the 700 ms base rotation that rotateView adds or removes; 0.3 moves it by 210
     * ms.
     */
    static double rotationRatio = 0.3;
    static Integer referenceSize = 1280; // screen size at which the rotation keeps its base duration
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread, so onMessage can post UI work to it from any thread.
     */
    Handler handler = new Handler();
    LinearLayout deviceStatusLayout;
    RelativeLayout progressLayout;
    ScrollView mainScrollView;
    /**
     * Rewritten on every rotateView call; it is 490, 700 or 910 ms depending on
     * maxScreenDimension.
     */
    double rotationDuration;
    int lastScrollY;
    /**
     * The larger side in pixels, so portrait and landscape give the same value for the comparison
     * with referenceSize.
     */
    Integer maxScreenDimension;
    /**
     * When true, refreshResults lists every cached app instead of only the running ones.
     */
    boolean showAllTests = false;
    ImageView triangleImageView;
    ConfigStore storage;
    /**
     * The field initializer can yield null; onCreate and refreshResults fetch the database again
     * in that case.
     */
    RepairDataStore repairState = DailyStatsManager.getDatabase();
    ArcProgress arcProgress;
    SwipeRefreshLayout swipeContainer;
    private static int screenHeight;
    private static int screenWidth;
    Date lastUpdate;
    /**
     * Registered in onResume and unregistered in onPause. It receives the broadcasts that
     * onComplete and onProgress send, so runner events are handled only while the activity is in
     * the foreground.
     */
    private BroadcastReceiver resultReceiver = new ProgressMessageReceiver(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);

        // Retry in case the database was not ready when the field was initialized.
        if (repairState == null)
            repairState = DailyStatsManager.getDatabase();

        setContentView(R.layout.devicerepair);

        // Must be set before any static helper runs; setProgressVisible in onResume casts this
        // value to an Activity.
        currentContext = DRMainActivity.this;
        DeviceRepairUtils.setListener(this);
        storage = new ConfigStore(currentContext);

        // get screen resolution
        DisplayMetrics metrics = new DisplayMetrics();
        // Read once here in the current orientation. onConfigurationChanged does not refresh these
        // values, and maxScreenDimension makes the orientation irrelevant for rotateView.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;

        // Example: a 1080 x 1920 screen gives 1920, which is above the 1280 reference, so
        // rotations last 910 ms.
        maxScreenDimension = Math.max(screenHeight, screenWidth);

        mainScrollView = findViewById(R.id.mainScrollView);
        triangleImageView = findViewById(R.id.mainTriangleImageView);
        deviceStatusLayout = findViewById(R.id.mainCenterDeviceStatusLinearLayout);
        progressLayout = findViewById(R.id.mainCenterProgressLinearLayout);
        arcProgress = (ArcProgress) findViewById(R.id.mainCenterArcProgress);

        // getIdentifier returns 0 when the app does not define this colour. When it is defined,
        // the centre panel keeps that colour, and refreshResults tints the status icon instead of
        // repainting the background.
        int status_bg_override = getApplicationContext().getResources().getIdentifier("status_bg_override", "color", getApplicationContext().getPackageName());
        if (status_bg_override > 0) {
            LinearLayout mCenterLinearLayout = (LinearLayout) findViewById(R.id.mainCenterLinearLayout);
            mCenterLinearLayout.setBackgroundColor(getResources().getColor(status_bg_override));
        }

        // Only on a fresh launch. After recreation from saved state, the progress panel, the
        // service start and the install request are not repeated.
        if (savedInstanceState == null) {
            showProgress();
            DeviceRepairUtils.startRepairService(currentContext, false);

            // Asks the service to install the extra component, using the server and package names
            // from string resources.
            CTService.getInstance().requestInstall(getString(R.string.download_server), getString(R.string.general_install_extra_component),
                    getString(R.string.general_install_extra_component_direct), false, false);

        }

        Bundle extras = getIntent().getExtras();

        // The notification id comes from the launching intent. Bundle.getInt returns 0 when the
        // key is missing, so only a real id records a "looked at" time. Any failure is logged and
        // does not stop onCreate.
        if (extras != null) {
            try {
                int notifID = extras.getInt("notifId");
                if (notifID != 0) {
                    DailyStatsManager.getDatabase().setNotificationLook(notifID, System.currentTimeMillis());
                }
            } catch (Exception ex) {
                AppLogger.errorWithCause("failed to updateAppNotificationLooked:", ex);
            }

            String mDisplay = extras.getString("displaystate");
        }

        // Started on every creation, including recreation after a configuration change.
        UpdateCheckThread thread = new UpdateCheckThread(this, this);
        thread.start();

        // The dialog appears at most once, because showUsageDataDialog stores
        // USAGE_DATA_ACCESS_ASKED before it shows anything.
        if (!storage.getBoolean("USAGE_DATA_ACCESS_ASKED") && SharedApplication.isUsageAccessDenied()) {
            showUsageDataDialog();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Signals the shared app state on both start and stop, so it can follow whether the screen
        // is visible.
        AppStateHolder.notifyStateChanged();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Paired with the unregisterReceiver call in onPause; the receiver must not stay
        // registered past pause.
        registerReceiver(resultReceiver, new IntentFilter("com.renmeno.devicerepair.broadcast"));

        // Registered again because onPause cleared it.
        DeviceRepairUtils.setListener(this);
        // Attaches a NavigationLayoutListener to the main layout's tree observer;
        // onConfigurationChanged repeats this after a rotation.
        observeLayout();

        TextView mainTitle = (TextView) findViewById(R.id.mainTitleTextView);
        mainTitle.setText(R.string.app_name_dr);
        triangleImageView.setVisibility(View.VISIBLE);

        ImageButton logoImageButton = (ImageButton) findViewById(R.id.mainNavigationLogo);
        logoImageButton.setOnClickListener(new NoOpClickListener(this));

        ImageButton navMenuImageButton = (ImageButton) findViewById(R.id.mainNavMenuButton);
        navMenuImageButton.setColorFilter(getResources().getColor(R.color.navigation_bar_icons_color), PorterDuff.Mode.MULTIPLY);
        navMenuImageButton.setOnClickListener(new MenuClickListener(this, navMenuImageButton));

        LinearLayout moreLinearLayout = (LinearLayout) findViewById(R.id.mainMoreLinearLayout);
        final ImageView moreMenuImageButton = (ImageView) findViewById(R.id.mainMoreInfoButton);
        View.OnClickListener l2;
        // With the antivirus server enabled, the "more" slot becomes an entry to the antivirus
        // screen. Otherwise it opens the more-info popup, anchored to the layout through
        // showMoreInfoMenu.
        if (AppConfiguration.getBooleanById(R.string.antivirus_server_enabled)) {
            moreMenuImageButton.setImageResource(R.drawable.antivirus);
            TextView tvMoreInfo = (TextView) findViewById(R.id.mainMoreInfoTextView);
            tvMoreInfo.setText(R.string.antivirus_title);
            l2 = new MainToAntivirusClickListener(this);
        } else {
            moreMenuImageButton.setImageResource(R.drawable.moreinfo);
            TextView tvMoreInfo = (TextView) findViewById(R.id.mainMoreInfoTextView);
            tvMoreInfo.setText(R.string.general_more_info);
            l2 = new MoreInfoClickListener(this, moreLinearLayout);
        }
        // The same listener goes on the layout and on its icon, so tapping either one has the same
        // effect.
        moreLinearLayout.setOnClickListener(l2);
        moreMenuImageButton.setOnClickListener(l2);
        moreMenuImageButton.setColorFilter(getResources().getColor(R.color.app_btn_icons_color), PorterDuff.Mode.MULTIPLY);

        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.mainSwipeContainer);
        swipeContainer.setProgressBackgroundColorSchemeColor(Color.LTGRAY);
        swipeContainer.setOnRefreshListener(new MainRefreshListener(this));

        ScrollView mScrollView = (ScrollView) findViewById(R.id.mainScrollView);
        mScrollView.setOnTouchListener(new MainScrollTouchListener(this, mScrollView));

        deviceStatusLayout.setOnClickListener(new MainOpenPanelClickListener(this));

        LinearLayout kmLinearLayout = (LinearLayout) findViewById(R.id.mainKmLinearLayout);
        ImageView kmMenuImageButton = (ImageView) findViewById(R.id.mainKmButton);
        kmMenuImageButton.setColorFilter(getResources().getColor(R.color.app_btn_icons_color), PorterDuff.Mode.MULTIPLY);
        MainKmClickListener kmListener = new MainKmClickListener(this);
        kmLinearLayout.setOnClickListener(kmListener);
        kmMenuImageButton.setOnClickListener(kmListener);

        LinearLayout supportLinearLayout = (LinearLayout) findViewById(R.id.mainSupportLinearLayout);
        // A build may define general_support_override to rename the support entry. Its text is
        // read through AppConfiguration, and the default title stays when the resource is absent.
        int support_title_override = getApplicationContext().getResources().getIdentifier("general_support_override", "string", getApplicationContext().getPackageName());
        if (support_title_override > 0) {
            String support_title = AppConfiguration.getStringById(support_title_override);
            TextView mainSupportTitle = (TextView) findViewById(R.id.mainSupportTextView);
            mainSupportTitle.setText(support_title);
        }
        ImageView supportMenuImageButton = (ImageView) findViewById(R.id.mainSupportButton);
        supportMenuImageButton.setColorFilter(getResources().getColor(R.color.app_btn_icons_color), PorterDuff.Mode.MULTIPLY);
        SupportClickListener supportOnClickListener = new SupportClickListener(this, supportLinearLayout);
        supportLinearLayout.setOnClickListener(supportOnClickListener);
        supportMenuImageButton.setOnClickListener(supportOnClickListener);

        LinearLayout hardwareTestLinearLayout = (LinearLayout) findViewById(R.id.mainHardwareTestLinearLayout);
        ImageView hardwareTestImageView = (ImageView) findViewById(R.id.mainHardwareTestButton);
        hardwareTestImageView.setColorFilter(getResources().getColor(R.color.app_btn_icons_color), PorterDuff.Mode.MULTIPLY);
        HwTestMenuClickListener hwTestMenuListener = new HwTestMenuClickListener(this);
        hardwareTestLinearLayout.setOnClickListener(hwTestMenuListener);
        hardwareTestImageView.setOnClickListener(hwTestMenuListener);

        // Hides the small progress bar, then rebuilds the rows so they reflect the latest test
        // state on every resume.
        setProgressVisible(false);
        refreshResults();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(resultReceiver);

        // Cleared so that runner callbacks arriving while paused no longer reach this instance.
        DeviceRepairUtils.setListener(null);
    }

    @Override
    public void onStop() {
        super.onStop();
        AppStateHolder.notifyStateChanged();
    }

    @Override
    public void onBackPressed() {
        // Finishes first, then may open feedback. Only the exact string "1" triggers it here; the
        // value "2" is handled as a menu item in showSupportMenu. openFeedback also checks the
        // same resource as a boolean before starting anything.
        finish();
        if (AppConfiguration.getStringById(R.string.feedback_enabled).equals("1")) {
            DRMainActivity.openFeedback(currentContext);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reattaches the layout listener after a rotation; the stored screen size is not re-read.
        observeLayout();
    }

    /**
     * Swaps the status panel for the progress panel and runs MainInitTask.
     */
    final void showProgress() {
        deviceStatusLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);

        MainInitTask mMainInitTask = new MainInitTask(this);
        mMainInitTask.execute();
    }

    @Override
    public final void onComplete() {
        // Type 1000 marks completion. A broadcast is used so that a callback from any thread is
        // handled by resultReceiver on the main thread.
        Intent intent = new Intent("com.renmeno.devicerepair.broadcast");
        intent.putExtra("type", 1000);
        sendBroadcast(intent);
    }

    @Override
    public final void onProgress(int progress, String detail) {
        // Type 1001 carries the percentage under "progress" and the step label under "name".
        Intent intent = new Intent("com.renmeno.devicerepair.broadcast");
        intent.putExtra("type", 1001);
        intent.putExtra("progress", progress);
        intent.putExtra("name", detail);
        sendBroadcast(intent);
    }

    /**
     * Static, so it acts on the activity stored in currentContext rather than on a caller-supplied
     * one.
     */
    static void setProgressVisible(boolean isVisible) {
        Activity activity = (Activity) currentContext;
        ProgressBar bar = (ProgressBar) activity.findViewById(R.id.mainProgressBar);
        if (isVisible) {
            bar.setVisibility(View.VISIBLE);
        } else {
            bar.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onMessage(String errorMessage) {
        // Posted to the main-thread handler because the runner may call this from a worker thread.
        handler.post(new ToastRunnable(this, errorMessage));
    }

    @Override
    public final void onReset() {
        // Brings up the home screen in a new task; this activity is not finished.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * A full-width divider 2 pixels high. refreshResults places one before the first row and one
     * after every row.
     */
    private static View createDivider() {
        View divider = new View(currentContext);
        divider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));
        divider.setBackgroundResource(R.color.global_bg2);
        return divider;
    }

    private void observeLayout() {
        LinearLayout mainLinearLayout = (LinearLayout) findViewById(R.id.mainLinearLayout);
        ViewTreeObserver observer = mainLinearLayout.getViewTreeObserver();
        NavigationLayoutListener mNavigationListener = new NavigationLayoutListener(this, mainLinearLayout);
        observer.addOnGlobalLayoutListener(mNavigationListener);
    }

    /**
     * Rebuilds the list in a fixed order: the stale-antivirus row, then virus rows, app warning
     * rows, enabled test rows and the "more tests" row. Any error row makes the centre status
     * red/orange, otherwise any warning makes it yellow, otherwise it is green.
     */
    final void refreshResults() {
        PackageManager pm = getPackageManager();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout resultsView = (LinearLayout) findViewById(R.id.mainResultLinearLayout);
        // Clears the old rows so repeated refreshes do not duplicate them.
        resultsView.removeAllViews();

        resultsView.addView(createDivider());
        boolean hasErrors = false;
        boolean hasWarnings = false;
        // Every app row is described with the notification result text rather than a per-app
        // result.
        TestResult testResultNotification = TestResult.TestResultNotification;

        AntivirusScanner antivirusScanner = SharedApplication.getAntivirusModule();
        // The antivirus rows appear only when an antivirus module exists.
        if (antivirusScanner != null) {
            Date lastScan = antivirusScanner.getLastSuccessfulUpdate();
            // 172800000 ms is 2 x 24 x 3600 x 1000, i.e. 48 hours. A missing date also counts as
            // stale. Example: an update 50 hours ago is not under 48 hours, so the error row is
            // shown.
            if (lastScan == null || (!((new Date()).getTime() - lastScan.getTime() < 172800000L))) {
                /*
                 * No successful antivirus scan within the last two days.
                 */
                hasErrors = true;
                View resultRow = inflater.inflate(R.layout.testresultrow, null);

                TextView titleTextView = (TextView) resultRow.findViewById(R.id.testRowTitle);
                titleTextView.setText(getString(R.string.antivirus_title));

                TextView detailTextView = (TextView) resultRow.findViewById(R.id.testRowDetails);
                detailTextView.setText(getString(R.string.antivirus_update_virus_definitions_update_required));

                ImageView statusImageView = (ImageView) resultRow.findViewById(R.id.mainResultStatusImageButton);
                statusImageView.setImageResource(R.drawable.test_error);
                statusImageView.setColorFilter(getResources().getColor(R.color.status_error), PorterDuff.Mode.MULTIPLY);

                TextView statusTextView = (TextView) resultRow.findViewById(R.id.testRowStatusText);
                statusTextView.setText("");

                AntivirusClickListener antivirusClickListener = new AntivirusClickListener(this);
                ImageButton moreDetails = (ImageButton) resultRow.findViewById(R.id.testRowMoreDetails);
                moreDetails.setOnClickListener(antivirusClickListener);
                moreDetails.setColorFilter(getResources().getColor(R.color.status_error), PorterDuff.Mode.MULTIPLY);

                resultRow.setOnClickListener(antivirusClickListener);
                resultsView.addView(resultRow);
                resultsView.addView(createDivider());
            }

            /*
             * Check for viruses.
             */
            try {
                // The database can still be null here. Any exception in this block is logged, and
                // the rows already added stay in the list.
                if (repairState == null) {
                    repairState = DailyStatsManager.getDatabase();
                }

                // Each record in the Virus category adds one error row and forces the red/orange
                // status.
                for (VirusRecord virus : repairState.getVirusesByCategory(VirusStatus.Virus)) {
                    View resultRow = inflater.inflate(R.layout.testresultrow, null);
                    TextView titleTextView = (TextView) resultRow.findViewById(R.id.testRowTitle);
                    titleTextView.setText(virus.getAppName());

                    TextView detailTextView = (TextView) resultRow.findViewById(R.id.testRowDetails);
                    detailTextView.setText(getString(R.string.antivirus_results_virus_founded_title));

                    ImageView statusImageView = (ImageView) resultRow.findViewById(R.id.mainResultStatusImageButton);
                    statusImageView.setImageResource(R.drawable.test_error);
                    statusImageView.setColorFilter(getResources().getColor(R.color.status_error), PorterDuff.Mode.MULTIPLY);
                    hasErrors = true;

                    TextView statusTextView = (TextView) resultRow.findViewById(R.id.testRowStatusText);
                    statusTextView.setText("");

                    AntivirusButtonClickListener antivirusButtonClickListener = new AntivirusButtonClickListener(this);
                    ImageButton moreDetails = (ImageButton) resultRow.findViewById(R.id.testRowMoreDetails);
                    moreDetails.setOnClickListener(antivirusButtonClickListener);
                    moreDetails.setColorFilter(getResources().getColor(R.color.status_error), PorterDuff.Mode.MULTIPLY);

                    resultRow.setOnClickListener(antivirusButtonClickListener);
                    resultsView.addView(resultRow);
                    resultsView.addView(createDivider());
                }
            } catch (Exception ex) {
                AppLogger.errorWithCause("db", ex);
            }
        }

        DeviceRepairUtils.getRunner();
        TestApplications testApplications2 = (TestApplications) RepairManager.getInstance().getTest(TestApplications.class);
        // showAllTests picks the cached-app map values or the running-app list. Every listed app
        // becomes a warning row, so a single app is enough to turn a clean status yellow.
        for (Iterator iterator = (showAllTests ? TestApplications.getCachedApps().values() : testApplications2.getRunningApps()).iterator(); iterator.hasNext();) {
            DailyDataUsage mApp = (DailyDataUsage) iterator.next();
            View resultRow = inflater.inflate(R.layout.testresultrow, null);
            TextView titleTextView = (TextView) resultRow.findViewById(R.id.testRowTitle);
            titleTextView.setText(mApp.name);

            TextView detailTextView = (TextView) resultRow.findViewById(R.id.testRowDetails);
            detailTextView.setText(DeviceRepairUtils.describeResult(testResultNotification));

            ImageView statusImageView = (ImageView) resultRow.findViewById(R.id.mainResultStatusImageButton);

            statusImageView.setImageResource(R.drawable.test_warning);
            statusImageView.setColorFilter(getResources().getColor(R.color.status_warning), PorterDuff.Mode.MULTIPLY);
            hasWarnings = true;

            TextView statusTextView = (TextView) resultRow.findViewById(R.id.testRowStatusText);
            statusTextView.setText("");

            TestAppClickListener testAppClickListener = new TestAppClickListener(this, mApp);
            ImageButton moreDetails = (ImageButton) resultRow.findViewById(R.id.testRowMoreDetails);
            moreDetails.setOnClickListener(testAppClickListener);
            moreDetails.setColorFilter(getResources().getColor(R.color.status_warning), PorterDuff.Mode.MULTIPLY);

            resultRow.setOnClickListener(testAppClickListener);
            resultsView.addView(resultRow);
            resultsView.addView(createDivider());
        }

        boolean showMoreTestsArrow = false;
        // The test list size is read again on each pass, and the loop ends when the index reaches
        // it.
        for (int i = 0; ; i++) {
            DeviceRepairUtils.getRunner();
            if (i >= SharedTestRunner.getTests().size()) {
                break;
            }
            DeviceRepairUtils.getRunner();
            RepairTest repairTest = (RepairTest) SharedTestRunner.getTests().get(i);

            // Checked before the skip below, so a disabled application or firmware test also
            // brings up the "more tests" row.
            if (!repairTest.isEnabled()) {
                showMoreTestsArrow = true;
            }

            // Application tests are shown above as one row per app, and firmware tests get no row
            // here.
            if ((repairTest instanceof TestApplications) || (repairTest instanceof TestFirmware)) {
                // Skip
            } else if (repairTest.isEnabled()) {
                View resultRow = inflater.inflate(R.layout.testresultrow, null);

                TextView titleTextView = (TextView) resultRow.findViewById(R.id.testRowTitle);
                titleTextView.setText(repairTest.getName());

                TextView detailTextView = (TextView) resultRow.findViewById(R.id.testRowDetails);
                detailTextView.setText(DeviceRepairUtils.describeResult(repairTest.getResult()));

                ImageButton moreDetails = (ImageButton) resultRow.findViewById(R.id.testRowMoreDetails);

                ImageView statusImageView = (ImageView) resultRow.findViewById(R.id.mainResultStatusImageButton);
                final TestResult result = repairTest.getResult();
                // Failed and FailedManualFix mark an error, Notification marks a warning, and OK
                // and Fixed show green. Disabled, NotRun and NotRunSim show an untinted icon and
                // leave the overall status unchanged. Every row is freshly inflated, so no tint
                // carries over.
                switch (result) {
                    case TestResultDisabled:
                        statusImageView.setImageResource(R.drawable.test_notrun);
                        break;
                    case TestResultFixed:
                        statusImageView.setImageResource(R.drawable.test_ok);
                        statusImageView.setColorFilter(getResources().getColor(R.color.status_ok), PorterDuff.Mode.MULTIPLY);
                        moreDetails.setColorFilter(getResources().getColor(R.color.status_ok), PorterDuff.Mode.MULTIPLY);
                        break;
                    case TestResultNotification:
                        statusImageView.setImageResource(R.drawable.test_warning);
                        statusImageView.setColorFilter(getResources().getColor(R.color.status_warning), PorterDuff.Mode.MULTIPLY);
                        moreDetails.setColorFilter(getResources().getColor(R.color.status_warning), PorterDuff.Mode.MULTIPLY);
                        hasWarnings = true;
                        break;
                    case TestResultFailed:
                    case TestResultFailedManualFix:
                        statusImageView.setImageResource(R.drawable.test_error);
                        statusImageView.setColorFilter(getResources().getColor(R.color.status_error), PorterDuff.Mode.MULTIPLY);
                        moreDetails.setColorFilter(getResources().getColor(R.color.status_error), PorterDuff.Mode.MULTIPLY);
                        hasErrors = true;
                        break;
                    case TestResultNotRunSim:
                    case TestResultNotRun:
                        statusImageView.setImageResource(R.drawable.test_notrun);
                        break;
                    case TestResultOK:
                        statusImageView.setImageResource(R.drawable.test_ok);
                        statusImageView.setColorFilter(getResources().getColor(R.color.status_ok), PorterDuff.Mode.MULTIPLY);
                        moreDetails.setColorFilter(getResources().getColor(R.color.status_ok), PorterDuff.Mode.MULTIPLY);
                        break;
                    default:
                        break;
                }

                TextView statusTextView = (TextView) resultRow.findViewById(R.id.testRowStatusText);
                statusTextView.setText("");

                TestGenericClickListener mTestGenericClickListener = new TestGenericClickListener(this, repairTest);
                moreDetails.setOnClickListener(mTestGenericClickListener);
                resultRow.setOnClickListener(mTestGenericClickListener);

                resultsView.addView(resultRow);
                resultsView.addView(createDivider());
            }
        }

        // Added once, if any test is disabled; tapping it opens the settings screen.
        if (showMoreTestsArrow) {
            View resultRow = inflater.inflate(R.layout.testresultrow, null);

            TextView titleTextView = (TextView) resultRow.findViewById(R.id.testRowTitle);
            titleTextView.setText(R.string.test_more_tests);

            TextView detailTextView = (TextView) resultRow.findViewById(R.id.testRowDetails);
            detailTextView.setText(R.string.test_more_tests_details);

            ImageButton moreDetails = (ImageButton) resultRow.findViewById(R.id.testRowMoreDetails);

            ImageView statusImageView = (ImageView) resultRow.findViewById(R.id.mainResultStatusImageButton);
            statusImageView.setImageResource(R.drawable.test_notrun);

            TextView statusTextView = (TextView) resultRow.findViewById(R.id.testRowStatusText);
            statusTextView.setText("");

            OpenSettingsClickListener mMoreClickListener = new OpenSettingsClickListener(this);
            moreDetails.setOnClickListener(mMoreClickListener);
            resultRow.setOnClickListener(mMoreClickListener);

            resultsView.addView(resultRow);
            resultsView.addView(createDivider());
        }

        LinearLayout mCenterLayout = (LinearLayout) findViewById(R.id.mainCenterLinearLayout);

        ImageView statusImageView = (ImageView) findViewById(R.id.mainStatusImageView);
        ImageView triangleImageView = (ImageView) findViewById(R.id.mainTriangleImageView);

        // Default icon; each branch below sets the final one.
        triangleImageView.setImageResource(R.drawable.trigreen);
        // Same override check as in onCreate. With the override present, the background set there
        // is kept and only the icon is tinted.
        int status_bg_override = getApplicationContext().getResources().getIdentifier("status_bg_override", "color", getApplicationContext().getPackageName());

        if (hasErrors) {
            statusImageView.setImageResource(R.drawable.test_error);
            if (status_bg_override > 0) {
                statusImageView.setColorFilter(getResources().getColor(R.color.status_error), PorterDuff.Mode.MULTIPLY);
            } else {
                mCenterLayout.setBackgroundColor(getResources().getColor(R.color.status_error));
            }
            triangleImageView.setImageResource(R.drawable.triorange);
        } else if (hasWarnings) {
            statusImageView.setImageResource(R.drawable.test_warning);
            if (status_bg_override > 0) {
                statusImageView.setColorFilter(getResources().getColor(R.color.status_warning), PorterDuff.Mode.MULTIPLY);
            } else {
                mCenterLayout.setBackgroundColor(getResources().getColor(R.color.status_warning));
            }
            triangleImageView.setImageResource(R.drawable.triyellow);
        } else {
            statusImageView.setImageResource(R.drawable.test_ok);
            if (status_bg_override > 0) {
                statusImageView.setColorFilter(getResources().getColor(R.color.status_ok), PorterDuff.Mode.MULTIPLY);
            } else {
                mCenterLayout.setBackgroundColor(getResources().getColor(R.color.status_ok));
            }
            triangleImageView.setImageResource(R.drawable.trigreen);
        }

        // Ends the swipe-refresh indicator once the rows are rebuilt.
        swipeContainer.setRefreshing(false);
    }

    protected static void showFeedbackDialog(Context ctx, Activity caller) {
        // The dialog is shown only when a test runner exists. Otherwise the call does nothing.
        if (DeviceRepairUtils.getRunner() != null) {
            AlertDialog ab = new AlertDialog.Builder(ctx).create();
            ab.setMessage(ctx.getResources().getString(R.string.general_send_disclaimer));

            // The title is set only when the build defines customer_display_name.
            int customerDisplayName_id = ctx.getResources().getIdentifier("customer_display_name", "string", ctx.getApplicationInfo().packageName);
            if (customerDisplayName_id != 0) {
                ab.setTitle(ctx.getResources().getString(customerDisplayName_id));
            }

            // With a dealer_code resource, the numeric box carrying its hint is placed into the
            // dialog. Without one, the box is configured but never shown.
            int dealercode_id = currentContext.getResources().getIdentifier("dealer_code", "string", currentContext.getPackageName());
            EditText vAliasEdit = new EditText(ctx);
            if (dealercode_id > 0) {
                vAliasEdit.setTextAppearance(ctx, R.style.Dialog_EditTextStyle);
                vAliasEdit.setHint(currentContext.getResources().getString(dealercode_id));
                vAliasEdit.setGravity(Gravity.CENTER_HORIZONTAL);
                vAliasEdit.setOnFocusChangeListener(new SoftInputFocusListener(ab));
                ab.setView(vAliasEdit);
            }
            vAliasEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
            vAliasEdit.addTextChangedListener(new DealerCodeWatcher(vAliasEdit, ab, dealercode_id));

            // The positive slot carries the "no" label and cancels.
            ab.setButton(DialogInterface.BUTTON_POSITIVE, ctx.getResources().getString(android.R.string.no), new DialogCancelClickListener(ab));
            // Button layout depends on the dealer code. Without one (id 0), the dialog shows no,
            // diagnostics (negative) and yes (neutral). With one, yes takes the negative slot and
            // there is no diagnostics button.
            if (dealercode_id == 0) {
                ab.setButton(DialogInterface.BUTTON_NEGATIVE, ctx.getResources().getString(R.string.diagnostics_title), new DiagnosticsDialogClickListener(caller));
            }
            ab.setButton((dealercode_id == 0) ? DialogInterface.BUTTON_NEUTRAL : DialogInterface.BUTTON_NEGATIVE, ctx.getResources().getString(android.R.string.yes),
                    new SendDiagnosticsClickListener(caller, dealercode_id, vAliasEdit, ab, ctx));

            ab.show();
        }
    }

    /**
     * ctx must be an Activity, because the cast below is needed for the slide transition.
     */
    protected static void openFeedback(Context ctx) {
        if (AppConfiguration.getBooleanById(R.string.feedback_enabled)) {
            Intent intent = new Intent(ctx, DRFeedbackActivity.class);
            ctx.startActivity(intent);
            ((Activity) ctx).overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
        }
    }

    /**
     * Returns:
     * <ul>
     * <li>0 if the versions are equal</li>
     * <li>a negative integer if oldVersion is less than newVersion</li>
     * <li>a positive integer if oldVersion is greater than newVersion</li>
     * </ul>
     * <p>
     * (This reproduces the behavior of {@link Integer#compareTo(Integer)})
     */
    static int compareVersions(String oldVersion, String newVersion) {
        // oldVersion must not be null. Parts split on literal dots are compared as integers.
        // "1.2.10" vs "1.2.9" gives 1, and "1.2" vs "1.2.1" gives -1. "1.2.0" vs "1.2" gives 1,
        // because extra old parts return 1 before their value is checked. A part that fails to
        // parse is skipped, so "1.a" vs "1.b" gives 0.
        if (oldVersion.equals(newVersion)) {
            return 0;
        }
        String[] vals1 = oldVersion.split("\\.");
        String[] vals2 = newVersion.split("\\.");

        for (int i = 0; i < vals1.length; ++i) {
            if (vals2.length <= i)
                return 1;
            try {
                Integer val1 = Integer.parseInt(vals1[i]);
                Integer val2 = Integer.parseInt(vals2[i]);

                if (val1 > val2)
                    return 1;
                if (val1 < val2)
                    return -1;
            } catch (Exception ex) {
                continue;
            }
        }

        if (vals1.length < vals2.length)
            return -1;
        else
            return 0;
    }

    final void showUsageDataDialog() {
        // The flag is stored before the dialog shows, so dismissing it also counts as asked.
        storage.setBoolean("USAGE_DATA_ACCESS_ASKED", true);

        AlertDialog ab = new AlertDialog.Builder(this).create();
        ab.setTitle(getResources().getString(R.string.general_enable_usage_data_access_title));
        // The app's label is appended so the user can find it in the usage access list.
        ab.setMessage(getResources().getString(R.string.general_enable_usage_data_access) + " "
                + currentContext.getApplicationInfo().loadLabel(currentContext.getPackageManager()));

        ab.setButton(DialogInterface.BUTTON_POSITIVE, getText(android.R.string.ok), new UsageAccessSettingsListener(this));
        ab.setButton(DialogInterface.BUTTON_NEGATIVE, getText(android.R.string.cancel), new NoOpDialogClickListener(this));
        ab.show();
    }

    /**
     * Uses currentContext. Only a missing package returns false; other exceptions propagate.
     */
    protected static boolean isPackageInstalled(String appToSearch) {
        PackageManager pm = currentContext.getPackageManager();
        try {
            pm.getPackageInfo(appToSearch, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Records the screen the settings were opened from under the key named by to_settings_from. A
     * failure to store is logged, and the settings screen opens anyway.
     */
    static void openSettings(DRMainActivity activity) {
        ConfigStore settingsStorage = new ConfigStore(SharedApplication.getAppContext());
        try {
            settingsStorage.storeValue(SharedApplication.getAppContext().getResources().getString(R.string.to_settings_from), "DRMainActivity");
        } catch (Exception ex) {
            AppLogger.errorWithCause("storage.storeValue", ex);
        }
        activity.startActivity(new Intent(currentContext, DRSettingsActivity.class));
        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
    }

    /**
     * The message has three lines: app name and versionName, the service version or "N/A", and the
     * push state. Example: "Push CT registered, not connected".
     */
    static void showAboutDialog(DRMainActivity activity) {
        PackageManager pm = activity.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(activity.getPackageName(), 0);
            AlertDialog ab = new AlertDialog.Builder(activity).create();
            StringBuilder builder = new StringBuilder();
            builder.append(activity.getString(R.string.app_name_dr));
            builder.append(" ");
            builder.append(packageInfo.versionName);
            builder.append("\nService ");
            if (CTService.getInstance().getServiceVersion() != null) {
                builder.append(CTService.getInstance().getServiceVersion());
            } else {
                builder.append("N/A");
            }
            builder.append("\nPush ");
            // A non-null connection means the CT push channel and reports its registration and
            // connection. Otherwise the Google path is reported as registered only when a token
            // exists.
            if (PushNotification.getInstance().connection != null) {
                builder.append("CT ");
                if (PushNotification.getInstance().connection.isRegistered() && PushNotification.getInstance().connection.isConnected()) {
                    builder.append("connected");
                } else if (PushNotification.getInstance().connection.isRegistered()) {
                    builder.append("registered, not connected");
                } else {
                    builder.append("not registered");
                }
            } else {
                builder.append("Google ");
                if (PushNotification.getInstance().token != null) {
                    builder.append("registered");
                } else {
                    builder.append("not registered");
                }
            }
            ab.setMessage(builder.toString());
            ab.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(android.R.string.ok), new AboutOkClickListener(activity, ab));
            // The privacy button is offered only when sending to the server is enabled.
            if (AppConfiguration.getBooleanById(R.string.send_to_server_menu_enabled)) {
                ab.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.general_privacy), new PrivacyClickListener(activity, ab, activity));
            }
            ab.show();
        } catch (Exception ex) {
            // no dialog when the package info can't be read
        }
    }

    /**
     * Shortcuts are always listed, backup only when enabled, and connectivity only when its URL
     * setting is non-empty.
     */
    static void showMoreInfoMenu(DRMainActivity activity, LinearLayout anchor) {
        ActionMenu menu = new ActionMenu(activity, anchor);
        menu.addItem(activity.getString(R.string.shortcut_title), new MainToShortcutsClickListener(activity));
        if (AppConfiguration.getBooleanById(R.string.backup_menu_enabled)) {
            menu.addItem(activity.getString(R.string.backup_title), new MainToBackupClickListener(activity));
        }
        String connectivityUrl = AppConfiguration.getStringById(R.string.check_connectivity_url);
        if (connectivityUrl.length() > 0) {
            menu.addItem(activity.getString(R.string.general_check_connectivity), new ConnectivityClickListener(activity, connectivityUrl));
        }
        menu.show();
    }

    /**
     * Scrolls to the top of the results block, or back to 0. API 11 and later animate scrollY over
     * 500 ms; older versions use smoothScrollTo.
     */
    static void scrollToResults(DRMainActivity activity, boolean showResults) {
        RelativeLayout resultLayout = (RelativeLayout) activity.findViewById(R.id.mainResultRelativeLayout);
        int top;
        if (showResults) {
            top = resultLayout.getTop();
        } else {
            top = 0;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ScrollView scrollView = activity.mainScrollView;
            ObjectAnimator.ofInt(scrollView, "scrollY", scrollView.getScrollY(), top).setDuration(500L).start();
            return;
        }
        activity.mainScrollView.smoothScrollTo(0, top);
    }

    /**
     * Plays a rotation about the view's center and leaves the view at the final angle. The
     * rotationDuration field, in milliseconds, starts at 700 and moves by 30% either way
     * depending on screen size. Locking on the view keeps two calls for the same view from
     * updating rotationDuration at the same moment.
     */
    static void rotateView(DRMainActivity activity, ImageView view, Integer fromDegrees, Integer toDegrees) {
        synchronized (view) {
            activity.rotationDuration = 700.0;
            // scale the duration with the screen size
            if (activity.maxScreenDimension.intValue() > referenceSize.intValue()) {
                // 700 + round(700 x 0.3) = 910 ms on screens larger than 1280 px.
                activity.rotationDuration = activity.rotationDuration + Math.round(activity.rotationDuration * rotationRatio);
            } else if (activity.maxScreenDimension.intValue() < referenceSize.intValue()) {
                // 700 - 210 = 490 ms on smaller screens; exactly 1280 keeps 700 ms.
                activity.rotationDuration = activity.rotationDuration - Math.round(activity.rotationDuration * rotationRatio);
            }
            RotateAnimation animation = new RotateAnimation(fromDegrees.intValue(), toDegrees.intValue(),
                    Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
            animation.setFillAfter(true);
            animation.setDuration((long) activity.rotationDuration);
            view.startAnimation(animation);
        }
    }

    static void showSupportMenu(DRMainActivity activity, LinearLayout anchor) {
        ActionMenu menu = new ActionMenu(activity, anchor);
        if (AppConfiguration.getBooleanById(R.string.community_support_enabled)) {
            menu.addItem(activity.getString(R.string.ask_friend_title), new AskFriendClickListener(activity));
        }
        // The incident report item appears only for the exact string "2", the value onBackPressed
        // does not act on.
        if (AppConfiguration.getStringById(R.string.feedback_enabled).equals("2")) {
            menu.addItem(activity.getString(R.string.general_incident_report), new OpenFeedbackListener(activity));
        }
        if (AppConfiguration.getBooleanById(R.string.send_to_server_menu_enabled)) {
            menu.addItem(activity.getString(R.string.general_send_diagnostics), new SendDiagnosticsListener(activity));
        }
        if (AppConfiguration.getBooleanById(R.string.remote_control_enabled)) {
            menu.addItem(activity.getString(R.string.app_name_rs), new OpenRemoteSupportListener(activity));
        }
        // The call and mail items appear only in builds that define these string resources. Their
        // values are read through AppConfiguration.
        int callUs_id = activity.getApplicationContext().getResources().getIdentifier("get_support_call_us", "string", activity.getApplicationContext().getPackageName());
        if (callUs_id > 0) {
            String phoneNumber = AppConfiguration.getStringById(callUs_id);
            menu.addItem(activity.getString(R.string.general_call_us), new DialPhoneListener(activity, phoneNumber));
        }
        int mailUs_id = activity.getApplicationContext().getResources().getIdentifier("get_support_mail_us", "string", activity.getApplicationContext().getPackageName());
        if (mailUs_id > 0) {
            String mailAddress = AppConfiguration.getStringById(mailUs_id);
            menu.addItem(activity.getString(R.string.general_mail_us), new MailUsClickListener(activity, mailAddress));
        }
        menu.show();
    }

    /**
     * Converts with xdpi / 160 rather than the density field. Example: xdpi 480 gives a factor of
     * 3, so 300 px becomes 100.
     */
    static int pixelsToDp(DRMainActivity activity, int pixels) {
        return Math.round(pixels / (activity.getResources().getDisplayMetrics().xdpi / 160.0F));
    }

    /**
     * Converts a 320 dp width the same way; xdpi 480 gives 960 px.
     */
    static int getPanelWidthPixels(DRMainActivity activity) {
        return Math.round(activity.getResources().getDisplayMetrics().xdpi / 160.0F * 320.0F);
    }

    /**
     * The dialog is built on caller, while its strings come from activity. versionInfo is handed
     * to the yes listener.
     */
    static void showNewVersionDialog(DRMainActivity activity, Activity caller, String versionInfo) {
        AlertDialog ab = new AlertDialog.Builder(caller).create();
        ab.setMessage(activity.getString(R.string.general_new_version));
        ab.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(android.R.string.yes), new NewVersionYesClickListener(activity, ab, versionInfo));
        ab.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(android.R.string.no), new NewVersionNoClickListener(activity, ab));
        ab.show();
    }

}
