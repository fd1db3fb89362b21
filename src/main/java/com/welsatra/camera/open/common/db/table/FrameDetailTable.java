/*
 * Creates a table of per-frame adjustment values keyed by frame name. A UNIQUE constraint allows
 * one row per name and rejects duplicates rather than replacing them. populate drops any existing
 * table first.
 */
package com.welsatra.camera.open.common.db.table;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class FrameDetailTable implements PopulatableTable {

    public static final String TABLE_NAME = "frame_detail";

    public static class COLUMNS implements BaseColumns {

        /**
         * SectionItemInfo의 object key string
         */
        public static final String FRAME_NAME = "frame_name";

        /**
         * frame level brightness. default is 100.
         */
        public static final String BRIGHTNESS = "brightness";

        public static final String HUE = "hue";

        public static final String SATURATION = "saturation";

        public static final String TRANSPARENCY = "transparency";
    }

    @Override
    public void populate(SQLiteDatabase db) {
        String dropTable = "DROP TABLE IF EXISTS " + TABLE_NAME;
        db.execSQL(dropTable);

        // An insert that carries only frame_name yields brightness, hue and saturation of 100 and
        // transparency of 0. A new row therefore starts at 100/100/100/0 until those columns are
        // updated, and none of them can be set to NULL.
        String createTable = "CREATE TABLE " + TABLE_NAME + " ("
                + COLUMNS._ID + " INTEGER PRIMARY KEY, "
                + COLUMNS.FRAME_NAME + " TEXT NOT NULL, "
                + COLUMNS.BRIGHTNESS + " INTEGER NOT NULL DEFAULT 100, "
                + COLUMNS.HUE + " INTEGER NOT NULL DEFAULT 100, "
                + COLUMNS.SATURATION + " INTEGER NOT NULL DEFAULT 100, "
                + COLUMNS.TRANSPARENCY + " INTEGER NOT NULL DEFAULT 0, "

                + "UNIQUE(" + COLUMNS.FRAME_NAME + ") );";
        db.execSQL(createTable);
    }

    @Override
    public String toString() {
        return TABLE_NAME;
    }
}
