/*
 * Creates a table of (id, type) pairs and drops any existing one first. The composite unique key
 * with ON CONFLICT REPLACE means id 10 may be stored under type A and again under type B.
 * Re-inserting an existing pair replaces that row instead of failing.
 */
package com.welsatra.camera.open.common.db.table;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class EditNewmarkTable implements PopulatableTable {

    public static final String TABLE_NAME = "edit_newmark";

    public static class COLUMNS implements BaseColumns {

        public static final String ID = "id";

        public static final String TYPE = "type";
    }

    @Override
    public void populate(SQLiteDatabase db) {
        String dropTable = "DROP TABLE IF EXISTS " + TABLE_NAME;
        db.execSQL(dropTable);

        String createTable = "CREATE TABLE " + TABLE_NAME + " ("
                + COLUMNS._ID + " INTEGER PRIMARY KEY, "
                + COLUMNS.ID + " LONG NOT NULL, "
                + COLUMNS.TYPE + " TEXT NOT NULL, "

                + "UNIQUE(" + COLUMNS.ID + ", " + COLUMNS.TYPE + ") ON CONFLICT REPLACE);";
        db.execSQL(createTable);
    }

    @Override
    public String toString() {
        return TABLE_NAME;
    }
}
