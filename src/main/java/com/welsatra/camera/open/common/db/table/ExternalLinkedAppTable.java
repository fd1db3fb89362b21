/*
 * Creates a table with one row per external package name, recording the section the package
 * belongs to, an optional section title and the time it was last linked. populate drops the table
 * and recreates it. ON CONFLICT REPLACE on package_name makes a repeated insert for the same
 * package replace its row. Unlike most sibling tables, this class does not override toString.
 */
package com.welsatra.camera.open.common.db.table;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.welsatra.camera.open.common.db.GenericSectionType;

public class ExternalLinkedAppTable implements PopulatableTable {

    public static final String TABLE_NAME = "external_app_linked_table";

    public static class COLUMNS implements BaseColumns {

        /**
         * Package name 유니크.
         */
        public static final String PACKAGE_NAME = "package_name";

        /**
         * @see com.welsatra.camera.open.common.db.GenericSectionType#getSectionId()
         */
        public static final String SECTION_ID = "section_id";

        /**
         * 최근앱 섹션 제목. null 일 수 있다.
         */
        public static final String SECTION_TITLE = "section_title";

        /**
         * 마지막으로 연동된 날짜.
         */
        public static final String DATE_LAST_LINKED = "date_last_linked";
    }

    @Override
    public void populate(SQLiteDatabase db) {
        String dropTable = "DROP TABLE IF EXISTS " + TABLE_NAME;
        db.execSQL(dropTable);

        // The section_id default is computed in Java from
        // GenericSectionType.EXTERNAL_COMMON_STAMP_PHOTO_HISTORY while the statement is built. It
        // is therefore fixed into the schema at creation time, and rows inserted without a section
        // take that id.
        String createTable = "CREATE TABLE " + TABLE_NAME + " ("
                + COLUMNS._ID + " INTEGER PRIMARY KEY, "
                + COLUMNS.PACKAGE_NAME + " TEXT NOT NULL, "
                + COLUMNS.SECTION_ID + " INTEGER NOT NULL DEFAULT "
                + GenericSectionType.EXTERNAL_COMMON_STAMP_PHOTO_HISTORY.getSectionId() + ", "
                + COLUMNS.SECTION_TITLE+ " TEXT NULL, "
                + COLUMNS.DATE_LAST_LINKED + " LONG NOT NULL DEFAULT 0, "

                + "UNIQUE(" + COLUMNS.PACKAGE_NAME + ") ON CONFLICT REPLACE);";
        db.execSQL(createTable);
    }
}
