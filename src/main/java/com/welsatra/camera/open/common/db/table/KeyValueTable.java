/*
 * Creates a string key/value table keyed by _key, with _value allowed to be NULL. populate drops
 * the table and recreates it. Since _key is the primary key with no conflict clause, inserting an
 * existing key fails, and replacing a value needs an update or an explicit replace.
 */
package com.welsatra.camera.open.common.db.table;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class KeyValueTable implements PopulatableTable {

    public static final String TABLE_NAME = "key_value_pair";

    public static class COLUMNS implements BaseColumns {

        /**
         * key value
         */
        public static final String KEY = "_key";

        /**
         * value
         */
        public static final String VALUE = "_value";
    }

    @Override
    public void populate(SQLiteDatabase db) {
        String dropTable = "DROP TABLE IF EXISTS " + TABLE_NAME;
        db.execSQL(dropTable);

        String createTable = "CREATE TABLE " + TABLE_NAME + " ("
                + COLUMNS.KEY + " TEXT PRIMARY KEY, "
                + COLUMNS.VALUE + " TEXT NULL, "

                + "UNIQUE(" + COLUMNS.KEY + ") );";
        db.execSQL(createTable);
    }

    @Override
    public String toString() {
        return TABLE_NAME;
    }
}
