/*
 * Checks whether the GPS location provider is enabled, notifying when it is off, and cleanup opens
 * the location source settings.
 */
package com.renmeno.devicerepair;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

public class TestGps extends RepairTest {

	private boolean gpsWarned = false;

	public TestGps() {
		this.setNeedsFix(true);
		this.disableAutoRun();
		this.setPersistent(false);
		this.setName("GPS Service");
	}

	@Override
	protected final void check(Context context) {
		final LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			// Only the first notice of an off period is persistent: off, off, on, off gives
			// persistent, plain, OK, persistent, because turning GPS on clears gpsWarned.
			if (!gpsWarned) {
				gpsWarned = true;
				this.setPersistent(true);
			} else
				this.setPersistent(false);
			this.setResult(TestResult.TestResultNotification);
		} else {
			gpsWarned = false;
			this.setResult(TestResult.TestResultOK);
		}
	}

	@Override
	public final void cleanup(final Context context) {
		final Intent gpsOptionsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		gpsOptionsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(gpsOptionsIntent);
	}

	@Override
	protected final void fix(Context context) {

	}

	@Override
	protected final String getDetails() {
		return ReportKeys.gpsEnabledKey;
	}

}
