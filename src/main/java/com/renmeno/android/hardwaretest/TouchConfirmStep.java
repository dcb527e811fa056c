/*
 * Second touch-test screen, reached after drawing, asking whether every touch registered. A
 * non-null yes or no becomes the touch test result.
 */
package com.renmeno.android.hardwaretest;

import android.content.Context;

import com.renmeno.android.resources.Strings;
import com.renmeno.devicerepair.RepairManager;
import com.renmeno.devicerepair.TestResult;

public final class TouchConfirmStep extends HardwareTestStep
{
    final TouchTest touchTest;
    
    public TouchConfirmStep(TouchTest touchTest)
    {
        super(touchTest);
        this.touchTest = touchTest;
        final Context ctx = RepairManager.getContext();
        label = ctx.getString(Strings.hardware_test_touch_step1);
        passLabel = ctx.getString(Strings.hardware_test_yes);
        failLabel = ctx.getString(Strings.hardware_test_no);
    }
    
    @Override
    public final void start()
    {
        
    }
    
    @Override
    public final void finish(TestResult result)
    {
        if (result != null)
            touchTest.recordResult(result);
    }
    
}
