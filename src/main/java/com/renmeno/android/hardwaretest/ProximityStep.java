/*
 * Lets the user cover the proximity sensor and watch the screen react, then answer yes or no.
 * start finds the activity's layout and registers for proximity events at the fastest rate. Each
 * event posts a runnable that sets the background to blue or clear. finish unregisters the
 * listener and records the answer on the proximity test.
 */
package com.renmeno.android.hardwaretest;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.widget.LinearLayout;

import com.renmeno.android.resources.Id;
import com.renmeno.android.resources.Strings;
import com.renmeno.devicerepair.RepairManager;
import com.renmeno.devicerepair.TestResult;

public final class ProximityStep extends HardwareTestStep implements SensorEventListener
{
    
    final ProximityTest proximityTest;
    
    public ProximityStep(ProximityTest proximityTest)
    {
        super(proximityTest);
        this.proximityTest = proximityTest;
        final Context ctx = RepairManager.getContext();
        label = ctx.getString(Strings.hardware_test_proximity_step0);
        
        passLabel = ctx.getString(Strings.hardware_test_yes);
        failLabel = ctx.getString(Strings.hardware_test_no);
    }
    
    private SensorManager sensorManager;
    
    private Sensor proximitySensor;
    
    /**
     * Read by the runnables, so start must set it before any event arrives.
     */
    LinearLayout layout;
    
    @Override
    public final void start()
    {
        layout = (LinearLayout)activity.findViewById(Id.hwTestLinearLayout);
        sensorManager = (SensorManager)activity.getSystemService(Context.SENSOR_SERVICE);
        
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        
        sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_FASTEST);
    }
    
    @Override
    public final void finish(TestResult result)
    {
        if (result != null)
        {
            // unregisterListener(this) removes this step from every sensor it was registered on.
            sensorManager.unregisterListener(this);
            proximityTest.recordResult(result);
        }
    }
    
    @Override
    public final void onSensorChanged(SensorEvent event)
    {
        // values[0] is the distance; exactly 0 turns the layout blue, while a reading such as 5.0
        // clears it. Views must change on the UI thread, so both branches post runnables.
        if (event.values[0] == 0)
            activity.runOnUiThread(new ProximityBlueRunnable(this));
        else
            activity.runOnUiThread(new ProximityClearRunnable(this));
    }
    
    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy)
    {
        
    }
}
