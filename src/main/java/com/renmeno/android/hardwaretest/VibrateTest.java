/*
 * Vibration test with a single step, titled from string resources and stored under the vibration
 * report key.
 */
package com.renmeno.android.hardwaretest;

import com.renmeno.android.resources.Strings;
import com.renmeno.devicerepair.RepairManager;
import com.renmeno.devicerepair.ReportKeys;

public final class VibrateTest extends HardwareTest
{
    
    @Override
    public final String getId()
    {
        return ReportKeys.vibrationKey;
    }
    
    public VibrateTest()
    {
        title = RepairManager.getContext().getString(Strings.hardware_test_vibrate);
        steps = new HardwareTestStep[ ]
        { new VibrateStep(this) };
    }
}
