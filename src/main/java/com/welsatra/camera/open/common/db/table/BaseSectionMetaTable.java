/*
 * Defines the per-section metadata schema that several resource types share. A subclass supplies
 * only its ResourceType, and both populate and toString take the table name from that type's
 * secionMetaTableName field. populate drops any existing table and recreates it, so all stored
 * fold, download, lock and newmark state is lost. Each section_id may appear once, and because the
 * UNIQUE constraint has no conflict clause, inserting a duplicate section_id fails with a
 * constraint error instead of replacing the row.
 */
package com.welsatra.camera.open.common.db.table;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.welsatra.camera.open.common.model.ResourceType;

import jp.naver.android.commons.lang.LogObject;

public abstract class BaseSectionMetaTable implements PopulatableTable {

    static final LogObject LOG = new LogObject("database");

    public static class COLUMNS implements BaseColumns {

        /**
         * Stored as LONG NOT NULL and unique within the table, so it identifies a row.
         */
        public static final String SECTION_ID = "section_id";

        /**
         * Takes the column default of -1 when an insert leaves it out.
         */
        public static final String SECTION_INDEX = "section_index";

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

        /**
         * @see ResourceDownloadStatus
         */
        public static final String DOWNLOAD_STATUS = "download_status";

        /**
         * unix time 기록
         * 특정 날짜
         */
        public static final String DOWNLOADED_DATE = "downloaded_date";

        /**
         * last read date for newmark feature
         */
        public static final String LAST_READ_DATE_NEWMARK = "last_read_date_newmark";

        /**
         * server에서 받은 리소스의 유효기간(날짜)
         */
        public static final String AVAILABLE_DAYS = "available_days";

        /**
         * PRO에 있는 리소스의 경우 유료/광고로 잠금상태인지를 저장하는 필드
         */
        public static final String LOCKED = "locked";

        /**
         * PRO에 있는 리소스의 유/무료 여부를 판별하는 값. 서버에서 받은 값을 그대로 저장한다
         */
        public static final String SERIAL_VALIDATED = "serial_validated";

    }

    @Override
    public void populate(SQLiteDatabase db) {
        String dropTable = "DROP TABLE IF EXISTS " + getTableName();
        db.execSQL(dropTable);

        // SECTION_INDEX defaults to -1, while every other numeric flag and date defaults to 0.
        // Only FOLDED_ITEM_NAME, DOWNLOADED_DATE and LAST_READ_DATE_NEWMARK accept NULL.
        String createTable = "CREATE TABLE " + getTableName() + " ("
                + COLUMNS._ID + " INTEGER PRIMARY KEY, "
                + COLUMNS.SECTION_ID + " LONG NOT NULL, "
                + COLUMNS.SECTION_INDEX + " INTEGER NOT NULL DEFAULT " + -1 + ", "
                + COLUMNS.FOLDED + " INTEGER NOT NULL DEFAULT 0, "
                + COLUMNS.FOLDED_ITEM_NAME + " TEXT, "
                + COLUMNS.DOWNLOAD_STATUS + " INTEGER NOT NULL DEFAULT 0, "
                + COLUMNS.DOWNLOADED_DATE + " LONG DEFAULT 0, "
                + COLUMNS.LAST_READ_DATE_NEWMARK + " LONG DEFAULT 0, "
                + COLUMNS.AVAILABLE_DAYS + " INTEGER NOT NULL DEFAULT 0, "
                + COLUMNS.LOCKED + " INTEGER NOT NULL DEFAULT 0, "
                + COLUMNS.SERIAL_VALIDATED + " INTEGER NOT NULL DEFAULT 0, "

                + "UNIQUE(" + COLUMNS.SECTION_ID + ") );";
        db.execSQL(createTable);
    }

    @Override
    public String toString() {
        return getTableName();
    }

    /**
     * Calls the abstract getResourceType, so a subclass that returns null makes populate and
     * toString throw NullPointerException.
     */
    private String getTableName() {
        return getResourceType().secionMetaTableName;
    }

    /**
     * Each subclass returns a fixed type, and that type alone decides which physical table
     * populate creates.
     */
    public abstract ResourceType getResourceType();
}
