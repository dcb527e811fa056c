/*
 * Defines the LCD test as seven screens in order: an intro, five solid colours and a closing
 * question.
 */
package com.renmeno.android.hardwaretest;

import android.graphics.Color;

import com.renmeno.android.resources.Strings;
import com.renmeno.devicerepair.RepairManager;
import com.renmeno.devicerepair.ReportKeys;

public final class LcdTest extends HardwareTest
{
    public LcdTest()
    {
        title = RepairManager.getContext().getString(Strings.hardware_test_lcd);
        
        // Order matters: each colour step advances with stepIndex++, so green at index 1 through
        // red at 5 lead to the outro at 6.
        steps = new HardwareTestStep[ ]
        { new LcdIntroStep(this), new ColorScreenStep(this, Color.GREEN, "green"), new ColorScreenStep(this, Color.BLUE, "blue"), new ColorScreenStep(this, Color.BLACK, "black"), new ColorScreenStep(this, Color.WHITE, "white"), new ColorScreenStep(this, Color.RED, "red"), new LcdOutroStep(this) };
    }
    
    @Override
    public final String getId()
    {
        return ReportKeys.screenLcdKey;
    }
    
}
