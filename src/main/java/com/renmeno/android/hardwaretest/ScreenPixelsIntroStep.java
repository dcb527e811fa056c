/*
 * Intro of the pixel test, showing instructions and a Start button. A pass sets stepIndex to 1 and
 * relaunches for the fill screen. Other answers record nothing, so the test result is unchanged.
 */
package com.renmeno.android.hardwaretest;

import android.content.Context;

import com.renmeno.android.resources.Strings;
import com.renmeno.devicerepair.RepairManager;
import com.renmeno.devicerepair.TestResult;

public final class ScreenPixelsIntroStep extends HardwareTestStep
{
    final ScreenPixelsTest pixelsTest;
    
    public ScreenPixelsIntroStep(ScreenPixelsTest pixelsTest)
    {
        super(pixelsTest);
        this.pixelsTest = pixelsTest;
        final Context ctx = RepairManager.getContext();
        label = ctx.getString(Strings.hardware_test_screen_piexls_step0);
        passLabel = ctx.getString(Strings.hardware_test_start);
    }
    
    @Override
    public final void start()
    {
        
    }
    
    @Override
    public final void finish(TestResult result)
    {
        if (result == TestResult.TestResultOK)
        {
            pixelsTest.stepIndex = 1;
            pixelsTest.launchActivity();
        }
    }
}
