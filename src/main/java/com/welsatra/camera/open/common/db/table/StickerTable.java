/*
 * Creates the "sticker" table, one row per sticker id with a status, modified and downloaded
 * times, and a read flag; upgradeForDownloadedDate adds the downloaded-date column to a table
 * created without it.
 */
package com.welsatra.camera.open.common.db.table;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.elbenix.kale.android.camera.shooting.sticker.StickerStatus;

public class StickerTable implements PopulatableTable {
	
	public static final String TABLE_NAME = "sticker";

	@Override
	public void populate(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		// The status default comes from StickerStatus.ReadyStatus.INITIAL, so new rows start in
		// that state, and sticker_id is unique.
		db.execSQL("CREATE TABLE " + TABLE_NAME + " (" +
				COLUMNS._ID	+ " INTEGER PRIMARY KEY, " + 
				COLUMNS.STICKER_ID + " INTEGER NOT NULL, " +
				COLUMNS.STATUS + " INTEGER NOT NULL DEFAULT " + StickerStatus.ReadyStatus.INITIAL.value + ", " +
				COLUMNS.MODIFIED_DATE + " INTEGER NOT NULL DEFAULT 0, " +
				COLUMNS.READ + " INTEGER NOT NULL DEFAULT 0, " +
				COLUMNS.DOWNLOADED_DATE + " INTEGER NOT NULL DEFAULT 0, " + 
				"UNIQUE(" + COLUMNS.STICKER_ID + ") );");
	}

	@Override
	public String toString() {
		return TABLE_NAME;
	}
	
	public static void upgradeForDownloadedDate(SQLiteDatabase db) {
		try {
			// An SQLException, such as the one raised when the column is already present, is
			// caught and discarded without logging; existing rows get 0.
			db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMNS.DOWNLOADED_DATE + " INTEGER NOT NULL DEFAULT 0;");
		} catch(SQLException e) {
		}
	}
	
	public static class COLUMNS implements BaseColumns {
		public static final String STICKER_ID = "sticker_id";
		public static final String STATUS = "status";
		public static final String MODIFIED_DATE = "modified_date";
		public static final String READ = "read";
		public static final String DOWNLOADED_DATE = "downloaded_date";
	}
}
