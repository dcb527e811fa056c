/*
 * Reduces the active connection to a number: 1 for wifi or WiMAX, 2 for any other active
 * connection, and 0 when none is active.
 */
package com.renmeno.devicerepair.metrics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkTypes {
	public static int TYPE_WIFI = 1;
	public static int TYPE_MOBILE = 2;
	public static int TYPE_NONE = 0;

	public static int getNetworkType(Context context) {
		int networkType = TYPE_NONE;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, which leaves TYPE_NONE.
		if (activeNetwork != null) {
			// WiMAX counts as wifi. Any other active type, such as ethernet, falls through to
			// mobile and yields 2.
			if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI || activeNetwork.getType() == ConnectivityManager.TYPE_WIMAX) {
				networkType = TYPE_WIFI;
			} else {
				networkType = TYPE_MOBILE;
			}
		}
		// Map the network type to a fixed number: 1 wifi, 2 mobile, 0 otherwise
		int networkNumber = 0;
		if (networkType == TYPE_WIFI) {
			networkNumber = 1;
		} else if (networkType == TYPE_MOBILE) {
			networkNumber = 2;
		} else if (networkType == TYPE_NONE) {
			networkNumber = 0;
		}
		return networkNumber;
	}
}
