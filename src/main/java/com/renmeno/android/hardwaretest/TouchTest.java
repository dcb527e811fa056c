/*
 * Touch test in two screens, drawing and then confirmation, stored under the touch report key.
 */
package com.renmeno.android.hardwaretest;

import com.renmeno.android.resources.Strings;
import com.renmeno.devicerepair.RepairManager;
import com.renmeno.devicerepair.ReportKeys;

public final class TouchTest extends HardwareTest
{
    
    @Override
    public final String getId()
    {
        return ReportKeys.touchKey;
    }
    
    public TouchTest()
    {
        title = RepairManager.getContext().getString(Strings.hardware_test_touch);
        
        steps = new HardwareTestStep[ ]
        { new TouchDrawStep(this), new TouchConfirmStep(this) };
    }
}
