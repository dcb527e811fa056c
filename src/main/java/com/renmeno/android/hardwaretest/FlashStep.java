/*
 * Turns the camera flash on as a torch and asks the user whether it lit; finish stops and releases
 * the camera and records the answer on the flash test. The camera is opened in start and held in a
 * field until finish. If opening or configuring the camera fails while the camera permission is
 * not granted, the step requests it, using the flash test's flashEnabled flag as a one-shot guard.
 */
package com.renmeno.android.hardwaretest;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.renmeno.android.resources.Strings;
import com.renmeno.devicerepair.RepairManager;
import com.renmeno.devicerepair.TestResult;

public final class FlashStep extends HardwareTestStep
{
    /**
     * Opened in start, then stopped and released in finish.
     */
    Camera camera;
    
    final FlashTest flashTest;
    
    public FlashStep(FlashTest flashTest)
    {
        super(flashTest);
        this.flashTest = flashTest;
        final Context ctx = RepairManager.getContext();
        label = ctx.getString(Strings.hardware_test_flash_step0);
        passLabel = ctx.getString(Strings.hardware_test_yes);
        failLabel = ctx.getString(Strings.hardware_test_no);
    }
    
    @SuppressLint("NewApi")
    @Override
    public final void start()
    {
        
        try
        {
            camera = Camera.open();
            
            final Parameters params = camera.getParameters();
            
            params.setFlashMode(Parameters.FLASH_MODE_TORCH);
            camera.setParameters(params);
            
            // From API 11 on, a dummy SurfaceTexture gives the preview a target; any failure here
            // is swallowed so startPreview is still attempted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                try
                {
                    SurfaceTexture sTexture = new SurfaceTexture(0);
                    camera.setPreviewTexture(sTexture);
                }
                catch (Exception e)
                {
                }
            camera.startPreview();
        }
        catch (Exception e)
        {
            // Permission is requested only when the failure comes with a missing CAMERA permission
            // and flashEnabled is still true; clearing the flag first stops repeated requests.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                if (flashTest.flashEnabled)
                {
                    flashTest.flashEnabled = false;
                    activity.askPermissions(new String[ ]
                        { Manifest.permission.CAMERA });
                }
        }
    }
    
    @Override
    public final void finish(TestResult result)
    {
        if (result != null)
        {
            try
            {
                camera.stopPreview();
                camera.release();
            }
            catch (Exception e)
            {
                // If stopping or releasing throws, for example because camera is null after a
                // failed open, flashEnabled goes back to true so a later start may ask for
                // permission again.
                flashTest.flashEnabled = true;
            }
            
            flashTest.recordResult(result);
        }
    }
}
