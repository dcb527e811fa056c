/*
 * Middle screen of the pixel test. It has no labels and asks the activity to hide its layout after
 * a delay, leaving the screen free for inspection. A pass jumps to the outro at index 2.
 */
package com.renmeno.android.hardwaretest;

import com.renmeno.devicerepair.TestResult;

public final class ScreenPixelsFillStep extends HardwareTestStep
{
    
    final ScreenPixelsTest pixelsTest;
    
    public ScreenPixelsFillStep(ScreenPixelsTest pixelsTest)
    {
        super(pixelsTest);
        this.pixelsTest = pixelsTest;
    }
    
    @Override
    public final void start()
    {
        activity.hideLayoutDelayed();
    }
    
    @Override
    public final void finish(TestResult result)
    {
        if (result == TestResult.TestResultOK)
        {
            pixelsTest.stepIndex = 2;
            pixelsTest.launchActivity();
        }
    }
}
