/*
 * Wi-Fi test that always has a scan step and, when built with extraSteps true, a second result
 * step. It also keeps package-visible fields for a Wi-Fi manager, the earlier Wi-Fi state and a
 * map of found networks.
 */
package com.renmeno.android.hardwaretest;

import android.net.wifi.WifiManager;

import com.renmeno.android.resources.Strings;
import com.renmeno.devicerepair.RepairManager;
import com.renmeno.devicerepair.ReportKeys;

import java.util.HashMap;

public final class WifiTest extends HardwareTest
{
    
    @Override
    public final String getId()
    {
        return ReportKeys.wifiKey;
    }
    
    public WifiTest(final boolean extraSteps)
    {
        title = RepairManager.getContext().getString(Strings.hardware_test_wifi);
        hasExtraSteps = extraSteps;
        if (hasExtraSteps)
            steps = new HardwareTestStep[ ]
            { new WifiScanStep(this), new WifiResultStep(this) };
        else
            steps = new HardwareTestStep[ ]
            { new WifiScanStep(this) };
    }
    
    WifiManager wifiManager;
    
    /**
     * Whether Wi-Fi was on before the test; starts true.
     */
    boolean wasEnabled = true;
    
    /**
     * Maps strings to strings and starts empty for each WifiTest instance.
     */
    HashMap<String, String> foundNetworks = new HashMap<String, String>();
}
