/*
 * Base for one screen of a hardware test. It holds the label and button texts and the Skip, Exit
 * and close-on-pass flags for the test activity to read. start runs the step's hardware action and
 * uses the activity field, so attach must come first. finish receives the user's answer, and most
 * subclasses ignore a null one and use the rest to advance or record on their owning test.
 */
package com.renmeno.android.hardwaretest;

import com.renmeno.android.activities.DRHwTestActivity;
import com.renmeno.devicerepair.TestResult;

public abstract class HardwareTestStep
{
    /**
     * New steps show the Skip and Exit buttons and close the screen on a pass.
     */
    public HardwareTestStep(HardwareTest owner)
    {
        this.owner = owner;
        this.skipButtonShown = true;
        this.exitButtonShown = true;
        this.closesOnPass = true;
    }
    
    /**
     * Null until attach is called.
     */
    protected DRHwTestActivity activity;
    
    final HardwareTest owner;
    
    public String label;
    
    public String passLabel;
    
    public String failLabel;
    
    private boolean skipButtonShown;
    
    private boolean exitButtonShown;
    
    private boolean closesOnPass;
    
    public final void attach(DRHwTestActivity activity)
    {
        this.activity = activity;
    }
    
    public final boolean showsSkipButton()
    {
        return skipButtonShown;
    }
    
    public final void hideSkipButton()
    {
        this.skipButtonShown = false;
    }
    
    public final boolean showsExitButton()
    {
        return exitButtonShown;
    }
    
    public final void hideExitButton()
    {
        this.exitButtonShown = false;
    }
    
    public final boolean closesOnPass()
    {
        return closesOnPass;
    }
    
    public final void setClosesOnPass(boolean closesOnPass)
    {
        this.closesOnPass = closesOnPass;
    }
    
    public abstract void start();
    
    public abstract void finish(TestResult result);
}
