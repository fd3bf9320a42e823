/*
 * Keeps a single SQLite table of resource files with their hash and a v marker, behind one
 * process-wide helper instance. Rows are added from ContentValues, looked up by file name, deleted
 * by name or all at once, and exported as a JSON array of {file, hash, v} objects.
 */
package com.ixnevio.gamecenter.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 资源文件表 (file, hash, v)：v 为 0 是随包复制的，1 是下载更新的 */
public class DatabaseManager extends SQLiteOpenHelper {
	private static final String TABLE = "res";
	/**
	 * Shared by every caller in the process; created lazily under the class lock in getIntence.
	 */
	private static DatabaseManager intence;

	private DatabaseManager(Context context) {
		super(context, "res.db", null, 1);
	}

	public static synchronized DatabaseManager getIntence(Context context) {
		if (intence == null) {
			// The application context is kept, so a passed-in activity is not held by the static
			// field.
			intence = new DatabaseManager(context.getApplicationContext());
		}
		return intence;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (file TEXT, hash TEXT, v INTEGER)");
	}

	/**
	 * The schema has only ever had version 1, so there is nothing to migrate.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public long insert(ContentValues values) {
		return getWritableDatabase().insert(TABLE, null, values);
	}

	/** 文件记录的 hash，没有时为 null */
	public String SelectHash(String file) {
		// The table has no key, so several rows may share a file name; only the first match is
		// returned.
		Cursor c = getReadableDatabase().query(TABLE, new String[] { "hash" }, "file=?",
				new String[] { file }, null, null, null);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	public int delete(String file) {
		// Removes every row with that file name and returns how many were removed.
		return getWritableDatabase().delete(TABLE, "file=?", new String[] { file });
	}

	public int deleteAll() {
		return getWritableDatabase().delete(TABLE, null, null);
	}

	public JSONArray SelectAll() {
		JSONArray rows = new JSONArray();
		Cursor c = getReadableDatabase().query(TABLE, new String[] { "file", "hash", "v" }, null, null,
				null, null, null);
		try {
			while (c.moveToNext()) {
				JSONObject row = new JSONObject();
				row.put("file", c.getString(0));
				row.put("hash", c.getString(1));
				row.put("v", c.getInt(2));
				rows.put(row);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			c.close();
		}
		return rows;
	}
}
