/*
 * Pixel test made of intro, fill and outro screens. Each step sets the next index directly, so the
 * array order must stay as written.
 */
package com.renmeno.android.hardwaretest;

import com.renmeno.android.resources.Strings;
import com.renmeno.devicerepair.RepairManager;
import com.renmeno.devicerepair.ReportKeys;

public final class ScreenPixelsTest extends HardwareTest
{
    
    @Override
    public final String getId()
    {
        return ReportKeys.screenPixelsKey;
    }
    
    public ScreenPixelsTest()
    {
        title = RepairManager.getContext().getString(Strings.hardware_test_screen_piexls);
        
        steps = new HardwareTestStep[ ]
        { new ScreenPixelsIntroStep(this), new ScreenPixelsFillStep(this), new ScreenPixelsOutroStep(this) };
    }
    
}
