/*
 * Stamp variant of the section meta table, reporting the STAMP resource type, with static
 * migrations that add columns to the "section_meta" table of an existing database.
 */
package com.welsatra.camera.open.common.db.table;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.welsatra.camera.open.common.model.ResourceType;

public class StampSectionMetaTable extends BaseSectionMetaTable {

	public static final String TABLE_NAME = "section_meta";

	@Override
	public ResourceType getResourceType() {
		return ResourceType.STAMP;
	}
	
	public static void upgradeTableForSectionIndex(SQLiteDatabase db) {
		try {
			// Rows that already exist when the column is added get -1 as their section_index.
			db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " 
						+ "section_index" 
						+ " INTEGER NOT NULL DEFAULT -1;");
		} catch(SQLException e) {
			LOG.warn(e);
		}
	}
	
	public static void upgradeTableForFoldedItemNameAndSerialValidated(SQLiteDatabase db) {
		// Both columns share one try block, so if the first ALTER fails, for example because the
		// column already exists, the second one is skipped.
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN "
						+ "folded_item_name"
						+ "  TEXT;");
			db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " 
						+ "serial_validated" 
						+ " INTEGER NOT NULL DEFAULT 0;");
		} catch(SQLException e) {
			LOG.warn(e);
		}
	}
}
