/*
 * Combines an account sub-test and a Play store sub-test into one result, opens account or sync
 * settings on request, and stores both sub-results instead of its own. check runs the account test
 * before the Play test, and cleanup reads the account result from that last run.
 */
package com.renmeno.devicerepair;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.renmeno.devicerepair.stats.RepairDataStore;

public class TestGoogleAccount extends RepairTest {

	private static final String[] PLAY_STORE_PACKAGES = { "com.google.market", "com.google.vending", "com.android.vending" };

	public GoogleAccountTest accountTest = new GoogleAccountTest();
	public GooglePlayTest playTest = new GooglePlayTest();

	public TestGoogleAccount() {
	}

	public TestGoogleAccount(byte flag) {
		// Reads playTest's result before either sub-test has been executed here.
		this.setNeedsFix(playTest.getResult().equals(TestResult.TestResultOK));
		this.disableAutoRun();
		this.setPersistent(false);
		this.setName("Google Account");
	}

	@Override
	protected final void check(Context context) {
		accountTest.execute(context);
		playTest.execute(context);

		// Only a working Play store together with an account needing manual fix fails; a Play
		// store that is not OK leaves the whole test OK.
		if (playTest.getResult().equals(TestResult.TestResultOK) && accountTest.getResult().equals(TestResult.TestResultFailedManualFix))
			this.setResult(TestResult.TestResultFailedManualFix);
		else
			this.setResult(TestResult.TestResultOK);
	}

	@Override
	public final void cleanup(final Context context) {
		Intent intent = null;
		if (accountTest.getResult().equals(TestResult.TestResultOK))
			intent = new Intent(Settings.ACTION_SYNC_SETTINGS);
		else
			intent = new Intent(Settings.ACTION_ADD_ACCOUNT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	public final void sendTo(RepairDataStore rds) {
		// Both sub-tests are stored under this test's timestamp and raw data.
		rds.storeTestStatus(accountTest, this.getTimestamp().getTime(), this.getRawData());
		rds.storeTestStatus(playTest, this.getTimestamp().getTime(), this.getRawData());
	}

	@Override
	protected final void fix(Context context) {

	}

	@Override
	protected final String getDetails() {
		return null;
	}

}
