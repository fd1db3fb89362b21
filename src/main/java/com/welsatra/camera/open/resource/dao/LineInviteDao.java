/*
 * Records invite targets in line_invite_table, one row per mid, with the send time stored in the
 * date column as epoch milliseconds. Single inserts and updates stamp the current time, isExist
 * and getSendDate look a mid up, and the bulk and single deletes clear rows. Each method calls
 * doLazyLoad before using the database.
 */
package com.welsatra.camera.open.resource.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welsatra.camera.open.common.db.DBLazyLoadable;

import java.util.Date;
import java.util.List;

public class LineInviteDao extends BaseDao {

    public LineInviteDao(DBLazyLoadable db) {
        super(db);
    }


    /**
     * Runs inside a transaction; endTransaction in finally commits only if
     * setTransactionSuccessful was reached, and otherwise rolls back.
     */
    public void delete( String mid ) {
        super.doLazyLoad();
        SQLiteDatabase sqLiteDatabase = this.getDB();
        try {
            sqLiteDatabase.beginTransaction();
            sqLiteDatabase.delete("line_invite_table", "mid= ?", new String[] { mid });
            sqLiteDatabase.setTransactionSuccessful();
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }

    public void deleteAll() {
        super.doLazyLoad();
        getDB().delete("line_invite_table", null, null);
    }
    /**
     * All mids are inserted in one transaction, so an exception part way through rolls back the
     * whole batch; this method gives the rows no date value.
     */
    public void insertList( List<String> clients ) {
        super.doLazyLoad();
        SQLiteDatabase sqLiteDatabase = this.getDB();
        try {
            sqLiteDatabase.beginTransaction();
            for (String mid : clients) {
                ContentValues values = new ContentValues();
                values.put("mid", mid);
                sqLiteDatabase.insert("line_invite_table", null, values);
            }
            sqLiteDatabase.setTransactionSuccessful();
        } finally {
            sqLiteDatabase.endTransaction();
        }

    }

    public void insert( String mid ) {
        super.doLazyLoad();
        ContentValues values = new ContentValues();
        values.put("mid", mid );
        // Equals System.currentTimeMillis(); it is stored as epoch milliseconds and read back by
        // getSendDate.
        values.put("date", new Date( System.currentTimeMillis() ).getTime() );

        getDB().insert("line_invite_table", null, values);
    }

    /**
     * Refreshes the date on existing rows for mid; nothing changes if no row matches.
     */
    public void update( String mid ) {
        super.doLazyLoad();
        ContentValues values = new ContentValues();
        values.put("mid", mid );
        values.put("date", new Date( System.currentTimeMillis() ).getTime() );

        getDB().update("line_invite_table", values, "mid= ?", new String[] { String.valueOf( mid ) });
    }

    /**
     * Any exception during the query is caught and reported as false.
     */
    public boolean isExist( String mid ) {
        super.doLazyLoad();

        Cursor cursor = null;
        try {
            cursor = getDB().query("line_invite_table", null, "mid= ?", new String[] { String.valueOf( mid ) }
            		, null, null, null);
            if( cursor.getCount() > 0 ) {
                return true;
            }
        }
        catch ( Exception e ) { }
        finally {
            if ( cursor != null ) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Reads the date column of the first matching row as epoch milliseconds; returns null when no
     * row matches or the query fails.
     */
    public Date getSendDate( String mid ) {
        super.doLazyLoad();

        Cursor cursor = null;
        try {
            cursor = getDB().query("line_invite_table", null, "mid= ?", new String[] { String.valueOf( mid ) }
            		, null, null, null);
            if( cursor.moveToFirst() ) {
                return new Date( cursor.getLong( cursor.getColumnIndex( "date" ) ) );
            }
        }
        catch ( Exception e ) { }
        finally {
            if ( cursor != null ) {
                cursor.close();
            }
        }
        return null;
    }
}
