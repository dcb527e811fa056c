/*
 * Microphone test in three screens, intro, record and playback, whose steps share the recording
 * state kept here.
 */
package com.renmeno.android.hardwaretest;

import android.media.MediaRecorder;

import com.renmeno.android.resources.Strings;
import com.renmeno.devicerepair.RepairManager;
import com.renmeno.devicerepair.ReportKeys;

import java.io.File;

public final class MicrophoneTest extends HardwareTest
{
    
    @Override
    public final String getId()
    {
        return ReportKeys.microphoneKey;
    }
    
    public MicrophoneTest()
    {
        title = RepairManager.getContext().getString(Strings.hardware_test_microphone);
        
        steps = new HardwareTestStep[ ]
        { new MicIntroStep(this), new MicRecordStep(this), new MicPlaybackStep(this) };
    }
    
    /**
     * Recording written by the record step and deleted by playback's finish.
     */
    File tempFile;
    
    MediaRecorder recorder;
    
    /**
     * True after a non-IO recorder failure, until playback uses it to request permissions once.
     */
    boolean recordFailed = false;
    
}
