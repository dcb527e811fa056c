/*
 * Shows the detail screen for one application's usage record: its name, icon, status, CPU, memory
 * and data figures, install and update times, an alerts checkbox, and a history panel with day,
 * week and month views. onCreate looks up the record by its "app" key in TestApplications' cached
 * apps and reads the thresholds. It then finds the views, maps weekdays to image views and labels
 * the month chart, and only after that calls loadHistory and refreshViews, since both use those
 * views. loadHistory queries the RepairDataStore for the chosen period, appends the current
 * reading, grades each day through buildEmotionMap and fills whichever panel is visible.
 * refreshViews fills the figures and sets the click listeners for the back, test-again, info,
 * alerts and period buttons.
 */
package com.renmeno.android.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmeno.android.AppStateHolder;
import com.renmeno.android.DeviceRepairUtils;
import com.renmeno.android.support.R;
import com.renmeno.devicerepair.DailyDataUsage;
import com.renmeno.devicerepair.RepairManager;
import com.renmeno.devicerepair.TestApplications;
import com.renmeno.devicerepair.DailyStatsManager;
import com.renmeno.devicerepair.TestResult;
import com.renmeno.devicerepair.stats.RepairDataStore;
import com.renmeno.devicerepair.config.DateFormats;
import com.renmeno.data.AppLogger;
import com.valderel.androidcharts.LineView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DRTestViewApplicationActivity extends Activity {

    /**
     * The applications test fetched from RepairManager; refreshViews reads its last-run timestamp
     * and its excluded package set.
     */
    TestApplications testApplications;
    /**
     * The usage record being shown, found by its "app" key in onCreate; loadHistory appends it to
     * the history as the current reading.
     */
    DailyDataUsage application;
    /** Week */
    static int defaultPeriod = 2;
    /**
     * Grading threshold used by buildEmotionMap; being static, it is written in onCreate and
     * shared by every instance.
     */
    private static float emotionThreshold;
    private static float cpuThreshold;
    private static float memoryThreshold;
    private static float dataThreshold;
    /**
     * Fraction of emotionThreshold above which a day counts as a warning: with a threshold of 0.8
     * the warning level is 0.6.
     */
    private static float thresholdRatio = 0.75f;
    /**
     * Package whose history loadHistory requests from the store.
     */
    private String packageName;
    private RepairDataStore historyStore;
    /**
     * Records for the current period, oldest first once loadHistory reverses them, with the
     * current reading appended last.
     */
    private List<DailyDataUsage> historyList;
    /**
     * Today's day of the month; the month view steps back this many days, so on the 10th the range
     * starts on the last day of the previous month.
     */
    private int dayOfMonth;

    /**
     * Container of the history panel; it is hidden when the store returns no list or the platform
     * is below API 11.
     */
    private LinearLayout problemMainLayout;
    private Button monthButton;
    private Button weekButton;
    private Button dayButton;
    private LinearLayout dayEmotionLayout;
    private LinearLayout weekEmotionLayout;
    private LineView monthEmotionView;
    /**
     * Maps Calendar weekday constants to the week view's image ids, Monday to emotionImage1
     * through Sunday to emotionImage7, so the row starts on Monday.
     */
    @SuppressLint("UseSparseArrays")
    private final Map<Integer, Integer> weekdayImageIds = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.testviewapplication);

        // Any exception thrown during setup is logged as fatal and the remaining setup steps are
        // skipped.
        try {
            DeviceRepairUtils.getRunner();
            testApplications = (TestApplications) RepairManager.getInstance().getTest(TestApplications.class);
            emotionThreshold = TestApplications.getFirstThreshold();
            cpuThreshold = TestApplications.getSecondThreshold();
            memoryThreshold = TestApplications.getThirdThreshold();
            dataThreshold = TestApplications.getFourthThreshold();

            // The saved-state lookup runs first and the intent lookup second, so the intent's
            // record replaces it whenever that second lookup does not throw; failures of either
            // lookup are swallowed.
            if (null != savedInstanceState)
                try {
                    String app = savedInstanceState.getString("app");
                    application = (DailyDataUsage) TestApplications.getCachedApps().get(app);
                } catch (Exception e) {
                }

            final Bundle extras = getIntent().getExtras();
            try {
                String uid = extras.getString("app");
                application = (DailyDataUsage) TestApplications.getCachedApps().get(uid);
            } catch (Exception e) {
            }
            // Kept separately so loadHistory can query the store by package.
            packageName = application.packageName;

            historyStore = DailyStatsManager.getDatabase();
            historyList = new ArrayList<>();

            problemMainLayout = (LinearLayout) findViewById(R.id.testViewApplicationProblemMain);
            monthButton = (Button) findViewById(R.id.testViewApplicationProblemMonth);
            weekButton = (Button) findViewById(R.id.testViewApplicationProblemWeek);
            dayButton = (Button) findViewById(R.id.testViewApplicationProblemDay);
            dayEmotionLayout = (LinearLayout) findViewById(R.id.fragmentEmotionDay);
            weekdayImageIds.put(Calendar.SUNDAY, R.id.emotionImage7);
            weekdayImageIds.put(Calendar.MONDAY, R.id.emotionImage1);
            weekdayImageIds.put(Calendar.TUESDAY, R.id.emotionImage2);
            weekdayImageIds.put(Calendar.WEDNESDAY, R.id.emotionImage3);
            weekdayImageIds.put(Calendar.THURSDAY, R.id.emotionImage4);
            weekdayImageIds.put(Calendar.FRIDAY, R.id.emotionImage5);
            weekdayImageIds.put(Calendar.SATURDAY, R.id.emotionImage6);
            weekEmotionLayout = (LinearLayout) findViewById(R.id.fragmentEmotionWeek);
            monthEmotionView = (LineView) findViewById(R.id.fragmentEmotionMonth);

            monthEmotionView.setDrawDotLine(true);
            monthEmotionView.setShowPopup(3);

            // One line colour for each series loadHistory later passes to setDataList: screen time
            // first, then the network percentage.
            ArrayList<Integer> colorList = new ArrayList<Integer>(2);
            colorList.add(getResources().getColor(R.color.global_text2));
            colorList.add(getResources().getColor(R.color.global_text3));

            monthEmotionView.setColorList(colorList);

            Calendar month = Calendar.getInstance();
            month.setTimeInMillis(System.currentTimeMillis());
            dayOfMonth = month.get(Calendar.DAY_OF_MONTH);
            int monthNumber = month.get(Calendar.MONTH) + 1;
            // Labels every day of the current month as day.month, for example 1.3 through 31.3 in
            // March; one is added because Calendar.MONTH counts from zero.
            int lastDay = month.getActualMaximum(Calendar.DAY_OF_MONTH);
            ArrayList<String> bottomTextList = new ArrayList<String>(lastDay);

            for (int i = 1; i <= lastDay; i++) {
                bottomTextList.add(i + "." + monthNumber);
            }

            monthEmotionView.setBottomTextList(bottomTextList);

            // A date-parse failure in the week view is ignored here so the rest of the screen
            // still fills.
            try {
                loadHistory(defaultPeriod);
            } catch (ParseException pe) {
            }

            refreshViews();
        } catch (Exception e) {
            AppLogger.fatalWithCause(e.getMessage(), e);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        AppStateHolder.notifyStateChanged();
    }

    /**
     * Reads application and testApplications, both set in onCreate; the header block is filled
     * only when a record was found.
     */
    final void refreshViews() {
        if (null != application) {
            ImageButton imageButton = (ImageButton) findViewById(R.id.testViewApplicationNavigationBack);
            imageButton.setColorFilter(getResources().getColor(R.color.navigation_bar_icons_color), android.graphics.PorterDuff.Mode.MULTIPLY);
            imageButton.setOnClickListener(new TestViewBackClickListener(this));

            final TextView titleTextView = (TextView) findViewById(R.id.testViewApplicationTitleTextView);
            titleTextView.setText(application.name);
            final TextView statusTextView = (TextView) findViewById(R.id.testViewApplicationStatusTextView);
            // Status is OK only when all three limit checks pass; any failing check shows the
            // notification result in the warning colour.
            if (application.isWithinCountLimit() && application.isWithinDataLimit() && application.isWithinTotalLimit()) {
                statusTextView.setTextColor(getResources().getColor(R.color.status_ok));
                statusTextView.setText(DeviceRepairUtils.describeResult(TestResult.TestResultOK));
            } else {
                statusTextView.setTextColor(getResources().getColor(R.color.status_warning));
                statusTextView.setText(DeviceRepairUtils.describeResult(TestResult.TestResultNotification));
            }

            TextView lastRunTextView = (TextView) findViewById(R.id.testViewApplicationLastRunTextView);
            // formatSameDayTime shows only the time when the last run was today, and the date
            // otherwise.
            if (testApplications.getTimestamp() != null) {
                lastRunTextView.setVisibility(View.VISIBLE);
                lastRunTextView.setText(DateUtils.formatSameDayTime(testApplications.getTimestamp().getTime(), System.currentTimeMillis(), DateFormat.SHORT, DateFormat.SHORT));
            } else {
                lastRunTextView.setVisibility(View.INVISIBLE);
            }

            ImageButton testAgainImageButton = (ImageButton) findViewById(R.id.testViewApplicationTestAgain);
            testAgainImageButton.setOnClickListener(new TestAgainClickListener(this, testAgainImageButton));

            PackageManager packageManager = getPackageManager();
            // A package that is no longer installed throws NameNotFoundException, and the icon
            // view keeps its layout image.
            try {
                Drawable icon = packageManager.getApplicationIcon(application.packageName);
                final ImageView image = (ImageView) findViewById(R.id.testViewApplicationIconImageView);
                image.setImageDrawable(icon);
            } catch (PackageManager.NameNotFoundException ignored) {
            }

            final Button infoButton = (Button) findViewById(R.id.testViewApplicationInfoButton);
            infoButton.setOnClickListener(new AppInfoClickListener(this));

        }

        // Each figure turns the error colour when its paired check fails: CPU with the count
        // limit, memory with the data limit and data with the total limit.
        final TextView cpuTextView = (TextView) findViewById(R.id.testViewApplicationCpuTextView);
        cpuTextView.setText(application.cpuPercent + "%");

        if (!application.isWithinCountLimit()) {
            cpuTextView.setTextColor(getResources().getColor(R.color.status_error));
        }

        final TextView memoryTextView = (TextView) findViewById(R.id.testViewApplicationMemoryTextView);
        // memoryKb is divided by 1024 to show megabytes.
        memoryTextView.setText(String.valueOf(application.memoryKb / 1024) + " MB");

        if (!application.isWithinDataLimit()) {
            memoryTextView.setTextColor(getResources().getColor(R.color.status_error));
        }

        final TextView dataTextView = (TextView) findViewById(R.id.testViewApplicationDataTextView);

        // Sums received and sent bytes over mobile and Wi-Fi; totalBytes is a long, so division by
        // 1024 truncates, e.g. 1500 bytes shows as 1 KB.
        final long totalBytes = application.cellRxBytes + application.wifiRxBytes + application.cellTxBytes + application.wifiTxBytes;
        dataTextView.setText(String.valueOf(totalBytes / 1024) + " KB");

        if (!application.isWithinTotalLimit()) {
            dataTextView.setTextColor(getResources().getColor(R.color.status_error));
        }

        TextView description = (TextView) findViewById(R.id.testViewApplicationDescription);
        description.setText(R.string.test_applications_help);

        TextView installedTime = (TextView) findViewById(R.id.testViewApplicationInstallTimeTextView);
        // An installTime of -1 marks an unknown time and hides the field.
        if (application.installTime != -1) {
            installedTime.setVisibility(View.VISIBLE);
            Date d = new Date(application.installTime);
            installedTime.setText(d.toLocaleString());
        } else {
            installedTime.setVisibility(View.INVISIBLE);
        }

        TextView modifiedTime = (TextView) findViewById(R.id.testViewApplicationUpdateTimeTextView);
        if (application.installTime != -1) {
            modifiedTime.setVisibility(View.VISIBLE);
            Date d = new Date(application.updateTime);
            modifiedTime.setText(d.toLocaleString());
        } else {
            modifiedTime.setVisibility(View.INVISIBLE);
        }

        final CheckBox showAlertsCheckBox = (CheckBox) findViewById(R.id.testViewApplicationShowAlertsCheckBox);

        // Alerts count as on unless the package is in the test's excluded set.
        if (testApplications.getExcludedPackages().contains(application.packageName)) {
            showAlertsCheckBox.setChecked(false);
        } else {
            showAlertsCheckBox.setChecked(true);
        }

        showAlertsCheckBox.setOnClickListener(new ShowAlertsClickListener(this, showAlertsCheckBox));

        // setOnClickListener replaces any earlier listener, so calling refreshViews again does not
        // stack them.
        this.monthButton.setOnClickListener(new HistoryMonthClickListener(this));
        this.weekButton.setOnClickListener(new HistoryWeekClickListener(this));
        this.dayButton.setOnClickListener(new HistoryDayClickListener(this));

    }

    /**
     * Mode 1 shows the month chart, 3 the day view and any other value the week view; every button
     * is reset and every panel hidden before the chosen one is highlighted and shown.
     * ParseException can only come from parsing date keys in the week view.
     */
    @TargetApi(11)
    final void loadHistory(int mode) throws ParseException {
        monthButton.setTextColor(getResources().getColor(R.color.topic_bg));
        weekButton.setTextColor(getResources().getColor(R.color.topic_bg));
        dayButton.setTextColor(getResources().getColor(R.color.topic_bg));
        dayEmotionLayout.setVisibility(View.GONE);
        weekEmotionLayout.setVisibility(View.GONE);
        monthEmotionView.setVisibility(View.GONE);
        // Same pattern and locale as buildEmotionMap, so the week view can parse its keys back
        // into dates.
        DateFormat formatter = new SimpleDateFormat(DateFormats.datePattern, DateFormats.locale);
        Date upper = new Date();
        Date lower;
        // Days to step back from now: dayOfMonth for the month, 7 for the week, and 0 for the day
        // view, which leaves lower equal to the current time.
        int number = 0;
        switch (mode) {
            case 1:
                monthButton.setTextColor(getResources().getColor(R.color.global_bg2));
                monthEmotionView.setVisibility(View.VISIBLE);
                number = dayOfMonth;
                break;
            default:
                weekButton.setTextColor(getResources().getColor(R.color.global_bg2));
                weekEmotionLayout.setVisibility(View.VISIBLE);
                number = 7;
                break;
            case 3:
                dayButton.setTextColor(getResources().getColor(R.color.global_bg2));
                dayEmotionLayout.setVisibility(View.VISIBLE);
                break;
        }
        Calendar calendar = Calendar.getInstance();
        // With number 7, a query made on a Wednesday afternoon starts at the same time on the
        // previous Wednesday.
        if (0 != number)
            calendar.add(Calendar.DAY_OF_YEAR, (number * -1));
        lower = calendar.getTime();
        // If the store throws, the error is logged and historyList keeps its previous list.
        try {
            historyList = historyStore.getAppUsagesBetween(packageName, lower, upper);
            // The store gives the newest day first; the month plot runs from the first day on.
            Collections.reverse(historyList);
        } catch (Exception e) {
            AppLogger.errorWithCause("DRTestViewApplicationActivity-getAppHistoryBetweenDates FAILED : ", e);
        }

        // A null result hides the whole history panel and skips the charts.
        if (null == historyList) {
            problemMainLayout.setVisibility(View.GONE);
            return;
        }

        /* Add the current reading */
        historyList.add(application);

        // Keys are formatted dates, so several records on one day collapse to the grade of the one
        // latest in historyList.
        Map<String, Integer> emotionMap = buildEmotionMap(historyList);

        if (Build.VERSION.SDK_INT >= 11) {
            int imageId = R.drawable.emotion_silver;
            switch (mode) {
                //History for month
                case 1:
                    // Builds two series with one slot per day: days before the first record and
                    // days between two records get zeros.
                    Calendar cal = Calendar.getInstance();
                    int prevDay = 0;
                    boolean firstFlag = true;
                    ArrayList<Integer> uptimeList = new ArrayList<Integer>();
                    ArrayList<Integer> packetList = new ArrayList<Integer>();
                    for (DailyDataUsage app : historyList) {
                        cal.setTime(app.date);
                        int day = cal.get(Calendar.DAY_OF_MONTH);
                        // The first record fills days 1 up to its own day minus one, later records
                        // fill only the gap after prevDay, so records on days 5 and 8 add zeros
                        // for days 1 to 4, 6 and 7.
                        if (prevDay + 1 < day || firstFlag) {
                            for (int i = prevDay + 1; i < day; i++) {
                                uptimeList.add(0);
                                packetList.add(0);
                            }
                        }
                        prevDay = day;

                        //values of 1 or more are capped at 100
                        float uptime = app.screenTime;
                        // Fractions below 1 become whole percentages, e.g. a screen time of 0.42
                        // becomes 42.
                        if (uptime < 1) {
                            int value = (int) (uptime * 100);
                            uptimeList.add(value);
                        } else {
                            uptimeList.add(100);
                        }
                        firstFlag = false;

                        // The network series averages the mobile and Wi-Fi percentages and scales
                        // them the same way.
                        float averagePercentage = (app.cellPercent + app.wifiPercent) / 2;
                        if (averagePercentage < 1) {
                            int value = (int) (averagePercentage * 100);
                            packetList.add(value);
                        } else {
                            packetList.add(100);
                        }

                    }
                    // Order matches colorList: screen time first, then network.
                    ArrayList<ArrayList<Integer>> dataList = new ArrayList<ArrayList<Integer>>(2);
                    dataList.add(uptimeList);
                    dataList.add(packetList);

                    monthEmotionView.setDataList(dataList);

                    break;

                //History for week
                case 2:
                    // Each graded date is parsed back into a weekday to pick its image view;
                    // weekdays without a record keep whatever image they already show.
                    if (emotionMap.size() > 0) {
                        Map<Integer, Integer> idsMap = weekdayImageIds;
                        Calendar calWd = new GregorianCalendar();
                        for (Map.Entry<String, Integer> entry : emotionMap.entrySet()) {
                            calWd.setTime(formatter.parse(entry.getKey()));
                            // Every weekday constant is present in weekdayImageIds, so the lookup
                            // always finds an id.
                            int key = idsMap.get(calWd.get(Calendar.DAY_OF_WEEK));
                            // Grades 1, 2 and 3 select green, yellow and red.
                            switch (entry.getValue()) {
                                case 1:
                                    imageId = R.drawable.emotion_green;
                                    break;
                                case 2:
                                    imageId = R.drawable.emotion_yellow;
                                    break;
                                case 3:
                                    imageId = R.drawable.emotion_red;
                                    break;
                            }
                            ImageView view = (ImageView) findViewById(key);
                            view.setImageResource(imageId);
                        }
                    }
                    break;

                //History for today
                case 3:
                    // The queried range starts and ends at the current time, and the image and
                    // text come from whichever map entry the loop visits last.
                    if (emotionMap.size() > 0) {
                        String emotion = "";
                        for (Map.Entry<String, Integer> entry : emotionMap.entrySet()) {
                            switch (entry.getValue()) {
                                case 1:
                                    imageId = R.drawable.emotion_green;
                                    emotion = getResources().getString(R.string.general_emotion_great);
                                    break;
                                case 2:
                                    imageId = R.drawable.emotion_yellow;
                                    emotion = getResources().getString(R.string.general_emotion_warning);
                                    break;
                                case 3:
                                    imageId = R.drawable.emotion_red;
                                    emotion = getResources().getString(R.string.general_emotion_poor);
                                    break;
                            }
                        }
                        ImageView imageView = (ImageView) findViewById(R.id.emotionImage);
                        TextView textView = (TextView) findViewById(R.id.emotionText);
                        imageView.setImageResource(imageId);
                        textView.setText(emotion);
                    }
                    break;

            }

        } else {
            // Below API 11 the history panel is hidden.
            problemMainLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Grades each record by comparing its screen time and its average network percentage with
     * emotionThreshold: above it on either gives 3, above thresholdRatio times it gives 2,
     * otherwise 1. With a threshold of 0.8, a screen time of 0.7 and an average of 0.2 give 2.
     * Keys are dates formatted with DateFormats' pattern and locale; a null list gives an empty
     * map.
     */
    @TargetApi(11)
    private static Map<String, Integer> buildEmotionMap(List<DailyDataUsage> appList) {
        Map<String, Integer> emotionMap = new HashMap<String, Integer>();
        if (null != appList) {
            for (DailyDataUsage app : appList) {
                DateFormat formatter = new SimpleDateFormat(DateFormats.datePattern, DateFormats.locale);

                float averagePercentage = (app.cellPercent + app.wifiPercent) / 2;

                if (app.screenTime > emotionThreshold || averagePercentage > emotionThreshold)
                    emotionMap.put(formatter.format(app.date), 3);
                else if (app.screenTime > emotionThreshold * thresholdRatio || averagePercentage > emotionThreshold * thresholdRatio)
                    emotionMap.put(formatter.format(app.date), 2);
                else
                    emotionMap.put(formatter.format(app.date), 1);
            }
        }
        return emotionMap;
    }

    /**
     * Like onStart, notifies AppStateHolder of each visibility change of this screen.
     */
    @Override
    public void onStop() {
        super.onStop();
        AppStateHolder.notifyStateChanged();
    }

    /** Opens the system settings page of the given package. */
    static void showInstalledAppDetails(DRTestViewApplicationActivity activity, String packageName) {
        // API 9 and later use the application details settings action with a package: URI; older
        // versions target the settings component directly and pass the package under both extra
        // names.
        if (Build.VERSION.SDK_INT >= 9) {
            Uri uri = Uri.parse("package:" + packageName);
            activity.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", uri));
        } else {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", packageName);
            intent.putExtra("pkg", packageName);
            activity.startActivity(intent);
        }
    }

}
