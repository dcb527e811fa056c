package com.renmeno.android.selfservice;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.renmeno.devicerepair.DailyStatsManager;
import com.renmeno.devicerepair.stats.RepairDataStore;
import com.renmeno.devicerepair.metrics.VirusRecord;
import com.renmeno.devicerepair.metrics.VirusStatus;

import java.util.Date;

/**
 * Platform-run receiver that gets notified when a package is no longer on the user's device.
 * 
 */
final class PackageRemovedReceiver extends BroadcastReceiver{
	
	/**
	 * Held so the receiver is tied to the scanner that registered it.
	 */
	final AntivirusScanner scanner;

	PackageRemovedReceiver(AntivirusScanner scan) {
		scanner = scan;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent) {
		Uri data = intent.getData();
		// For a package: URI the scheme-specific part is the package name.
		String appId = data.getSchemeSpecificPart();
		// The package is gone, so cancel its notification, which is keyed by the package name's hash.
		NotificationManager mNotificationManager =
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels only the plain notification; an auto-removed notice uses the hash plus one and
		// is left showing.
		mNotificationManager.cancel(appId.hashCode());
		RepairDataStore database = DailyStatsManager.getDatabase();
		VirusRecord record = null;
		try {
			record = database.getVirusByAppId(appId);
		} catch (Exception ex) {
			// Ignored; there may be no record.
		}
		
		// A removed app is no longer a threat, so its record is set to Clean with the current
		// time.
		if (record != null) {
			record.updateStatus(new Date(System.currentTimeMillis()), VirusStatus.Clean);
			database.updateVirus(record);
		}
	}
}
