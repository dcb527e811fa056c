/*
 * Second microphone screen: records from the microphone into a fresh temp file until the user taps
 * Stop. The file and the recorder are kept on the shared microphone test so that the playback step
 * and finish can reach them. An IOException is only logged, while any other start failure also
 * sets recordFailed for the playback step to act on. A pass in finish jumps to playback at index
 * 2.
 */
package com.renmeno.android.hardwaretest;

import android.content.Context;
import android.media.MediaRecorder;

import com.renmeno.android.resources.Strings;
import com.renmeno.devicerepair.RepairManager;
import com.renmeno.devicerepair.TestResult;
import com.renmeno.data.AppLogger;

import java.io.File;
import java.io.IOException;

public final class MicRecordStep extends HardwareTestStep
{
    final MicrophoneTest microphoneTest;
    
    public MicRecordStep(MicrophoneTest microphoneTest)
    {
        super(microphoneTest);
        this.microphoneTest = microphoneTest;
        
        final Context ctx = RepairManager.getContext();
        label = ctx.getString(Strings.hardware_test_microphone_step1);
        passLabel = ctx.getString(Strings.hardware_test_stop);
    }
    
    @Override
    public final void start()
    {
        
        // A file left from an earlier run is deleted first, so each attempt starts with a new
        // file.
        if (microphoneTest.tempFile != null && microphoneTest.tempFile.exists())
        {
            microphoneTest.tempFile.delete();
            microphoneTest.tempFile = null;
        }
        
        try
        {
            // createTempFile uses the default temp directory and appends the suffix as given, so
            // with no dot the names end in "dat", as in mictest123dat.
            microphoneTest.tempFile = File.createTempFile("mictest", "dat");
            microphoneTest.recorder = new MediaRecorder();
            
            // MediaRecorder needs the source, then the format, then the encoder, then the output
            // file, all before prepare and start; another order throws IllegalStateException.
            microphoneTest.recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            microphoneTest.recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
            microphoneTest.recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
            microphoneTest.recorder.setOutputFile(microphoneTest.tempFile.getPath());
            
            microphoneTest.recorder.prepare();
            microphoneTest.recorder.start();
        }
        catch (IOException e)
        {
            AppLogger.errorWithCause("recording test: ", e);
        }
        catch (Exception e)
        {
            AppLogger.errorWithCause("recording test record: ", e);
            microphoneTest.recordFailed = true;
        }
    }
    
    @Override
    public final void finish(TestResult result)
    {
        if (result != null)
        {
            // stop throws if recording never started; the recorder is still released and nulled
            // so a later finish does not stop it again.
            if (microphoneTest.recorder != null)
            {
                try
                {
                    microphoneTest.recorder.stop();
                }
                catch (Exception e)
                {
                    AppLogger.errorWithCause("recording test stop: ", e);
                }
                microphoneTest.recorder.release();
                microphoneTest.recorder = null;
            }
            
            // A non-pass answer stops the recording but leaves the step index where it is.
            if (result == TestResult.TestResultOK)
            {
                microphoneTest.stepIndex = 2;
                microphoneTest.launchActivity();
            }
        }
    }
    
}
