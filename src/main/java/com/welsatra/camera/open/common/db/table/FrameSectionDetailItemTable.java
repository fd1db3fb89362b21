/*
 * Creates a table that stores one JSON text per section id. populate drops and recreates it. The
 * UNIQUE constraint on section_id has no conflict clause, so inserting a second row for the same
 * section fails, and an existing row must be updated instead. The json column is NOT NULL, so
 * every row must carry a value.
 */
package com.welsatra.camera.open.common.db.table;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class FrameSectionDetailItemTable implements PopulatableTable {

    public static final String TABLE_NAME = "frame_section_detail";

    public static class COLUMNS implements BaseColumns {

        /**
         * SectionItemInfo의 section id
         */
        public static final String SECTION_ID = "section_id";

        /**
         * json data
         */
        public static final String JSON = "json";
    }

    @Override
    public void populate(SQLiteDatabase db) {
        String dropTable = "DROP TABLE IF EXISTS " + TABLE_NAME;
        db.execSQL(dropTable);

        String createTable = "CREATE TABLE " + TABLE_NAME + " ("
                + COLUMNS._ID + " INTEGER PRIMARY KEY, "
                + COLUMNS.SECTION_ID + " LONG NOT NULL, "
                + COLUMNS.JSON + " TEXT NOT NULL, "

                + "UNIQUE(" + COLUMNS.SECTION_ID + ") );";
        db.execSQL(createTable);
    }

    @Override
    public String toString() {
        return TABLE_NAME;
    }
}
