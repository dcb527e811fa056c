/*
 * Vibrates the device for up to ten seconds and asks whether it was felt. finish cancels the
 * vibration before recording the answer on the vibrate test.
 */
package com.renmeno.android.hardwaretest;

import android.content.Context;
import android.os.Vibrator;

import com.renmeno.android.resources.Strings;
import com.renmeno.devicerepair.RepairManager;
import com.renmeno.devicerepair.TestResult;

public final class VibrateStep extends HardwareTestStep
{
    final VibrateTest vibrateTest;
    
    public VibrateStep(VibrateTest vibrateTest)
    {
        super(vibrateTest);
        this.vibrateTest = vibrateTest;
        final Context ctx = RepairManager.getContext();
        label = ctx.getString(Strings.hardware_test_vibrate_step0);
        passLabel = ctx.getString(Strings.hardware_test_yes);
        failLabel = ctx.getString(Strings.hardware_test_no);
    }
    
    Vibrator vibrator;
    
    @Override
    public final void start()
    {
        vibrator = (Vibrator)activity.getSystemService(Context.VIBRATOR_SERVICE);
        // 10000 ms is ten seconds; an earlier answer cuts it short through cancel in finish.
        vibrator.vibrate(10000L);
    }
    
    @Override
    public final void finish(TestResult result)
    {
        if (result != null)
        {
            // vibrator is null if finish runs before start.
            if (vibrator != null)
                vibrator.cancel();
            vibrateTest.recordResult(result);
        }
    }
}
