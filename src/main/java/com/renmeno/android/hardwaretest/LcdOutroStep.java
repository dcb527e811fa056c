/*
 * Final LCD screen, asking whether the colours looked right. Its yes or no answer becomes the LCD
 * test result, and a null answer records nothing.
 */
package com.renmeno.android.hardwaretest;

import android.content.Context;

import com.renmeno.android.resources.Strings;
import com.renmeno.devicerepair.RepairManager;
import com.renmeno.devicerepair.TestResult;

public final class LcdOutroStep extends HardwareTestStep
{
    final LcdTest lcdTest;
    
    public LcdOutroStep(LcdTest lcdTest)
    {
        super(lcdTest);
        this.lcdTest = lcdTest;
        
        final Context ctx = RepairManager.getContext();
        label = ctx.getString(Strings.hardware_test_lcd_step1);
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
        
        // No index change follows, so the test ends here.
        if (result != null)
            lcdTest.recordResult(result);
    }
    
}
