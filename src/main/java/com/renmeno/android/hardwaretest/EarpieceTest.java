/*
 * Earpiece speaker test made of one EarpieceSoundTest step, reported under the earpiece speaker
 * key; the step records its result back on this test.
 */
package com.renmeno.android.hardwaretest;

import com.renmeno.android.resources.Strings;
import com.renmeno.devicerepair.RepairManager;
import com.renmeno.devicerepair.ReportKeys;

public final class EarpieceTest extends HardwareTest
{
  public EarpieceTest()
  {
    title = RepairManager.getContext().getString(Strings.hardware_test_earpiece);
    steps = new HardwareTestStep[] { new EarpieceSoundTest(this) };
  }

  @Override
  public final String getId()
  {
    return ReportKeys.earpieceSpeakerKey;
  }
}
