/*
 * Scans per-app usage from getApps and records resource notifications for apps that go over their
 * limits. Each app outside the skipped set has its metrics sorted into solved and problem lists.
 * For solved metrics, open notification records in the database are closed; for problem metrics, a
 * new record is stored unless one is still open. Problem apps go into runningApps, and the result
 * becomes Notification when at least one of them was not notified within the last four hours, a
 * throttle kept per package in memory.
 */
package com.renmeno.devicerepair;

import android.content.Context;

import com.renmeno.devicerepair.metrics.AppDataRecord;
import com.renmeno.devicerepair.metrics.AppMetric;
import com.renmeno.devicerepair.stats.RepairDataStore;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.HashMap;

public class TestApplications extends TestProcessBase {

	private final long NOTIFY_INTERVAL_MS = 14400000;	//4*60*60*1000
	/**
	 * Package name to the time of its last notification; it lives only as long as this instance.
	 */
	private Hashtable<String, Long> lastNotified = new Hashtable<String, Long>();
	public TestApplications(){
		setNeedsFix(false);
		disableAutoRun();
		setName("Applications' Resources");	// visible name
	}
	
	@Override
	protected final void check(Context context) {
		setResult(TestResult.TestResultOK);
		HashSet<DailyDataUsage> apps = new HashSet<DailyDataUsage>();
		RepairDataStore db = DailyStatsManager.getDatabase();
		
		String localPackage = context.getPackageName();
		HashMap<String, DailyDataUsage> usageApps = getApps(context);
		
		// Skips excluded packages, this app, any package containing "com.renmeno", and apps whose
		// attributes contain "S".
		for(DailyDataUsage app : usageApps.values()) {
			if(excludedPackages.contains(app.packageName)
					|| localPackage.equals(app.packageName)
					|| app.packageName.contains("com.renmeno") 
					|| (app.attributes != null && app.attributes.contains("S"))) {
				continue;
			}
			
			List<AppMetric> problems = new ArrayList<AppMetric>();
			List<AppMetric> solved = new ArrayList<AppMetric>();
			// The count limit decides app_cpu and the data limit decides app_memory.
			if(app.isWithinCountLimit()) {
				solved.add(AppMetric.app_cpu);
			} else {
				problems.add(AppMetric.app_cpu);
			}		
			
			if(app.isWithinDataLimit()) {
				solved.add(AppMetric.app_memory);
			} else {
				problems.add(AppMetric.app_memory);
			}
			
			// Data metrics are judged only when usage loads from the database. If the total is
			// over the limit, wifi within its limit but cell over gives cellper, and wifi over
			// gives wifiper whatever the cell result.
			if(app.loadUsageFromDb()) {
				if(app.isWithinTotalLimit()) {
					solved.add(AppMetric.app_datatotal);
				} else {
					boolean withinWIFI = app.isWithinWifiLimit();
					boolean withinCell = app.isWithinCellLimit();
					if(withinWIFI == true && withinCell == true) {
						solved.add(AppMetric.app_datatotal);
					} else if(withinWIFI == true) {
						problems.add(AppMetric.app_datatotal_cellper);
					} else {
						problems.add(AppMetric.app_datatotal_wifiper);						
					}
				}	
			}
			
			// Any database error is printed and swallowed, which skips the remaining solved
			// metrics of this app only.
			try {
				for (AppMetric m : solved) {
					AppDataRecord record = db.getAppNotification(app.packageName, m.toString());
					if(record != null) {
						// An end time of 0 (notifLook still NULL) marks an open notification; a
						// now-solved metric gets it closed with the current time.
						if(record.endTime == 0L) {
							db.updateNotificationLook(record.appName, m.toString(), record.startTime, System.currentTimeMillis());
						}								
					}
				}		
			} catch (Exception e) {
				e.printStackTrace();
			}	
			
			if(problems.size() > 0) {
				apps.add(app);
				Long last = lastNotified.get(app.packageName);
				
				// Example: notified at time T, the app is notified again only after T plus
				// 14,400,000 ms. A throttled app still counts in runningApps but does not change
				// the result.
				if(last == null || new Date().getTime() - last > NOTIFY_INTERVAL_MS) {
					lastNotified.put(app.packageName, new Date().getTime());
					setResult(TestResult.TestResultNotification);
					
					try {
						for (AppMetric m : problems) {
							AppDataRecord record = db.getAppNotification(app.packageName, m.toString());
							// A record still open (end time 0) is skipped, so no second record is
							// stored for that metric while it is open.
							if(record != null && record.endTime == 0L) {							
								continue;
							}
							
							// Data values are total bytes, for example cell rx 100, wifi rx 200,
							// cell tx 10 and wifi tx 20 give "t:330_per:" followed by the cell or
							// wifi percent.
							String mv = null;
							switch (m) {
								case app_cpu:
									mv = String.valueOf(app.cpuPercent);
									break;
								case app_memory:
									mv = String.valueOf(app.memoryPercent);
									break;
								case app_datatotal:
									mv = String.valueOf(app.cellRxBytes + app.wifiRxBytes + app.cellTxBytes + app.wifiTxBytes);
									break;
								case app_datatotal_cellper:
									mv = "t:"+String.valueOf(app.cellRxBytes + app.wifiRxBytes + app.cellTxBytes + app.wifiTxBytes)+"_per:" + String.valueOf(app.cellPercent);
									break;
								case app_datatotal_wifiper:
									mv = "t:"+String.valueOf(app.cellRxBytes + app.wifiRxBytes + app.cellTxBytes + app.wifiTxBytes)+"_per:" + String.valueOf(app.wifiPercent);
									break;

							}
							db.storeAppNotification(app.packageName, System.currentTimeMillis(), m, mv);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}									
			}
		}
		
		// Holds only the apps with at least one problem metric, including throttled ones.
		runningApps = apps;
	}

	@Override
	protected final void fix(Context context){
	}

	
	@Override
	public final void cleanup(Context context){
	}

}
