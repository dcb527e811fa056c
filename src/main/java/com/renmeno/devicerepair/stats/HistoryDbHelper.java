/*
 * Creates and upgrades the local SQLite history database through SQLiteOpenHelper. onCreate builds
 * all nine tables at the current version in one pass, and onUpgrade brings a version-1 database up
 * to version 2. The tables hold test and hardware test runs, dropped events, cell towers, virus
 * findings, per-app daily usage, per-app data totals, app names and app notifications.
 */
package com.renmeno.devicerepair.stats;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renmeno.data.AppLogger;

final class HistoryDbHelper extends SQLiteOpenHelper {
	// Constants
	private static final String DATABASE_NAME = "history.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases, while onCreate
	 * must build the newest schema directly.
	 */
	private final static int DATABASE_VERSION = 2;
	
	// Variables
	final RepairDataStore dataStore;

	public HistoryDbHelper(RepairDataStore dataStore, Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.dataStore = dataStore;
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		// The statements run in order; if one throws, the tables after it are not created and the
		// error is only logged.
		try {
			// Overall tests history
			StringBuilder create = new StringBuilder();
			// One row per test per start time; extraData is the column that version 2 added.
			create.append("CREATE TABLE tests (testId TEXT NOT NULL, startDate INTEGER NOT NULL, status INTEGER NOT NULL, extraData BLOB, PRIMARY KEY(testId,startDate));");
			db.execSQL(create.toString());

			// Particular Hardware component test history
			create = new StringBuilder();
			create.append("CREATE TABLE hwTests (xmlTag TEXT NOT NULL, runDate INTEGER NOT NULL, status INTEGER NOT NULL, PRIMARY KEY(xmlTag,runDate));");
			db.execSQL(create.toString());

			// Dropped events
			create = new StringBuilder();
			// Keyed by date alone, so only one row can exist per timestamp.
			create.append("CREATE TABLE droppedEvents (date INTEGER NOT NULL, type TEXT, longtitude INTEGER, latitude INTEGER, locationType INTEGER, accuracy INTEGER, cellId INTEGER, lac INTEGER, mnc INTEGER, mcc INTEGER, networkType TEXT, rssi INTEGER, PRIMARY KEY(date));");
			db.execSQL(create.toString());
			
			// Phone last cell towers
			create = new StringBuilder();
			create.append("CREATE TABLE towers (date INTEGER, cellId INTEGER, lac INTEGER, mnc INTEGER, mcc INTEGER, networkType TEXT, rssi INTEGER, PRIMARY KEY(date));");
			db.execSQL(create.toString());

			// Applications virus history
			create = new StringBuilder();
			// One row per finding, keyed like VirusRecord by detection date and app id; app names
			// are kept in appsNames.
			create.append("CREATE TABLE viruses (date INTEGER, appId TEXT, resolveDate INTEGER, status INTEGER, PRIMARY KEY(date,appId));");
			db.execSQL(create.toString());

			create = new StringBuilder();
			// Usage per day for each pair of app id and version.
			create.append("CREATE TABLE apps (day INTEGER, appId TEXT, appVersion TEXT, cpu INTEGER, memory INTEGER, dataCellularUp INTEGER, dataCellularDown INTEGER, dataWifiUp INTEGER, dataWifiDown INTEGER, dataCellularPercent INTEGER, dataWifiPercent INTEGER, screenTime INTEGER, PRIMARY KEY(day,appId,appVersion));");
			db.execSQL(create.toString());

			create = new StringBuilder();
			create.append("CREATE TABLE appsData (appId TEXT, appVersion TEXT, dataUp INTEGER, dataDown INTEGER, PRIMARY KEY(appId,appVersion));");
			db.execSQL(create.toString());

			create = new StringBuilder();
			create.append("CREATE TABLE appsNames (appId TEXT, appName TEXT, installDate INTEGER, PRIMARY KEY(appId));");
			db.execSQL(create.toString());

			create = new StringBuilder();
			// notifId is outside the key, so rows are unique by app, show time and type.
			create.append("CREATE TABLE appsNotification (notifId INTEGER, appId TEXT, notifShow INTEGER, notifLook INTEGER, notifType TEXT, notifValue TEXT, PRIMARY KEY(appId,notifShow,notifType));");
			db.execSQL(create.toString());
			
		} catch (SQLException e) {
			AppLogger.errorWithCause("DatabaseConnectHelper create", e);
		}
	}

	/*
	 * Called when the DATABASE_VERSION is increased.
	 */
	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only a version-1 database needs work here. The single step adds extraData so that its
		// tests table matches the one onCreate builds, and a failure is logged rather than thrown.
		if (oldVersion == 1) {
			// Version 1 => 2 schema update
			StringBuilder create = new StringBuilder();
			create.append("ALTER TABLE tests ADD COLUMN extraData BLOB;");
			try {
				db.execSQL(create.toString());
			} catch (SQLException e) {
				AppLogger.errorWithCause("DatabaseConnectHelper upgrade", e);
			}
		}
	}
}
