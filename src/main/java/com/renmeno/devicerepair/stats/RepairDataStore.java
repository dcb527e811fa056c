/*
 * Stores the repair app's local history in SQLite and reads it back as objects: test outcomes,
 * hardware test runs, dropped-connection events, cell towers, virus findings, per-app daily usage,
 * app names, notifications and per-app traffic totals. Public store and update methods turn an
 * object into ContentValues and write through the HistoryDbHelper. Get methods build a selection
 * and pass it to a private query method, which walks a cursor, maps each row back to an object and
 * closes the cursor in a finally block. Dates are stored as epoch milliseconds and test and virus
 * statuses as enum ordinals, and getStartOfDayMillisAgo supplies the local-midnight values that
 * day-keyed rows and time windows are compared against. The constructor migrates rows from a
 * legacy database file into the apps table before any other method can run on the instance.
 */
package com.renmeno.devicerepair.stats;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.renmeno.android.lib.common.LocalFileOperations;
import com.renmeno.data.AppLogger;
import com.renmeno.devicerepair.ConnectivityEvent;
import com.renmeno.devicerepair.DailyDataUsage;
import com.renmeno.devicerepair.RepairTest;
import com.renmeno.devicerepair.TestResult;
import com.renmeno.devicerepair.hwtest.HwTestResult;
import com.renmeno.devicerepair.config.DateFormats;
import com.renmeno.devicerepair.metrics.AppDataRecord;
import com.renmeno.devicerepair.metrics.AppDataUsage;
import com.renmeno.devicerepair.metrics.AppMetric;
import com.renmeno.devicerepair.metrics.CellTowerRecord;
import com.renmeno.devicerepair.metrics.VirusRecord;
import com.renmeno.devicerepair.metrics.VirusStatus;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public final class RepairDataStore {
	/**
	 * Used only to locate the legacy database file during migration.
	 */
	private final Context context;
	/**
	 * Receives this store in its constructor; every read and write in this class goes through its
	 * readable or writable database.
	 */
	private HistoryDbHelper dbHelper;

	public RepairDataStore(final Context context) {
		this.context = context;
		this.dbHelper = new HistoryDbHelper(this, context);
		// Runs on every construction. It does something only while the legacy "renmeno.db"
		// file exists, and all of its exceptions are swallowed, so construction itself never fails
		// because of migration.
		this.migrateOldDatabase();
	}

	/**
	 * Copies each row of the legacy Statistic table into the apps table through an attached
	 * database, inside one transaction, and then passes the old file to LocalFileOperations.
	 */
	private void migrateOldDatabase() {
		try {
			File databaseFile = this.context.getDatabasePath("renmeno.db");
			// A null path means there is nothing to migrate, and the whole block below is skipped.
			String databasePath = databaseFile.exists() ? databaseFile.toString() : null;

			if(databasePath != null) {
				// ATTACH lets the current connection read the old file's tables under the
				// OldStatisticDB prefix, so rows can be copied with one compiled statement instead
				// of opening a second database.
				this.dbHelper.getWritableDatabase()
						.execSQL("ATTACH DATABASE '" + databasePath + "' AS OldStatisticDB");
				Cursor c = this.dbHelper.getReadableDatabase()
						.query("OldStatisticDB.Statistic", null, null, null, null, null, null);
				
				SQLiteDatabase database = this.dbHelper.getWritableDatabase();
				// One transaction around all inserts avoids a separate commit per row, and if an
				// exception escapes the loop, none of the copied rows are committed.
				database.beginTransaction();
				
				// The parameters are positional, so their order must follow the column order of
				// the apps table; INSERT OR REPLACE lets a copied row overwrite any row it
				// conflicts with.
				String query = "INSERT OR REPLACE INTO apps VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
				SQLiteStatement statement = database.compileStatement(query);
				SimpleDateFormat df = new SimpleDateFormat(DateFormats.datePattern, DateFormats.locale);
				// Non-lenient parsing rejects out-of-range fields, such as a thirteenth month,
				// with a ParseException instead of rolling them over into a later date.
				df.setLenient(false);
				String date2;
				try {
					while(c.moveToNext()) {
						try {
							// Column 6 of the old table holds the date as text; it is parsed into
							// epoch milliseconds for the first parameter.
							date2 = c.getString(6);
							if(date2 != null)
								statement.bindLong(1, df.parse(date2).getTime());
						}
						catch(ParseException ex) {
							// A date that can't be parsed is only logged; the row is still
							// inserted with its remaining columns.
							AppLogger.warnWithCause("ParseException: ", ex);
						}
						statement.bindString(2, c.getString(0));
						statement.bindString(3, c.getString(1));
						statement.bindLong(4, c.getLong(2));
						statement.bindLong(5, c.getLong(3));
						// Columns with no counterpart in the old table are filled with zero; only
						// old columns 0, 1, 2, 3, 5 and 6 carry over.
						statement.bindLong(6, 0);
						statement.bindLong(7, 0);
						statement.bindLong(8, 0);
						statement.bindLong(9, 0);
						statement.bindLong(10, c.getLong(5));
						statement.bindLong(11, 0);
						statement.bindLong(12, 0);
						statement.execute();
					}
					// Success has to be marked before endTransaction runs in the finally block;
					// without it the transaction rolls back.
					this.dbHelper.getWritableDatabase().setTransactionSuccessful();
				} finally {
					// The transaction is ended, committed or not, before DETACH, because SQLite
					// refuses to detach a database while a transaction is open on it.
					this.dbHelper.getWritableDatabase().endTransaction();
					this.dbHelper.getWritableDatabase().execSQL("DETACH DATABASE OldStatisticDB");
				}
				
				LocalFileOperations fop = new LocalFileOperations();
				fop.copyAndDelete(databasePath, databasePath, 1);
			}
		}
		catch(Exception ex) {
			// Any failure, such as the old file lacking a Statistic table, is only logged, so the
			// store stays usable with whatever the apps table already holds.
			AppLogger.warnWithCause("copy And Delete Statistics DB: ", ex);
		}
	}
	
	// tests
	
	public final boolean storeTestStatus(final RepairTest test, long startDate, byte[] rawData) {
		// Writes a new tests row only when the result differs from the newest stored row for the
		// same test class, so the table records status changes rather than every run. Example:
		// newest row Failed and new result FailedManualFix gives false with nothing written;
		// newest row OK and new result Failed inserts a row. It returns false both for no change
		// and for any exception.
		Cursor c = null;
		try {
			// The key is the simple class name. queryTests rebuilds the class from this name under
			// the com.renmeno.devicerepair package, so only tests in that package can be read
			// back.
			String[] args = new String[] { test.getClass().getSimpleName() };
			c = this.dbHelper.getReadableDatabase()
					.query("tests", null, "testId=?", args, null, null, "startDate DESC", "1");
			if(c.moveToFirst()) {
				int colStatus = c.getInt(c.getColumnIndex("status"));
				if(colStatus == test.getResult().ordinal())
					return false;
				else {
					// A manual fix on a test already stored as failed counts as no change.
					if(colStatus == TestResult.TestResultFailed.ordinal()
							&& test.getResult().ordinal() == TestResult.TestResultFailedManualFix.ordinal())
						return false;
					else
						return this.insertTest(test, startDate, rawData);
				}
			}
			// With no earlier row, the first result of a test is always passed on to insertTest.
			return this.insertTest(test, startDate, rawData);
		}
		catch(Exception ex) {
			AppLogger.errorWithCause("storeTestStatus", ex);
			return false;
		}
		finally {
			// The cursor is closed on every path, including the early returns above.
			if(c != null)
				c.close();
		}
	}

	public final List<RepairTest> getTests(final String testXMLTag)
			throws ClassNotFoundException, IllegalAccessException, InstantiationException {
		// Matches the simple class name that insertTest writes as testId, and returns every stored
		// row for that test, oldest first.
		String selection = "testId=?";
		String[] selectionArgs = new String[] { testXMLTag };
		// The leading space matters, because queryTests appends this text directly to "startDate"
		// to form the sort clause.
		return this.queryTests(selection, selectionArgs, " ASC");
	}

	public final boolean storeHwTest(final HwTestResult test) {
		// Appends one row per run with no comparison against earlier runs, unlike storeTestStatus;
		// status is stored as the enum ordinal.
		ContentValues row = new ContentValues();
		row.put("xmlTag", test.getId());
		row.put("runDate", test.getTime());
		row.put("status", test.getResult().ordinal());
		// insertOrThrow raises an SQLException on failure rather than returning -1, and nothing
		// here catches it, so the caller receives the exception.
		long result = dbHelper.getWritableDatabase().insertOrThrow("hwTests", null, row);
		return result > -1;
	}

	public final List<HwTestResult> getHwTests(final String testXMLTag) {
		// Newest runs come first, since queryHwTests sorts by runDate descending.
		return this.queryHwTests("xmlTag=?", new String[] { testXMLTag });
	}

	// connectivity

	public final boolean storeDroppedEvent(final ConnectivityEvent event) {
		// Unlike the other inserts in this class, failures here are logged and reported as false
		// rather than thrown.
		try {
			ContentValues row = new ContentValues();
			row.put("date", event.time.getTime());
			row.put("type", event.type);
			if(event.hasLocation) {
				row.put("longtitude", event.longitude);
				row.put("latitude", event.latitude);
			}
			else {
				// 1000 lies outside both the latitude range of ±90 and the longitude range of
				// ±180, so a stored event without a location fix can't be mistaken for a real
				// coordinate.
				row.put("longtitude", 1000);
				row.put("latitude", 1000);
			}
			row.put("locationType", event.locationStatus);
			row.put("accuracy", event.accuracy);
			row.put("cellId", event.cellId);
			row.put("lac", event.lac);
			row.put("mnc", event.mnc);
			row.put("mcc", event.mcc);
			row.put("networkType", event.networkType);
			row.put("rssi", event.rssi);
			long result = this.dbHelper.getWritableDatabase().insertOrThrow("droppedEvents", null, row);
			return result > -1;
		}
		catch(Exception ex) {
			AppLogger.errorWithCause("storeDroppedEvent", ex);
			return false;
		}
	}

	public final List<ConnectivityEvent> getDroppedEvents(final Date since) {
		// since is compared as epoch milliseconds and is inclusive; events come back newest first.
		return this.queryDroppedEvents("date>=?", new String[] { String.valueOf(since.getTime()) });
	}

	public final boolean storeTower(final CellTowerRecord tower) {
		// Like storeHwTest, an insert failure reaches the caller as an SQLException.
		ContentValues row = new ContentValues();
		row.put("date", tower.getDate().getTime());
		row.put("cellId", tower.getCellId());
		row.put("lac", tower.getLac());
		row.put("mnc", tower.getMnc());
		row.put("mcc", tower.getMcc());
		row.put("networkType", tower.getNetworkType());
		row.put("rssi", tower.getRssi());
		long result = dbHelper.getWritableDatabase().insertOrThrow("towers", null, row);
		return result > -1;
	}

	public final List<CellTowerRecord> getTowers(final Date since) {
		// Inclusive lower bound in epoch milliseconds; towers come back newest first.
		return this.queryTowers("date>=?", new String[] { String.valueOf(since.getTime()) });
	}

	// viruses

	public final boolean storeVirus(final VirusRecord virus) {
		// resolveDate must be non-null, since its time is read unconditionally. The status ordinal
		// is read back through VirusStatus.values(), so reordering that enum changes what stored
		// rows mean.
		ContentValues row = new ContentValues();
		row.put("date", virus.getDate().getTime());
		row.put("appId", virus.getAppId());
		row.put("resolveDate", virus.getResolveDate().getTime());
		row.put("status", virus.getStatus().ordinal());
		long result = dbHelper.getWritableDatabase().insertOrThrow("viruses", null, row);
		return result > -1;
	}

	public final boolean updateVirus(final VirusRecord virus) {
		// Changes only resolveDate and status. A row is found by detection date and app id
		// together, so the record must carry exactly the date milliseconds it was stored with;
		// returns false when no row matches.
		ContentValues row = new ContentValues();
		row.put("resolveDate", virus.getResolveDate().getTime());
		row.put("status", virus.getStatus().ordinal());

		StringBuilder where = new StringBuilder();
		where.append("date =? AND appId =?");
		String[] args = new String[] { String.valueOf(virus.getDate().getTime()), String.valueOf(virus.getAppId()) };
		return dbHelper.getWritableDatabase().update("viruses", row, where.toString(), args) > 0;
	}

	public final VirusRecord getVirusByAppId(final String appId) {
		// queryViruses sorts by date descending, so this is the newest finding for the app, or
		// null when there is none.
		List<VirusRecord> viruses = this.queryViruses("appId=?", new String[] { appId });
		return viruses.size() > 0 ? viruses.get(0) : null;
	}

	public final List<VirusRecord> getActiveViruses(final String appId, final int activeWindowDays) {
		// A row counts as active if its status is still Virus, or it was found or resolved after
		// local midnight activeWindowDays days ago. Example: with 7, a finding resolved yesterday
		// is returned, while one found and resolved ten days ago is returned only if its status is
		// still Virus.
		long time = getStartOfDayMillisAgo(activeWindowDays);
		StringBuilder where = new StringBuilder();
		where.append("appId =? AND (status =? OR date >? OR resolveDate >?)");
		// status is stored as the enum ordinal
		String[] args = new String[] { appId, String.valueOf(VirusStatus.Virus.ordinal()),
				String.valueOf(time), String.valueOf(time) };
		return this.queryViruses(where.toString(), args);
	}

	public final List<VirusRecord> getVirusesByCategory(final VirusStatus status) {
		// Matches on the ordinal, so it returns every stored finding in that status, newest first.
		return this.queryViruses("status=?", new String[] { String.valueOf(status.ordinal()) });
	}

	// usage

	public final boolean storeAppUsage(final DailyDataUsage data) {
		// CONFLICT_REPLACE deletes a conflicting row and writes this one, so any cpu, memory and
		// screenTime already stored for that row are reset to zero. updateAppUsage keeps them, but
		// only for a row that already exists.
		ContentValues row = new ContentValues();
		row.put("day", data.date.getTime());
		row.put("appId", data.packageName);
		row.put("appVersion", data.version);
		row.put("cpu", 0);
		row.put("memory", 0);
		// These column-to-field pairs mirror the reads in queryApps, so each field comes back with
		// the value it was stored with; change both sides together.
		row.put("dataCellularUp", data.wifiRxBytes);
		row.put("dataCellularDown", data.cellRxBytes);
		row.put("dataWifiUp", data.wifiTxBytes);
		row.put("dataWifiDown", data.cellTxBytes);
		row.put("dataCellularPercent", data.cellPercent);
		row.put("dataWifiPercent", data.wifiPercent);
		row.put("screenTime", 0);
		// insertWithOnConflict returns the new row id, or -1 on failure, which the > 0 test turns
		// into false.
		return this.dbHelper.getWritableDatabase()
				.insertWithOnConflict("apps", null, row, SQLiteDatabase.CONFLICT_REPLACE) > 0;
	}

	public final boolean updateAppUsage(final DailyDataUsage data) {
		// Changes only the traffic columns of an existing row and leaves cpu, memory and
		// screenTime as they are. The row is matched on exact day milliseconds, app id and
		// version, so data.date must equal the stored day, for instance a value from
		// getStartOfDayMillisAgo. No row is created; returns false when nothing matches.
		ContentValues row = new ContentValues();
		row.put("day", data.date.getTime());
		row.put("appId", data.packageName);
		row.put("appVersion", data.version);
		row.put("dataCellularUp", data.wifiRxBytes);
		row.put("dataCellularDown", data.cellRxBytes);
		row.put("dataWifiUp", data.wifiTxBytes);
		row.put("dataWifiDown", data.cellTxBytes);
		row.put("dataCellularPercent", data.cellPercent);
		row.put("dataWifiPercent", data.wifiPercent);

		StringBuilder where = new StringBuilder();
		where.append("day =? AND appId =? AND appVersion =?");
		// A null version becomes the text "null" here, which doesn't match a NULL column.
		String[] args = new String[] { String.valueOf(data.date.getTime()),
				String.valueOf(data.packageName), String.valueOf(data.version) };
		return this.dbHelper.getWritableDatabase().update("apps", row, where.toString(), args) > 0;
	}

	/**
	 * Creates or replaces the day's row with all traffic counters zeroed. Call it before the
	 * update methods, never after them, or stored traffic is lost.
	 */
	public final boolean storeAppScreenTime(final DailyDataUsage data) {
		ContentValues row = new ContentValues();
		row.put("day", data.date.getTime());
		row.put("appId", data.packageName);
		row.put("appVersion", data.version);
		row.put("cpu", 0);
		row.put("memory", 0);
		row.put("dataCellularUp", 0);
		row.put("dataCellularDown", 0);
		row.put("dataWifiUp", 0);
		row.put("dataWifiDown", 0);
		row.put("dataCellularPercent", 0);
		row.put("dataWifiPercent", 0);
		row.put("screenTime", data.screenTime);
		return this.dbHelper.getWritableDatabase()
				.insertWithOnConflict("apps", null, row, SQLiteDatabase.CONFLICT_REPLACE) > 0;
	}

	public final boolean updateAppScreenTime(final DailyDataUsage data) {
		// Sets only screenTime on an existing row, leaving traffic, cpu and memory untouched;
		// returns false if day, app and version match no row.
		ContentValues row = new ContentValues();
		row.put("day", data.date.getTime());
		row.put("appId", data.packageName);
		row.put("appVersion", data.version);
		row.put("screenTime", data.screenTime);

		StringBuilder where = new StringBuilder();
		where.append("day =? AND appId =? AND appVersion =?");
		String[] args = new String[] { String.valueOf(data.date.getTime()),
				String.valueOf(data.packageName), String.valueOf(data.version) };
		return this.dbHelper.getWritableDatabase().update("apps", row, where.toString(), args) > 0;
	}

	public final boolean updateAppCpuMemory(final DailyDataUsage data) {
		// Writes cpu, memory and screenTime together, so the caller's screenTime overwrites the
		// value stored by updateAppScreenTime.
		ContentValues row = new ContentValues();
		row.put("cpu", data.cpuPercent);
		row.put("memory", data.memoryKb);
		row.put("screenTime", data.screenTime);

		StringBuilder where = new StringBuilder();
		where.append("day =? AND appId =? AND appVersion =?");
		String[] args = new String[] { String.valueOf(data.date.getTime()),
				String.valueOf(data.packageName), String.valueOf(data.version) };
		return this.dbHelper.getWritableDatabase().update("apps", row, where.toString(), args) > 0;
	}

	public final DailyDataUsage getAppUsage(final String appId, final String appVersion) {
		// Looks only at today's row. The day is compared with local midnight from
		// getStartOfDayMillisAgo(0), so a row whose day was stored with any other milliseconds
		// isn't found.
		StringBuilder where = new StringBuilder();
		List<String> args = new ArrayList<String>();

		if(appVersion != null) {
			where.append("appId=? AND appVersion=? AND day=?");
			args.add(appId);
			args.add(appVersion);
			args.add(String.valueOf(getStartOfDayMillisAgo(0)));
		}
		else {
			where.append("appId=? AND day=?");
			// Without a version, today's row for any version matches; the day DESC sort doesn't
			// choose between them, so which one is returned isn't fixed.
			args.add(appId);
			args.add(String.valueOf(getStartOfDayMillisAgo(0)));
		}

		String[] argsArray = new String[args.size()];
		argsArray = args.toArray(argsArray);
		List<DailyDataUsage> apps = this.queryApps(where.toString(), argsArray);
		// null when today has no matching row.
		return apps.size() > 0 ? apps.get(0) : null;
	}

	public final List<DailyDataUsage> getAppUsagesSince(final Date since) {
		// Inclusive lower bound; rows for all apps, newest day first.
		return queryApps("day>=?", new String[] { String.valueOf(since.getTime()) });
	}

	public final List<DailyDataUsage> getAppUsagesBetween(final String appId, final Date fromDate, final Date toDate) {
		StringBuilder where = new StringBuilder();
		where.append("appId=? AND day>=? AND day<=?");
		// Both bounds are inclusive, so passing the same day twice returns that day's rows.
		String[] args = new String[] { appId, String.valueOf(fromDate.getTime()), String.valueOf(toDate.getTime()) };
		return this.queryApps(where.toString(), args);
	}

	// app name

	public final boolean storeAppName(final String appId, final String appName, final long installDate) {
		// installDate is stored as text and read back as a long by queryAppInstalls; on a conflict
		// the existing row is replaced.
		ContentValues row = new ContentValues();
		row.put("appId", appId);
		row.put("appName", appName);
		row.put("installDate", String.valueOf(installDate));
		return this.dbHelper.getWritableDatabase()
				.insertWithOnConflict("appsNames", null, row, SQLiteDatabase.CONFLICT_REPLACE) > 0;
	}

	public final String getAppName(final String appPackageName) {
		HashMap<String, String> apps = this.queryAppNames("appId=?", new String[] { String.valueOf(appPackageName) });
		// null when no name is stored for the package.
		return apps.size() > 0 ? apps.get(appPackageName) : null;
	}

	public final long getAppInstallDate(final String appPackageName) {
		HashMap<String, Long> apps = this.queryAppInstalls("appId=?", new String[] { String.valueOf(appPackageName) });
		// 0 when the package has no row.
		return apps.size() > 0 ? apps.get(appPackageName) : 0;
	}

	// app notifications

	public final boolean storeAppNotification(final String appId, final long notifShow, final AppMetric category,
			final String value) {
		// notifId and notifLook are left out of the row. Only updateUnseenNotificationId writes
		// notifId, and only setNotificationLook and updateNotificationLook write notifLook, and
		// the IS NULL filters in those methods treat a missing notifLook as unseen.
		ContentValues row = new ContentValues();
		row.put("appId", appId);
		row.put("notifShow", notifShow);
		// The category is stored as its toString text; readers turn it back with
		// AppMetric.valueOf, which needs that text to equal the constant's name.
		row.put("notifType", category.toString());
		row.put("notifValue", value);
		return this.dbHelper.getWritableDatabase()
				.insertWithOnConflict("appsNotification", null, row, SQLiteDatabase.CONFLICT_REPLACE) > 0;
	}

	public final boolean updateUnseenNotificationId(final int notifId) {
		ContentValues row = new ContentValues();
		// Applies to every unseen row of every app and overwrites any id such a row already had;
		// returns false when there are no unseen rows.
		row.put("notifId", notifId);

		StringBuilder where = new StringBuilder();
		where.append("notifLook IS NULL");
		return this.dbHelper.getWritableDatabase().update("appsNotification", row, where.toString(), null) > 0;
	}

	public final boolean setNotificationLook(final int notifId, final long timestamp) {
		ContentValues row = new ContentValues();
		// Marks as seen only rows that carry this id and aren't seen yet, so a second call with
		// the same id changes nothing and returns false.
		row.put("notifLook", timestamp);

		StringBuilder where = new StringBuilder();
		where.append("notifId =? AND notifLook IS NULL");
		String[] whereArgs = new String[] { String.valueOf(notifId) };
		return this.dbHelper.getWritableDatabase().update("appsNotification", row, where.toString(), whereArgs) > 0;
	}

	public final boolean updateNotificationLook(final String appId, final String category, final long notifShow,
			final long notifLook) {
		ContentValues row = new ContentValues();
		// Targets one notification by app, category text and exact show time, and only while it is
		// still unseen.
		row.put("notifLook", notifLook);

		StringBuilder where = new StringBuilder();
		where.append("appId =? AND notifType =? AND notifShow =? AND notifLook IS NULL");
		String[] whereArgs = new String[] { appId, category, String.valueOf(notifShow) };
		return this.dbHelper.getWritableDatabase().update("appsNotification", row, where.toString(), whereArgs) > 0;
	}

	public final AppDataRecord getAppNotification(final String appId, final String notifType) {
		// Returns the most recently shown notification of the given type for the app, or null when
		// there is none.
		StringBuilder where = new StringBuilder();
		String[] whereArgs = null;

		where.append("appId=? AND notifType=?");
		whereArgs = new String[] { appId, notifType };

		Cursor c = null;
		try {
			c = this.dbHelper.getReadableDatabase()
					.query("appsNotification", null, where.toString(), whereArgs, null, null, "notifShow DESC");
			if(c.moveToFirst()) {
				int colNotifId = c.getColumnIndex("notifId");
				int colNotifAppShow = c.getColumnIndex("notifShow");
				int colNotifLook = c.getColumnIndex("notifLook");
				int colNotifValue = c.getColumnIndex("notifValue");

				// The -1 defaults for notifLook and notifId are kept whenever reading those
				// columns throws.
				long notifLook = -1L;
				int notifIdInt = -1;
				
				try{
					notifLook = c.getLong(colNotifLook);
				}catch(Exception ex){}
				
				try{
					notifIdInt = c.getInt(colNotifId);
				}catch(Exception ex){}

				// notifType is the value the row was selected by, so it names the category without
				// reading the column.
				AppDataRecord notif = new AppDataRecord(appId, notifIdInt,
						c.getLong(colNotifAppShow), notifLook, AppMetric.valueOf(notifType),
						c.getString(colNotifValue));
				return notif;
			}
			return null;
		}
		catch(Exception ex) {
			AppLogger.errorWithCause("getAppNotificationByAppIdAndType", ex);
			// Rethrowing this Exception-typed variable compiles without a throws clause because
			// the try block throws only unchecked exceptions, so the caller sees the original
			// runtime exception after it is logged.
			throw ex;
		}
		finally {
			if(c != null)
				c.close();
		}
	}

	public final List<AppDataRecord> getRecentNotifications(final String appId, final int daysAgo) {
		// Collects each notification for the app shown strictly after local midnight daysAgo days
		// back, newest first, and returns an empty list, not null, when there are none. Example:
		// daysAgo 1 covers yesterday and today.
		StringBuilder where = new StringBuilder();
		String[] whereArgs = null;

		where.append("appId=? AND notifShow>?");
		whereArgs = new String[] { appId, String.valueOf(getStartOfDayMillisAgo(daysAgo)) };

		Cursor c = null;
		try {
			c = this.dbHelper.getReadableDatabase()
					.query("appsNotification", null, where.toString(), whereArgs, null, null, "notifShow DESC");
			ArrayList<AppDataRecord> notifs = new ArrayList<AppDataRecord>();
			if(c.moveToFirst()) {
				int colNotifId = c.getColumnIndex("notifId");
				int colNotifAppShow = c.getColumnIndex("notifShow");
				int colNotifLook = c.getColumnIndex("notifLook");
				int colNotifType = c.getColumnIndex("notifType");
				int colNotifValue = c.getColumnIndex("notifValue");

				do {
					long notifLook = -1;
					try{
						notifLook = c.getLong(colNotifLook);
					}catch(Exception ex){}
					
					int notifId = -1;
					try{
						notifId = c.getInt(colNotifId);
					}catch(Exception ex){}
					
					// The category is read per row here, because the query isn't filtered by type.
					AppDataRecord notif = new AppDataRecord(appId,
							notifId,
							c.getLong(colNotifAppShow), notifLook,
							AppMetric.valueOf(c.getString(colNotifType)),
							c.getString(colNotifValue));
					notifs.add(notif);
				}
				while(c.moveToNext());
			}
			return notifs;
		}
		catch(Exception ex) {
			AppLogger.errorWithCause("getAppNotificationsByAppIdInLast2days", ex);
			throw ex;
		}
		finally {
			if(c != null)
				c.close();
		}
	}

	public final boolean storeAppData(final String appId, final String appVersion, final long dataUp,
			final long dataDown) {
		// On a conflict the stored row is replaced, so the stored values become exactly these, and
		// nothing is added to earlier totals.
		ContentValues row = new ContentValues();
		row.put("appId", appId);
		row.put("appVersion", appVersion);
		row.put("dataUp", dataUp);
		row.put("dataDown", dataDown);
		return this.dbHelper.getWritableDatabase()
				.insertWithOnConflict("appsData", null, row, SQLiteDatabase.CONFLICT_REPLACE) > 0;
	}

	public final void clearAppData() {
		// A null where clause deletes every appsData row.
		this.dbHelper.getWritableDatabase().delete("appsData", null, null);
	}

	public final AppDataUsage getAppData(final String appId, final String appVersion) {
		// Never returns null: an app and version with no row yield a record with zero traffic.
		StringBuilder selection = new StringBuilder();
		selection.append("appId=? AND appVersion=?");
		String[] selectionArgs = new String[] { appId, appVersion };

		Cursor c = null;
		try {
			c = this.dbHelper.getReadableDatabase()
					.query("appsData", null, selection.toString(), selectionArgs, null, null, null);
			if(c.moveToFirst()) {
				int colDataUp = c.getColumnIndex("dataUp");
				int colDataDown = c.getColumnIndex("dataDown");
				return new AppDataUsage(appId, appVersion, c.getLong(colDataDown), c.getLong(colDataUp));
			}
			else
				return new AppDataUsage(appId, appVersion, 0, 0);
		}
		catch(Exception ex) {
			AppLogger.errorWithCause("getAppData", ex);
			throw ex;
		}
		finally {
			if(c != null)
				c.close();
		}
	}

	// helper

	public static long getStartOfDayMillisAgo(final int daysAgo) {
		// Returns local midnight in the default time zone, moved back by whole calendar days.
		// Example: called at 15:42 with daysAgo 2, the time is cleared to 00:00:00.000 today and
		// then two days are subtracted, giving midnight two days earlier; zero or a negative count
		// leaves it at today's midnight.
		Calendar cal = Calendar.getInstance();
		// HOUR is the 12-hour field, so AM_PM is set to AM first; together they give hour 0 of the
		// day.
		cal.set(Calendar.AM_PM, Calendar.AM);
		cal.set(Calendar.HOUR, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		if(daysAgo > 0)
			cal.add(Calendar.DAY_OF_YEAR, -daysAgo);

		Date beginningOfToday = cal.getTime();
		return beginningOfToday.getTime();
	}

	// query & instantiate

	private List<RepairTest> queryTests(final String selection, final String[] selectionArgs, String sort)
			throws ClassNotFoundException, IllegalAccessException, InstantiationException {
		// Rebuilds RepairTest objects from tests rows by loading each class by name and forcing
		// the stored timestamp, result and raw bytes onto a fresh instance.
		Cursor c = null;
		try {
			c = this.dbHelper.getReadableDatabase().query("tests", null, selection, selectionArgs, null, null,
					"startDate" + sort);
			ArrayList<RepairTest> tests = new ArrayList<RepairTest>();
			if(c.moveToFirst()) {
				int colTestId = c.getColumnIndex("testId");
				int colStartDate = c.getColumnIndex("startDate");
				int colStatus = c.getColumnIndex("status");
				int colRawData = c.getColumnIndex("extraData");
				do {
					String className = "com.renmeno.devicerepair." + c.getString(colTestId);
					RepairTest test = instantiateTest(className);
					test.setTimestamp(new Date(c.getLong(colStartDate)));
					// Status is an index into TestResult.values(), so reordering or removing
					// constants in that enum maps stored rows to other results or throws
					// ArrayIndexOutOfBoundsException.
					test.forceResult(TestResult.values()[c.getInt(colStatus)]);
					// extraData is NULL when insertTest had no raw data, and getBlob then yields
					// null.
					test.setRawData(c.getBlob(colRawData));
					tests.add(test);
				}
				while(c.moveToNext());
			}
			return tests;
		}
		catch(Exception ex) {
			AppLogger.errorWithCause("getTestsQuery", ex);
			throw ex;
		}
		finally {
			if(c != null)
				c.close();
		}
	}

	private boolean insertTest(final RepairTest test, long startDate, byte[] rawData) {
		// A startDate of -1 means the test's own timestamp is used. A TestResultFixed result is
		// stored as TestResultOK, so a fixed test reads back as OK, while other results keep their
		// own ordinal; extraData is left out when rawData is null.
		ContentValues row = new ContentValues();
		row.put("testId", test.getClass().getSimpleName());

		if(startDate == -1)
			row.put("startDate", test.getTimestamp().getTime());
		else
			row.put("startDate", startDate);

		if(rawData != null)
			row.put("extraData", rawData);

		String resultStr = test.getResult().toString();
		if(resultStr.equals(TestResult.TestResultFixed.toString()))
			row.put("status", TestResult.TestResultOK.ordinal());
		else
			row.put("status", test.getResult().ordinal());

		// Exceptions from insertOrThrow are caught by storeTestStatus and turned into false.
		long result = this.dbHelper.getWritableDatabase().insertOrThrow("tests", null, row);
		return result > -1;
	}

	private List<HwTestResult> queryHwTests(final String selection, final String[] selectionArgs) {
		// Maps hwTests rows, newest run first, into TestRecord objects; status is decoded through
		// TestResult.values(), so the same ordinal rule as in queryTests applies.
		Cursor c = null;
		try {
			c = this.dbHelper.getReadableDatabase()
					.query("hwTests", null, selection, selectionArgs, null, null, "runDate DESC");
			ArrayList<HwTestResult> tests = new ArrayList<HwTestResult>();
			if(c.moveToFirst()) {
				int colTag = c.getColumnIndex("xmlTag");
				int colDate = c.getColumnIndex("runDate");
				int colStatus = c.getColumnIndex("status");
				do {
					TestRecord test = new TestRecord(c.getString(colTag), new Date(c.getLong(colDate)),
							TestResult.values()[c.getInt(colStatus)]);
					tests.add(test);
				}
				while(c.moveToNext());
			}
			return tests;
		}
		catch(Exception ex) {
			AppLogger.errorWithCause("getHWTestsQuery", ex);
			throw ex;
		}
		finally {
			if(c != null)
				c.close();
		}
	}

	private List<ConnectivityEvent> queryDroppedEvents(final String selection, final String[] selectionArgs) {
		// Locations stored as the 1000 sentinel come back as 1000; they are not turned back into a
		// missing location.
		Cursor c = null;
		try {
			c = this.dbHelper.getReadableDatabase()
					.query("droppedEvents", null, selection, selectionArgs, null, null, "date DESC");
			ArrayList<ConnectivityEvent> events = new ArrayList<ConnectivityEvent>();
			if(c.moveToFirst()) {
				int colDate = c.getColumnIndex("date");
				int colType = c.getColumnIndex("type");
				int colLongitude = c.getColumnIndex("longtitude");
				int colLatitude = c.getColumnIndex("latitude");
				int colLocationType = c.getColumnIndex("locationType");
				int colAccuracy = c.getColumnIndex("accuracy");
				int colCellId = c.getColumnIndex("cellId");
				int colLac = c.getColumnIndex("lac");
				int colMnc = c.getColumnIndex("mnc");
				int colMcc = c.getColumnIndex("mcc");
				int colNetworkType = c.getColumnIndex("networkType");
				int colRssi = c.getColumnIndex("rssi");
				do {
					ConnectivityEvent event = new ConnectivityEvent(new Date(c.getLong(colDate)), c.getString(colType),
							c.getDouble(colLongitude), c.getDouble(colLatitude), c.getInt(colLocationType),
							c.getDouble(colAccuracy), c.getInt(colCellId), c.getInt(colLac), c.getInt(colMnc),
							c.getInt(colMcc), c.getString(colNetworkType), c.getInt(colRssi));
					events.add(event);
				}
				while(c.moveToNext());
			}
			return events;
		}
		catch(Exception ex) {
			AppLogger.errorWithCause("getDroppedEventsQuery", ex);
			throw ex;
		}
		finally {
			if(c != null)
				c.close();
		}
	}

	private List<CellTowerRecord> queryTowers(final String selection, final String[] selectionArgs) {
		// Each row becomes one CellTowerRecord, newest first; the columns read here are the ones
		// storeTower writes.
		Cursor c = null;
		try {
			c = this.dbHelper.getReadableDatabase()
					.query("towers", null, selection, selectionArgs, null, null, "date DESC");
			ArrayList<CellTowerRecord> towers = new ArrayList<CellTowerRecord>();
			if(c.moveToFirst()) {
				int colDate = c.getColumnIndex("date");
				int colCellId = c.getColumnIndex("cellId");
				int colLac = c.getColumnIndex("lac");
				int colMnc = c.getColumnIndex("mnc");
				int colMcc = c.getColumnIndex("mcc");
				int colNetworkType = c.getColumnIndex("networkType");
				int colRssi = c.getColumnIndex("rssi");
				do {
					CellTowerRecord tower = new CellTowerRecord(new Date(c.getLong(colDate)),
							c.getInt(colCellId), c.getInt(colLac), c.getInt(colMnc), c.getInt(colMcc),
							c.getString(colNetworkType), c.getInt(colRssi));
					towers.add(tower);
				}
				while(c.moveToNext());
			}
			return towers;
		}
		catch(Exception ex) {
			AppLogger.errorWithCause("getTowersQuery", ex);
			throw ex;
		}
		finally {
			if(c != null)
				c.close();
		}
	}
	
	private List<VirusRecord> queryViruses(final String selection, final String[] selectionArgs) {
		// For each row this also calls getAppName, which runs a separate query on appsNames while
		// this cursor is still open; the name is null when none was stored.
		Cursor c = null;
		try {
			c = this.dbHelper.getReadableDatabase()
					.query("viruses", null, selection, selectionArgs, null, null, "date DESC");
			ArrayList<VirusRecord> viruses = new ArrayList<VirusRecord>();
			if(c.moveToFirst()) {
				int colDate = c.getColumnIndex("date");
				int colId = c.getColumnIndex("appId");
				int colResolveDate = c.getColumnIndex("resolveDate");
				int colStatus = c.getColumnIndex("status");
				do {
					String appId = c.getString(colId);
					String appName = this.getAppName(appId);
					VirusRecord virus = new VirusRecord(new Date(c.getLong(colDate)),
							appId, appName, new Date(c.getLong(colResolveDate)),
							VirusStatus.values()[c.getInt(colStatus)]);
					viruses.add(virus);
				}
				while(c.moveToNext());
			}
			return viruses;
		}
		catch(Exception ex) {
			AppLogger.errorWithCause("getVirusesQuery", ex);
			throw ex;
		}
		finally {
			if(c != null)
				c.close();
		}
	}

	private HashMap<String, String> queryAppNames(final String selection, final String[] selectionArgs) {
		// Keyed by appId; if several rows share an id, the last one read wins.
		Cursor c = null;
		try {
			c = this.dbHelper.getReadableDatabase()
					.query("appsNames", null, selection, selectionArgs, null, null, null);
			HashMap<String, String> apps = new HashMap<String, String>();
			if(c.moveToFirst()) {
				int colId = c.getColumnIndex("appId");
				int colName = c.getColumnIndex("appName");
				do {
					apps.put(c.getString(colId), c.getString(colName));
				}
				while(c.moveToNext());
			}
			return apps;
		}
		catch(Exception ex) {
			AppLogger.errorWithCause("getAppsNamesQuery", ex);
			throw ex;
		}
		finally {
			if(c != null)
				c.close();
		}
	}

	private HashMap<String, Long> queryAppInstalls(final String selection, final String[] selectionArgs) {
		// Reads the same appsNames rows as queryAppNames but keeps installDate, the text written
		// by storeAppName, as a long.
		Cursor c = null;
		try {
			c = this.dbHelper.getReadableDatabase()
					.query("appsNames", null, selection, selectionArgs, null, null, null);
			HashMap<String, Long> apps = new HashMap<String, Long>();
			if(c.moveToFirst()) {
				int colId = c.getColumnIndex("appId");
				int colDate = c.getColumnIndex("installDate");
				do {
					apps.put(c.getString(colId), c.getLong(colDate));
				}
				while(c.moveToNext());
			}
			return apps;
		}
		catch(Exception ex) {
			AppLogger.errorWithCause("getAppsInstallQuery", ex);
			throw ex;
		}
		finally {
			if(c != null)
				c.close();
		}
	}

	private List<DailyDataUsage> queryApps(final String selection, final String[] selectionArgs) {
		// Rows come back newest day first.
		Cursor c = null;
		try {
			c = this.dbHelper.getReadableDatabase().query("apps", null, selection, selectionArgs, null, null,
					"day DESC");
			ArrayList<DailyDataUsage> apps = new ArrayList<DailyDataUsage>();
			if(c.moveToFirst()) {
				int colDate = c.getColumnIndex("day");
				int colId = c.getColumnIndex("appId");
				int colVer = c.getColumnIndex("appVersion");
				int colCpu = c.getColumnIndex("cpu");
				int colMemory = c.getColumnIndex("memory");
				int colCellularUp = c.getColumnIndex("dataCellularUp");
				int colCellularDown = c.getColumnIndex("dataCellularDown");
				int colWifiUp = c.getColumnIndex("dataWifiUp");
				int colWifiDown = c.getColumnIndex("dataWifiDown");
				int colCellularRest = c.getColumnIndex("dataCellularPercent");
				int colWifiRest = c.getColumnIndex("dataWifiPercent");
				int colScreenTime = c.getColumnIndex("screenTime");

				do {
					DailyDataUsage app = new DailyDataUsage();
					app.date = new Date(c.getLong(colDate));
					app.packageName = c.getString(colId);
					// A failed version read leaves version null instead of aborting the whole
					// query.
					try{
						app.version = c.getString(colVer);
					}catch(Exception ex){
						app.version = null;
					}
					app.cpuPercent = c.getInt(colCpu);
					app.memoryKb = c.getInt(colMemory);
					// These pairs mirror the writes in storeAppUsage and updateAppUsage; change
					// both sides together.
					app.wifiRxBytes = c.getLong(colCellularUp);
					app.cellRxBytes = c.getLong(colCellularDown);
					app.wifiTxBytes = c.getLong(colWifiUp);
					app.cellTxBytes = c.getLong(colWifiDown);
					app.cellPercent = c.getLong(colCellularRest);
					app.wifiPercent = c.getLong(colWifiRest);
					app.screenTime = c.getLong(colScreenTime);
					apps.add(app);
				}
				while(c.moveToNext());
			}
			return apps;
		}
		catch(Exception ex) {
			AppLogger.errorWithCause("getAppsQuery", ex);
			throw ex;
		}
		finally {
			if(c != null)
				c.close();
		}
	}

	// testFactory

	private static RepairTest instantiateTest(String className) throws ClassNotFoundException, IllegalAccessException,
			InstantiationException {
		// Needs the class to have an accessible no-argument constructor, which newInstance calls.
		// A class that isn't a RepairTest fails with ClassCastException at the cast, and every
		// failure is logged before it is rethrown.
		try {
			Class<?> test = Class.forName(className);
			RepairTest t = (RepairTest)test.newInstance();
			return t;
		}
		catch(Exception ex) {
			AppLogger.errorWithCause("getTestInstance", ex);
			throw ex;
		}
	}
}
