/*
 * Creates a table that holds a set of stamp names, and populate drops it before recreating it.
 * Because name carries ON CONFLICT REPLACE, inserting a name that already exists deletes the old
 * row and stores a new one with a fresh _id, so each name appears at most once.
 */
package com.welsatra.camera.open.common.db.table;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class CleanUpReservedMyStampTable implements PopulatableTable {

    public static final String TABLE_NAME = "clean_up_reserved_my_stamp";

    public static class COLUMNS implements BaseColumns {

        /**
         * stamp name
         */
        public static final String NAME = "name";
    }

    @Override
    public void populate(SQLiteDatabase db) {
        String dropTable = "DROP TABLE IF EXISTS " + TABLE_NAME;
        db.execSQL(dropTable);

        String createTable = "CREATE TABLE " + TABLE_NAME + " ("
                + COLUMNS._ID + " INTEGER PRIMARY KEY, "
                + COLUMNS.NAME + " TEXT NOT NULL, "

                + "UNIQUE(" + COLUMNS.NAME + ") ON CONFLICT REPLACE);";
        db.execSQL(createTable);
    }

    @Override
    public String toString() {
        return TABLE_NAME;
    }
}
