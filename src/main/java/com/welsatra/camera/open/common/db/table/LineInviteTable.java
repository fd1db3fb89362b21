/*
 * Creates a table that records a Unix timestamp per mid, and provides an upgrade that adds the
 * date column to an older table. populate drops the table and recreates it. mid is unique without
 * a conflict clause, so a second insert for the same mid fails rather than refreshing its date.
 */
package com.welsatra.camera.open.common.db.table;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import jp.naver.android.commons.lang.LogObject;

public class LineInviteTable implements PopulatableTable {

    public static final String TABLE_NAME = "line_invite_table";

    public static class COLUMNS implements BaseColumns {

        public static final String MID = "mid";

        /**
         * unix time 기록
         */
        public static final String DATE = "date";

    }

    @Override
    public void populate(SQLiteDatabase db) {
        String dropTable = "DROP TABLE IF EXISTS " + TABLE_NAME;
        db.execSQL(dropTable);

        String createTable = "CREATE TABLE " + TABLE_NAME + " ("
                + COLUMNS._ID + " INTEGER PRIMARY KEY, "
                + COLUMNS.MID + " TEXT NOT NULL,"
                + COLUMNS.DATE + " LONG NOT NULL DEFAULT 0,"

                + "UNIQUE(" + COLUMNS.MID + ") );";
        db.execSQL(createTable);
    }

    /**
     * Existing rows receive date 0. If the column is already there, the ALTER throws and the
     * exception is only logged, so repeating the call does no harm.
     */
    public static void upgradeForDate(SQLiteDatabase db) {
        try {
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMNS.DATE + " LONG"
                    + " NOT NULL DEFAULT " + 0 + ";");
        } catch (SQLException e) {
            LOG.warn(e);
        }
    }

    @Override
    public String toString() {
        return TABLE_NAME;
    }

    private static final LogObject LOG = new LogObject("database");
}
