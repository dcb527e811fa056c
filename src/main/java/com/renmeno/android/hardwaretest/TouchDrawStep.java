/*
 * First touch-test screen: opens a drawing activity for the user to trace on, with the Skip and
 * Exit buttons hidden. A pass sets stepIndex to 1 and relaunches for the confirmation screen.
 */
package com.renmeno.android.hardwaretest;

import android.content.Intent;

import com.renmeno.android.activities.DrawingActivity;
import com.renmeno.android.resources.Strings;
import com.renmeno.devicerepair.RepairManager;
import com.renmeno.devicerepair.TestResult;

public final class TouchDrawStep extends HardwareTestStep
{
    
    final TouchTest touchTest;
    
    public TouchDrawStep(TouchTest touchTest)
    {
        super(touchTest);
        this.touchTest = touchTest;
        label = RepairManager.getContext().getString(Strings.hardware_test_touch_step0);
        hideSkipButton();
        hideExitButton();
    }
    
    @Override
    public final void start()
    {
        // The drawing screen opens only while the "draw" flag is set.
        if (RepairManager.getConfig().getBoolean("draw"))
        {
            final Intent intent = new Intent(activity, DrawingActivity.class);
            // Request code 40 identifies this launch when the drawing activity returns its result
            // to the hosting activity.
            activity.startActivityForResult(intent, 40);
        }
    }
    
    @Override
    public final void finish(TestResult result)
    {
        if (result == TestResult.TestResultOK)
        {
            touchTest.stepIndex = 1;
            touchTest.launchActivity();
        }
    }
}
