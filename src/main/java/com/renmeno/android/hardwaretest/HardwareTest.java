/*
 * Base for a multi-screen hardware test: subclasses fill steps, and stepIndex selects the step
 * that getCurrentStep returns. Screens are shown by starting the hardware test activity with this
 * class's name through launchActivity; reset rewinds to the first step and relaunches, and steps
 * move on by changing stepIndex and relaunching. recordResult keeps the outcome in memory, in
 * default shared preferences under the id plus "_last_run", and in the daily stats database when
 * one is available; the constructor reads that time back.
 */
package com.renmeno.android.hardwaretest;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.renmeno.android.activities.DRHwTestActivity;
import com.renmeno.devicerepair.DailyStatsManager;
import com.renmeno.devicerepair.RepairManager;
import com.renmeno.devicerepair.TestResult;
import com.renmeno.devicerepair.hwtest.HwTestResult;
import com.renmeno.devicerepair.stats.RepairDataStore;

import java.util.Date;

public abstract class HardwareTest extends HwTestResult
{
    public String title;
    
    @Override
    public abstract String getId();
    
    protected HardwareTestStep[ ] steps;
    
    protected int stepIndex;
    
    public Integer position, subPosition;
    
    public final HardwareTestStep getCurrentStep()
    {
        // Throws ArrayIndexOutOfBoundsException if stepIndex has moved past the last step.
        return steps[stepIndex];
    }
    
    public final void launchActivity()
    {
        try
        {
            final Intent intent = new Intent(RepairManager.getContext(), DRHwTestActivity.class);
            // NEW_TASK is needed because the activity is started from the application context
            // rather than from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The extra carries the subclass's fully qualified class name, not the title or the
            // id.
            intent.putExtra("test", getClass().getName());
            RepairManager.getContext().startActivity(intent);
        }
        catch (Exception e)
        {
            
        }
    }
    
    private TestCallback timer;
    
    public final void reset(final Integer position, final Integer subPosition)
    {
        this.position = position;
        this.subPosition = subPosition;
        timer = null;
        result = TestResult.TestResultNotRun;
        stepIndex = 0;
        launchActivity();
    }
    
    public TestResult result = TestResult.TestResultNotRun;
    
    protected final void recordResult(final TestResult result)
    {
        // A null result stores nothing; only the timer reference below is cleared.
        if (result != null)
        {
            this.result = result;
            lastRun = new Date();
            
            final SharedPreferences storage = PreferenceManager.getDefaultSharedPreferences(RepairManager.getContext());
            final Editor editor = storage.edit();
            editor.putLong(getId() + "_last_run", lastRun.getTime());
            editor.commit();
            
            DailyStatsManager.getInstance();
            RepairDataStore db = DailyStatsManager.getDatabase();
            if (db != null)
            {
                db.storeHwTest(this);
            }
        }
        if (this.timer != null)
            this.timer = null;
    }
    
    public HardwareTest()
    {
        final SharedPreferences storage = PreferenceManager.getDefaultSharedPreferences(RepairManager.getContext());
        // A stored 0 counts as never run, so lastRun stays null and getTime returns 0.
        final long lastRunTime = storage.getLong(getId() + "_last_run", 0);
        
        if (lastRunTime != 0)
            lastRun = new Date(lastRunTime);
    }
    
    public boolean hasExtraSteps = false;
    
    @Override
    public final long getTime()
    {
        return lastRun != null ? lastRun.getTime() : 0;
    }
    
    public Date lastRun;
    
    @Override
    public final TestResult getResult()
    {
        return result;
    }
    
}
