/*
 * Concrete HwTestResult built from an id, a Date and a result. getTime reports 0 when the Date is
 * null, so writeXml and hashCode still work.
 */
package com.renmeno.devicerepair.stats;

import com.renmeno.devicerepair.TestResult;
import com.renmeno.devicerepair.hwtest.HwTestResult;

import java.util.Date;

final class TestRecord extends HwTestResult {
	// Variables
	private String id;
	private Date time;
	private TestResult result;

	public TestRecord(String _id, Date _time, TestResult _result) {
		id = _id;
		time = _time;
		result = _result;
	}

    
    @Override
	public final long getTime() {
		return (time != null) ? time.getTime() : 0;
	}

	@Override
	public final String getId() {
		return id;
	}

	@Override
	public final TestResult getResult() {
		return result;
	}
}
