/*
 * Shows one solid colour across the whole activity. A tap anywhere passes the step, which bumps
 * the shared step index on the LCD test and relaunches the test activity for the next screen.
 */
package com.renmeno.android.hardwaretest;

import android.widget.LinearLayout;

import com.renmeno.devicerepair.TestResult;

public final class ColorScreenStep extends HardwareTestStep
{
    final LcdTest lcdTest;
    
    private int color;
    
    private String colorName;
    
    public ColorScreenStep(LcdTest lcdTest, int color, String colorName)
    {
        super(lcdTest);
        this.lcdTest = lcdTest;
        this.color = color;
        this.colorName = colorName;
    }
    
    @Override
    public final void start()
    {
        final LinearLayout layout = new LinearLayout(activity);
        layout.setBackgroundColor(color);
        layout.setOnClickListener(new ColorScreenClickListener(this));
        
        activity.setContentView(layout);
    }
    
    @Override
    public final void finish(TestResult result)
    {
        if (result == TestResult.TestResultOK)
        {
            // Only a pass advances; any other result leaves the index alone and records nothing
            // here.
            lcdTest.stepIndex++;
            lcdTest.launchActivity();
        }
    }
}
