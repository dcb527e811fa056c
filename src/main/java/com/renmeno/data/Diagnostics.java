/*
 * Maps a numeric diagnostic id to a text value, mostly read from DeviceInfoProvider, with a few
 * taken from AppManager, the optional name and address providers, or counters the caller passes
 * in. Numbers go through String.valueOf and lists are flattened by two comma-joining helpers. Any
 * exception while reading is logged at debug level and turned into null, so a failed read, an
 * unknown id and a value the provider itself reports as null all look the same to the caller.
 */
package com.renmeno.data;

import java.util.List;

import com.renmeno.clientAPI.AppManager;
import com.renmeno.clientAPI.DeviceInfoProvider;
import com.renmeno.clientAPI.NameProvider;

/**
 * Resolves diagnostic values by numeric id; returns null when a value is
 * unknown or cannot be read.
 */
public final class Diagnostics {

    /**
     * Most ids need only diagnosticId and deviceInfo; appManager and defaultProductNameProvider
     * may be null, making their ids return null, and a null ipAddressSupplier makes 10010 and
     * 10018 read the device's own addresses.
     */
    public static String getDiagnostic(int diagnosticId, DeviceInfoProvider deviceInfo,
            AppManager appManager, NameProvider defaultProductNameProvider,
            TextSupplier ipAddressSupplier, String deviceName, long crashesWifCount,
            long wifTimeStamp, long missingLogDays) {
        try {
            switch (diagnosticId) {
                case 10000: return deviceInfo.getManufacturer();
                case 10001: return deviceInfo.getModel();
                case 10002: return deviceInfo.getProduct();
                case 10003: return deviceInfo.getImei();
                case 10004: return deviceInfo.getImsi();
                case 10005: return deviceInfo.getPhoneNumber();
                case 10006: return deviceInfo.getOsVersion();
                case 10007: return deviceInfo.getFingerprint();
                case 10008: {
                    // Reported as width,height, for example 1080,2340; a null ScreenSize throws
                    // and yields null.
                    ScreenSize screenSize = deviceInfo.getScreenSize();
                    return screenSize.width + "," + screenSize.height;
                }
                case 10009: {
                    ScreenSize naturalScreenSize = deviceInfo.getNaturalScreenSize();
                    return naturalScreenSize.width + "," + naturalScreenSize.height;
                }
                case 10010:
                    // When an address supplier is given, this id returns its text, and id 10018 then
                    // returns null instead of the IPv6 address.
                    return ipAddressSupplier != null ? ipAddressSupplier.getText() : deviceInfo.getIpv4Address();
                case 10011: return deviceInfo.getMacAddress();
                case 10012: return deviceInfo.isRooted() ? "1" : "0";
                case 10013: return deviceInfo.getSerial();
                case 10014: return String.valueOf(deviceInfo.getBatteryLevel());
                case 10016: return deviceInfo.getOperatorName();
                case 10017: return deviceInfo.getSecondImei();
                case 10018:
                    return ipAddressSupplier != null ? null : deviceInfo.getIpv6Address();
                // 20003 and 10016 return the same operator name, just as 20002 and 10014 return
                // the same battery level.
                case 20003: return deviceInfo.getOperatorName();
                case 20002: return String.valueOf(deviceInfo.getBatteryLevel());
                case 20004: return String.valueOf(deviceInfo.getCpuUsage());
                case 20005: return String.valueOf(deviceInfo.getTotalMemory());
                case 20006: return String.valueOf(deviceInfo.getFreeMemory());
                case 20007: return deviceInfo.getRingerMode();
                case 20008: return String.valueOf(deviceInfo.getRingVolume());
                case 20009: return deviceInfo.getNetworkTypeName();
                case 20019: return deviceName;
                case 20020: return String.valueOf(deviceInfo.getCellId());
                case 20021: return String.valueOf(deviceInfo.getLac());
                case 20022: return String.valueOf(deviceInfo.getSignalDbm());
                // Flags here and below are sent as the text 1 or 0.
                case 20023: return String.valueOf(deviceInfo.isRoaming() ? 1 : 0);
                case 20024: return deviceInfo.getBatteryHealth();
                case 20025: return String.valueOf(deviceInfo.getBatteryTemperature());
                case 20026: return String.valueOf(deviceInfo.getBatteryVoltage());
                case 20027: return String.valueOf(deviceInfo.isCharging() ? 1 : 0);
                case 58000: return String.valueOf(deviceInfo.isMobileDataEnabled() ? 1 : 0);
                case 58001: return String.valueOf(deviceInfo.isDataRoamingEnabled() ? 1 : 0);
                case 50000: return String.valueOf(deviceInfo.isBluetoothEnabled() ? 1 : 0);
                case 57000: return String.valueOf(deviceInfo.isAirplaneMode() ? 1 : 0);
                case 51000: return String.valueOf(deviceInfo.isWifiEnabled() ? 1 : 0);
                case 52000: return String.valueOf(deviceInfo.isGpsEnabled() ? 1 : 0);
                case 20001: {
                    // The signal percentage is the result whenever the signal is 0 or cannot be read.
                    int level = deviceInfo.getSignalPercent();
                    try {
                        int signal = deviceInfo.getSignalDbm();
                        if (signal != 0) {
                            // A positive reading is taken as the magnitude, so 80 is treated as
                            // -80 dBm.
                            if (signal > 0) signal *= -1;
                            // Each threshold is a lower bound: -80 is below -76 but not below -82,
                            // so the level is 90; anything under -107 gives 20.
                            if (signal >= -76) level = 100;
                            else if (signal >= -82) level = 90;
                            else if (signal >= -87) level = 80;
                            else if (signal >= -93) level = 70;
                            else if (signal >= -98) level = 60;
                            else if (signal >= -103) level = 50;
                            else if (signal >= -107) level = 40;
                            else level = 20;
                        }
                    } catch (Exception ex) {
                        // fall back to the signal percentage read above
                    }
                    return String.valueOf(level);
                }
                // 20010, 20011 and 20014 always return -1 without reading the device.
                case 20010: return "-1";
                case 20011: return "-1";
                case 20012: return String.valueOf(deviceInfo.getSpeakerphoneState());
                case 20013: return String.valueOf(deviceInfo.getVoiceCallVolume());
                case 20014: return "-1";
                case 20015: return deviceInfo.getLanguage();
                case 20016: return String.valueOf(deviceInfo.getMcc());
                case 20017: return String.valueOf(deviceInfo.getMnc());
                // Storage records are flattened by formatStorageStats into path,free,total
                // triples.
                case 30000: return formatStorageStats(deviceInfo.getStorageStats());
                // 40000 uses listAllApps and 40001 listInstalledApps, both formatted as name
                // version pairs; without an AppManager each gives null.
                case 40000:
                    if (appManager != null) {
                        return formatEntries(appManager.listAllApps());
                    }
                    return null;
                case 40001:
                    if (appManager != null) {
                        return formatEntries(appManager.listInstalledApps());
                    }
                    return null;
                // A null boot time throws here and comes back as null through the catch.
                case 55003: return deviceInfo.getBootTime().toString();
                // 60000 to 60002 echo the caller's counters rather than reading the device.
                case 60000: return String.valueOf(missingLogDays);
                case 60001: return String.valueOf(wifTimeStamp);
                case 60002: return String.valueOf(crashesWifCount);
                case 70000: return String.valueOf(deviceInfo.getDeviceOwnerState());
                // Spawns a getprop process through SystemUtils on every request for this id.
                case 70001: return String.valueOf(SystemUtils.isGmsDevice() ? 1 : 0);
                case 70002: return "0";
                case 70003: return String.valueOf(deviceInfo.isCtgedModel() ? 1 : 0);
                case 20018:
                    if (defaultProductNameProvider != null) {
                        return defaultProductNameProvider.getName();
                    }
                    return null;
                // Ids with no case, such as 10015, are warned about and give null.
                default:
                    AppLogger.warn("unknown diagnostic ".concat(String.valueOf(diagnosticId)));
                    return null;
            }
        } catch (Exception e) {
            // Every case returns directly, so reaching here means reading a value threw.
            AppLogger.debugWithCause("getDiagnosticsRes", e);
        }
        return null;
    }

    /**
     * Joins name version pairs with commas and no trailing comma: two apps give "A 1.0,B 2.0"; a
     * null or empty list gives an empty string.
     */
    private static String formatEntries(List<CtApplication> listApps) {
        StringBuilder sb = new StringBuilder();

        if (listApps != null) {
            for (int i = 0; i < listApps.size(); i++) {
                // A null name or version is written as the text null.
                sb.append(listApps.get(i).name);
                sb.append(' ');
                sb.append(listApps.get(i).version);
                if (i < (listApps.size() - 1)) {
                    sb.append(',');
                }
            }
        }

        return sb.toString();
    }

    /**
     * Records are joined with the same comma as their fields, so the result is read in groups of
     * three: two records give "/a,1,2,/b,3,4"; a null array gives an empty string.
     */
    private static String formatStorageStats(StorageStats[] records) {
        StringBuilder sb = new StringBuilder();

        if (records != null) {
            for (int i = 0; i < records.length; i++) {
                sb.append(records[i].path);
                sb.append(',');
                sb.append(records[i].freeBytes);
                sb.append(',');
                sb.append(records[i].totalBytes);
                if (i < (records.length - 1)) {
                    sb.append(',');
                }
            }
        }

        return sb.toString();
    }
}
