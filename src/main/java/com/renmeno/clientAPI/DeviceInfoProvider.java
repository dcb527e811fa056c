package com.renmeno.clientAPI;

import com.renmeno.data.Metadata;
import com.renmeno.data.ScreenSize;
import com.renmeno.error.ClientException;

import java.util.Date;

/**
 * What the device reports about itself; several names don't say what they return (see
 * com.renmeno.android.lib.common.DeviceInfoProvider).
 */
public interface DeviceInfoProvider {
	int[] getCellIds();
	String getPackageName();
	String getManufacturer();
	String getBrand();
	String getOsVersion() throws ClientException;
	String getLocale();
	String getTimeZone() throws ClientException;
	String getCountry() throws ClientException;
	String getLanguage2();
	String getCarrier();
	ScreenSize getScreenSize2();
	ScreenSize getMaxScreenSize();
	String getBuildId();
	String getKernelVersion();
	String getHardware() throws ClientException;
	int getDpi();
	int getApiLevel();
	String getProcessor() throws ClientException;
	int getCoreCount() throws ClientException;
	long getTotalMemory() throws ClientException;
	long getFreeMemory();
	String getStorageInfo() throws ClientException;
	int getRamClass();
	String getAndroidId() throws ClientException;
	int getBootCount();
	int getSignalStrength();
	String getOperatorName();
	Metadata[] getScanStatuses();
	int getNetworkType() throws ClientException;
	int getDataState2() throws ClientException;
	int getPhoneType() throws ClientException;
	int getSimState() throws ClientException;
	int getCellCount();
	boolean isRoaming() throws ClientException;
	boolean isConnected2();
	int getSdkVersion();
	String getBuildVersion();
	boolean isCharging();
	String getImei();
	String getImsi();
	String getDeviceModel();
	Date getLastUpdate();
	boolean isScreenOn();
	boolean isLocked();
	boolean isWifiEnabled();
	boolean isBluetoothEnabled();
	boolean isGpsEnabled();
	boolean isAirplaneMode();
	int getVolume();
	String getSsid();
	boolean isMobileDataEnabled();
	String getVersion();
}
