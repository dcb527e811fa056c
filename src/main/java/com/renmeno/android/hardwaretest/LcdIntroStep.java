/*
 * Opening screen of the LCD test; it shows only instructions and a Start button. A pass moves to
 * the first colour screen by bumping stepIndex and relaunching. Any other non-null answer is
 * recorded as the whole test's result.
 */
package com.renmeno.android.hardwaretest;

import android.content.Context;

import com.renmeno.android.resources.Strings;
import com.renmeno.devicerepair.RepairManager;
import com.renmeno.devicerepair.TestResult;

public final class LcdIntroStep extends HardwareTestStep
{
    final LcdTest lcdTest;
    
    public LcdIntroStep(LcdTest lcdTest)
    {
        super(lcdTest);
        this.lcdTest = lcdTest;
        final Context ctx = RepairManager.getContext();
        label = ctx.getString(Strings.hardware_test_lcd_step0);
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
            lcdTest.stepIndex++;
            lcdTest.launchActivity();
        }
        else if (result != null)
            lcdTest.recordResult(result);
    }
}
