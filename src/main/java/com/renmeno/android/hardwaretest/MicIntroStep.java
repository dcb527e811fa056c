/*
 * Intro screen of the microphone test. Its Start answer jumps to the recording step at index 1 and
 * relaunches the activity. Any answer other than a pass, including a failure, records nothing
 * here.
 */
package com.renmeno.android.hardwaretest;

import android.content.Context;

import com.renmeno.android.resources.Strings;
import com.renmeno.devicerepair.RepairManager;
import com.renmeno.devicerepair.TestResult;

public final class MicIntroStep extends HardwareTestStep
{
    final MicrophoneTest microphoneTest;
    
    public MicIntroStep(MicrophoneTest microphoneTest)
    {
        super(microphoneTest);
        this.microphoneTest = microphoneTest;
        
        final Context ctx = RepairManager.getContext();
        label = ctx.getString(Strings.hardware_test_microphone_step0);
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
            // A fixed index rather than an increment, so a repeated pass still lands on the
            // recording step.
            microphoneTest.stepIndex = 1;
            microphoneTest.launchActivity();
        }
    }
}
