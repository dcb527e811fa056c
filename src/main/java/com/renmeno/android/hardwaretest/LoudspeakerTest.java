/*
 * Loudspeaker test with a single step; its title comes from string resources and its results are
 * stored under the loudspeaker report key.
 */
package com.renmeno.android.hardwaretest;

import com.renmeno.android.resources.Strings;
import com.renmeno.devicerepair.RepairManager;
import com.renmeno.devicerepair.ReportKeys;

public final class LoudspeakerTest extends HardwareTest
{
    @Override
    public final String getId()
    {
        return ReportKeys.loudSpeakerKey;
    }
    
    public LoudspeakerTest()
    {
        title = RepairManager.getContext().getString(Strings.hardware_test_loudspeaker);
        
        steps = new HardwareTestStep[ ]
        { new LoudspeakerStep(this) };
    }
}
