/*
 * Process-wide entry point for the repair checks. init stores the debug flag, application context
 * and ConfigStore, then builds the single instance. That instance creates device info and
 * location, registers one RepairTest per class keyed by that class, builds a HardwareTestRegistry,
 * and starts DailyStatsManager with the applications test. getInstance throws until init has run,
 * and before then the static context, config and debug getters return null or false. getTests
 * hands out a fresh list sorted by TestOrderComparator.
 */
package com.renmeno.devicerepair;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.renmeno.android.HardwareTestRegistry;
import com.renmeno.android.hardwaretest.HardwareTest;
import com.renmeno.android.lib.common.ALocation;
import com.renmeno.android.lib.common.ConfigStore;
import com.renmeno.android.lib.common.DeviceInfoProvider;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public final class RepairManager
{
    private static ConfigStore config;
    private static RepairManager instance;
    private static boolean debugMode;
    private static Context appContext;
    private HardwareTestRegistry hardwareTests;
    private ALocation location;
    private DeviceInfoProvider deviceInfo;
    private HashMap<Class<?>, RepairTest> testsByClass;
    
    public static void init(final Context context, final boolean debugMode, final InputStream inputStream) {
        RepairManager.debugMode = debugMode;
        // appContext is assigned before the constructor runs because the constructor calls
        // getSimState, which reads it.
        RepairManager.config = new ConfigStore(RepairManager.appContext = context);
        // Calling init again replaces the instance, and with it every registered test.
        RepairManager.instance = new RepairManager(context, inputStream);
    }
    
    public static RepairManager getInstance() {
        if (RepairManager.instance == null) {
            throw new RuntimeException("Device Repair: init was not called");
        }
        return RepairManager.instance;
    }
    
    public static Context getContext() {
        return RepairManager.appContext;
    }
    
    public static ConfigStore getConfig() {
        return RepairManager.config;
    }
    
    public static boolean isDebugMode() {
        return RepairManager.debugMode;
    }
    
    public static boolean isInitialized() {
        return RepairManager.instance != null;
    }
    
    private RepairManager(final Context context, final InputStream inputStream) {
        super();
        // Device info is built knowing whether a usable SIM is present.
        this.deviceInfo = new DeviceInfoProvider(context, getSimState() == TelephonyManager.SIM_STATE_READY);
        this.location = new ALocation(context);
        (this.testsByClass = new HashMap<Class<?>, RepairTest>()).put(TestAirplaneMode.class, new TestAirplaneMode());
        this.testsByClass.get(TestAirplaneMode.class).setName("Airplane Mode");
        // The stream passed to init is used only by TestAPN.
        this.testsByClass.put(TestAPN.class, new TestAPN(inputStream));
        this.testsByClass.get(TestAPN.class).setName("APN Settings");
        this.testsByClass.put(TestDataOn.class, new TestDataOn());
        this.testsByClass.get(TestDataOn.class).setName("Data status");
        this.testsByClass.put(TestNetworkType.class, new TestNetworkType());
        this.testsByClass.get(TestNetworkType.class).setName("Network Type");
        this.testsByClass.put(TestNetworkStrength.class, new TestNetworkStrength());
        this.testsByClass.get(TestNetworkStrength.class).setName("Signal Strength");
        this.testsByClass.put(TestBatteryStatus.class, new TestBatteryStatus());
        this.testsByClass.get(TestBatteryStatus.class).setName("Battery Status");
        this.testsByClass.put(TestBatteryLevel.class, new TestBatteryLevel());
        this.testsByClass.get(TestBatteryLevel.class).setName("Battery Level");
        this.testsByClass.put(TestDisk.class, new TestDisk(context));
        this.testsByClass.get(TestDisk.class).setName("Disk Space");
        this.testsByClass.put(TestProfile.class, new TestProfile());
        this.testsByClass.get(TestProfile.class).setName("Ringtone Profile");
        this.testsByClass.put(TestGps.class, new TestGps());
        this.testsByClass.get(TestGps.class).setName("GPS Status");
        this.testsByClass.put(TestGoogleAccount.class, new TestGoogleAccount((byte)0));
        this.testsByClass.get(TestGoogleAccount.class).setName("Google Account");
        this.testsByClass.put(TestFirmware.class, new TestFirmware());
        this.testsByClass.get(TestFirmware.class).setName("Test Firmware");
        this.testsByClass.put(TestCpuUsage.class, new TestCpuUsage(context));
        this.testsByClass.get(TestCpuUsage.class).setName("Background CPU");
        this.testsByClass.put(TestSecurity.class, new TestSecurity());
        this.testsByClass.get(TestSecurity.class).setName("Security");
        this.testsByClass.put(TestApplications.class, new TestApplications());
        this.testsByClass.get(TestApplications.class).setName("Applications");
        this.hardwareTests = new HardwareTestRegistry();
        // This must come after the applications test is registered, since that instance is passed
        // in.
        DailyStatsManager.init(context, (TestApplications)this.testsByClass.get(TestApplications.class));
    }
    
    public final RepairTest getTest(final Class<?> clazz) {
        return this.testsByClass.get(clazz);
    }
    
    public final List<RepairTest> getTests() {
        // Copying the map values into a new list keeps the sort away from the map and lets callers
        // change the list freely.
        final ArrayList<RepairTest> list = new ArrayList<RepairTest>((Collection<? extends RepairTest>)this.testsByClass.values());
        Collections.sort(list, new TestOrderComparator(this));
        return list;
    }
    
    public final ArrayList<HardwareTest> getHardwareTests() {
        // A new list is built on each call.
        return new ArrayList<HardwareTest>(this.hardwareTests.getTests());
    }
    
    public final HardwareTest getHardwareTest(final Class<?> clazz) {
        return this.hardwareTests.getTest(clazz);
    }
    
    public final DeviceInfoProvider getDeviceInfo() {
        return this.deviceInfo;
    }
    
    public final ALocation getLocation() {
        return this.location;
    }
    
    public static int getSimState() {
        // "phone" is Context.TELEPHONY_SERVICE; this reads through the stored context, so it needs
        // init to have set appContext.
        return ((TelephonyManager)RepairManager.appContext.getSystemService("phone")).getSimState();
    }
}
