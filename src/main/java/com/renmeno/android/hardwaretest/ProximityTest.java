/*
 * Proximity test with a single step, titled from string resources and stored under the proximity
 * report key.
 */
package com.renmeno.android.hardwaretest;

import com.renmeno.android.resources.Strings;
import com.renmeno.devicerepair.RepairManager;
import com.renmeno.devicerepair.ReportKeys;

public final class ProximityTest extends HardwareTest
{
    
    @Override
    public final String getId()
    {
        return ReportKeys.proximityKey;
    }
    
    public ProximityTest()
    {
        title = RepairManager.getContext().getString(Strings.hardware_test_proximity);
        
        steps = new HardwareTestStep[ ]
        { new ProximityStep(this) };
    }
}
