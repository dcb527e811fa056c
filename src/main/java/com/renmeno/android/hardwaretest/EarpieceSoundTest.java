/*
 * Plays a looping system sound on the voice-call audio stream while the user answers the step. A
 * non-null result passed to finish stops and frees the player and records that result on the
 * owning EarpieceTest.
 */
package com.renmeno.android.hardwaretest;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.provider.Settings;

import com.renmeno.android.resources.Strings;
import com.renmeno.devicerepair.RepairManager;
import com.renmeno.devicerepair.TestResult;

public final class EarpieceSoundTest extends HardwareTestStep
{
  final EarpieceTest owner;
  MediaPlayer mediaPlayer;

  public EarpieceSoundTest(EarpieceTest owner)
  {
	  super(owner);
	  this.owner = owner;
    Context localContext = RepairManager.getContext();
    label = localContext.getString(Strings.hardware_test_earpiece_step0);
    passLabel = localContext.getString(Strings.hardware_test_yes);
    failLabel = localContext.getString(Strings.hardware_test_no);
  }

  @Override
  public final void start()
  {
	try
    {
      mediaPlayer = new MediaPlayer();
      // The stream type has to be set before prepare for the sound to use that stream.
      mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
      // fall back from ringtone to alarm to notification sound
      try
      {
        mediaPlayer.setDataSource(RepairManager.getContext(), Settings.System.DEFAULT_RINGTONE_URI);
      }
      catch (Exception e1)
      {
    	  try
          {
            mediaPlayer.setDataSource(RepairManager.getContext(), Settings.System.DEFAULT_ALARM_ALERT_URI);
          }
          catch (Exception e2)
          {
            // If this source also fails, the outer catch prints the error and no sound plays;
            // mediaPlayer stays non-null, so finish still stops and releases it.
            mediaPlayer.setDataSource(RepairManager.getContext(), Settings.System.DEFAULT_NOTIFICATION_URI);
          }
      }
      mediaPlayer.setVolume(100.0F, 100.0F);
      mediaPlayer.prepare();
      // Keeps playing until finish stops it.
      mediaPlayer.setLooping(true);
      mediaPlayer.start();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  @Override
  public final void finish(TestResult paramTestResult)
  {
    // A null result leaves the player running and records nothing.
    if (paramTestResult != null)
    {
      if (mediaPlayer != null)
      {
        mediaPlayer.stop();
        mediaPlayer.release();
        mediaPlayer = null;
      }
      owner.recordResult(paramTestResult);
    }
  }
}
