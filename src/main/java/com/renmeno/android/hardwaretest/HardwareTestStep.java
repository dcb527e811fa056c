package com.renmeno.android.hardwaretest;

import com.renmeno.android.activities.DRHwTestActivity;
import com.renmeno.devicerepair.TestResult;

/**
 * One screen of a test; the activity attaches itself before start, and finish gets the user's
 * result or null.
 */
public abstract class HardwareTestStep
{
    /**
     * New steps start pending, interactive and skippable.
     */
    public HardwareTestStep(HardwareTest owner)
    {
        this.owner = owner;
        this.pending = true;
        this.interactive = true;
        this.skippable = true;
    }
    
    /**
     * Null until attach, so start and finish must not run before then.
     */
    protected DRHwTestActivity activity;
    
    final HardwareTest owner;
    
    public String label;
    
    public String passLabel;
    
    public String failLabel;
    
    private boolean pending;
    
    private boolean interactive;
    
    private boolean skippable;
    
    public final void attach(DRHwTestActivity activity)
    {
        this.activity = activity;
    }
    
    public final boolean isPending()
    {
        return pending;
    }
    
    public final void markDone()
    {
        this.pending = false;
    }
    
    public final boolean isInteractive()
    {
        return interactive;
    }
    
    public final void disableInteraction()
    {
        this.interactive = false;
    }
    
    public final boolean isSkippable()
    {
        return skippable;
    }
    
    public final void setSkippable(boolean skippable)
    {
        this.skippable = skippable;
    }
    
    public abstract void start();
    
    /**
     * A null result means no answer yet; most steps then do nothing.
     */
    public abstract void finish(TestResult result);
}
