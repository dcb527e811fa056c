/*
 * Writes a device test report as XML into a fresh XmlWriter and returns it. buildReport opens the
 * root element and adds an optional request id, the current run time and an optional dealer code.
 * It then calls addItems, addRecords and addApplications only for inputs that are non-null, and
 * adds a status element only when hasStatus is true. Each helper wraps its output in its own
 * result element and closes every tag it opens.
 */
package com.renmeno.devicerepair.report;

import android.content.Context;

import com.renmeno.android.lib.common.DeviceInfoProvider;
import com.renmeno.android.lib.common.TimeFormatter;
import com.renmeno.data.Diagnostics;
import com.renmeno.data.XmlWriter;
import com.renmeno.devicerepair.DailyDataUsage;
import com.renmeno.devicerepair.RepairTest;
import com.renmeno.devicerepair.ReportKeys;
import com.renmeno.devicerepair.TestApplications;
import com.renmeno.devicerepair.hwtest.HwTestResult;
import com.renmeno.devicerepair.metrics.VirusStatus;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public final class ReportBuilder {

	/**
	 * Builds a report using the provided values.
	 * @param ctx app context
	 * @param requestId request id
	 * @param tests List of repair tests
	 * @param hwTestResults List of HW test results
	 * @param infoProvider device info provider
	 * @param applications applications to report
	 * @param virusStatuses viruses status
	 * @param hasStatus <code>true</code> if the request status should be included
	 * @param status request status
	 * @param dealerCode dealer code
	 * @return XmlWriter with the generated report 
	 */
	public static XmlWriter buildReport(Context ctx,
			String requestId,
			List<RepairTest> tests,
			List<? extends HwTestResult> hwTestResults,
			DeviceInfoProvider infoProvider,
			TestApplications applications,
			HashMap<String,VirusStatus> virusStatuses,
			boolean hasStatus,
			boolean status,
			String dealerCode) {
		XmlWriter writer = new XmlWriter();

		writer.startTag(ReportKeys.testResultsMsgKey);
		// An empty request id is treated like null and leaves the element out.
		if (requestId != null && requestId.length() > 0) {
			writer.writeTextElement(ReportKeys.requestIdKey, requestId);
		}
		TimeFormatter sdf = new TimeFormatter();
		// Date and time with a literal T and a zone offset; the timestamp is taken at the moment
		// the report is built.
		sdf.setPattern("yyyy-MM-dd'T'HH:mm:ssZ");
		writer.writeTextElement(ReportKeys.runTimeKey, sdf.formatWithColon(new Date()));
		if(dealerCode != null){
			writer.writeTextElement("dealer_code", dealerCode);
		}
		// Either list is enough to call addItems, which still writes empty result elements for
		// whichever list is null.
		if (tests != null || hwTestResults != null) {
			addItems(writer, tests, hwTestResults);
		}
		if (infoProvider != null) {
			addRecords(writer, infoProvider);
		}
		if (applications != null) {
			addApplications(writer, ctx, applications, virusStatuses);
		}
		// The status argument is ignored unless hasStatus is true.
		if (hasStatus) {
			writer.startTag(ReportKeys.resultKey);
			writer.startTag(ReportKeys.rsaTypeKey);
			writer.writeBooleanElement(ReportKeys.statusKey, status);
			writer.endTag(ReportKeys.rsaTypeKey);
			writer.endTag(ReportKeys.resultKey);
		}
		writer.endTag(ReportKeys.testResultsMsgKey);

		return writer;
	}

	private static void addItems(XmlWriter writer, List<RepairTest> testResults, List<? extends HwTestResult> hwTestResults) {
		// Writes two sibling result elements. The first holds the repair tests, each writing
		// itself, and the second wraps the hardware results in an hwDeviceInfoResultsKey element.
		writer.startTag(ReportKeys.resultKey);
		if (testResults != null) {
			for (RepairTest result: testResults) {
				result.appendToReport(writer);
			}
		}
		writer.endTag(ReportKeys.resultKey);
		writer.startTag(ReportKeys.resultKey);

		if (hwTestResults != null) {
			writer.startTag(ReportKeys.hwDeviceInfoResultsKey);
			for (HwTestResult result: hwTestResults) {
				result.writeXml(writer);
			}
			writer.endTag(ReportKeys.hwDeviceInfoResultsKey);
		}
		writer.endTag(ReportKeys.resultKey);

	}

	private static void addRecords(XmlWriter writer, DeviceInfoProvider infoProvider) {
		String r;
		writer.startTag(ReportKeys.resultKey);

		writer.startTag(ReportKeys.diagnosticsKey);
		// Each id is looked up with all other arguments null or zero. Ids that yield null get no
		// diagnostic element, though the diagnostics wrapper is always written.
		for (int i : infoProvider.getDiagnosticIds()) {
			r = Diagnostics.getDiagnostic(i, infoProvider, null, null, null, null, 0, 0, 0);
			if (r != null) {
				writer.startTag(ReportKeys.diagnosticKey);
				writer.writeIntElement(ReportKeys.diagnosticIdKey, i);
				writer.writeTextElement(ReportKeys.valueKey, r);
				writer.endTag(ReportKeys.diagnosticKey);
			}
		}
		writer.endTag(ReportKeys.diagnosticsKey);

		writer.endTag(ReportKeys.resultKey);
	}

	private static void addApplications(XmlWriter writer, Context ctx, TestApplications applications, HashMap<String,VirusStatus> data) {
		TimeFormatter sdf = new TimeFormatter();
		// A failure here is swallowed, and formatting goes on with whatever pattern the formatter
		// then holds.
		try {
			sdf.setPattern("yyyy-MM-dd'T'HH:mm:ssZ");
		} catch (Exception e) {
		}
		HashMap<String,DailyDataUsage> ld = applications.getApps(ctx);
		// A null app map writes nothing at all, not even the thresholds.
		if (ld != null) {
			writer.startTag(ReportKeys.resultKey);
			writer.startTag(ReportKeys.applicationsKey);

			writer.startTag(ReportKeys.thresholdsKey);

			writer.startTag(ReportKeys.thresholdKey);
			writer.startTag(ReportKeys.idKey);
			writer.emptyTag(ReportKeys.cpuKey);
			writer.endTag(ReportKeys.idKey);
			// The warning level is 80% of the fail level, so a first threshold of 50 gives a fail
			// level of 50 and a warning of 40.
			writer.writeDoubleElement(ReportKeys.failLevelKey, TestApplications.getFirstThreshold());
			writer.writeDoubleElement(ReportKeys.warnKey, TestApplications.getFirstThreshold() * 0.8f);
			writer.endTag(ReportKeys.thresholdKey);
			writer.startTag(ReportKeys.thresholdKey);
			writer.startTag(ReportKeys.idKey);
			writer.emptyTag(ReportKeys.memoryKey);
			writer.endTag(ReportKeys.idKey);
			// Both levels are scaled by total memory over 102400, so threshold 50 and total memory
			// 2048000 give a fail level of 1000 and a warning of 800.
			writer.writeDoubleElement(ReportKeys.failLevelKey, TestApplications.getSecondThreshold() * TestApplications.getTotalMemory() /102400f);
			writer.writeDoubleElement(ReportKeys.warnKey, TestApplications.getSecondThreshold() * 0.8f* TestApplications.getTotalMemory() /102400f);
			writer.endTag(ReportKeys.thresholdKey);
			
			writer.endTag(ReportKeys.thresholdsKey);

			// HashMap iteration order is unspecified, so the order of applications in the XML can
			// vary between runs.
			for (DailyDataUsage dailyDataUsage : ld.values()) {
				// Entries whose attributes contain "S" are skipped. Null attributes are reported.
				if (dailyDataUsage.attributes == null || !dailyDataUsage.attributes.contains("S")) {
					writer.startTag(ReportKeys.applicationKey);
					writer.writeTextElement(ReportKeys.applicationIdKey, dailyDataUsage.packageName);
					writer.writeTextElement(ReportKeys.applicationNameKey, dailyDataUsage.name);
					if (dailyDataUsage.version != null) {
						writer.writeTextElement(ReportKeys.applicationVersionKey, dailyDataUsage.version);
					}
					try {
						// -1 means no install time is known; if formatting throws, only the date
						// is left out.
						if (dailyDataUsage.installTime != -1) {
							writer.writeTextElement(ReportKeys.installDateKey, sdf.formatWithColon(new Date(dailyDataUsage.installTime)));
						}
					} catch (Exception e) {
					}
					// Negative CPU values are reported as 0, so -5 becomes 0.
					if (dailyDataUsage.cpuPercent < 0) {
						writer.writeIntElement(ReportKeys.applicationCpuKey, 0);
					} else {
						writer.writeIntElement(ReportKeys.applicationCpuKey, dailyDataUsage.cpuPercent);
					}
					// Only -1 omits memory; other negative values are written as they are.
					if (dailyDataUsage.memoryKb != -1) {
						writer.writeIntElement(ReportKeys.applicationMemoryKey, dailyDataUsage.memoryKb);
					}
					// Received bytes over both links, in truncated units of 1024 bytes: 3000 Wi-Fi
					// bytes plus 2000 cellular bytes gives 4.
					writer.writeIntElement(ReportKeys.applicationDatausageKey,
							(int)((dailyDataUsage.wifiRxBytes + dailyDataUsage.cellRxBytes) / 1024));
					// Written only for packages in the map whose status is Ignore, Virus or Clean;
					// any other value writes no virus status element.
					if ( ( data != null ) && data.keySet().contains( dailyDataUsage.packageName ) ) {
						if ( data.get( dailyDataUsage.packageName ).equals( VirusStatus.Ignore ) ) {
							writer.writeTextElement( ReportKeys.virusStatusKey, ReportKeys.ignoredKey );
						}
						else if ( data.get( dailyDataUsage.packageName ).equals( VirusStatus.Virus ) ) {
							writer.writeTextElement( ReportKeys.virusStatusKey, ReportKeys.virusKey );
						}
						else if  ( data.get( dailyDataUsage.packageName ).equals( VirusStatus.Clean ) ) {
							writer.writeTextElement( ReportKeys.virusStatusKey, ReportKeys.cleanedKey );
						}
					}
					writer.endTag(ReportKeys.applicationKey);
				}
			}

			writer.endTag(ReportKeys.applicationsKey);
			writer.endTag(ReportKeys.resultKey);
		}
	}

}
