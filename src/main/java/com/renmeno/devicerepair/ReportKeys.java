/*
 * Holds the string names of the XML elements that make up device repair reports, grouped roughly
 * by report section. Writers such as HwTestResult.writeXml pass these fields to XmlWriter instead
 * of literal strings. Several fields hold the same text, for example idKey, applicationIdKey,
 * diagnosticIdKey and eventIdKey are all "id", so one element name is reused under different
 * parents. Fields with equal text are still separate fields, so changing the literal of one leaves
 * the others as they are. The fields are static but not final, so their values are read at run
 * time.
 */
package com.renmeno.devicerepair;

public final class ReportKeys {
    /**
     * Names for hardware check results, one per component; more of these follow at the end of the
     * class.
     */
    public static String microphoneKey = "microphone";
    public static String proximityKey  = "proximity";
    public static String screenPixelsKey = "screen_pixels";
    public static String vibrationKey = "vibration";
    public static String wifiKey = "wifi";
    public static String screenLcdKey = "screen_lcd";
    public static String testResultsMsgKey = "test_results_msg";
    public static String requestIdKey = "request_id";
    /**
     * Holds the same text as runTimeElementKey further down.
     */
    public static String runTimeKey = "run_time";
    public static String resultKey = "result";
    
    /**
     * Names for device information results; HwTestResult.writeXml nests hwDinfoIdKey,
     * dinfoResultKey and runTimeElementKey inside hwDeviceInfoResultKey.
     */
    public static String hwDeviceInfoResultsKey = "hw_device_info_results";
    public static String deviceInfoResultKey = "device_info_result";
    public static String hwDeviceInfoResultKey = "hw_device_info_result";
    public static String diagnosticsKey = "diagnostics";
    public static String applicationsKey = "applications";
    /**
     * Holds the same text as rsaTypeKey further down.
     */
    public static String rsaKey = "rsa";
    public static String dinfoIdKey = "dinfo_id";
    public static String hwDinfoIdKey = "hw_dinfo_id";
    public static String dinfoResultKey = "dinfo_result";
    public static String runTimeElementKey = "run_time";
    public static String dinfoDetailsKey = "dinfo_details";
    /**
     * HwTestResult.writeXml writes successKey, failKey and noexecKey as empty tags for an OK, a
     * failed and a not-run result.
     */
    public static String successKey = "success";
    public static String failKey = "fail";
    public static String notifKey = "notif";
    public static String noexecKey = "noexec";
    
    /**
     * APN setting names; apnNameKey below reuses "name", like the application and disk name keys.
     */
    public static String goodKey = "good";
    public static String apnsKey = "apns";
    public static String proxyKey = "proxy";
    public static String proxyPortKey = "proxy_port";
    public static String mmscKey = "mmsc";
    public static String mmsProxyKey = "mms_proxy";
    public static String mmsProxyPortKey = "mms_proxy_port";
    public static String apnTypeKey = "apn_type";
    public static String thresholdsKey = "thresholds";
    public static String thresholdKey = "threshold";
    
    public static String idKey = "id";
    /**
     * Holds the same text as failKey above, so a threshold level and a test failure share the
     * element name "fail".
     */
    public static String failLevelKey = "fail";
    public static String warnKey = "warn";
    public static String cpuKey = "cpu";
    public static String memoryKey = "memory";
    public static String datausageKey = "datausage";
    public static String dataCellularKey = "data_cellular";
    public static String dataWifiKey = "data_wifi";
    public static String applicationKey = "application";
    /**
     * The application* keys repeat the top-level texts id, cpu, memory, datausage, data_cellular
     * and data_wifi, so only the enclosing element tells them apart.
     */
    public static String applicationIdKey = "id";
    public static String applicationNameKey = "name";
    public static String applicationVersionKey = "version";
    public static String installDateKey = "install_date";
    public static String applicationCpuKey = "cpu";
    public static String applicationMemoryKey = "memory";
    public static String applicationDatausageKey = "datausage";
    public static String applicationDataCellularKey = "data_cellular";
    public static String applicationDataWifiKey = "data_wifi";
    public static String deadKey = "dead";
    public static String overHeatKey = "over_heat";
    public static String coldKey = "cold";
    public static String overVoltageKey = "over_voltage";
    public static String unknownFailKey = "unknown_fail";
    public static String diskKey = "disk";
    /**
     * diskNameKey reuses "name", like applicationNameKey and apnNameKey.
     */
    public static String diskNameKey = "name";
    public static String diskSizeKey = "size";
    public static String diskFreeKey = "free";
    
    public static String attrKey = "attr";
    public static String dataEnabledKey = "data_enabled";
    public static String roamingEnabledKey = "roaming_enabled";
    public static String normalKey = "normal";
    public static String vibrateKey = "vibrate";
    public static String silentKey = "silent";
    public static String diagnosticKey = "diagnostic";
    public static String diagnosticIdKey = "id";
    public static String valueKey = "value";
    public static String apnKey = "apn";
    public static String isCurrentKey = "is_current";
    public static String isRequiredKey = "is_required";
    public static String apnNameKey = "name";
    public static String apnHostKey = "apn_host";
    public static String usernameKey = "username";
    public static String passwordKey = "password";
    public static String serverKey = "server";
    public static String airplaneKey = "airplane";
    
