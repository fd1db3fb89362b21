/*
 * Creates a table of text placements per section. Each row carries a format string, an index, a
 * position, a height, an angle and a font name. It also creates a non-unique index on section_id
 * so that lookups by section avoid a full scan. populate drops the table and recreates both the
 * table and the index. In SQLite, dropping a table also removes its indexes, so the later CREATE
 * INDEX never collides with an old one. No column has a default, so every insert must supply all
 * nine values besides _id.
 */
package com.welsatra.camera.open.common.db.table;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class DateTimeFontTable implements PopulatableTable {

    public static final String TABLE_NAME = "date_font";

    /**
     * Name of the section_id index that populate creates after the table.
     */
    public static final String INDEX_NAME = "date_font_index";

    @Override
    public void populate(SQLiteDatabase db) {
        String dropTable = "DROP TABLE IF EXISTS " + TABLE_NAME;
        db.execSQL(dropTable);

        String createTable = "CREATE TABLE " + TABLE_NAME + " ("
                + COLUMNS._ID + " INTEGER PRIMARY KEY, "
                + COLUMNS.SECTION_ID + " LONG NOT NULL, "
                + COLUMNS.STAMP_ID + " TEXT NOT NULL, "
                + COLUMNS.FORMAT + " TEXT NOT NULL, "
                + COLUMNS.INDEX + " INTEGER NOT NULL, "
                + COLUMNS.XPOSITION + " INTEGER NOT NULL, "
                + COLUMNS.YPOSITION + " INTEGER NOT NULL, "
                + COLUMNS.HEIGHT + " INTEGER NOT NULL, "
                + COLUMNS.ANGLE + " FLOAT NOT NULL, "
                + COLUMNS.FONT + " TEXT NOT NULL "
                + ");";
        db.execSQL(createTable);

        // Runs after CREATE TABLE because the index refers to the freshly created table, and
        // running it earlier would fail.
        String createIndex = "CREATE INDEX " + INDEX_NAME + " ON " + TABLE_NAME
                + "(" + COLUMNS.SECTION_ID + ");";
        db.execSQL(createIndex);
    }

    @Override
    public String toString() {
        return TABLE_NAME;
    }

    public static class COLUMNS implements BaseColumns {

        public static final String SECTION_ID = "section_id";

        /**
         * item id. like 10, 11, ...
         */
        public static final String STAMP_ID = "stamp_id";

        public static final String FORMAT = "format";

        public static final String INDEX = "index_num";

        public static final String XPOSITION = "x_position";

        public static final String YPOSITION = "y_position";

        public static final String HEIGHT = "height";

        public static final String ANGLE = "angle";

        public static final String FONT = "font";
    }
}
