/*
 * Stores air records as rows of a SQLite history table, using the dateTime text as the key. The
 * constructor makes the table if it is missing. save loads every row, checks for the same
 * dateTime, drops the oldest row when the table is full, and then inserts. The cursor field holds
 * the latest query's cursor so close can release it along with the database. Failures are printed
 * and turned into false or null, never thrown.
 */
package com.normelor.beijingair.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.normelor.beijingair.model.AirRecord;

import java.util.ArrayList;
import java.util.List;

public final class HistoryStore {

	private AirDbHelper helper;

	private Cursor cursor;

	public HistoryStore(Context context) {
		helper = new AirDbHelper(context);
		// A failure here is only printed; later queries then fail inside their own catch blocks.
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("CREATE TABLE IF NOT EXISTS ").append("history")
			.append("(")
			.append("dateTime varchar(200),")
			.append("date varchar(200),")
			.append("time varchar(200),")
			.append("tip varchar(200),")
			.append("airQualityIndex integer(11),")
			.append("pm integer(11))");
			String sql = sb.toString();
			helper.getWritableDatabase().execSQL(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any exception counts as not found, so save may go on to insert.
	 */
	private boolean existsByDateTime(String dateTime) {
		try {
			String sql = "SELECT count(*) FROM history WHERE dateTime=?";
			cursor = helper.getReadableDatabase().rawQuery(sql,  new String[] { dateTime });
			cursor.moveToFirst();
			long result = cursor.getLong(0);
			cursor.close();
			if (result > 0)
				return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public final List<AirRecord> loadAll() {
		List<AirRecord> list = null;
		try {
			list = new ArrayList<AirRecord>();	
			// The sort compares dateTime as text, and that order decides which row save treats as
			// oldest.
			String sql = "SELECT tip,airQualityIndex,pm,dateTime,date,time FROM history order by dateTime asc";
			cursor = helper.getReadableDatabase().rawQuery(sql, null);
			cursor.moveToFirst();           
			// On an empty result moveToFirst leaves the position equal to the count, 0, so no row
			// is read and an empty list is returned.
			while(cursor.getPosition() != cursor.getCount()){
				AirRecord record = new AirRecord();
				record.setLevel(cursor.getString(0));
				record.setAqi(cursor.getInt(1));
				record.setPm(cursor.getInt(2));
				record.setDateTime(cursor.getString(3));
				record.setDate(cursor.getString(4));
				record.setTime(cursor.getString(5));
				list.add(record);
				cursor.moveToNext();
			}
			// The rows are copied, so the cursor is closed before another query replaces it.
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}

	public final boolean save(AirRecord record) {
		try {
			// If loadAll returned null, list.size() throws, the outer catch prints it, and save
			// returns false without inserting.
			List<AirRecord> list = loadAll();
			boolean exists = existsByDateTime(record.getDateTime());
			// Before a new row goes in, with 25 or more rows the oldest, list.get(0), is deleted;
			// only one row is removed per call.
			if (!exists && list.size() > 24) {
				// Example: with 25 rows and a new dateTime, the delete leaves 24 rows and the
				// insert brings it back to 25.
				String[] objs = new String[1];
				AirRecord oldest = list.get(0);
				try {
					String sql = "DELETE FROM history WHERE dateTime=?";
					objs[0] = oldest.getDateTime();
					// A failed delete is only printed; the insert below still runs.
					helper.getReadableDatabase().execSQL(sql, objs);			
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (!exists) {
				String sql = "INSERT INTO history(tip,airQualityIndex,pm,dateTime,date,time) VALUES (?,?,?,?,?,?)";
				Object[] args = new Object[6];
				args[0] = record.getLevel();
				args[1] = record.getAqi();
				args[2] = record.getPm();
				args[3] = record.getDateTime();
				args[4] = record.getDate();
				args[5] = record.getTime();
				helper.getWritableDatabase().execSQL(sql, args);
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public final void close() {
		try {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
			helper.getWritableDatabase().close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