    public static String notificationKey = "notification";
    public static String appIdKey = "app_id";
    public static String appNameKey = "app_name";
    public static String appVersionKey = "app_version";
    /**
     * Holds the same text as timeUsageSecElementKey further down.
     */
    public static String timeUsageSecKey = "timeusage_sec";
    public static String notifDataKey = "notif_data";
    public static String notifTypeKey = "notif_type";
    public static String applicationEventKey = "application_event";
    public static String eventKey = "event";
    /**
     * app_cpu, app_memory and app_datatotal, together with app_virus below, match AppMetric
     * constant names; the cellular and wifi variants here do not.
     */
    public static String appCpuKey = "app_cpu";
    public static String appMemoryKey = "app_memory";
    public static String appDataTotalKey = "app_datatotal";
    public static String appDataCellularKey = "app_datacellular";
    public static String appDataWifiKey = "app_datawifi";
    public static String appKey = "app";
    public static String notifValueKey = "notif_value";
    public static String appVirusKey = "app_virus";
    public static String isNotifiedKey = "is_notified";
    public static String isLookedKey = "is_looked";
    
    public static String noConnectEventKey = "no_connect_event";
    public static String eventTypeKey = "event_type";
    public static String timeKey = "time";
    public static String locationKey = "location";
    public static String latitudeKey = "latitude";
    public static String longitudeKey = "longitude";
    public static String accuracyKey = "accuracy";
    public static String upKey = "up";
    public static String downKey = "down";
    public static String dataPercentKey = "datapercent";
    public static String timeUsageSecElementKey = "timeusage_sec";
    
    public static String virusStatusKey = "virus_status";
    public static String virusKey = "virus";
    public static String ignoredKey = "ignored";
    public static String cleanedKey = "cleaned";
    
    public static String pushNotificationMsgKey = "push_notification_msg";
    /**
     * eventIdKey is one more "id" alias, and rsaTypeKey repeats rsaKey.
     */
    public static String eventIdKey = "id";
    public static String ctKey = "ct";
    public static String rsaTypeKey = "rsa";
    public static String statusKey = "status";
    
    public static String drReportsMsgKey = "dr_reports_msg";
    public static String drReports2MsgKey = "dr_reports2_msg";
    public static String reportDateKey = "report_date";
    public static String dayKey = "day";
    public static String monthKey = "month";
    public static String yearKey = "year";
    public static String problemKey = "problem";
    public static String problemEventKey = "problem_event";
    public static String isErrorKey = "is_error";
    public static String isFixedKey = "is_fixed";
    public static String startTimeKey = "start_time";
    public static String endTimeKey = "end_time";
    public static String isAutofixedKey = "is_autofixed";
    public static String batteryLevelKey = "battery_level";
    public static String cellTowerKey = "cell_tower";
    public static String cellTowerEventKey = "cell_tower_event";
    /**
     * cellId, lac, mnc, mcc, networkType and rssi mirror the towers and droppedEvents column names
     * in HistoryDbHelper.
     */
    public static String cellIdKey = "cell_id";
    public static String lacKey = "lac";
    public static String mncKey = "mnc";
    public static String mccKey = "mcc";
    public static String networkTypeKey = "network_type";
    public static String rssiKey = "rssi";
    
    public static String drQuestnrReportMsgKey = "dr_questnr_report_msg";
    public static String questnrResultKey = "questnr_result";
    public static String questionIdKey = "question_id";
    public static String rangeValueKey = "range_value";

    public static String batteryHealthKey  = "battery_health";
    public static String cpuLevelKey = "cpu_level";
    public static String dataStatusKey = "data_status";
    public static String disksKey = "disks";
    public static String fwVersionKey = "fw_version";
    public static String googleAccountKey  = "google_account";
    public static String googlePlayKey  = "google_play";
    public static String gpsEnabledKey = "gps_enabled";
    /**
     * Holds the same text as rssiKey above.
     */
    public static String rssiValueKey = "rssi";
    public static String connectivityKey = "connectivity";
    public static String profileStateKey = "profile_state";
    public static String unknownSrcKey = "unknownsrc";
    public static String usbDebugKey = "usb_debug";
    
    /**
     * More per-component hardware check names, alongside microphone through screen_lcd at the top
     * of the class.
     */
    public static String motionKey = "motion";
    public static String bluetoothKey = "bluetooth";
    public static String buttonKey = "button";
    public static String brightnessKey = "brightness";
    public static String cameraFrontKey = "camera_front";
    public static String cameraBackKey = "camera_back";
    public static String touchKey = "touch";
    public static String earpieceSpeakerKey = "earpiece_speaker";
    public static String flashKey = "flash";
    public static String loudSpeakerKey = "loud_speaker";
}
