/*
 * Plays a system sound through the music stream and asks whether it was heard. finish stops and
 * releases the player before recording the answer on the loudspeaker test.
 */
package com.renmeno.android.hardwaretest;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.provider.Settings;

import com.renmeno.android.resources.Strings;
import com.renmeno.devicerepair.RepairManager;
import com.renmeno.devicerepair.TestResult;

public final class LoudspeakerStep extends HardwareTestStep
{
    final LoudspeakerTest loudspeakerTest;
    
    public LoudspeakerStep(LoudspeakerTest loudspeakerTest)
    {
        super(loudspeakerTest);
        this.loudspeakerTest = loudspeakerTest;
        
        final Context ctx = RepairManager.getContext();
        label = ctx.getString(Strings.hardware_test_loudspeaker_step0);
        passLabel = ctx.getString(Strings.hardware_test_yes);
        failLabel = ctx.getString(Strings.hardware_test_no);
    }
    
    /**
     * Null until start creates it, and reset to null after finish releases it.
     */
    MediaPlayer player;
    
    @Override
    public final void start()
    {
        try
        {
            // Tries the default ringtone, then the alarm, then the notification sound, because
            // MediaPlayer.create returns null when a source cannot be played.
            player = MediaPlayer.create(RepairManager.getContext(), Settings.System.DEFAULT_RINGTONE_URI);
            if (player == null)
                player = MediaPlayer.create(RepairManager.getContext(), Settings.System.DEFAULT_ALARM_ALERT_URI);
            if (player == null)
                player = MediaPlayer.create(RepairManager.getContext(), Settings.System.DEFAULT_NOTIFICATION_URI);
            
            // If all three attempts return null, this throws, and the catch leaves the step silent
            // with player null.
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setVolume(100.0f, 100.0f);
            player.start();
        }
        catch (Exception e)
        {
        }
        
    }
    
    @Override
    public final void finish(TestResult result)
    {
        if (result != null)
        {
            // The null check covers a start that produced no player.
            if (player != null)
            {
                player.stop();
                player.release();
                player = null;
            }
            loudspeakerTest.recordResult(result);
        }
    }
    
}
