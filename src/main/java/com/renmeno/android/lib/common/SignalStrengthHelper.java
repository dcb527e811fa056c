package com.renmeno.android.lib.common;

import android.content.Context;
import android.os.Build;
import android.telephony.SignalStrength;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Pair;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * {@code SignalStrengthHelper} is a utility class, helps to retrieve current network signal strength.
 */
public final class SignalStrengthHelper {

    /**
     * Keyed by SIM slot index. Each pair holds a TelephonyManager bound to that subscription and
     * the subscription's info.
     */
    private Map<Integer, Pair<TelephonyManager, SubscriptionInfo>> simInfoByIndex;

	/**
	 * Maps the slot of each active SIM to a telephony manager for its subscription.
	 */
	public SignalStrengthHelper(Context context) {
		simInfoByIndex = new HashMap<>();
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		SubscriptionManager subscriptionManager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
		List<SubscriptionInfo> infos = subscriptionManager.getActiveSubscriptionInfoList();
		// With no active subscriptions the map stays empty and getSignalQuality returns an empty
		// list.
		if (infos != null) {
			for (SubscriptionInfo info : infos) {
				simInfoByIndex.put(info.getSimSlotIndex(), new Pair<>(telephonyManager.createForSubscriptionId(info.getSubscriptionId()), info));
			}
		}
	}

	/**
	 * Calls a no-argument int getter on SignalStrength by reflection, so non-public methods can be
	 * reached. Missing, inaccessible or throwing methods give defaultValue.
	 */
	private static int invokeSignalGetter(SignalStrength signalStrength, String methodName, int defaultValue) {
		try {
			Method m = SignalStrength.class.getDeclaredMethod(methodName);
			m.setAccessible(true);
			return (int) m.invoke(signalStrength);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return defaultValue;
	}

	private List<Pair<SignalStrength, Integer>> collectSignalStrengths() {
		List<Pair<SignalStrength, Integer>> results = new ArrayList<>(simInfoByIndex.size());
		for (Map.Entry<Integer, Pair<TelephonyManager, SubscriptionInfo>> entry : simInfoByIndex.entrySet()) {
			TelephonyManager mgr = simInfoByIndex.get(entry.getKey()).first;
			SignalStrength signalStrength = mgr.getSignalStrength();
			results.add(new Pair<>(signalStrength, simInfoByIndex.get(entry.getKey()).second.getSubscriptionId()));
		}
		return results;
	}

	/**
	 * 
	 * Retrieve signal strength value from the cellular signal, for all active
	 * SIMs
	 * 
	 * @return Signal strength of each active SIM.
	 * <p>
	 * First value is the subscription id and second is signal strength in range of [0, 100]
	 * <ul>
	 * <li>{@code 0} - No signal
	 * </ul>
	 */
	public final List<Pair<Integer, Integer>> getSignalQuality() {

		List<Pair<Integer, Integer>> strengthInfo = new ArrayList<>();
		List<Pair<SignalStrength, Integer>> strengths = collectSignalStrengths();

		for (Pair<SignalStrength, Integer> p : strengths) {
			SignalStrength signalStrength = p.first;

			// 99 means unknown here, as in the checks below.
			int signalLevel = 99;

			// Only API 28 uses the per-technology getters.
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
				if (signalStrength.isGsm()) {

					int lte = invokeSignalGetter(signalStrength, "getLteAsuLevel", 99);
					int tdscdma = invokeSignalGetter(signalStrength, "getTdScdmaAsuLevel", 255);
					int wcdma = invokeSignalGetter(signalStrength, "getWcdmaAsuLevel", 255);
					int gsm = invokeSignalGetter(signalStrength, "getGsmAsuLevel", 99);

					// Order is LTE, TD-SCDMA, WCDMA, then GSM; 99 and 255 are the defaults passed
					// in, meaning no value. LTE and WCDMA are divided down, e.g. LTE 97 / 3.12903
					// = 31 and WCDMA 96 / 3.0967 = 31.
					if (lte != 99)
						signalLevel = (int) ((double) lte / 3.12903);
					else if (tdscdma != 255)
						signalLevel = tdscdma;
					else if (wcdma != 255)
						signalLevel = (int) ((double) wcdma / 3.0967);
					else if (gsm != 99)
						signalLevel = gsm;
					else
						signalLevel = 99;
				} else {
					int cdma = invokeSignalGetter(signalStrength, "getCdmaAsuLevel", 99);
					int evdo = invokeSignalGetter(signalStrength, "getEvdoAsuLevel", 99);

					// Use the EVDO level when it is set and CDMA is unset or not lower
					if (evdo != 0 && (cdma == 0 || cdma >= evdo))
						signalLevel = evdo;
					else
						signalLevel = cdma;
				}
				// Try default getAsuLevel()
				if (signalLevel == 99)
					signalLevel = invokeSignalGetter(signalStrength, "getAsuLevel", 99);
			} else {
				// Other versions: standard getAsuLevel()
				signalLevel = invokeSignalGetter(signalStrength, "getAsuLevel", 99);
			}
			Integer asu;
			// Scale the ASU level to a percentage, capped at 100
			if (signalLevel != 99 && signalLevel > 0) {
				// Level 31 maps to 100 and 15 to 48 (15 * 100 / 31 = 48.39). Values above 31 are
				// capped at 100; zero, negative and 99 give 0.
				Double d = (double) signalLevel * ((double) 100 / (double) 31);

				if (d > (double) 100) {
					d = (double) 100;
				}
				asu = d.intValue();
			} else {
				asu = 0;
			}
			// The pair holds the subscription id first, then the percentage.
			strengthInfo.add(new Pair<>(p.second, asu));
		}

		return strengthInfo;
	}
}
