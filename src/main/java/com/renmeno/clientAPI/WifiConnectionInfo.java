package com.renmeno.clientAPI;

/**
 * The Wi-Fi network the device is connected to.
 */
public class WifiConnectionInfo {
	/**
	 * All three fields are final and set once by the constructor.
	 */
	public final String bssid;
	public final String ssid;
	public final boolean hidden;

	public WifiConnectionInfo(String bssid, String ssid, boolean hidden) {
		this.bssid = bssid;
		this.ssid = ssid;
		this.hidden = hidden;
	}
}
