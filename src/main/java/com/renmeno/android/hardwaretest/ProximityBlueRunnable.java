/*
 * Turns the proximity step's layout blue on the UI thread when the sensor reads a distance of
 * zero.
 */
package com.renmeno.android.hardwaretest;

import android.graphics.Color;

final class ProximityBlueRunnable implements Runnable
{
    final ProximityStep owner;
    
    ProximityBlueRunnable(ProximityStep owner)
    {
        this.owner = owner;
    }
    
    @Override
    public final void run()
    {
        owner.layout.setBackgroundColor(Color.BLUE);
    }
}
