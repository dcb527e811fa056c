/*
 * Base for one hardware test outcome: subclasses supply the id, run time and TestResult, and
 * writeXml turns them into a hw_device_info_result XML element.
 */
package com.renmeno.devicerepair.hwtest;

import com.renmeno.data.AppLogger;
import com.renmeno.data.XmlWriter;
import com.renmeno.devicerepair.DailyStatsManager;
import com.renmeno.devicerepair.ReportKeys;
import com.renmeno.devicerepair.TestResult;

public abstract class HwTestResult {
	public abstract long getTime();

	public abstract TestResult getResult();

	public abstract String getId();

	/**
	 * Write the result of this report in XML
	 * 
	 * @param writer
	 */
	public final void writeXml(XmlWriter writer) {
		// For a passed test the output is hw_device_info_result holding hw_dinfo_id, then
		// dinfo_result with an empty success tag, then run_time.
		writer.startTag(ReportKeys.hwDeviceInfoResultKey);
		writer.writeTextElement(ReportKeys.hwDinfoIdKey, getId());
		writer.startTag(ReportKeys.dinfoResultKey);
		switch (getResult()) {
		case TestResultOK:
			writer.emptyTag(ReportKeys.successKey);
			break;

		case TestResultFailed:
			writer.emptyTag(ReportKeys.failKey);
			break;

		case TestResultNotRun:
			writer.emptyTag(ReportKeys.noexecKey);
			break;

		// Any other TestResult gets an empty dinfo_result element and only a warning in the log.
		default:
			AppLogger.warn("HwTest.writeXmlResult unsupported test result" + getResult());
		}
		writer.endTag(ReportKeys.dinfoResultKey);
		// A test that never ran has no meaningful time, so run_time is left out.
		if (!getResult().equals(TestResult.TestResultNotRun)) {
			writer.writeTextElement(ReportKeys.runTimeElementKey, DailyStatsManager.formatTimestamp(getTime()));
		}
		writer.endTag(ReportKeys.hwDeviceInfoResultKey);
	}

	@Override
	public boolean equals(Object obj) {
		HwTestResult r = (HwTestResult) obj;
		return (getId().equals(r.getId()) && getTime() == r.getTime() && getResult().equals(r.getResult()));
	}

	@Override
	public int hashCode() {
		int hash = 17;
		// Combines the same three values that equals compares, so equal results hash alike.
		hash = 31 * hash + ((Long) getTime()).hashCode();
		hash = 31 * hash + getResult().ordinal();
		hash = 31 * hash + getId().hashCode();
		return hash;
	}
}
