/*
 * Creates the fold-state table for generic sections, with one row per section_id, and offers an
 * upgrade that adds folded_item_name to an older table. populate drops the table and recreates it.
 * ON CONFLICT REPLACE makes saving a section id again replace its row, so writers can insert
 * without first checking for an existing row.
 */
package com.welsatra.camera.open.common.db.table;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import jp.naver.android.commons.lang.LogObject;

public class GenericSectionMetaTable implements PopulatableTable {

    static final LogObject LOG = new LogObject("database");

    public static final String TABLE_NAME = "generic_section_meta";

    public static class COLUMNS implements BaseColumns {

        public static final String SECTION_ID = "section_id";

        /**
         * 1=folded, 로 표시함.
         */
        public static final String FOLDED = "folded";

        /**
         * folding에 복구되어야 할 item name.(itemName이 없는 경우에도 있음)
         * section이 첫번째로만 가고, orderNumber가 바뀌는 경우가 있기 때문에 별도 저장 해야
         * 함.
         */
        public static final String FOLDED_ITEM_NAME = "folded_item_name";

    }

    @Override
    public void populate(SQLiteDatabase db) {
        String dropTable = "DROP TABLE IF EXISTS " + TABLE_NAME;
        db.execSQL(dropTable);

        String createTable = "CREATE TABLE " + TABLE_NAME + " ("
                + COLUMNS._ID + " INTEGER PRIMARY KEY, "
                + COLUMNS.SECTION_ID + " LONG NOT NULL, "
                + COLUMNS.FOLDED + " INTEGER NOT NULL DEFAULT 0, "
                + COLUMNS.FOLDED_ITEM_NAME + " TEXT, "

                + "UNIQUE(" + COLUMNS.SECTION_ID + ") ON CONFLICT REPLACE);";
        db.execSQL(createTable);
    }

    /**
     * Adds folded_item_name as nullable TEXT, so existing rows read it as NULL. If the column
     * already exists, the ALTER throws and the exception is logged and swallowed, which lets the
     * call be repeated.
     */
    public static void upgradeTableForFoldedItemName(SQLiteDatabase db) {
        try {
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN "
                    + COLUMNS.FOLDED_ITEM_NAME + " " + " TEXT;");
        } catch (SQLException e) {
            LOG.warn(e);
        }
    }

    @Override
    public String toString() {
        return TABLE_NAME;
    }
}
