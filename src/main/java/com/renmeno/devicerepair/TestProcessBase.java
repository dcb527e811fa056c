/*
 * Collects per-app resource and traffic figures for the tests that extend it. loadInstalledApps
 * builds a map keyed by package name, and fillAppProcesses merges running processes and their pids
 * into it. computeUsageShares turns per-pid /proc readings into CPU and memory shares, and
 * refreshAppData then adds screen time and publishes the map as a static cache that getApps reuses
 * for 30 seconds. updateAppTraffic and updateAppUsage split each app's byte counters into cellular
 * and Wi-Fi usage against device totals and persist them through the DailyStatsManager database.
 * The totals and the cache are static, so every instance shares them.
 */
package com.renmeno.devicerepair;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.Build;

import com.renmeno.android.lib.common.AndroidApplicationExplorer;
import com.renmeno.android.lib.common.CTService;
import com.renmeno.android.lib.common.DeviceInfoProvider;
import com.renmeno.error.ClientException;
import com.renmeno.data.AppLogger;
import com.renmeno.data.CtApplication;
import com.renmeno.devicerepair.metrics.AppDataUsage;
import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public abstract class TestProcessBase extends RepairTest
{
	/**
	 * Static totals written by computeUsageShares and the traffic methods and read through the
	 * getters; totalCpuTime is the user, nice and system ticks from /proc/stat, and totalMemory is
	 * reset to 1 before each fetch and keeps that value if the fetch fails.
	 */
	protected static long totalCpuTime = 0;
	protected static long totalMemory = 0;
	protected static long totalTrafficBytes = 0;

	/**
	 * While false, apps whose attributes are "S" (system or updated system apps) are left out of
	 * every map built here.
	 */
	private boolean includeSystem = false;
	private int lastCpuSample = -1;
	private int lastMemSample = -1;

	private int lastNetSample = -1;
	protected HashSet<DailyDataUsage> runningApps = new HashSet<DailyDataUsage>();
	/**
	 * setExcludedPackages replaces this reference with the caller's set.
	 */
	protected HashSet<String> excludedPackages;
	private static String procStatPath = "/proc/stat";
	/**
	 * Used to check that /proc/stat exists and is readable before each open in readTotalCpuTime.
	 */
	private static File procStatFile = new File(procStatPath);

	/**
	 * All four start at 20.0 and are exposed through static getters.
	 */
	protected static float firstThreshold = 20.0f;
	protected static float secondThreshold = 20.0f;
	protected static float thirdThreshold = 20.0f;
	protected static float fourthThreshold = 20.0f;

	protected static long defaultMemoryLimit = 10000000;

	/**
	 * Replaced as a whole at the end of refreshAppData, so getCachedApps returns either the
	 * previous map or the fully built new one.
	 */
	private static HashMap<String, DailyDataUsage> cachedApps = new HashMap<String, DailyDataUsage>();
	/**
	 * Time of the last refresh; null makes the first getApps call refresh.
	 */
	private static Date lastRefresh = null;

	public TestProcessBase()
	{
		excludedPackages = new HashSet<String>();
	}

	public final HashSet<DailyDataUsage> getRunningApps()
	{
		return runningApps;
	}

	public final HashSet<String> getExcludedPackages()
	{
		return excludedPackages;
	}

	public final void setExcludedPackages(HashSet<String> setPackages)
	{
		excludedPackages = setPackages;
	}

	/**
	 * Merges running processes into appMap, adding pids to entries already there and creating
	 * entries for processes not yet in it, then fills in the version and the install and update
	 * times for every entry. On Lollipop and later without level-11 support, apps come from the
	 * application explorer; otherwise they come from the service's or ActivityManager's running
	 * process list. A failure for one app is swallowed so the rest still load.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void fillAppProcesses(Context context, HashMap<String, DailyDataUsage> appMap)
	{
		PackageManager pm = context.getPackageManager();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !CTService.getInstance().supportsLevel11())
		{
			try
			{
				AndroidApplicationExplorer appExplorer = new AndroidApplicationExplorer(context);

				for (CtApplication app : appExplorer.listApps())
				{
					try
					{
						DailyDataUsage appData = appMap.get(app.packageName);
						if (appData == null)
						{
							appData = new DailyDataUsage();

							appData.name = app.name;
							appData.applicationId = app.applicationId;
							appData.pids.add(app.applicationId);
							appData.packageName = app.packageName;
							appData.cpuPercent = app.cpuPercent;
							appData.memoryKb = app.memoryKb;
							appData.attributes = app.attributes;
							appData.enabled = app.enabled;

							// The traffic uid comes from the first running process whose package
							// name matches; if none matches, trafficUid is left unchanged.
							for (AndroidAppProcess proc : AndroidProcesses.getRunningAppProcesses())
							{
								if (proc.getPackageName().equals(app.packageName))
								{
									appData.trafficUid = proc.uid;
									break;
								}
							}

							// Same system filter as loadInstalledApps, so a system app skipped
							// there is not added back here unless includeSystem is true.
							if (includeSystem || appData.attributes == null || !appData.attributes.equals("S"))
							{
								appMap.put(appData.packageName, appData);
							}
						}
						else
						{
							appData.pids.add(app.applicationId);
						}
					}
					catch (Exception e)
					{
						// Do nothing
					}
				}
			}
			catch (Exception e)
			{
				// Do nothing
			}
		}
		else
		{
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

			List<ActivityManager.RunningAppProcessInfo> processes;

			if (CTService.getInstance().supportsLevel11())
			{
				processes = CTService.getInstance().getRunningProcesses();
			}
			else
			{
				processes = am.getRunningAppProcesses();
			}

			for (ActivityManager.RunningAppProcessInfo info : processes)
			{
				try
				{
					// The process name is looked up as a package name; a process whose name is not
					// an installed package throws and is skipped by the catch below.
					ApplicationInfo appInfo = pm.getApplicationInfo(info.processName, PackageManager.GET_META_DATA);
					String label = pm.getApplicationLabel(appInfo).toString();

					// Keyed by process name, which equals the package-name key from
					// loadInstalledApps for an app's main process, so an installed app only gains
					// a pid here.
					DailyDataUsage appData = appMap.get(info.processName);
					if (appData == null)
					{
						appData = new DailyDataUsage();
						appData.name = label;

						appData.packageName = appInfo.packageName;
						appData.applicationId = info.uid;
						appData.pids.add(info.pid);
						appData.trafficUid = info.uid;
						appData.enabled = true;

						if (appInfo != null
								&& ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0 || ((appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0)))
						{
							appData.attributes = "S";
						}

						if (includeSystem || appData.attributes == null || !appData.attributes.equals("S"))
						{
							appMap.put(appData.packageName, appData);
						}

					}
					else
					{
						appData.pids.add(info.pid);
					}
				}
				catch (Exception e)
				{
					// Do nothing
				}
			}
		}

		// Runs over every entry, including those from loadInstalledApps, so versions and times are
		// reread with GET_PROVIDERS package info.
		for (DailyDataUsage app : appMap.values())
		{
			try
			{
				PackageInfo packageInfo = pm.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS);

				app.version = packageInfo.versionName;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
				{
					// Reflection reads firstInstallTime and lastUpdateTime; if a field is missing,
					// the exception lands in the catch and the entry's times stay as they were.
					app.installTime = (Long) packageInfo.getClass().getField("firstInstallTime").get(packageInfo);
					app.updateTime = (Long) packageInfo.getClass().getField("lastUpdateTime").get(packageInfo);
				}
			}
			catch (Exception ex)
			{
				// package info not found, do nothing
			}
		}
	}

	/**
	 * Builds a fresh map of installed apps keyed by package name. It uses the app uid as both
	 * applicationId and trafficUid and falls back to the package name when no label can be read.
	 * Each app that passes the system filter is also stored in the database with an install time.
	 */
	private HashMap<String, DailyDataUsage> loadInstalledApps(Context context)
	{

		// first, get a list of installed packages
		HashMap<String, DailyDataUsage> appMap = new HashMap<String, DailyDataUsage>();
		PackageManager packageManager = context.getPackageManager();
		List<ApplicationInfo> appList = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);

		for (int i = 0; i < appList.size(); i++)
		{
			ApplicationInfo app = appList.get(i);

			DailyDataUsage appData = new DailyDataUsage();
			try
			{
				appData.name = packageManager.getApplicationLabel(app).toString();
			}
			catch (final Exception e)
			{
				appData.name = app.packageName;
			}

			appData.applicationId = app.uid;
			appData.trafficUid = app.uid;
			appData.packageName = app.packageName;

			appData.arguments = app.name;

			// Either system flag marks the app "S"; while includeSystem is false, such apps are
			// dropped at the filter below.
			if ((app.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) > 0)
			{
				appData.attributes = "S";
			}

			try
			{
				PackageInfo packageInfo = packageManager.getPackageInfo(app.packageName, 0);
				appData.version = packageInfo.versionName;

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
				{
					try
					{
						long firstInstallTime = (Long) packageInfo.getClass().getField("firstInstallTime")
								.get(packageInfo);
						long lastUpdateTime = (Long) packageInfo.getClass().getField("lastUpdateTime")
								.get(packageInfo);

						appData.installTime = firstInstallTime;
						appData.updateTime = lastUpdateTime;
					}
					catch (Exception ex)
					{
						// Failed to get the first install time,
						// do nothing
					}
				}
			}
			catch (PackageManager.NameNotFoundException e)
			{
				// A missing package loses only its version and times; the app is still added to
				// the map.
				AppLogger.errorWithCause("Failed to get Package Info : ", e);
			}

			if (includeSystem || appData.attributes == null || !appData.attributes.equals("S"))
			{
				appMap.put(appData.packageName, appData);

				// The update time wins over the first install time, and the current time is used
				// when neither is above -1; for example updateTime 5000 with installTime 1000
				// stores 5000.
				long actualInstallTime = -1;

				if (appData.updateTime > -1)
				{
					actualInstallTime = appData.updateTime;
				}
				else if (appData.installTime > -1)
				{
					actualInstallTime = appData.installTime;
				}
				else
				{
					actualInstallTime = System.currentTimeMillis();
				}

				// Without a database, names are not stored, but the map is still returned.
				if (DailyStatsManager.getDatabase() != null)
				{
					DailyStatsManager.getDatabase().storeAppName(appData.packageName, appData.name, actualInstallTime);
				}

			}
		}
		return appMap;
	}

	/**
	 * Order matters here: fillAppProcesses must merge pids before computeUsageShares reads /proc
	 * for them. Screen time comes from UsageStatsManager on Lollipop and later, and otherwise from
	 * the stored daily usage.
	 */
	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void refreshAppData(Context context)
	{
		final HashMap<String, DailyDataUsage> appMap = loadInstalledApps(context);
		fillAppProcesses(context, appMap);
		computeUsageShares(appMap);

		boolean useUsageStats = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

		for (DailyDataUsage app : appMap.values())
		{
			if (useUsageStats)
			{
				// Cleared first so that an app with no usage-stats entry reports zero rather than
				// a stale value.
				app.screenTime = 0;
			}
			else
			{
				try
				{
					DailyDataUsage db = DailyStatsManager.getDatabase().getAppUsage(app.packageName, app.version);
					if (db != null)
					{
						app.screenTime = db.screenTime;

					}
					else
					{
						app.screenTime = 0;
					}
				}
				catch (Exception e)
				{
					// Do nothing
				}
			}
		}

		if (useUsageStats)
		{
			// Read the Usage Stats
			Calendar beginCal = Calendar.getInstance();
			// Midnight today, moved back one day below, so the query runs from midnight yesterday
			// until now.
			beginCal.set(beginCal.get(Calendar.YEAR), beginCal.get(Calendar.MONTH), beginCal.get(Calendar.DATE), 0, 0,
					0);

			Calendar endCal = Calendar.getInstance();
			endCal.setTimeInMillis(beginCal.getTimeInMillis());
			endCal.add(Calendar.DAY_OF_YEAR, 1);

			beginCal.add(Calendar.DAY_OF_YEAR, -1);

			UsageStatsManager mUsageStatsManager = (UsageStatsManager) context
					.getSystemService(Context.USAGE_STATS_SERVICE);
			List<UsageStats> stats = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY,
					beginCal.getTimeInMillis(), System.currentTimeMillis());

			for (UsageStats st : stats)
			{
				String key = st.getPackageName();
				DailyDataUsage appData = appMap.get(key);
				if (appData != null)
				{
					// A later entry for the same package overwrites an earlier one, so the app
					// keeps the foreground time of the last entry returned for it.
					appData.screenTime = st.getTotalTimeInForeground();
				}
				else
				{
					AppLogger.debug("readScreenTime app not found " + key);
				}
			}
		}

		// Published only after every step has finished on the local map.
		cachedApps = appMap;
	}

	/**
	 * Synchronized on the instance. It reloads through refreshAppData when no refresh has happened
	 * yet or the last one is more than 30000 ms old. For example, a call 20 s after a refresh
	 * returns the cached map, and a call 31 s after rebuilds it.
	 */
	public final synchronized HashMap<String, DailyDataUsage> getApps(Context context)
	{
		Date now = new Date();

		if (lastRefresh == null || (now.getTime() - lastRefresh.getTime() > 30000))
		{
			refreshAppData(context);
			// The timestamp is taken after the refresh, so the 30 s window starts when the rebuilt
			// map is ready.
			lastRefresh = new Date();
		}

		return cachedApps;

	}

	/**
	 * Rebuilds the app map without caching it and records each app's traffic against device-wide
	 * totals read once here.
	 */
	public final void updateAppTraffic(Context context, boolean refreshMaxTraffic)
	{
		synchronized (this)
		{
			// Create and fill appMap
			final HashMap<String, DailyDataUsage> appMap = loadInstalledApps(context);
			fillAppProcesses(context, appMap);

			totalTrafficBytes = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();

			AppLogger.info("TotalRxBytes " + TrafficStats.getTotalRxBytes() + " TotalTxBytes "
					+ TrafficStats.getTotalTxBytes());

			long totalCell = TrafficStats.getMobileRxBytes() + TrafficStats.getMobileTxBytes();

			// Wi-Fi traffic is whatever is not counted as mobile; for example 50 MB in total with
			// 20 MB mobile gives 30 MB.
			long totalWifi = totalTrafficBytes - totalCell;

			// Traverse appMap
			for (DailyDataUsage app : appMap.values())
			{
				// The caller's refreshMaxTraffic becomes updateAppUsage's doUpdate, so true books
				// new bytes as cellular; updateAppUsage's own refresh is off because the totals
				// were just read.
				updateAppUsage(app, refreshMaxTraffic, totalCell, totalWifi, false);
			}
		}
	}

	public static HashMap<String, DailyDataUsage> getCachedApps()
	{
		return cachedApps;
	}

	public static float getFirstThreshold()
	{
		return firstThreshold;
	}

	public static float getSecondThreshold()
	{
		return secondThreshold;
	}

	public static float getThirdThreshold()
	{
		return thirdThreshold;
	}

	public static float getFourthThreshold()
	{
		return fourthThreshold;
	}

	/**
	 * Sets totalMemory and totalCpuTime, then adds each app's per-pid CPU ticks and resident
	 * memory onto its clamped starting values. It returns false before touching any app if either
	 * total cannot be read.
	 */
	private static boolean computeUsageShares(HashMap<String, DailyDataUsage> appMap)
	{
		totalMemory = 1;
		try
		{
			DeviceInfoProvider deviceInfo = RepairManager.getInstance().getDeviceInfo();
			totalMemory = deviceInfo.getTotalMemory();
			AppLogger.info("Totaly system memory: " + totalMemory);
		}
		catch (ClientException e)
		{
			AppLogger.errorWithCause("d.getMemory", e);
			return false;
		}

		totalCpuTime = readTotalCpuTime();
		if (totalCpuTime == 0)
		{
			AppLogger.warn("getProcStatTotal failed");
			return false;
		}

		for (DailyDataUsage app : appMap.values())
		{
			try
			{
				// Negative starting values are clamped to zero so the per-pid amounts add onto a
				// non-negative base.
				if (app.memoryKb < 0)
				{
					app.memoryKb = 0;
				}
				if (app.cpuPercent < 0)
				{
					app.cpuPercent = 0;
				}

				// Per-pid values add up. For example, 50 ticks of 1000 total adds 5 to priority (the
				// CPU %); the int cast drops fractions on each step.
				for (int pid : app.pids)
				{
					long processCpu = readProcessCpuTime(pid);

					app.cpuPercent = (int) (app.cpuPercent + (float) processCpu / totalCpuTime * 100.0f);

					app.memoryKb = app.memoryKb + readProcessMemory(pid);
				}

				// aggregate prc
				app.memoryPercent = 100 * 1024 * ((float) app.memoryKb / totalMemory);

			}
			catch (Exception e)
			{
			}
		}

		return true;
	}

	/**
	 * Sums utime, stime, cutime and cstime, fields 14 to 17 of /proc/<pid>/stat, which sit at
	 * indexes 13 to 16 after splitting on single spaces. Errors are rethrown, so the caller's
	 * per-app catch stops work on that app; the reader is closed either way.
	 */
	private static long readProcessCpuTime(int pid) throws IOException
	{
		RandomAccessFile reader = null;
        try
        {
            reader = new RandomAccessFile("/proc/" + pid + "/stat", "r");

            String[] toks = reader.readLine().split(" ");

            long utime = Long.parseLong(toks[13]);
            long stime = Long.parseLong(toks[14]);
            long cutime = Long.parseLong(toks[15]);
            long cstime = Long.parseLong(toks[16]);

            return utime + stime + cutime + cstime;
        }
        catch (Exception ex)
        {
            throw ex;
        }
        finally
        {
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (IOException e)
                {
                    // Ignore
                }
            }
        }
	}

	/**
	 * Takes the second field of /proc/<pid>/statm, the resident page count, and multiplies it by 4
	 * to give kilobytes on 4 KiB pages; for example 2500 pages gives 10000 KB.
	 */
	private static int readProcessMemory(int pid) throws IOException
	{
		RandomAccessFile reader = null;

        try
        {
            reader = new RandomAccessFile("/proc/" + pid + "/statm", "r");

            String[] toks = reader.readLine().split(" ");

            return Integer.parseInt(toks[1]) * 4;
        }
        catch (Exception ex)
        {
            throw ex;
        }
        finally
        {
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (IOException e)
                {
                    // Ignore
                }
            }
        }

	}

	/**
	 * Sums the user, nice and system ticks from the first line of /proc/stat. It returns 0 when
	 * the file is missing or unreadable, which computeUsageShares treats as failure. Parse errors
	 * are rethrown as a RuntimeException that carries the line read.
	 */
	private static long readTotalCpuTime()
	{
		String load = null;
		RandomAccessFile reader = null;
		try
		{
			while (true)
			{
				if (!procStatFile.exists() || !procStatFile.canRead())
				{
					return 0;
				}

				reader = new RandomAccessFile(procStatPath, "r");

				load = reader.readLine();

				if (load != null)
				{
					String[] toks = load.split(" ");
					// The first line starts with "cpu" followed by two spaces, so splitting on one
					// space leaves an empty token at index 1 and puts the user ticks at index 2.
					long user = Long.parseLong(toks[2]);
					long nice = Long.parseLong(toks[3]);
					long system = Long.parseLong(toks[4]);

					return user + nice + system;
				}

				// No line read yet: close and read the file again
				try
				{
					reader.close();
				}
				catch (IOException e)
				{
					// Ignore
				}
			}
		}
		catch (Exception ex)
		{
			throw new RuntimeException("Cannot parse /proc/stat: " + load, ex);
		}
		finally
		{

			if (reader != null)
			{
				try
				{
					reader.close();
				}
				catch (IOException e)
				{
					// Ignore
				}
			}
		}
	}

	/**
	 * Works out the bytes the app's uid sent and received since the stored counters and saves the
	 * new counters. It then adds that delta to the cellular side (when doUpdate is true) or the
	 * Wi-Fi side of the stored daily usage and sets each side's share of the device totals.
	 * Without a package name or a database, only the zeroed fields remain.
	 */
	public static void updateAppUsage(DailyDataUsage appUsage, boolean doUpdate, long totalCellTraffic,
			long totalWifiTraffic, boolean refreshMaxTraffic)
	{
		// When true, the device totals are reread here and replace the values passed in.
		if (refreshMaxTraffic)
		{
			totalTrafficBytes = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();

			AppLogger.info("TotalRxBytes " + TrafficStats.getTotalRxBytes() + " TotalTxBytes "
					+ TrafficStats.getTotalTxBytes());

			totalCellTraffic = TrafficStats.getMobileRxBytes() + TrafficStats.getMobileTxBytes();

			totalWifiTraffic = totalTrafficBytes - totalCellTraffic;
		}

		// Cleared first so that a missing record or database leaves zero usage, not figures from
		// an earlier call.
		appUsage.cellPercent = 0f;
		appUsage.cellRxBytes = 0;
		appUsage.cellTxBytes = 0;
		appUsage.wifiPercent = 0f;
		appUsage.wifiRxBytes = 0;
		appUsage.wifiTxBytes = 0;

		if (appUsage.packageName != null && DailyStatsManager.getDatabase() != null)
		{
			long calculatedWifiRxBytes = 0;
			long calculatedWifiTxBytes = 0;

			try
			{
				AppDataUsage _dbData = DailyStatsManager.getDatabase().getAppData(appUsage.packageName, appUsage.version);

				// If the uid counter dropped below the stored value, as after a reboot, the whole
				// current counter counts as new traffic; an unchanged counter adds nothing.
				if (TrafficStats.getUidRxBytes(appUsage.trafficUid) >= _dbData.rxBytes)
				{
					calculatedWifiRxBytes = TrafficStats.getUidRxBytes(appUsage.trafficUid) - _dbData.rxBytes;
				}
				else
				{
					calculatedWifiRxBytes = TrafficStats.getUidRxBytes(appUsage.trafficUid);
				}

				if (TrafficStats.getUidTxBytes(appUsage.trafficUid) >= _dbData.txBytes)
				{
					calculatedWifiTxBytes = TrafficStats.getUidTxBytes(appUsage.trafficUid) - _dbData.txBytes;
				}
				else
				{
					calculatedWifiTxBytes = TrafficStats.getUidTxBytes(appUsage.trafficUid);
				}

				// The stored counters grow by the delta; for example a stored rx of 1000 and a uid
				// counter of 1500 give a delta of 500 and a new stored value of 1500.
				long updatedTxBytes = _dbData.txBytes + calculatedWifiTxBytes;
				long updatedRxBytes = _dbData.rxBytes + calculatedWifiRxBytes;

				DailyStatsManager.getDatabase().storeAppData(appUsage.packageName, appUsage.version, updatedTxBytes, updatedRxBytes);
			}
			catch (Exception ex)
			{
				// If reading or storing the counters fails, both deltas stay 0 and the usage step
				// below still runs with the stored figures.
				AppLogger.errorWithCause("Failed to get AppData : ", ex);
			}

			try
			{
				DailyDataUsage data = DailyStatsManager.getDatabase().getAppUsage(appUsage.packageName, appUsage.version);
				// An existing daily record is extended and updated; otherwise the delta alone goes
				// into a new record through storeAppUsage.
				if (data != null)
				{
					if (doUpdate)
					{
						appUsage.cellRxBytes = data.cellRxBytes + calculatedWifiRxBytes;
						appUsage.cellTxBytes = data.cellTxBytes + calculatedWifiTxBytes;

						appUsage.wifiRxBytes = data.wifiRxBytes;
						appUsage.wifiTxBytes = data.wifiTxBytes;
					}
					else
					{
						appUsage.cellRxBytes = data.cellRxBytes;
						appUsage.cellTxBytes = data.cellTxBytes;

						appUsage.wifiRxBytes = data.wifiRxBytes + calculatedWifiRxBytes;
						appUsage.wifiTxBytes = data.wifiTxBytes + calculatedWifiTxBytes;
					}

					// A share is set only when usage is positive and the total is non-zero, which
					// avoids dividing by zero; for example 2000000 cellular bytes out of 10000000
					// gives 20.
					if ((appUsage.cellRxBytes + appUsage.cellTxBytes) > 0 && totalCellTraffic != 0)
					{
						appUsage.cellPercent = 100
								* (float) ((float) (appUsage.cellRxBytes + appUsage.cellTxBytes) / (float) totalCellTraffic);
					}

					if ((appUsage.wifiRxBytes + appUsage.wifiTxBytes) > 0 && totalWifiTraffic != 0)
					{
						appUsage.wifiPercent = 100
								* (float) ((float) (appUsage.wifiRxBytes + appUsage.wifiTxBytes) / totalWifiTraffic);
					}

					DailyStatsManager.getDatabase().updateAppUsage(appUsage);
				}

				else
				{

					// With no record, only the side chosen by doUpdate gets the delta; the other
					// side stays at the zero set above.
					if (doUpdate)
					{
						appUsage.cellRxBytes = calculatedWifiRxBytes;
						appUsage.cellTxBytes = calculatedWifiTxBytes;
					}
					else
					{
						appUsage.wifiRxBytes = calculatedWifiRxBytes;
						appUsage.wifiTxBytes = calculatedWifiTxBytes;
					}

					if ((appUsage.cellRxBytes + appUsage.cellTxBytes) > 0 && totalCellTraffic != 0)
					{
						appUsage.cellPercent = 100
								* (float) ((float) (appUsage.cellRxBytes + appUsage.cellTxBytes) / (float) totalCellTraffic);
					}

					if ((appUsage.wifiRxBytes + appUsage.wifiTxBytes) > 0 && totalWifiTraffic != 0)
					{
						appUsage.wifiPercent = 100
								* (float) ((float) (appUsage.wifiRxBytes + appUsage.wifiTxBytes) / totalWifiTraffic);
					}

					DailyStatsManager.getDatabase().storeAppUsage(appUsage);
				}

			}
			catch (Exception e)
			{
			}
		}
	}

	public static long getTotalMemory()
	{
		return totalMemory;
	}
}
