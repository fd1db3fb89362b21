/*
 * Base for section detail tables: subclasses supply only the table name, and this class creates a
 * table keyed uniquely by section id that holds a last-modified time and a JSON body.
 */
package com.welsatra.camera.open.common.db.table;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import jp.naver.android.commons.lang.LogObject;

public abstract class SectionDetailTable implements PopulatableTable {


	public static class COLUMNS implements BaseColumns {
		/**
		 * section id or folded section id
		 */
		public static final String SECTION_ID = "section_id";
		public static final String LAST_MODIFIED = "last_modified";
		public static final String JSON = "json";
	}
	
	/*package*/ static final LogObject LOG = new LogObject("database");
	
	public abstract String getTableName();

	@Override
	public void populate(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + getTableName());
		// UNIQUE on section_id allows at most one JSON row per section, and json defaults to an
		// empty string rather than null.
		db.execSQL("CREATE TABLE " + getTableName() + " (" + 
					COLUMNS._ID + " INTEGER PRIMARY KEY, " + 
					COLUMNS.SECTION_ID + " LONG NOT NULL, " + 
					COLUMNS.LAST_MODIFIED + " LONG DEFAULT 0, " + 
					COLUMNS.JSON + " TEXT NOT NULL DEFAULT '', " +
					"UNIQUE(" + COLUMNS.SECTION_ID + ") );");
	}
	
	@Override
	public String toString() {
		return getTableName();
	}
	
}
