/*
 * Final pixel-test screen; its yes or no answer becomes the test result.
 */
package com.renmeno.android.hardwaretest;

import android.content.Context;

import com.renmeno.android.resources.Strings;
import com.renmeno.devicerepair.RepairManager;
import com.renmeno.devicerepair.TestResult;

public final class ScreenPixelsOutroStep extends HardwareTestStep
{
    final ScreenPixelsTest pixelsTest;
    
    public ScreenPixelsOutroStep(ScreenPixelsTest pixelsTest)
    {
        super(pixelsTest);
        this.pixelsTest = pixelsTest;
        final Context ctx = RepairManager.getContext();
        label = ctx.getString(Strings.hardware_test_screen_piexls_step2);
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
        // The answer is passed on even when null; recordResult stores nothing for a null result
        // and only drops its timer.
        pixelsTest.recordResult(result);
    }
    
}
