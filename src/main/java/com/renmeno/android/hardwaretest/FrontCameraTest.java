/*
 * Camera test for the given camera id, with the front-camera title and report key; everything else
 * is inherited from CameraTest.
 */
package com.renmeno.android.hardwaretest;

import com.renmeno.android.resources.Strings;
import com.renmeno.devicerepair.RepairManager;
import com.renmeno.devicerepair.ReportKeys;

public final class FrontCameraTest extends CameraTest
{
  public FrontCameraTest(int cameraId)
  {
    super(cameraId);
    title = RepairManager.getContext().getString(Strings.hardware_test_camera_front);
  }

  @Override
  public final String getId()
  {
    return ReportKeys.cameraFrontKey;
  }
}
