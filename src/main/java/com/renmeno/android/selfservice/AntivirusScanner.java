package com.renmeno.android.selfservice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import com.renmeno.android.SharedApplication;
import com.renmeno.android.activities.DRAntivirusActivity;
import com.renmeno.android.lib.common.CTService;
import com.renmeno.android.lib.common.ConfigStore;
import com.renmeno.android.lib.common.AppConfiguration;
import com.renmeno.android.lib.common.DalvavioAvManager;
import com.renmeno.android.support.R;
import com.renmeno.clientAPI.AppScanStatus;
import com.renmeno.clientAPI.ScanProgressListener;
import com.renmeno.data.AppLogger;
import com.renmeno.devicerepair.DailyStatsManager;
import com.renmeno.devicerepair.stats.RepairDataStore;
import com.renmeno.devicerepair.metrics.VirusRecord;
import com.renmeno.devicerepair.metrics.VirusStatus;
import com.renmeno.error.ClientException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Antivirus scanner class implementation.
 * 
 */
public final class AntivirusScanner implements ScanProgressListener {
	
	// Members
	private Context context;
	/**
	 * One of IDLE, SCANNING or UPDATING; a new scan or update starts only from IDLE.
	 */
	private int scanState;
	private ConfigStore scanStore;
	private DalvavioAvManager dalvavio; // The actual scanning engine
	private boolean deepScan;
	private boolean autoScan;
	private boolean notifyEveryScan;
	private boolean notifyThreats;
	private boolean autoRemove;
	private BroadcastReceiver removalReceiver; // Marks records clean when a package is removed
	/* The key for the user's last successful AV scan. */
	public final String lastScanKey = "LAST_TIME_SCAN";
	private Date lastSuccessfulUpdate; // Use getLastSuccessfulUpdate, which falls back to the engine's update date.
	private Date lastUpdateAttempt;
	/**
	 * Starts at construction time, so the first full scan through startDueAntivirusWork waits 24 hours
	 * after the scanner is created.
	 */
	private Date lastScanFinished = new Date();
	/* Results from the engine; the key is the app ID */
	private HashMap<String, VirusStatus> scanResults = new HashMap<String, VirusStatus>();
	/* Pending app ID's */
	public List<String> pendingPackages = new ArrayList<String>();
	
