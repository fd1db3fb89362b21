/*
 * Defines the history table and brings an existing one up to the current schema according to the
 * database version. The class does not implement PopulatableTable. Instead, createHistoryTable
 * builds the table and is also reused by the upgrade path. No uniqueness is enforced, so every
 * recorded use adds a row.
 */
package com.welsatra.camera.open.common.db.table;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import jp.naver.android.commons.lang.LogObject;

public class HistoryTable {

    public static final String TABLE_NAME = "history";

    public static class COLUMNS implements BaseColumns {
        public static final String TYPE = "type";

        public static final String NAME = "name";

        public static final String SCALE = "scale";

        public static final String USER_HASH = "user_hash";

        public static final String SECTION_ID = "section_id";

        /**
         * newmark 처리에서 편집 기능을 지원하기 시작하면서 타입 확장을 위해 추가함.
         * 0 = 구버전이나 spacebomb 등을 포함해서 스탬프
         * 1 = 편집용 스티커
         */
        public static final String NEWMARKABLE = "newmarkable";

        /**
         * Caller와 App-Picker호출시 사용
         */
        public static final String PACKAGE_NAME = "package_name";
    }

    /**
     * The steps are cumulative and ordered by version, and each block adds the columns introduced
     * after that version. For example, a database at version 10 runs only the <16 and <17 blocks,
     * while one at version 3 runs all three. Below version 3 the table is rebuilt with every
     * current column and the method returns, because the later ALTERs would fail on columns that
     * already exist.
     */
    public static void upgradeHistoryTable(SQLiteDatabase db, int oldVersion) {
        if (oldVersion < 3) {
            createHistoryTable(db);
            return;
        }

        if (oldVersion < 4) {
            // Both ALTERs share one try, so if adding scale throws, user_hash is never attempted.
            // The error is logged, and the upgrade continues with the later blocks.
            try {
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMNS.SCALE + " INTEGER DEFAULT "
                        + 1 + ";");
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMNS.USER_HASH + " INTEGER;");
            } catch (SQLException e) {
                LOG.error(e);
            }
        }

        if (oldVersion < 16) {
            try {
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMNS.NEWMARKABLE + " INTEGER DEFAULT "
                        + 0 + ";");
            } catch (SQLException e) {
                LOG.error(e);
            }
        }

        if (oldVersion < 17) {
            try {
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMNS.SECTION_ID + " LONG DEFAULT "
                        + 0 + ";");
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMNS.PACKAGE_NAME + " TEXT;");
            } catch (SQLException e) {
                LOG.error(e);
            }
        }
    }

    public static void createHistoryTable(SQLiteDatabase db) {
        String dropTable = "DROP TABLE IF EXISTS " + TABLE_NAME;
        db.execSQL(dropTable);

        String createTable = "CREATE TABLE " + TABLE_NAME + " ("
                + COLUMNS._ID + " INTEGER PRIMARY KEY, "
                + COLUMNS.TYPE + " TEXT, "
                + COLUMNS.NAME + " TEXT, "
                + COLUMNS.SCALE + " FLOAT, "
                + COLUMNS.NEWMARKABLE + " INTEGER DEFAULT 0, "
                + COLUMNS.SECTION_ID + " LONG DEFAULT 0, "
                + COLUMNS.PACKAGE_NAME + " TEXT, "
                + COLUMNS.USER_HASH + " INTEGER);";
        db.execSQL(createTable);
    }

    private static final LogObject LOG = new LogObject("database");

}
