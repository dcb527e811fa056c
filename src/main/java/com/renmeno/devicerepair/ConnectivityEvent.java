/*
 * Records one connectivity event: its time and type, a location if one was known, the serving
 * cell's ids and network type, and the signal strength in rssi. An event is built either from
 * stored values or live, from a location source and a device info provider at the moment of the
 * event. DailyStatsManager hands events to its data store and later reads them back as dropped
 * events for its report. equals and hashCode work on the field values, so two events match when
 * every compared field matches.
 */
package com.renmeno.devicerepair;

import com.renmeno.android.lib.common.ALocation;
import com.renmeno.android.lib.common.ApiHttpClient;
import com.renmeno.android.lib.common.DeviceInfoProvider;
import com.renmeno.android.lib.common.XmlTextParser;
import com.renmeno.clientAPI.LocationMode;
import com.renmeno.data.CellLocator;
import com.renmeno.data.GpsFix;

import java.util.Date;
import java.util.Objects;

public final class ConnectivityEvent {
	public Date time = new Date();
	public String type;
	public boolean hasLocation = false;
	/**
	 * 1000 lies outside any real latitude or longitude and marks the coordinates as unset; these
	 * defaults and the -1 and 0 values below stay in place when the live constructor gets no
	 * reading for a field.
	 */
	public double latitude = 1000;
	public double longitude = 1000;
	public double accuracy = -1;
	public int locationStatus = -1;
	public int cellId = -1;
	public int lac = -1;
	public int mnc = -1;
	public int mcc = -1;
	public String networkType = null;
	public int rssi = 0;

	public ConnectivityEvent(Date time, String type, double lon, double lat, int locStatus, double accuracy, int cellId, int lac,
			int mnc, int mcc, String networkType, int rssi) {
		this.time = time;
		this.type = type;
		// Only longitude is tested against the 1000 marker; when it matches, lat is ignored, both
		// coordinates keep their 1000 defaults and hasLocation stays false.
		if (lon != 1000) {
			this.hasLocation = true;
			this.longitude = lon;
			this.latitude = lat;
		}
		this.locationStatus = locStatus;
		this.accuracy = accuracy;
		this.cellId = cellId;
		this.lac = lac;
		this.mnc = mnc;
		this.mcc = mcc;
		this.networkType = networkType;
		this.rssi = rssi;
	}

	/**
	 * time is not set here, so it keeps the field's initial value, the moment of construction.
	 */
	public ConnectivityEvent(String type, ALocation locator, DeviceInfoProvider devInfo) {
		this.type = type;
		
		cellId = devInfo.getLegacyCellId();
		lac = devInfo.getLegacyLac();
		
		mnc = devInfo.getLastMnc();
		mcc = devInfo.getLastMcc();
		networkType = devInfo.getLastNetworkTypeName();

		try {
			// If the signal read throws, rssi stays 0.
			rssi = devInfo.getSignalDbm();
		} catch (Exception e) {}

		GpsFix fix = null;
		try {
			fix = locator.getFix(LocationMode.defaultMode);
			// Status 3 is set whenever getFix returns without throwing, even when it returns null,
			// and 10 is set when it throws; in both the null and the thrown case the coordinates
			// keep their defaults.
			this.locationStatus = 3;
		} catch (Exception e) {
			// no GPS fix available, fall back to a cell based lookup
			CellLocator.locate(new ApiHttpClient(), devInfo, new XmlTextParser());
			this.locationStatus = 10;
		}

		if (fix != null) {
			hasLocation = true;
			latitude = fix.latitude;
			longitude = fix.longitude;
			accuracy = fix.accuracy;
		}
	}

	@Override
	public final String toString() {
		return "ConnectivityEvent: time=" + time.toString() + ", type=" + type + ", latitude=" + latitude + ", longtitude=" + longitude
				+ ", accuracy=" + accuracy + ", cellid=" + cellId + ", lac=" + lac + ", mnc=" + mnc + ", mcc=" + mcc + ", networkType="
				+ networkType + ", rssi=" + rssi;
	}

	@Override
	public final boolean equals(Object o) {
		if (o instanceof ConnectivityEvent) {
			ConnectivityEvent comp = (ConnectivityEvent) o;
			// type and networkType may be null on either side, as in hashCode.
			if (time.equals(comp.time))
				if (Objects.equals(type, comp.type))
					if (hasLocation == comp.hasLocation) {
						if (longitude == comp.longitude)
							if (latitude == comp.latitude)
								if (locationStatus == comp.locationStatus)
									if (accuracy == comp.accuracy)
										if (cellId == comp.cellId)
											if (lac == comp.lac)
												if (mnc == comp.mnc)
													if (mcc == comp.mcc)
														if (Objects.equals(networkType, comp.networkType))
															if (rssi == comp.rssi)
																return true;

					}
		}

		return false;
	}

	@Override
	public final int hashCode() {
		int hash = 17;
		// Folds the fields equals compares, except hasLocation, as 31 * hash + field;
		// String.valueOf turns a null type or networkType into "null", so nulls hash without
		// throwing.
		hash = 31 * hash + Long.valueOf(time.getTime()).hashCode();
		hash = 31 * hash + String.valueOf(type).hashCode();
		hash = 31 * hash + Double.valueOf(longitude).hashCode();
		hash = 31 * hash + Double.valueOf(latitude).hashCode();
		hash = 31 * hash + locationStatus;
		hash = 31 * hash + Double.valueOf(accuracy).hashCode();
		hash = 31 * hash + cellId;
		hash = 31 * hash + lac;
		hash = 31 * hash + mnc;
		hash = 31 * hash + mcc;
		hash = 31 * hash + String.valueOf(networkType).hashCode();
		hash = 31 * hash + rssi;

		return hash;
	}
}
