/*
 * Creates the table of downloaded font files keyed by font_id, and offers an in-place upgrade that
 * adds the font_format column to an older table. populate drops the table and recreates it. With
 * ON CONFLICT REPLACE on font_id, saving a font id again deletes its previous row and inserts the
 * new one, so each font has at most one row. FILENAME and DETAILS are NOT NULL with no default, so
 * every insert must provide them.
 */
package com.welsatra.camera.open.common.db.table;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import jp.naver.android.commons.lang.LogObject;

public class DownloadedFontTable implements PopulatableTable {

    public static final String TABLE_NAME = "downloaded_font";

    public static class COLUMNS implements BaseColumns {

        /**
         * font id.
         */
        public static final String FONT_ID = "font_id";

        public static final String FILENAME = "filename";

        /**
         * @see ResourceFontFormat
         */
        public static final String FONT_FORMAT = "font_format";

        /**
         * 유효기간(days. 일 단위.)
         */
        public static final String AVAILABLE_DAYS = "available_days";

        /**
         * UNIX time으로 기록한다. 다운로드 완료 시점.
         */
        public static final String DOWNLOADED_DATE = "downloadedDate";

        /**
         * @see ResourceDownloadStatus
         */
        public static final String DOWNLOAD_STATUS = "downlaodStatus";

        public static final String DETAILS = "details";
    }

    @Override
    public void populate(SQLiteDatabase db) {
        String dropTable = "DROP TABLE IF EXISTS " + TABLE_NAME;
        db.execSQL(dropTable);

        String createTable = "CREATE TABLE " + TABLE_NAME + " ("
                + COLUMNS._ID + " INTEGER PRIMARY KEY, "
                + COLUMNS.FONT_ID + " LONG NOT NULL, "
                + COLUMNS.FILENAME + " TEXT NOT NULL, "
                + COLUMNS.FONT_FORMAT + " INTEGER NOT NULL DEFAULT 0, "
                + COLUMNS.AVAILABLE_DAYS + " INTEGER NOT NULL DEFAULT 0, "
                + COLUMNS.DOWNLOADED_DATE + " LONG DEFAULT 0, "
                + COLUMNS.DOWNLOAD_STATUS + " INTEGER NOT NULL DEFAULT 0, "
                + COLUMNS.DETAILS + " TEXT NOT NULL, "

                + "UNIQUE(" + COLUMNS.FONT_ID + ") ON CONFLICT REPLACE);";
        db.execSQL(createTable);
    }

    /**
     * Adds font_format with a default of 0, so existing rows read as format 0. NOT NULL is
     * accepted here only because a non-null default is given. If the column is already present or
     * the table is absent, SQLite rejects the ALTER and the exception is only logged, so a second
     * call leaves the schema unchanged.
     */
    public static void upgradeForFontFormat(SQLiteDatabase db) {
        try {
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMNS.FONT_FORMAT + " INTEGER"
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
