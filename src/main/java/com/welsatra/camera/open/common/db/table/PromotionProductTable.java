/*
 * Creates a table of product ids with one row each, dropping any existing table first. Because
 * product_id is UNIQUE without a conflict clause, inserting an id that is already present fails
 * instead of duplicating or replacing it.
 */
package com.welsatra.camera.open.common.db.table;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class PromotionProductTable implements PopulatableTable {

    public static final String TABLE_NAME = "promotion_availableFreeProducts";

    public static class COLUMNS implements BaseColumns {

        public static final String PRODUCT_ID = "product_id";
    }

    @Override
    public void populate(SQLiteDatabase db) {
        String dropTable = "DROP TABLE IF EXISTS " + TABLE_NAME;
        db.execSQL(dropTable);

        String createTable = "CREATE TABLE " + TABLE_NAME + " ("
                + COLUMNS._ID + " INTEGER PRIMARY KEY, "
                + COLUMNS.PRODUCT_ID + " TEXT NOT NULL, "

                + "UNIQUE(" + COLUMNS.PRODUCT_ID + ") );";
        db.execSQL(createTable);
    }
}
