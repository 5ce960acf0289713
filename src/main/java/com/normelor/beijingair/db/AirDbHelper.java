/*
 * Opens the app's SQLite database under a fixed name and version; the create and upgrade hooks are
 * empty, so tables come from HistoryStore's own CREATE TABLE IF NOT EXISTS.
 */
package com.normelor.beijingair.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database helper
 */
public final class AirDbHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "and_air";

	private static final int DATABASE_VERSION = 4;

	public AirDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public final void onCreate(SQLiteDatabase db) { }

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }
}