	// Constructor
	/**
	 * 
	 * @param newContext Application context
	 */
	public AntivirusScanner(Context newContext) {
		deepScan = false;
		autoScan = true;
		notifyEveryScan = false;
		notifyThreats = true;
		autoRemove = false;		
		removalReceiver = new PackageRemovedReceiver(this);
		
		context = newContext;
		scanState = IDLE;
		scanStore = new ConfigStore(context);
		// The engine gets its own ConfigStore rather than sharing scanStore.
		dalvavio = new DalvavioAvManager(context, new ConfigStore(context));
		try {
			// Registration failures are only printed; the scanner is still built and registers its
			// removal receiver.
			dalvavio.register(this, context.getString(R.string.antivirus_server), AppConfiguration.getStringById(R.string.customer), AppConfiguration.getStringById(R.string.hmac_key));
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Receiver to the removal of a package, and mark status of scan accordingly.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		intentFilter.addDataScheme("package");
		context.registerReceiver(removalReceiver, intentFilter);
	}
	
	// Constants below
	/**
	 * Antivirus scanner is idle.
	 */
	public static final int IDLE = 1000;
	
	/**
	 * Antivirus scanner is busy scanning.
	 */
	public static final int SCANNING = 1001;
	
	/**
	 * Antivirus scanner is busy updating virus announces database.
	 */
	public static final int UPDATING =1002;
	
	/**
	 * Getter for the scan state
	 * @return Scan status (a value in the constants above)
	 */
	public final int getScanState() { return scanState; }
	
	/**
	 * Getter for whether the full scan is a deep one, with the system apps
	 */
	public final boolean getDeepScan() { return deepScan; }
	/**
	 * Setter for whether the full scan is a deep one
	 */
	public final void setDeepScan(boolean newVal) { deepScan = newVal; }
	
	/**
	 * Getter for whether the scan runs automatically.
	 */
	public final boolean getAutoScan() { return autoScan; }
	/**
	 * Setter for whether the scan runs automatically
	 */
	public final void setAutoScan(boolean newVal) { autoScan = newVal; }
	
	/**
	 * Getter for whether we notify users of every scan
	 */
	public final boolean getNotifyEveryScan() { return notifyEveryScan; }
	/**
	 * Setter for whether we notify users of every scan
	 */
	public final void setNotifyEveryScan(boolean newVal) { notifyEveryScan = newVal; }
	
	/**
	 * Getter for whether we notify users of threats
	 */
	public final boolean getNotifyThreats() { return notifyThreats; }
	/**
	 * Setter for whether we notify users of threats
	 */
	public final void setNotifyThreats(boolean newVal) { notifyThreats = newVal; }
	
	/**
	 * Getter for whether we automatically remove threats
	 */
	public final boolean getAutoRemove() { return autoRemove; }
	
	/**
	 * Setter for whether we automatically remove threats
	 */
	public final void setAutoRemove(boolean newVal) { autoRemove = newVal; }
	
	/**
	 * True when there is no reference date or at least 12 hours (43,200,000 ms) have passed since
	 * it; the flag picks the last successful update or the last attempt.
	 */
	public final boolean isUpdateDue(boolean sinceLastSuccess) {
		Date sinceWhen = sinceLastSuccess ? getLastSuccessfulUpdate() : lastUpdateAttempt;
		return  (sinceWhen == null || ((new Date().getTime() - sinceWhen.getTime()) >= (12 * 60) * 60 * 1000)) ; // Check every 12 hours 
	}
	
	/**
	 * Starts the full scan if the scanner is idle.
	 */
	public final synchronized void startScan() throws ClientException {
		// State moves to SCANNING before the engine call and goes back to IDLE if it throws, so a
		// failed start leaves the scanner usable.
		if (scanState == IDLE) {
			scanState = SCANNING;
			try {
				dalvavio.startFullScan(deepScan);
			} catch (ClientException ex) {
				scanState = IDLE;
				throw ex;
			}
		} // if, otherwise already busy
	}
	
	/**
	 * Starts an engine update if the scanner is idle.
	 */
	public final synchronized void startUpdate() throws ClientException {
		// uses the same IDLE guard as startScan
		if (scanState == IDLE) {
			scanState = UPDATING;
			dalvavio.startUpdate();
		}
	}
	
	/** 
	 * Getter for the Config store, which gets persisted.
	 * @return ConfigStore object with the results. 
	 */
	public final ConfigStore getScanStore () { return scanStore; }
	
	/**
	 * Getter for when the virus data was last successfully updated; falls back to the engine's update date.
	 */
	public final Date getLastSuccessfulUpdate() {
		// When no update has succeeded in this process, the engine's update date stands in.
		return lastSuccessfulUpdate == null ? dalvavio.getUpdateDate() : lastSuccessfulUpdate;
	}
	
	/**
	 * Getter for when the engine results were generated
	 */
	public final Date getEngineDate() {
		return dalvavio.getLastScanDate();
	}
	
	/**
	 * Getter for when the scanner was last finished
	 */
	public final Date getLastScanFinished() {
		return lastScanFinished;
	}
	
	/**
	 * Returns the engine's scan results
	 */
	public final List<AppScanStatus> getPendingResults() {
		return dalvavio.getScanResults();
	}
	
	/**
	 * Getter for the scan results array, with only appId and VirusStatus is kept
	 */
	public final HashMap<String, VirusStatus> getScanResults() {
		return scanResults;
	}
	
	@Override
	public final void onResults(List<AppScanStatus> scanListResults, int status, int resultCode) {
		// Status 1 marks a finished scan; any other status is a partial batch.
		boolean incomplete = true; // True while the scan is in progress, false once it has completed
		boolean screenHidden = true; // If the antivirus screen is showing, we don't send user notifications
				
		// Results are rebuilt from this batch only once the scan has finished, and completion
		// frees the scanner.
		if (status == 1) {
			// Clear scan results so we get up-to-date results
			scanResults.clear();
			// Store result time	
			if (resultCode == 0) {
				// Only result code 0 counts as finished for the 24 hour scan spacing in
				// startDueAntivirusWork.
				this.lastScanFinished = new Date();
			}
			
			// Sends the result broadcast to any listening receivers
			scanState = IDLE;
			Intent broadcastMessage = new Intent("com.renmeno.devicerepair.antivirusbroadcast");
			broadcastMessage.putExtra("type", 1003);
			broadcastMessage.putExtra("result", resultCode);
			context.sendBroadcast(broadcastMessage);
			
			screenHidden = DRAntivirusActivity.current == null;
			incomplete = false;
		}
		
		// Stores all results into the scan results if it is a threat
		for (AppScanStatus scan : scanListResults) {
			if (scan.isThreat()) {
				// Only threats enter scanResults; clean apps are added later when their stored
				// records are cleared.
				scanResults.put(scan.appId, VirusStatus.Virus);
			}
		}
		
		// Notify while the scan is in progress, or on completion when the antivirus screen isn't showing
		if (incomplete || screenHidden) {
			for (AppScanStatus scan : scanListResults) {
				// Skip apps the user chose to ignore
				VirusStatus currentStatus = null;
				try {
					// A failed lookup or a null record leaves currentStatus null, which is treated
					// as not ignored.
					VirusRecord record = DailyStatsManager.getDatabase().getVirusByAppId(scan.appId);
					currentStatus = record.getStatus();
				} catch (Exception ex) {
					// No record for this app
				}
				
				// Skip missing apps and ignored ones; once complete, only threats are reported
				if (scan.scanResult != 5 && (incomplete || scan.isThreat()) && (currentStatus == null || !currentStatus.equals(VirusStatus.Ignore))) {
				
					String appName = scan.appId; // If we can't determine, fall back to id
					boolean autoRemoved = false; // If we auto-removed the app
					String userMessage, userTitle;
					
					// Threat notices are gated on the notifyThreats flag and clean notices on
					// notifyEveryScan, both read from the shared module.
					if (!scan.isClean() && SharedApplication.getAntivirusModule().notifyThreats
							|| scan.isClean() && SharedApplication.getAntivirusModule().notifyEveryScan) {
						RepairDataStore database = DailyStatsManager.getDatabase();
						try {
							appName = database.getAppName(scan.appId);
							if (appName == null) {
								PackageManager packMan = context.getPackageManager();
								ApplicationInfo inf = packMan.getApplicationInfo(scan.appId, 0);
								appName =  packMan.getApplicationLabel(inf).toString();
							}
						} catch (Exception ex2) {
							// Fall back to appId
							appName = scan.appId;
						}
						
						// Auto-remove if we need to
						if (!scan.isClean() && autoRemove) {
							uninstallApp(scan.appId);
							autoRemoved = true;
						}
						
						// Create notification to user
						NotificationManager mNotificationManager =
							    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
						
						userMessage = appName + " ";
						if (scan.isClean()) {
							userMessage += context.getResources().getString(R.string.antivirus_results_application_scanned_text);
						} else if (autoRemoved) {
							userMessage += context.getResources().getString(R.string.antivirus_results_virus_removed_text);
						} else {
							userMessage += context.getResources().getString(R.string.antivirus_results_virus_founded_text);
						}
						
						userTitle = context.getResources().getString(R.string.antivirus_results_application_scanned_title);
						if (autoRemoved) {
							userTitle = context.getResources().getString(R.string.antivirus_results_virus_removed_title);
						} else if (!scan.isClean()) {
							userTitle = context.getResources().getString(R.string.antivirus_results_virus_founded_title);
						}
						
						int icon = R.drawable.ok;
						if (!scan.isClean() && !autoRemoved) {
							icon = R.drawable.error;
						}
						
						NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "default_channel_id")
						    .setSmallIcon(icon)
						    .setContentTitle(userTitle)
						    .setStyle(new NotificationCompat.BigTextStyle()
					        .bigText(userMessage))
						    .setContentText(userMessage);
						Intent resultIntent = new Intent(context, DRAntivirusActivity.class);
						resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// The millisecond clock is truncated to int to give each PendingIntent a
						// distinct request code.
						int mNotificationId = (int) System.currentTimeMillis();
						PendingIntent contentIntent = PendingIntent.getActivity(context, mNotificationId, resultIntent, 0);
						mBuilder.setContentIntent(contentIntent);
						// Keyed by the package name's hash so PackageRemovedReceiver can cancel
						// it; a repeat notice for the same app replaces the earlier one.
						int id = scan.appId.hashCode();
						// If we auto-removed the value, add 1, so it's a separate notification.
						id = autoRemoved ? id + 1 : id;
						
						Notification notification = mBuilder.build();
						// FLAG_INSISTENT repeats the sound until the user responds;
						// FLAG_AUTO_CANCEL removes the notice once tapped.
						notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT;
						mNotificationManager.notify(id, notification);
					}
				}
			}
		}
		
		// Store the "real" results
		RepairDataStore database = DailyStatsManager.getDatabase();		
		// Stored records are matched against this scan: matched threats keep their state, new ones
		// are added and unmatched ones are cleared.
		if (scanResults.size() > 0) {
			try {
				// Retrieve list of apps (not including cleared ones)
				List<VirusRecord> currentApps = database.getVirusesByCategory(VirusStatus.Virus);
				// Ignored records are included so that a threat the user ignored stays Ignore
				// instead of becoming a new Virus record.
				currentApps.addAll(database.getVirusesByCategory(VirusStatus.Ignore));
			
				for (String appId : scanResults.keySet()) {
					// See if the pending app list contains the value
					boolean appFound = false;
					for (VirusRecord record : currentApps) {
						if (String.valueOf(record.getAppId()).equals(appId)) {
							appFound = true;
							// Removal is safe here only because the loop breaks right after it.
							currentApps.remove(record);
							// If it's to be ignored, we're done here
							if (record.getStatus().equals(VirusStatus.Ignore)) {
								scanResults.put(appId, VirusStatus.Ignore);
							}
							break;
						}
					}

					// If it wasn't found, add it to the database as a "virus detected"
					if (!appFound) {
						// First-seen and updated dates are both set to now; the name is left null.
						VirusRecord newVirus = new VirusRecord(new Date(System.currentTimeMillis()), appId, null, new Date(System.currentTimeMillis()), VirusStatus.Virus);
						database.storeVirus(newVirus);
						
						// Uninstall when auto-removal is on
						if (autoRemove) {
							uninstallApp(appId);
							try {
								database.getAppName(appId);
							} catch (Exception ex2) {
								// Ignored
							}
						}

					}
				}
				// Any apps remaining were not reported as threats; set them to clean 
				for (VirusRecord record : currentApps) {
						// Both listed Virus and Ignore records end here when the app was not
						// reported, so ignored apps no longer flagged become Clean.
						record.updateStatus(new Date(System.currentTimeMillis()), VirusStatus.Clean);
						database.updateVirus(record);
						scanResults.put(record.getAppId(),VirusStatus.Clean);
				}
			} catch (Exception ex) {
				AppLogger.errorWithCause("DatabaseConnect error : ", ex);
			}
		} else {
			try {
				List<VirusRecord> threats = database.getVirusesByCategory(VirusStatus.Virus);
					for (VirusRecord record : threats) {
						record.updateStatus(new Date(System.currentTimeMillis()), VirusStatus.Clean);
						database.updateVirus(record);
					}
			} catch (Exception ex) {
				AppLogger.errorWithCause("DatabaseConnect error : ", ex);
			}
		}
	}
	
