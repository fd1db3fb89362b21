/*
 * Creates the "stamp" table of individual stamps, each with its section id, size, scale and type,
 * plus an index on section id for lookups per section.
 */
package com.welsatra.camera.open.common.db.table;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class StampSectionDetailItemTable implements PopulatableTable {

	public static final String TABLE_NAME = "stamp";
	public static final String INDEX_NAME = "stamp_index";

	public static class COLUMNS implements BaseColumns {
		/**
		 * section id or folded section id
		 */
		public static final String SECTION_ID = "section_id";
		public static final String STAMP_ID = "stamp_id";
		public static final String WIDTH = "width";
		public static final String HEIGHT = "height";
		public static final String SCALE = "scale";
		public static final String STAMP_TYPE = "stamp_type";
	}

	@Override
	public void populate(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		// stamp_id is unique across the whole table, not per section, so a given stamp id can
		// appear in only one row.
		db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + 
				COLUMNS._ID + " INTEGER PRIMARY KEY, " + 
				COLUMNS.SECTION_ID + " LONG, " + 
				COLUMNS.STAMP_ID + " TEXT, " +
				COLUMNS.WIDTH + " INTEGER, " +
				COLUMNS.HEIGHT + " INTEGER, " +
				COLUMNS.SCALE + " FLOAT, " +
				COLUMNS.STAMP_TYPE + " INTEGER, " +
				"UNIQUE(" + COLUMNS.STAMP_ID + ") );");
	
		// Runs after CREATE TABLE because the index refers to that table; the earlier DROP TABLE
		// also removed any old index of this name, so this CREATE INDEX does not clash with one.
		db.execSQL("CREATE INDEX " + INDEX_NAME 
				+ " ON " + TABLE_NAME 
				+ "(" + COLUMNS.SECTION_ID 
				+ ");");
	}
	
	@Override
	public String toString() {
		return TABLE_NAME;
	}
}
