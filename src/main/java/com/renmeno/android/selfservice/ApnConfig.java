package com.renmeno.android.selfservice;

import com.renmeno.clientAPI.IApnExplorer.CTApn;
import com.renmeno.devicerepair.ApnEntry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Compares the device's current APN with the one the operator requires, field by field, for the
 * APN table of the test details: each field maps the required value to the device's.
 */
public final class ApnConfig {
	private final ArrayList<ApnEntry> required;
	private final CTApn current;
	private ApnEntry selected;
	private final Map<String, Map<String, String>> settings = new LinkedHashMap<String, Map<String, String>>();

	public ApnConfig(ArrayList<ApnEntry> required, CTApn current) {
		this.required = required;
		this.current = current;
	}

	/**
	 * Only a type of exactly "mms" counts; a null APN or any other type, combined ones included,
	 * counts as data.
	 */
	private static boolean isMms(CTApn apn) {
		return apn != null && "mms".equals(apn.type);
	}

	/** Picks the required APN of the current one's kind: the MMS one for an MMS APN, else a data one. */
	public void selectMatchingApn() {
		// With no required APNs selected stays null, so populateFields adds nothing.
		if (required == null || required.isEmpty()) {
			return;
		}
		// Falls back to the first entry when none has the current APN's kind.
		selected = required.get(0);
		for (ApnEntry entry : required) {
			if (isMms(entry) == isMms(current)) {
				selected = entry;
				return;
			}
		}
	}

	public void populateFields() {
		if (selected == null) {
			return;
		}
		// With no current APN the device side is blank: empty texts and ports of "0".
		CTApn device = current != null ? current : new CTApn();
		put("APN", selected.apn, device.apn);
		put("User", selected.username, device.username);
		put("Password", selected.password, device.password);
		put("Server", selected.server, device.server);
		put("Proxy", selected.proxy, device.proxy);
		put("Port", String.valueOf(selected.proxyPort), String.valueOf(device.proxyPort));
		put("MMSC", selected.mmsc, device.mmsc);
		put("MMS proxy", selected.mmsProxy, device.mmsProxy);
		put("MMS port", String.valueOf(selected.mmsProxyPort), String.valueOf(device.mmsProxyPort));
		put("Type", selected.type, device.type);
	}

	private void put(String field, String expected, String actual) {
		Map<String, String> cell = new LinkedHashMap<String, String>();
		// Nulls become "" so a cell never shows "null".
		cell.put(expected == null ? "" : expected, actual == null ? "" : actual);
		settings.put(field, cell);
	}

	public Map<String, Map<String, String>> getSettings() {
		return settings;
	}
}