	@Override
	public final void onFile(String pkg, int total, int index) {
		// Sends the scan broadcast to any listening receivers
		Intent broadcastMessage = new Intent("com.renmeno.devicerepair.antivirusbroadcast");
		// Broadcast type 1002 reports per-file progress; index counts apps scanned out of total.
		broadcastMessage.putExtra("type", 1002);
		broadcastMessage.putExtra("scannedApps", index);
		broadcastMessage.putExtra("totalNumApps", total);
		broadcastMessage.putExtra("currId", pkg);
		context.sendBroadcast(broadcastMessage);
	}

	/**
	 * Any progress status frees the scanner, so this also ends an update started by stopScan.
	 */
	@Override
	public final void onUpdateEnded(int scanStatus) {
		// Releases the scan state, records the attempt time (and the success time for statuses 0 and 1)
		// and sends the result broadcast to any listening receivers
		scanState = IDLE;
		lastUpdateAttempt = new Date();
		// Statuses 0 and 1 count as success and reset the 12 hour clock used by isUpdateDue(true).
		if (scanStatus == 0 || scanStatus == 1){
			lastSuccessfulUpdate = lastUpdateAttempt;
		}
		Intent broadcastMessage = new Intent("com.renmeno.devicerepair.antivirusbroadcast");
		broadcastMessage.putExtra("type", 1001);
		broadcastMessage.putExtra("status", scanStatus);
		context.sendBroadcast(broadcastMessage);
	}
	
