/*
 * Third microphone screen: plays back the file recorded by the previous step and asks whether it
 * was heard. The recording file and a failure flag live on the shared microphone test. A missing
 * file fails the test at once, and a playback error after a failed recording requests the audio
 * and storage permissions and fails the test. finish stops the player, deletes the file and
 * records the answer.
 */
package com.renmeno.android.hardwaretest;

import android.Manifest;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.renmeno.android.resources.Strings;
import com.renmeno.devicerepair.RepairManager;
import com.renmeno.devicerepair.TestResult;

public final class MicPlaybackStep extends HardwareTestStep
{
    final MicrophoneTest microphoneTest;
    
    public MicPlaybackStep(MicrophoneTest microphoneTest)
    {
        super(microphoneTest);
        this.microphoneTest = microphoneTest;
        
        final Context ctx = RepairManager.getContext();
        label = ctx.getString(Strings.hardware_test_microphone_step2);
        passLabel = ctx.getString(Strings.hardware_test_yes);
        failLabel = ctx.getString(Strings.hardware_test_no);
    }
    
    private MediaPlayer player;
    
    @Override
    public final void start()
    {
        if (microphoneTest.tempFile != null)
            try
            {
                // MediaPlayer.create returns null for an unplayable file, which makes the next
                // call throw into the catch.
                player = MediaPlayer.create(RepairManager.getContext(), Uri.fromFile(microphoneTest.tempFile));
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                player.setVolume(100.0f, 100.0f);
                player.start();
            }
            catch (Exception e)
            {
                // recordFailed is set by the record step when the recorder threw. Clearing it here
                // means the permission request happens once per failure.
                if (microphoneTest.recordFailed)
                {
                    microphoneTest.recordFailed = false;
                    activity.askPermissions(new String[ ]
                        { Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE });
                    microphoneTest.recordResult(TestResult.TestResultFailed);
                }
            }
        else
        {
            microphoneTest.recordResult(TestResult.TestResultFailed);
        }
        
    }
    
    @Override
    public final void finish(TestResult result)
    {
        
        if (result != null)
        {
            if (player != null)
            {
                player.stop();
                player.release();
                player = null;
            }
            
            // Deleting the file here means a later playback start sees tempFile as null and fails
            // straight away.
            if (microphoneTest.tempFile != null && microphoneTest.tempFile.exists())
            {
                microphoneTest.tempFile.delete();
                microphoneTest.tempFile = null;
            }
            microphoneTest.recordResult(result);
        }
    }
}
