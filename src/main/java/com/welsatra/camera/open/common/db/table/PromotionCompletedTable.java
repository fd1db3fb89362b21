/*
 * Creates a table of event ids with one row each, dropping any existing table first. The UNIQUE
 * constraint has no conflict clause, so recording an event id that is already present fails with a
 * constraint error instead of adding a second row.
 */
package com.welsatra.camera.open.common.db.table;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

/**
 * PROMOTION 하면서, 한번만 실행되어야 할 작업을 기록함.
 *
 */
public class PromotionCompletedTable implements PopulatableTable {

    public static final String TABLE_NAME = "promotion_completeEvents";

    public static class COLUMNS implements BaseColumns {

        /**
         * event ID for complete events
         */
        public static final String EVENT_ID = "event_id";
    }

    @Override
    public void populate(SQLiteDatabase db) {
        String dropTable = "DROP TABLE IF EXISTS " + TABLE_NAME;
        db.execSQL(dropTable);

        String createTable = "CREATE TABLE " + TABLE_NAME + " ("
                + COLUMNS._ID + " INTEGER PRIMARY KEY, "
                + COLUMNS.EVENT_ID + " TEXT NOT NULL, "

                + "UNIQUE(" + COLUMNS.EVENT_ID + ") );";
        db.execSQL(createTable);
    }
}
