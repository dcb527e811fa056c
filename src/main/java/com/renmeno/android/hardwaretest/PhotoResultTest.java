/*
 * Second camera step: it shows the stored photo on the UI thread with yes and no answers. On
 * finish it drops the photo unless the result is TestResultNotRun, then records the result on the
 * camera test in either case.
 */
package com.renmeno.android.hardwaretest;

import android.content.Context;

import com.renmeno.android.resources.Strings;
import com.renmeno.devicerepair.RepairManager;
import com.renmeno.devicerepair.TestResult;

public final class PhotoResultTest extends HardwareTestStep
{
  final CameraTest cameraTest;

  public PhotoResultTest(CameraTest paramCameraTest)
  {
    super(paramCameraTest);
    this.cameraTest = paramCameraTest;
    Context localContext = RepairManager.getContext();
    label = localContext.getString(Strings.hardware_test_camera_step1);
    passLabel = localContext.getString(Strings.hardware_test_yes);
    failLabel = localContext.getString(Strings.hardware_test_no);
  }

  @Override
  public final void finish(TestResult paramTestResult)
  {
    if ((paramTestResult != TestResult.TestResultNotRun) && (this.cameraTest.photo != null))
    {
      this.cameraTest.photo = null;
    }
    this.cameraTest.recordResult(paramTestResult);
  }

  @Override
  public final void start()
  {
    this.activity.runOnUiThread(new ShowPhotoTask(this));
  }
}
