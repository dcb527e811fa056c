/*
 * Clears the proximity step's layout background on the UI thread whenever the sensor reads a
 * non-zero distance.
 */
package com.renmeno.android.hardwaretest;

import android.graphics.Color;

final class ProximityClearRunnable implements Runnable
{
    final ProximityStep owner;
    
    ProximityClearRunnable(ProximityStep owner)
    {
        this.owner = owner;
    }
    
    @Override
    public final void run()
    {
        owner.layout.setBackgroundColor(Color.TRANSPARENT);
    }
}
