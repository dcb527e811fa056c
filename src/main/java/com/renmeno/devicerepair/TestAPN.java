/*
 * Compares the device's APNs for the current mobile network with expected APNs read from an XML
 * stream, and can rewrite the device list to match. check lazily parses the XML into apnList,
 * keeping only entries whose mcc and mnc equal the device's, then reads the device list through
 * fetchApns and passes only if the current non-mms APN equals an expected entry. fix removes
 * device APNs that match no expected entry and writes missing entries marked for adding. It writes
 * through the CT service when that service can write APNs, otherwise through the database helper
 * that check creates. Both lists feed the XML report and round-trip through Java serialization in
 * getRawData and setRawData.
 */
package com.renmeno.devicerepair;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Xml;

import com.renmeno.android.lib.common.ApnDbHelper;
import com.renmeno.android.lib.common.CTService;
import com.renmeno.android.lib.common.DeviceInfoProvider;
import com.renmeno.clientAPI.IApnExplorer;
import com.renmeno.data.AppLogger;
import com.renmeno.data.XmlWriter;
import com.renmeno.devicerepair.metrics.ApnSnapshot;
import com.renmeno.error.ClientException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TestAPN extends RepairTest {
	/**
	 * When true, fix goes ahead even if the list holds more than one non-mms entry, using the
	 * first one as the data APN; nothing here changes it.
	 */
	private boolean preferFix = true;

	private ApnDbHelper dbHelper;
	/**
	 * Filled from device info by loadApnsFromXml; they stay 0 when no XML stream was given, and
	 * the service branch of fetchApns then resolves its own local copies on each call.
	 */
	private int mcc; 
	private int mnc;
	/**
	 * Device APNs read by the last check or fix, or restored by setRawData; null when the list
	 * could not be read.
	 */
	private Vector<IApnExplorer.CTApn> currentApns;
	private InputStream xmlStream;
	private ArrayList<ApnEntry> apnList;
	private com.renmeno.clientAPI.IApnExplorer.CTApn currentApn;

	/**
	 * Sets no name, no fix flag and no stream, so check builds an empty expected list and reports
	 * OK whenever the device list can be read.
	 */
	public TestAPN() {
	}

	public TestAPN(InputStream apnXmlIS) {
		setNeedsFix(true);
		setName("Access Point (APN)");
		this.xmlStream = apnXmlIS;
	}

	@Override
	protected final void check(Context context){
		// initialization
		currentApn = null;

		synchronized (this) {
			// The lock guards the lazy build; the list is rebuilt only while it is null or empty,
			// so a successful parse is reused by later checks.
			if (apnList == null || apnList.size() == 0) {
				apnList = new ArrayList<ApnEntry>();

				if (xmlStream == null){
				}else
					loadApnsFromXml();	
			}
		}

		// fix uses this helper without creating its own, so fix has to run after a check.
		dbHelper = new ApnDbHelper(context);
		try {
			currentApns = fetchApns(mcc, mnc);
		} catch (Exception e) {
			reportApnListUnavailable();
			return;
		}

		// Both a thrown exception and a null list lead to NotRun.
		if (currentApns == null) {
			reportApnListUnavailable();
			return;
		}

		// With no expected entries there is nothing to compare against, so the test passes.
		if (apnList.size() == 0) {
			AppLogger.info("No APNs found for MCC " + mcc + " MNC " + mnc);
			setResult(TestResult.TestResultOK);
			return;
		}

		// Takes the first APN flagged current whose type is not exactly "mms"; a null type counts
		// as a data APN.
		for (Iterator<IApnExplorer.CTApn> iterator = currentApns.iterator(); iterator.hasNext();) {
			IApnExplorer.CTApn apn = iterator.next();
			if (apn.current && (apn.type == null || !apn.type.equals("mms"))) {
				currentApn = apn;
				break;
			}
		}
		if (AppLogger.isInfoEnabled()) {
			for (Iterator<ApnEntry> iterator = apnList.iterator(); iterator.hasNext();) {
				IApnExplorer.CTApn apnEntry = iterator.next();
				AppLogger.info("APN from list " + apnEntry);
			}
			AppLogger.info("Curr device APN: " + currentApn);
		}

		// Failed is the default; it becomes OK only if the current data APN is equal to at least
		// one list entry, and the loop goes on comparing after a match.
		setResult(TestResult.TestResultFailed);
		if (currentApn != null) {
			for (Iterator<ApnEntry> iterator = apnList.iterator(); iterator.hasNext();) {
				ApnEntry apnEntry = iterator.next();
				if (apnEntry.equals(currentApn)) {
					setResult(TestResult.TestResultOK);		
				}
			}
		}
	}

	@Override
	protected final void fix(Context context){
		
		PackageManager packageManager = context.getPackageManager();
		// checkPermission returns 0 (PERMISSION_GRANTED) when the permission is held; fix stops
		// with a manual-fix result only when the service cannot write APNs and the permission is
		// also missing.
		int hasPerm = packageManager.checkPermission("android.permission.WRITE_APN_SETTINGS", context.getPackageName());
		if(!(CTService.isInit() && CTService.getInstance().canWriteApns()) && hasPerm != 0){
			AppLogger.warn("Permission error: android.permission.WRITE_APN_SETTINGS");
			setResult(TestResult.TestResultFailedManualFix);
			return;
		}
		// With an empty expected list, nothing is changed and the result from check stays as it
		// was.
		if (apnList.size() > 0) {
			IApnExplorer.CTApn dataApn = null;
			int dataApnCount = 0;
			// Counts the non-mms entries and keeps the first of them as the data APN to install.
			for (Iterator<ApnEntry> iterator = apnList.iterator(); iterator.hasNext();) {
				IApnExplorer.CTApn apnEntry = iterator.next();
				if (apnEntry.type == null || !apnEntry.type.equals("mms")) {
					dataApnCount++;
					if (dataApn == null) {
						dataApn = apnEntry;
					}
				}
			}
			
			// Example: [internet, mms] gives a count of 1 and the fix runs; [a, b, mms] gives 2
			// and runs only because preferFix is set, installing a.
			if (dataApnCount == 1 || (dataApnCount > 1 && preferFix)) {
				if (AppLogger.isInfoEnabled())
					AppLogger.info("runFixInternal " + dataApn);
				currentApns = fetchApns(mcc, mnc);
				if (currentApns != null) {
					// The clock truncated to int marks, for this run only, the list entries
					// already present on the device; the second loop compares each entry's slot
					// against it.
					int tag = (int)System.currentTimeMillis();
					for (Iterator<com.renmeno.clientAPI.IApnExplorer.CTApn> iterator = currentApns.iterator(); iterator.hasNext();) {
						com.renmeno.clientAPI.IApnExplorer.CTApn apn = iterator.next();
						// A device APN equal to the data APN is kept only if it is also current;
						// any other device APN is kept if it equals some list entry. Every device
						// APN that is not kept is removed, and each matching entry is tagged.
						boolean isDataApn = apn.equals(dataApn);
						boolean validDataApn = false;
						for (Iterator<ApnEntry> listIterator = apnList.iterator(); listIterator.hasNext();) {
							ApnEntry entry = listIterator.next();
							if ((isDataApn && apn.current && entry.equals(dataApn))
									|| (apn.equals(entry) && !isDataApn)) {
								entry.slot = tag;
								validDataApn = true;
								break;
							}
						}
						// update invalid APNs
						if (!validDataApn) {
							// Removal goes through the service when it can write APNs, and through
							// the database helper otherwise.
							if(CTService.isInit() && CTService.getInstance().canWriteApns()){
								CTService.getInstance().removeApn(apn.ID);
							}else{
								dbHelper.removeApn(apn.ID);
							}
						}
					}

					// Writes each entry that was not tagged and has mode 1, from the "add"
					// attribute. For example, if the device lacks the data entry, that entry is
					// saved with isDataApn true, and an untagged mms entry with mode 1 is saved
					// with false.
					for (Iterator<ApnEntry> iterator = apnList.iterator(); iterator.hasNext();) {
						ApnEntry apn = iterator.next();
						if (apn.slot != tag && apn.mode == 1) {
							boolean isDataApn = dataApn.equals(apn);
							if(CTService.isInit() && CTService.getInstance().canWriteApns()){
								CTService service = CTService.getInstance();
								// the service gets a plain CTApn copy of the list entry
								com.renmeno.clientAPI.IApnExplorer.CTApn copy = new com.renmeno.clientAPI.IApnExplorer.CTApn();
								copy.ID = apn.ID;
								copy.current = apn.current;
								copy.name = apn.name;
								copy.apn = apn.apn;
								copy.username = apn.username;
								copy.password = apn.password;
								copy.proxy = apn.proxy;
								copy.proxyPort = apn.proxyPort;
								copy.server = apn.server;
								copy.mmsc = apn.mmsc;
								copy.mmsProxy = apn.mmsProxy;
								copy.mmsProxyPort = apn.mmsProxyPort;
								copy.mcc = apn.mcc;
								copy.mnc = apn.mnc;
								copy.numeric = apn.numeric;
								copy.type = apn.type;
								service.saveApn(copy, isDataApn);
							}else{
								dbHelper.saveApn(apn, isDataApn);
							}
						}
					}
					// Fixed is set without reading the device list back.
					setResult(TestResult.TestResultFixed);
				}
				else
					setResult(TestResult.TestResultFailedManualFix);
			}
			else if(dataApnCount > 1){
				setResult(TestResult.TestResultFailed);
			}else{
				AppLogger.warn("Error, no APNs");
				setResult(TestResult.TestResultFailedManualFix);
			}
		}
	}
	
	@Override
	public final void cleanup(Context context) {
		// Opens the system APN settings screen; if it cannot be started, the error is only logged.
		try{
			// prepare to start the native APN settings activity
			Intent intent = new Intent("android.settings.APN_SETTINGS");
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}catch(Exception e){
			AppLogger.warnWithCause("manualAction", e);
		}
	}
	
	/**
	 * Reset to null at the start of each check; it stays null when check returned early or no
	 * current data APN was found.
	 */
	public final com.renmeno.clientAPI.IApnExplorer.CTApn getCurrentApn() {
		return currentApn;
	}
	
	
	//
	// Implementation
	//
	private Vector<IApnExplorer.CTApn> fetchApns(int mcc, int mnc) {
		// With a service that can write APNs, the list comes from the service; otherwise the APN
		// database is scanned row by row.
		if(CTService.isInit() && CTService.getInstance().canWriteApns()){
			// check device initialization
			if (mcc == 0 && mnc == 0) {
				DeviceInfoProvider infoProvider = RepairManager.getInstance().getDeviceInfo();
				try {
					mcc = infoProvider.getMcc();
					mnc = infoProvider.getMnc();
				} catch (ClientException e) {
					AppLogger.warn("getCurrentAPN failed getMCC or getMNC. e: "+e);
				}
			}
			
			// If either code is still 0 after lookup, no list is fetched and null is returned.
			return mcc != 0 && mnc != 0 ? CTService.getInstance().getApnList(mcc, mnc) : null;
		}else{
			try {
				Vector<IApnExplorer.CTApn> apnList = new Vector<IApnExplorer.CTApn>();
				dbHelper.open();
				IApnExplorer.CTApn apn;
				// Keeps only rows whose mcc and mnc both equal the arguments; a ClientException
				// yields null, and the database is closed in every case.
				while ((apn = dbHelper.nextApn()) != null) {
					if (apn.mcc == mcc && apn.mnc == mnc) {
						apnList.add(apn);
					}
				}
				return apnList;
			} catch (ClientException e) {
				AppLogger.warnWithCause("getCurrentAPN", e);
				return null;
			} finally {
				try {
					dbHelper.close();
				} catch (ClientException e) {
					;	// cannot close the database no problem
				}
			}
		}
	}

	/**
	 * Parses the XML into apnList and sets the mcc and mnc fields from device info; any failure is
	 * logged and leaves the entries added so far in place.
	 */
	private void loadApnsFromXml(){
		try {
			InputStream apnXml = xmlStream;

			try {
				DeviceInfoProvider infoProvider = RepairManager.getInstance().getDeviceInfo();

				mcc = infoProvider.getMcc();
				mnc = infoProvider.getMnc();

				if (AppLogger.isInfoEnabled())
					AppLogger.info("mnc "+mnc+" mcc "+mcc);

				// expected format:
				// <apns>
				//	 <apn carrier="..." mcc="..." mnc="..." apn="..." user="..." password="..."
				//	      server="..." proxy="..." port="..." mmsc="..." mmsproxy="..." mmsport="..."
				//	      type="..." authtype="..." add="..." />
				// </apns>
				XmlPullParser parser = Xml.newPullParser();
				// A null encoding lets the parser detect the encoding from the stream.
				parser.setInput(apnXml, null);
				expectStartTag(parser, "apns");

				try{
					// The loop ends only by an exception: skipToNextTag throws ClientException at
					// end of document, and the outer catch takes it along with any
					// NumberFormatException from a bad number.
					while (true) {
						skipToNextTag(parser);

						String elementName = parser.getName();

						HashMap<String,String> apn = null;
						if ("apn".equals(elementName)) {   
							String xMcc = parser.getAttributeValue(null, "mcc");
							String xMnc = parser.getAttributeValue(null, "mnc");
							int parsedMcc = Integer.parseInt(xMcc);
							int parsedMnc = Integer.parseInt(xMnc);
							// Codes are compared as numbers, so an mnc written "01" matches a
							// device mnc of 1.
							if (mcc == parsedMcc && mnc == parsedMnc) {
								apn = new HashMap<String, String>();
								// numeric joins the attribute strings as written, for example mcc
								// "310" and mnc "260" give "310260".
								apn.put("numeric", xMcc+xMnc);

								apn.put("mcc", xMcc); 
								apn.put("mnc", xMnc); 

								apn.put("carrier", parser.getAttributeValue(null, "carrier")); 
								apn.put("apn", parser.getAttributeValue(null, "apn")); 
								apn.put("user", parser.getAttributeValue(null, "user"));
								apn.put("server", parser.getAttributeValue(null, "server"));
								apn.put("password", parser.getAttributeValue(null, "password"));
								String attrValue = parser.getAttributeValue(null, "proxy");
								if (attrValue != null)
									apn.put("proxy", attrValue);
								attrValue = parser.getAttributeValue(null, "port");
								if (attrValue != null)
									apn.put("port", attrValue);
								attrValue = parser.getAttributeValue(null, "mmsproxy");
								if (attrValue != null)
									apn.put("mmsproxy", attrValue);
								attrValue = parser.getAttributeValue(null, "mmsport");
								if (attrValue != null)
									apn.put("mmsport", attrValue);
								apn.put("mmsc", parser.getAttributeValue(null, "mmsc"));
								attrValue = parser.getAttributeValue(null, "type");
								if (attrValue != null)
									apn.put("type", attrValue);
								attrValue = parser.getAttributeValue(null, "authtype");
								if (attrValue != null)
									apn.put("authtype", attrValue);

								attrValue = parser.getAttributeValue(null, "add");
								if (attrValue != null)
									apn.put("add", attrValue);

							}
						}	

						if (apn != null) {
							ApnEntry newApn = new ApnEntry();
							newApn.name = apn.get("carrier");
							newApn.mcc = mcc;
							newApn.mnc = mnc;
							newApn.numeric = apn.get("numeric");
							newApn.type = apn.get("type");
							newApn.apn = apn.get("apn");
							// optional fields
							if(apn.get("user") != null)
								newApn.username = apn.get("user");
							if(apn.get("password") != null)
								newApn.password = apn.get("password");
							if(apn.get("proxy") != null)
								newApn.proxy = apn.get("proxy");
							if(apn.get("port") != null)
								newApn.proxyPort = Integer.parseInt(apn.get("port"));
							// The MMS proxy and its port are copied only when an mmsc is present.
							if(apn.get("mmsc") != null){
								newApn.mmsc = apn.get("mmsc");
								if(apn.get("mmsproxy") != null)
									newApn.mmsProxy = apn.get("mmsproxy");
								if(apn.get("mmsport") != null)
									newApn.mmsProxyPort = Integer.parseInt(apn.get("mmsport"));
							}
							// fix writes only entries whose mode is 1.
							if(apn.get("add") != null)
								newApn.mode = Integer.parseInt(apn.get("add"));
							apnList.add(newApn);
						}
					}
				}catch (XmlPullParserException e) {
					AppLogger.warnWithCause("XmlPullParserException", e);
				} catch (IOException e) {
					AppLogger.warnWithCause("IOException", e);
				}

			} catch (Exception ex) {
				AppLogger.debugWithCause("runTest", ex);
			}
		} finally {
			// The stream is closed whatever the outcome, so it can be parsed only once.
			if (xmlStream != null)
				try {
					xmlStream.close();
				} catch (IOException e) {
				}
		}
	}

	/**
	 * Skips to the first start tag and throws if the document has none or its name differs from
	 * the expected one.
	 */
	private static void expectStartTag(XmlPullParser parser, String name) throws IOException, XmlPullParserException {
		int type;
		do {
			type = parser.next();
		} while (type != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT);

		if (type != XmlPullParser.START_TAG) 
			throw new XmlPullParserException("No start tag found");

		if (!parser.getName().equals(name)) {
			throw new XmlPullParserException("Unexpected start tag: found " + parser.getName() + ", expected " + name);
		}
	}

	/**
	 * Moves to the next start tag at any depth, skipping text and end tags, and throws
	 * ClientException on reaching the end of the document.
	 */
	private static void skipToNextTag(XmlPullParser parser) throws ClientException, IOException, XmlPullParserException {
		int type;
		do {
			type = parser.next();
		} while (type != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT);

		if (type == XmlPullParser.END_DOCUMENT) 
			throw new ClientException("End of document");
	}

	public final ArrayList<ApnEntry> getApnList(){
		return apnList;
	}
	
	/**
	 * The device list is always written; expected entries, flagged as required, are added only
	 * when the result is neither OK nor Fixed.
	 */
	@Override
	public final void appendToReport(XmlWriter xmlWriter) {
		xmlWriter.startTag(ReportKeys.deviceInfoResultKey);

		xmlWriter.writeTextElement(ReportKeys.dinfoIdKey, ReportKeys.apnsKey);
		writeResult(xmlWriter);

		xmlWriter.startTag(ReportKeys.dinfoDetailsKey);

		xmlWriter.startTag(ReportKeys.apnsKey);
		if (currentApns != null)
			for (IApnExplorer.CTApn apn : currentApns) {
				appendApn(xmlWriter, apn, false);
			}
		if (getResult() != TestResult.TestResultOK && getResult() != TestResult.TestResultFixed) {
			if (apnList != null)
				for (ApnEntry apn : apnList) {
					appendApn(xmlWriter, apn, true);
				}
		}
		xmlWriter.endTag(ReportKeys.apnsKey);

		xmlWriter.endTag(ReportKeys.dinfoDetailsKey);

		xmlWriter.endTag(ReportKeys.deviceInfoResultKey);

	}

	@Override
	protected final String getDetails() {
		return ReportKeys.apnsKey;
	}

	/**
	 * Strings that are null and ports that are 0 are left out of the report.
	 */
	private static void appendApn(XmlWriter xmlWriter,
			IApnExplorer.CTApn apn, boolean setAsRequired) {

		xmlWriter.startTag(ReportKeys.apnKey);

		if (setAsRequired)	// only for APNs from the list
			xmlWriter.writeBooleanElement(ReportKeys.isRequiredKey, true);

		xmlWriter.writeBooleanElement(ReportKeys.isCurrentKey, apn.current);

		xmlWriter.writeTextElement(ReportKeys.apnNameKey, apn.name);
		xmlWriter.writeTextElement(ReportKeys.apnHostKey, apn.apn);
		if (apn.username != null)
			xmlWriter.writeTextElement(ReportKeys.usernameKey, apn.username);

		if (apn.password != null)
			xmlWriter.writeTextElement(ReportKeys.passwordKey, apn.password);

		if (apn.server != null)
			xmlWriter.writeTextElement(ReportKeys.serverKey, apn.server);

		if (apn.proxy != null)
			xmlWriter.writeTextElement(ReportKeys.proxyKey, apn.proxy);

		if (apn.proxyPort != 0)
			xmlWriter.writeIntElement(ReportKeys.proxyPortKey, apn.proxyPort);

		if (apn.mmsc != null)
			xmlWriter.writeTextElement(ReportKeys.mmscKey, apn.mmsc);

		if (apn.mmsProxy != null)
			xmlWriter.writeTextElement(ReportKeys.mmsProxyKey, apn.mmsProxy);

		if (apn.mmsProxyPort != 0)
			xmlWriter.writeIntElement(ReportKeys.mmsProxyPortKey, apn.mmsProxyPort);

		if (apn.type != null)
			xmlWriter.writeTextElement(ReportKeys.apnTypeKey, apn.type);

		xmlWriter.endTag(ReportKeys.apnKey);
	}
	
	/**
	 * A device list that cannot be read means the test did not run, rather than a failure.
	 */
	private void reportApnListUnavailable() {
		AppLogger.info("Can't access device APN list");
		setResult(TestResult.TestResultNotRun);
	}
	
	@Override
	public final byte[] getRawData(){
		// Serializes both lists in one ApnSnapshot; returns null if writing fails.
		ApnSnapshot snapshot = new ApnSnapshot(apnList, currentApns);
		try{
			final ByteArrayOutputStream bos = new ByteArrayOutputStream();
			final ObjectOutputStream out = new ObjectOutputStream(bos);
			out.writeObject(snapshot);
			out.close();
			return bos.toByteArray();
		}catch(IOException e){
			AppLogger.error("cant serialize APN"+e.getMessage());
			return null;
		}
	}
	
	@Override
	public final void setRawData(byte[] rawData) {
		ByteArrayInputStream bis = new ByteArrayInputStream(rawData);
		ObjectInput in = null;
		try {
			in = new ObjectInputStream(bis);
			ApnSnapshot apnSnapshot = (ApnSnapshot) in.readObject();
			apnList = apnSnapshot.getApplications();
			currentApns = apnSnapshot.getApnList();
		} catch (Exception e) {
			AppLogger.error("Failed to deserialize APN "+e.getMessage());
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException ex) {
			}
		}
	}

}
