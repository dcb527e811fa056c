package com.renmeno.android.lib.common;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.renmeno.clientAPI.LocationMode;
import com.renmeno.data.GpsFix;
import com.renmeno.error.ClientException;

import java.util.Date;

/**
 * The device's location, from the newest fix its location providers hold.
 */
public final class ALocation {
	private final LocationManager locationManager;

	public ALocation(Context context) {
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Throws when no provider that is on has a fix. The fix's method is 1 for GPS, 2 for another
	 * provider.
	 */
	public GpsFix getFix(LocationMode mode) throws ClientException {
		Location best = null;
		try {
			for (String provider : locationManager.getProviders(true)) {
				Location location = locationManager.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			}
		} catch (SecurityException e) {
			throw new ClientException(e);
		}
		if (best == null) {
			throw new ClientException("No location fix");
		}
		GpsFix fix = new GpsFix();
		fix.method = LocationManager.GPS_PROVIDER.equals(best.getProvider()) ? 1 : 2;
		fix.latitude = best.getLatitude();
		fix.longitude = best.getLongitude();
		fix.height = best.getAltitude();
		fix.accuracy = best.getAccuracy();
		fix.time = new Date(best.getTime());
		return fix;
	}
}