	@Override
	public final void onBytes(long totalSize, long downloadedSize) {
		Intent broadcastMessage = new Intent("com.renmeno.devicerepair.antivirusbroadcast");
		// Type 1000 reports download progress in bytes.
		broadcastMessage.putExtra("type", 1000);
		broadcastMessage.putExtra("downloadedSize", downloadedSize);
		broadcastMessage.putExtra("totalSize", totalSize);
		context.sendBroadcast(broadcastMessage);
	}
	
	/**
	 * Uninstalls an app specified by AppId
	 * @param appId
	 */
	public final void uninstallApp(String appId) {
		// Clean up the package
		if (CTService.getInstance().canDeletePackages()) {
			// With advanced access the package is removed directly; otherwise the system uninstall
			// screen asks the user.
			CTService.getInstance().uninstallPackage(appId);
		} else {
			Intent intent = new Intent(Intent.ACTION_DELETE);
			intent.setData(Uri.parse("package:"+appId));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);		
		}
	}
	
	/**
	 * Returns the ignored records whose apps are still installed, or null if there are none
	 */
	public final List<VirusRecord> getIgnoredScans() {
		// Stays null when the lookup fails, which leads to the null return.
		List<VirusRecord> virusIgnore = null;
		
		try {
			RepairDataStore database = DailyStatsManager.getDatabase();
			virusIgnore = database.getVirusesByCategory(VirusStatus.Ignore);
		} catch (Exception ex) {
			// Nothing to do, leave virus ignore alone.
		}
		
		if (virusIgnore != null && virusIgnore.size() > 0) {
			// Gets the application name before adding it to the ignored collection so that the
			// list populates correctly.
			List<VirusRecord> filteredScans = new ArrayList<VirusRecord>();
			for (VirusRecord record : virusIgnore)
			{
				boolean appNameRetrieved = true;
				try {
					PackageManager packMan = context.getPackageManager();
					ApplicationInfo inf = packMan.getApplicationInfo(record.getAppId(), 0);
					record.setAppName(packMan.getApplicationLabel(inf).toString());
				} catch (PackageManager.NameNotFoundException ex) {
					// Record is uninstalled, prune it
					record.setAppName(record.getAppId());
					// Apps that are no longer installed are left out of the returned list but stay
					// in the database.
					appNameRetrieved = false;
				}
				
				if (appNameRetrieved) {
					filteredScans.add(record);
				}
			}
			return filteredScans;
		} else {
			return null;
		}
	}
	

}
