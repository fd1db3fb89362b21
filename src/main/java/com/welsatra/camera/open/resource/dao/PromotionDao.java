/*
 * Keeps two promotion lists in separate tables: ids of completed events and ids of products
 * available for free. Each insert reports whether SQLite returned a row id other than -1. The
 * readers turn every row into a plain array, and delete clears both tables.
 */
package com.welsatra.camera.open.resource.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.welsatra.camera.open.common.db.DBLazyLoadable;

public class PromotionDao extends BaseDao {

    public PromotionDao(DBLazyLoadable loadable) {
        super(loadable);
    }

    public boolean insertCompleted(long eventId) {
        doLazyLoad();
        ContentValues values = new ContentValues();
        // The event id is stored as text and parsed back with Long.parseLong in getCompletedList.
        values.put("event_id", Long.toString(eventId));
        long rlt = getDB().insert("promotion_completeEvents", null, values);
        return rlt != -1;
    }

    public boolean insertFreeProduct(String pid) {
        doLazyLoad();
        ContentValues values = new ContentValues();
        values.put("product_id", pid);
        long rlt = getDB().insert("promotion_availableFreeProducts", null, values);
        return rlt != -1;
    }

    public String[] getFreeProductList() {
        doLazyLoad();
        Cursor cursor = getDB().query("promotion_availableFreeProducts", null, null, null, null, null, null);

        // A null cursor yields an empty array instead of null.
        if (cursor == null) {
            return new String[] {
            };
        }

        try {
            // The array is sized to the row count, and after each moveToNext the position runs
            // from 0 to count-1. With three rows, the ids fill rlt[0], rlt[1] and rlt[2] in cursor
            // order.
            String[] rlt = new String[cursor.getCount()];
            while (cursor.moveToNext()) {
                String p = cursor.getString(cursor.getColumnIndex("product_id"));
                rlt[cursor.getPosition()] = p;
            }
            return rlt;

        }
        finally {
            cursor.close();
        }
    }

    public long[] getCompletedList() {
        doLazyLoad();
        Cursor cursor = getDB()
            .query("promotion_completeEvents", null, null, null,
                   null, null, null);

        if (cursor == null) {
            return new long[] {
            };
        }

        try {
            long[] rlt = new long[cursor.getCount()];
            while (cursor.moveToNext()) {
                String e = cursor.getString(cursor.getColumnIndex("event_id"));
                // A stored value that is not a valid long makes parseLong throw; finally still
                // closes the cursor.
                rlt[cursor.getPosition()] = Long.parseLong(e);
            }
            return rlt;

        }
        finally {
            cursor.close();
        }
    }

    public void delete() {
        doLazyLoad();
        getDB().delete("promotion_completeEvents", null, null);
        getDB().delete("promotion_availableFreeProducts", null, null);
    }
}
