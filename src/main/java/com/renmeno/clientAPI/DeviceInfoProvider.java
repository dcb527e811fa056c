package com.renmeno.clientAPI;

import com.renmeno.data.StorageStats;
import com.renmeno.data.ScreenSize;
import com.renmeno.error.ClientException;

import java.util.Date;

/**
 * What the device reports about itself.
 */
public interface DeviceInfoProvider {
	int[] getDiagnosticIds();
	String getManufacturer();
	String getModel();
	String getProduct();
	/**
	 * Methods declaring ClientException may fail to read their value, and callers must handle
	 * that.
	 */
	String getImei() throws ClientException;
	String getSecondImei();
	String getImsi() throws ClientException;
	String getPhoneNumber() throws ClientException;
	String getOsVersion();
	String getFingerprint();
	ScreenSize getScreenSize();
	ScreenSize getNaturalScreenSize();
	String getIpv4Address();
	String getIpv6Address();
	String getMacAddress() throws ClientException;
	/**
	 * Signal comes twice: as a percentage here and in dBm from getSignalDbm.
	 */
	int getSignalPercent();
	int getBatteryLevel();
	String getOperatorName() throws ClientException;
	int getCpuUsage() throws ClientException;
	long getTotalMemory() throws ClientException;
	long getFreeMemory();
	String getRingerMode() throws ClientException;
	int getRingVolume();
	String getNetworkTypeName() throws ClientException;
	int getSpeakerphoneState();
	int getVoiceCallVolume();
	String getLanguage();
	/**
	 * One entry per storage volume.
	 */
	StorageStats[] getStorageStats();
	/**
	 * MNC and MCC come as ints, so leading zeros are lost: an MNC of 01 reads as 1.
	 */
	int getMnc() throws ClientException;
	int getMcc() throws ClientException;
	int getCellId() throws ClientException;
	int getLac() throws ClientException;
	int getSignalDbm();
	boolean isRoaming() throws ClientException;
	boolean isRooted();
	int getSdkVersion();
	String getBuildVersion();
	boolean isCharging();
	String getBatteryHealth();
	String getBatteryTemperature();
	String getBatteryVoltage();
	Date getBootTime();
	boolean isMobileDataEnabled();
	boolean isDataRoamingEnabled();
	boolean isAirplaneMode();
	boolean isGpsEnabled();
	boolean isBluetoothEnabled();
	boolean isWifiEnabled();
	int getDeviceOwnerState();
	String getSerial();
	boolean isCtgedModel();
	String getVersion();
}
