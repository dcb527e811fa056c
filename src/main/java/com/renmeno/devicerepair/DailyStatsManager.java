/*
 * Gathers daily device statistics in a shared data store and turns them into an XML report. All
 * state lives in static fields: init must run first to set the context, the store, the test
 * applications and the starting network type. getInstance then builds the single instance, which
 * seeds the list of test names, starts a thread that registers a cell location listener, and
 * starts DailyStatsScheduler to refresh app records once a day. buildReport reads thresholds, test
 * failure periods, app usage, virus and notification events, dropped connectivity events and cell
 * towers back out of the store for a chosen number of days.
 */
package com.renmeno.devicerepair;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.renmeno.android.lib.common.TimeFormatter;
import com.renmeno.data.AppLogger;
import com.renmeno.data.XmlWriter;
import com.renmeno.devicerepair.metrics.AppDataRecord;
import com.renmeno.devicerepair.metrics.CellTowerRecord;
import com.renmeno.devicerepair.metrics.NetworkTypes;
import com.renmeno.devicerepair.metrics.VirusRecord;
import com.renmeno.devicerepair.stats.RepairDataStore;
import com.renmeno.error.ClientException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class DailyStatsManager {

	/**
	 * Set by init and read by the listener thread and by getDatabase when it has to create the
	 * store, so init has to run before either.
	 */
	static Context context;
	private static int networkType;
	private static RepairDataStore database;
	/**
	 * Names of the tests whose history collectTestPeriods turns into problem periods; filled by
	 * the constructor, which getInstance calls at most once.
	 */
	private static List<String> testNames = new ArrayList<String>();
	private static TestApplications testApplications;

	/**
	 * Created by the first PhoneListenerThread that finds it null, and reused when a later thread
	 * switches listening off.
	 */
	static CellLocationListener phoneListener;
	private static DailyStatsManager instance = null;

	private static TimeFormatter dateFormatter = new TimeFormatter();
	/**
	 * Starts at the beginning of the current day when the instance is built; afterwards only the
	 * setter changes it.
	 */
	private static long lastUploadTime = 0;

	public static void init(Context context, TestApplications testApps) {
		DailyStatsManager.context = context;
		DailyStatsManager.database = new RepairDataStore(context);
		DailyStatsManager.testApplications = testApps;
		DailyStatsManager.networkType = NetworkTypes.getNetworkType(context);
	}

	/**
	 * Builds the single instance lazily under the class lock, so concurrent first calls still
	 * construct it, and start its threads, once.
	 */
	public static synchronized DailyStatsManager getInstance() {
		if (instance == null)
			instance = new DailyStatsManager();

		return instance;
	}

	private DailyStatsManager() {
		DailyStatsManager.getDatabase();
		DailyStatsManager.lastUploadTime = RepairDataStore.getStartOfDayMillisAgo(0);
		testNames.add("TestAirplaneMode");
		testNames.add("TestAPN");
		testNames.add("TestApplications");
		testNames.add("TestBatteryLevel");
		testNames.add("TestBatteryStatus");
		testNames.add("TestCpuUsage");
		testNames.add("TestDataOn");
		testNames.add("TestDisk");
		testNames.add("TestFirmware");
		testNames.add("GoogleAccountTest");
		testNames.add("GooglePlayTest");
		testNames.add("TestGps");
		testNames.add("TestNetworkStrength");
		testNames.add("TestNetworkType");
		testNames.add("TestProfile");
		testNames.add("UnknownSrcTest");
		testNames.add("UsbDebugTest");

		// A failure to start the listener is only logged, so construction and the scheduler start
		// still go ahead.
		try {
			startPhoneListener(true);
		} catch (ClientException e) {
			AppLogger.errorWithCause("DailyStatsManager-setEnableCellLocationEvents : ", e);
		}

		new DailyStatsScheduler(this).start();
	}

	/**
	 * Runs once per scheduler cycle: for each app reported by testApplications, a stored row for
	 * the same package and version is looked up, and only apps with no such row are stored or
	 * updated. An exception for one app is logged and the loop moves on to the next.
	 */
	public static void updateAppRecords() {

		final RepairDataStore database = DailyStatsManager.getDatabase();

		for (final DailyDataUsage appUsage : testApplications.getApps(DailyStatsManager.context).values()) {
			try {
				final DailyDataUsage dbData = database.getAppUsage(appUsage.packageName, appUsage.version);
				if (dbData == null) {
					// With no network type yet, a newly seen app gets a zeroed row; a missing version is taken
					// from the package manager, or set to "" if that lookup fails.
					if (DailyStatsManager.networkType == NetworkTypes.TYPE_NONE) {
						appUsage.wifiRxBytes = 0;
						appUsage.cellRxBytes = 0;
						appUsage.cellPercent = 0;
						appUsage.cellTxBytes = 0;
						appUsage.wifiTxBytes = 0;
						appUsage.wifiPercent = 0;

						if (appUsage.version == null) {
							try {
								final PackageInfo packageInfo = DailyStatsManager.context.getPackageManager().getPackageInfo(appUsage.packageName, 0);
								appUsage.version = packageInfo.versionName;
							} catch (Exception e) {
								appUsage.version = "";
							}
						}
						database.storeAppUsage(appUsage);
					} else {
						if (dbData != null)
							appUsage.version = dbData.version;

						// Mobile passes true as the second flag, and any other network type
						// passes false.
						if (DailyStatsManager.networkType == NetworkTypes.TYPE_MOBILE)
							TestApplications.updateAppUsage(appUsage, true, 0, 0, true);
						else
							TestApplications.updateAppUsage(appUsage, false, 0, 0, true);
					}
				}
				// Runs for every app, whether or not a row was found above, so apps already stored
				// still get current cpu and memory values.
				database.updateAppCpuMemory(appUsage);
			} catch (Exception e) {
				AppLogger.errorWithCause(e.getMessage(), e);
			}
		}
	}

	public static void setLastUploadTime(long lastUploadTime) {
		DailyStatsManager.lastUploadTime = lastUploadTime;
	}

	public static long getLastUploadTime() {
		return DailyStatsManager.lastUploadTime;
	}

	public static synchronized int getNetworkType() {
		return DailyStatsManager.networkType;
	}

	public static void setNetworkType(int networkType) {
		DailyStatsManager.networkType = networkType;
	}

	/**
	 * Creates the store on first use when none exists yet; context must already be set at that
	 * point.
	 */
	public static synchronized RepairDataStore getDatabase() {
		if (DailyStatsManager.database == null)
			DailyStatsManager.database = new RepairDataStore(context);

		return DailyStatsManager.database;
	}

	public static synchronized TestApplications getTestApplications() {
		return DailyStatsManager.testApplications;
	}

	/**
	 * Stores the event so that buildReport later reads it back as a dropped event for the report
	 * window.
	 */
	public static void addConnectivityEvent(ConnectivityEvent event) {
		getDatabase().storeDroppedEvent(event);
	}

	@SuppressWarnings("static-access")
	public final XmlWriter buildReport(int days) {

		final RepairDataStore database = DailyStatsManager.getDatabase();
		final XmlWriter output = new XmlWriter();

		output.startTag(ReportKeys.drReports2MsgKey);

		output.startTag(ReportKeys.thresholdsKey);

		// HashMap gives no fixed iteration order, so the five threshold entries may appear in any
		// order in the output.
		final Map<String, Float> thresholds = new HashMap<String, Float>();
		thresholds.put(ReportKeys.cpuKey, TestProcessBase.firstThreshold);
		thresholds.put(ReportKeys.memoryKey, TestProcessBase.secondThreshold);
		thresholds.put(ReportKeys.datausageKey, Float.valueOf((float) TestProcessBase.defaultMemoryLimit));
		thresholds.put(ReportKeys.dataCellularKey, TestProcessBase.thirdThreshold);
		thresholds.put(ReportKeys.dataWifiKey, TestProcessBase.fourthThreshold);

		for (final String id : thresholds.keySet()) {
			output.startTag(ReportKeys.thresholdKey);
			output.startTag(ReportKeys.idKey);
			output.emptyTag(id);
			output.endTag(ReportKeys.idKey);
			// Each threshold gets its fail level and then a warning level; a fail level of 90
			// yields a warning level of 72.
			output.writeDoubleElement(ReportKeys.failLevelKey, thresholds.get(id));
			// warning level is 80% of the failure level
			output.writeDoubleElement(ReportKeys.warnKey, thresholds.get(id) * .80f);
			output.endTag(ReportKeys.thresholdKey);
		}

		output.endTag(ReportKeys.thresholdsKey);

		// An open period, with no recovery yet, gets only a start time, while a closed one also
		// gets its end time and whether a fix ended it.
		for (final DailyStatsEntry entry : collectTestPeriods(database)) {
			output.startTag(ReportKeys.problemEventKey);
			output.writeTextElement(ReportKeys.dinfoIdKey, entry.name);
			output.writeTextElement(ReportKeys.startTimeKey, formatTimestamp(entry.timestamp));
			if (entry.endTime != null) {
				output.writeTextElement(ReportKeys.endTimeKey, formatTimestamp(entry.endTime));
				output.writeBooleanElement(ReportKeys.isAutofixedKey, entry.autoFixed);
			}
			output.endTag(ReportKeys.problemEventKey);
		}

		try {
			final Date start = new Date(RepairDataStore.getStartOfDayMillisAgo(days));

			final List<DailyDataUsage> appIds = database.getAppUsagesSince(start);
			final List<String> processed = new ArrayList<String>();

			// The store can return several rows for the same package; only the first row of each
			// package is reported, and packages without a stored name are skipped entirely.
			for (final DailyDataUsage dbApp : appIds) {
				final String name = database.getAppName(dbApp.packageName);
				if (!processed.contains(dbApp.packageName) && name != null) {
					processed.add(dbApp.packageName);

					output.startTag(ReportKeys.applicationEventKey);

					output.startTag(ReportKeys.applicationKey);
					output.writeTextElement(ReportKeys.applicationIdKey, dbApp.packageName);
					output.writeTextElement(ReportKeys.applicationNameKey, name);
					output.writeTextElement(ReportKeys.applicationVersionKey, dbApp.version);

					// An install date of 0 is treated as none, and the element is left out.
					final long time = database.getAppInstallDate(dbApp.packageName);
					if (time != 0L)
						output.writeTextElement(ReportKeys.installDateKey, formatTimestamp(time));

					output.writeIntElement(ReportKeys.applicationCpuKey, dbApp.cpuPercent);

					output.writeLongElement(ReportKeys.applicationMemoryKey, dbApp.memoryKb);

					output.startTag(ReportKeys.applicationDataCellularKey);
					// Negative byte counts are written as 0. Up is the Tx count, down the Rx count.
					if (dbApp.cellTxBytes > -1)
						output.writeLongElement(ReportKeys.upKey, dbApp.cellTxBytes);
					else
						output.writeIntElement(ReportKeys.upKey, 0);
					if (dbApp.cellRxBytes > -1)
						output.writeLongElement(ReportKeys.downKey, dbApp.cellRxBytes);
					else
						output.writeIntElement(ReportKeys.downKey, 0);
					output.endTag(ReportKeys.applicationDataCellularKey);

					output.startTag(ReportKeys.applicationDataWifiKey);
					if (dbApp.wifiTxBytes > -1)
						output.writeLongElement(ReportKeys.upKey, dbApp.wifiTxBytes);
					else
						output.writeIntElement(ReportKeys.upKey, 0);
					if (dbApp.wifiRxBytes > -1)
						output.writeLongElement(ReportKeys.downKey, dbApp.wifiRxBytes);
					else
						output.writeIntElement(ReportKeys.downKey, 0);
					output.endTag(ReportKeys.applicationDataWifiKey);

					// Writes the foreground time (screenTime, in ms) in whole seconds.
					output.writeLongElement(ReportKeys.timeUsageSecElementKey, dbApp.screenTime / 1000);

					// The virus status element comes from the first record the store returns.
					// Every record is then written as its own event after the application element
					// closes; Ignore and Clean records also get an end time from their resolve
					// date, while a Virus record has none.
					final List<VirusRecord> virusActivities = database.getActiveViruses(dbApp.packageName, days);
					if (virusActivities.size() > 0) {
						final VirusRecord last = virusActivities.get(0);
						switch (last.getStatus()) {
						case Ignore:
							output.writeTextElement(ReportKeys.virusStatusKey, ReportKeys.ignoredKey);
							break;
						case Clean:
							output.writeTextElement(ReportKeys.virusStatusKey, ReportKeys.cleanedKey);
							break;
						case Virus:
							output.writeTextElement(ReportKeys.virusStatusKey, ReportKeys.virusKey);
							break;
						default:
						}
					}
					output.endTag(ReportKeys.applicationKey);

					for (final VirusRecord v : virusActivities) {
						output.startTag(ReportKeys.eventKey);
						output.writeTextElement(ReportKeys.startTimeKey, formatTimestamp(v.getDate().getTime()));
						switch (v.getStatus()) {
						case Ignore:
							output.writeTextElement(ReportKeys.endTimeKey, formatTimestamp(v.getResolveDate().getTime()));
							break;
						case Clean:
							output.writeTextElement(ReportKeys.endTimeKey, formatTimestamp(v.getResolveDate().getTime()));

							break;
						default:
						}
						output.startTag(ReportKeys.notifTypeKey);
						output.emptyTag(ReportKeys.appVirusKey);
						output.endTag(ReportKeys.notifTypeKey);
						output.endTag(ReportKeys.eventKey);
					}

					// Notification records use the same event layout; the end time is left out
					// when it is 0, and the metric picks the empty tag naming the notification
					// type, with an unlisted metric leaving the type element empty.
					for (final AppDataRecord r : database.getRecentNotifications(dbApp.packageName, days)) {
						output.startTag(ReportKeys.eventKey);
						output.writeTextElement(ReportKeys.startTimeKey, formatTimestamp(r.startTime));
						if (r.endTime != 0L)
							output.writeTextElement(ReportKeys.endTimeKey, formatTimestamp(r.endTime));

						output.startTag(ReportKeys.notifTypeKey);
						switch (r.metric) {
						case app_cpu:
							output.emptyTag(ReportKeys.appCpuKey);
							break;
						case app_datatotal:
							output.emptyTag(ReportKeys.appDataTotalKey);
							break;
						case app_datatotal_cellper:
							output.emptyTag(ReportKeys.appDataCellularKey);
							break;
						case app_datatotal_wifiper:
							output.emptyTag(ReportKeys.appDataWifiKey);
							break;
						case app_memory:
							output.emptyTag(ReportKeys.appMemoryKey);
							break;
						default:
						}

						output.endTag(ReportKeys.notifTypeKey);
						output.endTag(ReportKeys.eventKey);
					}

					output.endTag(ReportKeys.applicationEventKey);
				}
			}
		} catch (Exception e) {
			AppLogger.errorWithCause("failed to create xml for app notifications", e);
			output.endTag(ReportKeys.applicationEventKey);
		}

		try {
			final Date start = new Date(RepairDataStore.getStartOfDayMillisAgo(days));
			final List<ConnectivityEvent> events = database.getDroppedEvents(start);
			for (final ConnectivityEvent event : events) {
				output.startTag(ReportKeys.noConnectEventKey);
				output.writeTextElement(ReportKeys.eventTypeKey, event.type);
				output.writeTextElement(ReportKeys.timeKey, formatTimestamp(event.time.getTime()));
				output.startTag(ReportKeys.cellTowerKey);
				output.writeIntElement(ReportKeys.cellIdKey, event.cellId);
				output.writeIntElement(ReportKeys.lacKey, event.lac);
				output.writeIntElement(ReportKeys.mncKey, event.mnc);
				output.writeIntElement(ReportKeys.mccKey, event.mcc);
				output.endTag(ReportKeys.cellTowerKey);
				output.writeTextElement(ReportKeys.networkTypeKey, event.networkType.toLowerCase(Locale.ENGLISH));
				output.writeIntElement(ReportKeys.rssiKey, event.rssi);
				output.endTag(ReportKeys.noConnectEventKey);
			}
		} catch (Exception e) {
			AppLogger.errorWithCause("failed to create xml for dropped events", e);
		}

		try {
			final Date start = new Date(RepairDataStore.getStartOfDayMillisAgo(days));
			// Cell tower records use the same cell tower layout as dropped events, but under their
			// own event element.
			final List<CellTowerRecord> towers = database.getTowers(start);
			for (final CellTowerRecord tower : towers) {
				output.startTag(ReportKeys.cellTowerEventKey);
				output.writeTextElement(ReportKeys.timeKey, formatTimestamp(tower.getDate().getTime()));
				output.startTag(ReportKeys.cellTowerKey);
				output.writeIntElement(ReportKeys.cellIdKey, tower.getCellId());
				output.writeIntElement(ReportKeys.lacKey, tower.getLac());
				output.writeIntElement(ReportKeys.mncKey, tower.getMnc());
				output.writeIntElement(ReportKeys.mccKey, tower.getMcc());
				output.endTag(ReportKeys.cellTowerKey);
				output.writeTextElement(ReportKeys.networkTypeKey, tower.getNetworkType().toLowerCase(Locale.ENGLISH));
				output.writeIntElement(ReportKeys.rssiKey, tower.getRssi());
				output.endTag(ReportKeys.cellTowerEventKey);
			}
		} catch (Exception e) {
			AppLogger.errorWithCause("failed to create xml for cell towers", e);
		}
		output.endTag(ReportKeys.drReports2MsgKey);

		return output;
	}

	/**
	 * Turns each test's stored history into failure periods. For every listed name except
	 * TestApplications, results are walked in the store's order: the first Failed, FailedManualFix
	 * or Notification opens a period, later failures are ignored while it is open, and the next
	 * Fixed or OK closes it. Example: OK, Failed, Failed, Fixed, Notification gives one period
	 * from the first Failed to Fixed and one open period starting at Notification. A failure while
	 * reading history is logged and the periods found so far are still returned.
	 */
	private List<DailyStatsEntry> collectTestPeriods(RepairDataStore db) {

		final Map<RepairTest, RepairTest> ids = new HashMap<RepairTest, RepairTest>();
		final List<DailyStatsEntry> reports = new ArrayList<DailyStatsEntry>();

		try {
			for (final String testName : testNames)
				if (!testName.equals("TestApplications")) {
					final List<RepairTest> test = db.getTests(testName);
					RepairTest failed = null;
					RepairTest ended = null;
					for (final RepairTest t : test) {

						if (failed == null)
							if (t.getResult().equals(TestResult.TestResultFailed) || t.getResult().equals(TestResult.TestResultFailedManualFix) || t.getResult().equals(TestResult.TestResultNotification))
								failed = t;

						if (failed != null && ended == null)
							if (t.getResult().equals(TestResult.TestResultFixed) || t.getResult().equals(TestResult.TestResultOK))
								ended = t;

						if (failed != null && ended != null) {
							ids.put(failed, ended);
							failed = null;
							ended = null;
						}
					}

					// A period still open after the last result is kept with a null end, which
					// buildReport writes without end time or fix flag.
					if (failed != null)
						ids.put(failed, null);
				}
		} catch (Exception e) {
			AppLogger.errorWithCause("reports2 periods for tests", e);
		}

		// Entries follow the HashMap's key order, not time order; only a Fixed end counts as auto
		// fixed, and an OK end sets the flag false.
		for (final RepairTest key : ids.keySet()) {
			final DailyStatsEntry entry = new DailyStatsEntry(this);
			entry.name = key.getDetails();
			entry.timestamp = key.getTimestamp().getTime();
			final RepairTest ended = ids.get(key);
			if (ended != null) {
				entry.endTime = ended.getTimestamp().getTime();
				if (ended.getResult().equals(TestResult.TestResultFixed))
					entry.autoFixed = true;
				else
					entry.autoFixed = false;
			}
			reports.add(entry);
		}

		return reports;
	}

	/**
	 * Formats as yyyy-MM-dd'T'HH:mm:ss with a zone offset through the shared formatter, setting
	 * its pattern again on every call; if formatting throws, the Date's default toString text is
	 * returned instead.
	 */
	public static String formatTimestamp(long timestamp) {
		try {
			dateFormatter.setPattern("yyyy-MM-dd'T'HH:mm:ssZ");
		} catch (Exception e) {}

		try {
			return dateFormatter.formatWithColon(new Date(timestamp));
		} catch (Exception e) {
			return new Date(timestamp).toString();
		}
	}

	/**
	 * Registration runs on a new PhoneListenerThread with its own looper, so the caller is not
	 * held by that looper's loop.
	 */
	private static void startPhoneListener(final boolean enable) throws ClientException {
		new PhoneListenerThread(enable).start();
	}

	@Override
	protected final void finalize() {
		try {
			startPhoneListener(false);
		} catch (ClientException e) {
			AppLogger.errorWithCause("setEnableCellLocationEvents : ", e);
		}

	}
}
