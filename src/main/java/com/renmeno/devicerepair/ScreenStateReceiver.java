/*
 * Tracks screen-on time and a baseline taken at unplug for a shared TestCpuUsage, driven by
 * broadcasts. Screen on records a start time, and screen off adds the elapsed on-time to a running
 * total and saves it to the prefs. Power disconnect resets and saves the CPU uptime start, the
 * wall-clock start and the on-time total, then restarts on-time counting. Each change is written
 * to the TestCpuUsage fields and mirrored into its prefs with commit.
 */
package com.renmeno.devicerepair;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

final class ScreenStateReceiver extends BroadcastReceiver
{
    final TestCpuUsage usage;
    
    private ScreenStateReceiver(final TestCpuUsage usage) {
        super();
        this.usage = usage;
    }
    
    /**
     * The byte argument is ignored; it only selects this constructor.
     */
    ScreenStateReceiver(final TestCpuUsage usage, final byte b) {
        this(usage);
    }
    
    @Override
    public final void onReceive(final Context context, final Intent intent) {
        if (intent.getAction().equals("android.intent.action.SCREEN_OFF")) {
            final TestCpuUsage usage = this.usage;
            // Adds the on-time since the last SCREEN_ON; for example, on at 1000 ms and off at
            // 61000 ms adds 60000.
            usage.screenOnTotal += System.currentTimeMillis() - this.usage.screenOnStart;
            this.usage.prefs.edit().putLong("screenOnTotalTime", this.usage.screenOnTotal).commit();
            return;
        }
        if (intent.getAction().equals("android.intent.action.SCREEN_ON")) {
            this.usage.screenOnStart = System.currentTimeMillis();
            return;
        }
        if (intent.getAction().equals("android.intent.action.ACTION_POWER_DISCONNECTED")) {
            final TestCpuUsage usage2 = this.usage;
            // uptimeMillis stops during deep sleep while currentTimeMillis keeps running, so the
            // two starts below track different clocks from the same moment.
            usage2.cpuStart = SystemClock.uptimeMillis();
            this.usage.prefs.edit().putLong("cpuStart", this.usage.cpuStart).commit();
            final TestCpuUsage usage3 = this.usage;
            usage3.wallStart = System.currentTimeMillis();
            this.usage.prefs.edit().putLong("timeStart", this.usage.wallStart).commit();
            final TestCpuUsage usage4 = this.usage;
            usage4.screenOnTotal = 0L;
            this.usage.prefs.edit().putLong("screenOnTotalTime", this.usage.screenOnTotal).commit();
            final TestCpuUsage usage5 = this.usage;
            // Counting restarts now although no SCREEN_ON arrived, and this start is not saved to
            // prefs.
            usage5.screenOnStart = System.currentTimeMillis();
        }
    }
}
