/*
 * Flash test made of one FlashStep, which is given this test, reported under the flash key;
 * flashEnabled starts true.
 */
package com.renmeno.android.hardwaretest;

import com.renmeno.android.resources.Strings;
import com.renmeno.devicerepair.RepairManager;
import com.renmeno.devicerepair.ReportKeys;

public final class FlashTest extends HardwareTest {
	boolean flashEnabled;

	public FlashTest()
	{
		flashEnabled = true;
		title = RepairManager.getContext().getString(Strings.hardware_test_flash);
		steps = new HardwareTestStep[] { new FlashStep(this) };
	}

	@Override
	public final String getId()
	{
		return ReportKeys.flashKey;
	}
}
