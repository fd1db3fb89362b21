/*
 * Creates the font-history table, with one row per recorded use holding its type, format, font id,
 * name and user hash. It also provides an upgrade that adds the format column to an older table.
 * There is no unique constraint, so the same font may be recorded many times. populate drops the
 * existing table first, discarding all history.
 */
package com.welsatra.camera.open.common.db.table;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import jp.naver.android.commons.lang.LogObject;

public class FontHistoryTable implements PopulatableTable {
    public static final String TABLE_NAME = "font_history";

    public static class COLUMNS implements BaseColumns {

        /**
         * font type.
         *
         * @see ResourceType
         */
        public static final String FONT_TYPE = "font_type";

        /**
         * 폰트별 포맷 구분.
         *
         * @see ResourceFontFormat
         */
        public static final String FONT_FORMAT = "font_format";

        public static final String FONT_ID = "font_id";

        /**
         * font name.
         */
        public static final String FONT_NAME = "font_name";

        /**
         * UserData.
         *
         * @see PreferenceManager
         * @see PreferenceUtils#getUserDataWithUpgrade()
         * @see UserData#userHash
         */
        public static final String USER_HASH = "user_hash";
    }

    @Override
    public void populate(SQLiteDatabase db) {
        String dropTable = "DROP TABLE IF EXISTS " + TABLE_NAME;
        db.execSQL(dropTable);

        // FONT_ID here is TEXT NOT NULL with no default, so it must always be supplied. FONT_TYPE,
        // FONT_FORMAT and USER_HASH all fall back to 0 when an insert leaves them out.
        String createTable = "CREATE TABLE " + TABLE_NAME + " ("
                + COLUMNS._ID + " INTEGER PRIMARY KEY, "
                + COLUMNS.FONT_TYPE + " INTEGER NOT NULL DEFAULT 0, "
                + COLUMNS.FONT_FORMAT + " INTEGER NOT NULL DEFAULT 0, "
                + COLUMNS.FONT_ID + " TEXT NOT NULL, "
                + COLUMNS.FONT_NAME + " TEXT NOT NULL, "
                + COLUMNS.USER_HASH + " INTEGER NOT NULL DEFAULT 0);";
        db.execSQL(createTable);
    }

    /**
     * Existing rows get font_format 0. If the column already exists or the table is missing, the
     * ALTER throws and the error is only logged, so the call can be repeated.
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
