/*
 * Creates the "text_history" table of saved text entries, each with a unique name, a user hash,
 * font settings, content and scale. Three static upgrade methods each add one font column with a
 * default of 0, so rows written before that column still satisfy NOT NULL. populate already
 * includes all three columns for a fresh database.
 */
package com.welsatra.camera.open.common.db.table;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import jp.naver.android.commons.lang.LogObject;

public class TextHistoryTable implements PopulatableTable {

	private static final LogObject LOG = new LogObject("database");

	public static final String TABLE_NAME = "text_history";

	@Override
	public void populate(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		// UNIQUE on name means a second entry with the same name fails under a plain insert.
		db.execSQL("CREATE TABLE " + TABLE_NAME + " (" +
				COLUMNS._ID + " INTEGER PRIMARY KEY, " + 
				COLUMNS.NAME + " TEXT NOT NULL, " +
				COLUMNS.USER_HASH + " INTEGER NOT NULL DEFAULT 0, " +
				COLUMNS.FONT_NAME + " TEXT NOT NULL, " +
				COLUMNS.CONTENT + " TEXT NOT NULL, " +
				COLUMNS.SCALE + " FLOAT NOT NULL, " +
				COLUMNS.FONT_TYPE + " INTEGER NOT NULL DEFAULT 0, " +
				COLUMNS.FONT_FORMAT + " INTEGER NOT NULL DEFAULT 0, " +
				COLUMNS.FONT_SIZE + " FLOAT NOT NULL DEFAULT 0, " + 
				"UNIQUE(" + COLUMNS.NAME + ") );");
	}

	public static void upgradeForFontType(SQLiteDatabase db) {
		try {
			// Unlike the other two upgrades, a failure here is logged as an error rather than a
			// warning.
			db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMNS.FONT_TYPE + " INTEGER NOT NULL DEFAULT 0;");
		} catch(SQLException e) {
			LOG.error(e);
		}
	}
	
	public static void upgradeForFontFormat(SQLiteDatabase db) {
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMNS.FONT_FORMAT + " INTEGER NOT NULL DEFAULT 0;");
		} catch(SQLException e) {
			LOG.warn(e);
		}
	}

	public static void upgradeForFontSize(SQLiteDatabase db) {
		try {
			// The DEFAULT 0 is what allows a NOT NULL column to be added to a table that already
			// has rows.
			db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMNS.FONT_SIZE + " FLOAT NOT NULL DEFAULT 0;");
		} catch(SQLException e) {
			LOG.warn(e);
		}
	}

	@Override
	public String toString() {
		return TABLE_NAME;
	}

	public static class COLUMNS implements BaseColumns {
		/** the name of text history by user */
		public static final String NAME = "name";
		/** the hash of user */
		public static final String USER_HASH = "user_hash";
		public static final String FONT_NAME = "font_name";
		public static final String FONT_TYPE = "font_type";
		public static final String FONT_FORMAT = "font_format";
		public static final String CONTENT = "content";
		public static final String SCALE = "scale";
		public static final String FONT_SIZE = "font_size";
	}
}
