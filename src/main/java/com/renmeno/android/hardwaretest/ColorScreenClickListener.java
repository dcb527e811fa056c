/*
 * Taps on a colour screen count as a pass: the owning step advances the test, then the current
 * activity closes.
 */
package com.renmeno.android.hardwaretest;

import android.view.View;

import com.renmeno.devicerepair.TestResult;

final class ColorScreenClickListener implements View.OnClickListener
{
    final ColorScreenStep owner;
    
    ColorScreenClickListener(ColorScreenStep owner)
    {
        this.owner = owner;
    }
    
    @Override
    public final void onClick(View v)
    {
        owner.finish(TestResult.TestResultOK);
        owner.activity.finish();
    }
}
