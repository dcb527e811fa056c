package com.renmeno.devicerepair;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

/**
 * Check if the device has at least one Google account registered.
 */
public class GoogleAccountTest extends RepairTest {

	public GoogleAccountTest() {
		setName("Account");
	}

	@Override
	protected final void check(Context context) {
		// check accounts
		Account[] accounts = AccountManager.get(context).getAccountsByType("com.google"); // check only google accounts
		// An empty array means no Google account is registered, which the user must add by hand.
		if (accounts.length > 0)
			setResult(TestResult.TestResultOK);
		else
			setResult(TestResult.TestResultFailedManualFix);
	}

	@Override
	protected final void fix(Context context) {	}
	
	@Override
	protected final String getDetails() {
		return ReportKeys.googleAccountKey;
	}
	
	@Override
	public final void cleanup(Context context){
	}
}
