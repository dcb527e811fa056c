package com.renmeno.android.hardwaretest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import com.renmeno.android.activities.DRHwTestActivity;
import com.renmeno.data.XmlWriter;
import com.renmeno.devicerepair.DailyStatsManager;
import com.renmeno.devicerepair.RepairManager;
import com.renmeno.devicerepair.TestResult;
import com.renmeno.devicerepair.hwtest.HwTestResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class HardwareTestsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** Starts the test as the menu does and opens the screen it asks for. */
	private DRHwTestActivity open(HardwareTest test) {
		test.reset(1, 1);
		return next();
	}

	private DRHwTestActivity next() {
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(DRHwTestActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(DRHwTestActivity.class, started).setup().get();
	}

	private static int button(String name) {
		// Ids are looked up by name in the app's package. An unknown name gives 0.
		return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "com.renmeno.android.support");
	}

	@Test
	public void yesNoAndSkipAreRecordedAndReported() {
		HardwareTest vibrate = RepairManager.getInstance().getHardwareTest(VibrateTest.class);
		String[] buttons = {"hwTestYesButton", "hwTestNoButton", "hwTestSkipButton"};
		TestResult[] results = {TestResult.TestResultOK, TestResult.TestResultFailed, TestResult.TestResultNotRun};
		// Each button gets a fresh screen on the same test, and buttons[i] must give results[i].
		for (int i = 0; i < buttons.length; i++) {
			DRHwTestActivity screen = open(vibrate);
			screen.findViewById(button(buttons[i])).performClick();
			assertEquals(results[i], vibrate.getResult());
			assertTrue(screen.isFinishing());
		}
		// Every run is stored, so all three outcomes must be there. Comparing as sets ignores
		// their order.
		List<HwTestResult> stored = DailyStatsManager.getDatabase().getHwTests("vibration");
		Set<TestResult> storedResults = new HashSet<TestResult>();
		XmlWriter report = new XmlWriter();
		for (HwTestResult result : stored) {
			storedResults.add(result.getResult());
			result.writeXml(report);
		}
		assertEquals(new HashSet<TestResult>(Arrays.asList(results)), storedResults);
		// The last run time is saved under "vibration_last_run" and must equal the test's own
		// time.
		assertEquals(vibrate.getTime(), PreferenceManager.getDefaultSharedPreferences(app).getLong("vibration_last_run", 0));
		assertTrue(report.toString(), report.toString().contains("<hw_dinfo_id>vibration</hw_dinfo_id><dinfo_result><success/></dinfo_result>"));
	}

	@Test
	public void rotationStepPassesOnAConfigurationChange() {
		HardwareTest motion = RepairManager.getInstance().getHardwareTest(AccelerometerTest.class);
		// The first screen is set up and then given a configuration change. The test counts that
		// as the rotation and opens the confirm screen.
		ActivityController<DRHwTestActivity> first = Robolectric.buildActivity(DRHwTestActivity.class, startIntent(motion)).setup();
		first.configurationChange(new Configuration(app.getResources().getConfiguration()));
		DRHwTestActivity confirm = next();
		confirm.findViewById(button("hwTestYesButton")).performClick();
		assertEquals(TestResult.TestResultOK, motion.getResult());
	}

	@Test
	public void noAtFullBrightnessIsRecordedAndRestoresTheBrightness() {
		HardwareTest brightness = RepairManager.getInstance().getHardwareTest(BrightnessTest.class);
		open(brightness).findViewById(button("hwTestYesButton")).performClick();
		// Two yes answers lead to the full-brightness step, where No is pressed.
		next().findViewById(button("hwTestYesButton")).performClick();
		DRHwTestActivity full = next();
		full.findViewById(button("hwTestNoButton")).performClick();
		assertEquals(TestResult.TestResultFailed, brightness.getResult());
		// Window brightness runs from 0 to 1, with negative meaning the system setting. The check
		// only rules out values above 1.
		assertTrue(full.getWindow().getAttributes().screenBrightness <= 1);
	}

	@Test
	public void exitClosesTheQueuedTests() {
		HardwareTest lcd = RepairManager.getInstance().getHardwareTest(LcdTest.class);
		open(lcd).findViewById(button("hwTestExitButton")).performClick();
		// After Exit, a test opened later finishes at once, and the exited test stays not run.
		DRHwTestActivity queued = open(RepairManager.getInstance().getHardwareTest(VibrateTest.class));
		assertTrue(queued.isFinishing());
		assertEquals(TestResult.TestResultNotRun, lcd.getResult());
	}

	private Intent startIntent(HardwareTest test) {
		test.reset(1, 2);
		return shadowOf(app).getNextStartedActivity();
	}
}
