/*
 * Creates a table of per-font metadata holding the time the font's newmark was last read and a
 * locked flag. populate drops and recreates it. font_id is unique without a conflict clause, so
 * inserting an existing font_id fails with a constraint error, and changing a row needs an update
 * instead.
 */
package com.welsatra.camera.open.common.db.table;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class FontMetaTable implements PopulatableTable {

    public static final String TABLE_NAME = "font_meta";

    public static class COLUMNS implements BaseColumns {

        /**
         * item id. like 10, 11, ...
         */
        public static final String FONT_ID = "font_id";

        /**
         * last read date for newmark feature
         */
        public static final String LAST_READ_DATE_NEWMARK = "last_read_date_newmark";

        /**
         * item을 받았을 시에 받은 리소스가 PRO에 있는 리소스일 경우 유/무료로 구분하기 위한 값
         */
        public static final String LOCKED = "locked";
    }

    @Override
    public void populate(SQLiteDatabase db) {
        String dropTable = "DROP TABLE IF EXISTS " + TABLE_NAME;
        db.execSQL(dropTable);

        // LAST_READ_DATE_NEWMARK defaults to 0 but may still be set to NULL; LOCKED cannot be
        // NULL.
        String createTable = "CREATE TABLE " + TABLE_NAME + " ("
                + COLUMNS._ID + " INTEGER PRIMARY KEY, "
                + COLUMNS.FONT_ID + " LONG NOT NULL, "
                + COLUMNS.LAST_READ_DATE_NEWMARK + " LONG DEFAULT 0, "
                + COLUMNS.LOCKED + " INTEGER NOT NULL DEFAULT 0, "

                + "UNIQUE(" + COLUMNS.FONT_ID + ") );";
        db.execSQL(createTable);
    }

    @Override
    public String toString() {
        return TABLE_NAME;
    }
}
