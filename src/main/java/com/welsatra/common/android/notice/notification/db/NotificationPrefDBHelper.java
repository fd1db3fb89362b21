/*
 * SQLite helper for two tables. notification_pref holds one JSON-serialized notification per
 * noti_id with a read timestamp, and notification_image caches banner image bytes keyed by URL and
 * tagged with the owning noti_id. Every public operation opens the database, does its work and
 * closes it again, so no connection is held between calls. Writes check for an existing row and
 * then update or insert, and deleting a notification also removes its images through the shared
 * noti_id. Errors are mostly logged and turned into empty or null results.
 */
package com.welsatra.common.android.notice.notification.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.welsatra.common.android.notice.commons.LogObject;

import java.util.ArrayList;

/**
 * notification 데이터와 배너 이미지를 저장하는 DBHelper
 */
public final class NotificationPrefDBHelper extends SQLiteOpenHelper {

    private static final String NOTICE_PREF_DB = "linenotice_pref.db";
    /**
     * Raising this triggers onUpgrade; the path from 1 to 2 only creates the image table.
     */
    private static final int NOTICE_PREF_DB_VER = 2;

    private static final String NOTICE_PREF_TABLE = "notification_pref";
    private static final String BANNER_IMAGE_TABLE = "notification_image";

    private static LogObject log = new LogObject("LAN-NotificationDB");

    /**
     * notification_pref has no unique constraint on noti_id, so uniqueness comes only from
     * insertOrUpdateNotification checking for a row before it inserts.
     */
    private final String CREATE_TABLE_PREF = "CREATE TABLE notification_pref (_id INTEGER PRIMARY KEY,"
            + NoticePrefColumns.NOTI_ID + " LONG,"
            + NoticePrefColumns.NOTI_JSON_DATA + " STRING,"
            + NoticePrefColumns.NOTI_READ_TIMESTAMP + " LONG"
            + ");";

    /**
     * image_url is the primary key, so there is one image row per URL; noti_id lets
     * deleteNotification remove a notification's images.
     */
    private final String CREATE_TABLE_IMAGE = "CREATE TABLE notification_image ("
            + BannerImageColumns.IMAGE_URL + " STRING PRIMARY KEY,"
            + BannerImageColumns.NOTI_ID + " LONG,"
            + BannerImageColumns.IMAGE_DATA + " BLOB"
            + ");";

    private final String DROP_TABLE_PREF = "DROP TABLE IF EXISTS notification_pref";
    private final String DROP_TABLE_IMAGE = "DROP TABLE IF EXISTS notification_image";

    public NotificationPrefDBHelper(Context context) {
        super(context, NOTICE_PREF_DB, null, NOTICE_PREF_DB_VER);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        log.debug("create!!");
        createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        log.debug("NotificationPrefDBHelper onUpgrade!!");

        // Going from 1 to 2 keeps existing notification rows and only adds the image table; any
        // other version pair drops both tables and starts empty.
        if (oldVersion == 1 && newVersion == 2) {
            db.execSQL(CREATE_TABLE_IMAGE);
        } else {
            dropTable(db);
            createTable(db);
        }
    }

    /**
     * Resets both tables to empty. An SQLiteException is swallowed, leaving whatever state the
     * failed step reached.
     */
    public synchronized void deleteTable() {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            dropTable(db);
            createTable(db);
        } catch (SQLiteException e) {
            // 실패는 무시
        } finally {
            if (db != null)
                db.close();
        }
    }

    /**
     * Looks for rows with the same noti_id, updates all of them if found, and otherwise inserts
     * one. A null jsonData leaves the JSON column out, so an update keeps the old JSON while an
     * insert stores none. The read timestamp is always overwritten.
     */
    public synchronized void insertOrUpdateNotification(long notId, String jsonData, long timeStamp) {
        final String where = String.format("%s=%s", NoticePrefColumns.NOTI_ID, notId);
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = getWritableDatabase();
            cursor = db.query(NOTICE_PREF_TABLE, new String[]{NoticePrefColumns.NOTI_ID},
                    where, null, null, null, null);
        } catch (Exception e) {
            Log("insertOrUpdate ", e);
        }

        final ContentValues values = new ContentValues();
        values.put(NoticePrefColumns.NOTI_ID, notId);
        if (jsonData != null)
            values.put(NoticePrefColumns.NOTI_JSON_DATA, jsonData);
        values.put(NoticePrefColumns.NOTI_READ_TIMESTAMP, timeStamp);

        // A null cursor from a failed query is treated as having no existing row.
        if (cursor != null && cursor.getCount() > 0) {
            db.update(NOTICE_PREF_TABLE, values, where, null);
        } else {
            try {
                db.insertOrThrow(NOTICE_PREF_TABLE, null, values);
            } catch (Exception e) {
                Log("insertOrUpdate insert", e);
            }
        }

        if (cursor != null)
            cursor.close();
        if (db != null)
            db.close();
    }

    /**
     * Same check-then-write pattern keyed by image_url; the URL is bound as an argument instead of
     * being formatted into the SQL. A null imgData leaves the blob column out of the values.
     */
    public synchronized void insertBannerImg(String imgUrl, long notId, byte[] imgData) {
        final String where = BannerImageColumns.IMAGE_URL + "=?";
        final String[] whereArgs = new String[]{String.valueOf(imgUrl)};
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = getWritableDatabase();
            cursor = db.query(BANNER_IMAGE_TABLE, new String[]{BannerImageColumns.IMAGE_URL},
                    where, whereArgs, null, null, null);
        } catch (Exception e) {
            Log("insertImage ", e);
        }

        final ContentValues values = new ContentValues();
        values.put(BannerImageColumns.IMAGE_URL, imgUrl);
        values.put(BannerImageColumns.NOTI_ID, notId);
        if (imgData != null)
            values.put(BannerImageColumns.IMAGE_DATA, imgData);

        if (cursor != null && cursor.getCount() > 0) {
            db.update(BANNER_IMAGE_TABLE, values, where, whereArgs);
        } else {
            try {
                db.insertOrThrow(BANNER_IMAGE_TABLE, null, values);

            } catch (Exception e) {
                Log("insertImage ", e);
            }
        }

        if (cursor != null)
            cursor.close();
        if (db != null)
            db.close();

    }



    /**
     * Deletes the pref row and every image row tagged with the same noti_id; an unknown id deletes
     * nothing.
     */
    public synchronized void deleteNotification(long notId) {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();

            // Pref 지우기
            String where = String.format("%s=%s", NoticePrefColumns.NOTI_ID, notId);
            db.delete(NOTICE_PREF_TABLE, where, null);

            // 관련 이미지 지우기
            where = String.format("%s=%s", BannerImageColumns.NOTI_ID, notId);
            db.delete(BANNER_IMAGE_TABLE, where, null);

        } catch (SQLiteException e) {
            Log("deleteNotification", e);
        } finally {
            if (db != null)
                db.close();
        }
    }

    /**
     * Returns null when the query fails or no row matches. If a required column is missing, the
     * lookup throws before data is created, so null is returned then too.
     */
    public synchronized NoticePrefData select(long notId) {
        final String where = String.format("%s=%s", NoticePrefColumns.NOTI_ID, notId);
        NoticePrefData data = null;
        SQLiteDatabase db;
        Cursor cursor;
        try {
            db = getWritableDatabase();
            cursor = db.query(NOTICE_PREF_TABLE, NoticePrefColumns.PROJECTION_ALL, where, null, null, null, null);
        } catch (SQLiteException e) {
            Log("select1", e);
            return null;
        }

        if (cursor.moveToFirst()) {
            try {
                final int columnIdIndex = cursor.getColumnIndexOrThrow(NoticePrefColumns.NOTI_ID);
                final int columnJsonDataIndex = cursor.getColumnIndexOrThrow(NoticePrefColumns.NOTI_JSON_DATA);
                final int columnTimestampIndex = cursor.getColumnIndex(NoticePrefColumns.NOTI_READ_TIMESTAMP);

                data = new NoticePrefData();
                data.notiId = cursor.getLong(columnIdIndex);
                data.notiJsonData = cursor.getString(columnJsonDataIndex);
                data.notiReadTimestamp = cursor.getLong(columnTimestampIndex);
            } catch (Exception e) {
                Log("select2", e);
            }
        }

        cursor.close();
        db.close();
        return data;
    }

    /**
     * Returns null on query failure or when no row has this URL. String.valueOf turns a null URL
     * into the text "null", which is matched like any other key.
     */
    public synchronized byte[] selectBannerImg(String imgUrl) {
        final String where = BannerImageColumns.IMAGE_URL + "=?";
        final String[] whereArgs = new String[]{String.valueOf(imgUrl)};
        byte[] data = null;
        SQLiteDatabase db = null;
        Cursor cursor;
        try {
            db = getWritableDatabase();
            cursor = db.query(BANNER_IMAGE_TABLE, BannerImageColumns.PROJECTION_IMAGE, where,
                    whereArgs, null, null, null);
        } catch (SQLiteException e) {
            Log("select1", e);
            return null;
        }

        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
            return null;
        }

        if (cursor.moveToFirst()) {
            try {
                int columnImageDataIndex = cursor.getColumnIndexOrThrow(BannerImageColumns.IMAGE_DATA);
                data = cursor.getBlob(columnImageDataIndex);
            } catch (Exception e) {
                Log("select2", e);
            }
        }

        if (cursor != null)
            cursor.close();
        if (db != null)
            db.close();
        return data;
    }


    /**
     * Returns every row as NoticePrefData in query order, or an empty list if the query fails or
     * the table is empty; the caller parses the JSON.
     */
    public synchronized ArrayList<NoticePrefData> selectAll() {

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = getWritableDatabase();
            cursor = db.query(NOTICE_PREF_TABLE, NoticePrefColumns.PROJECTION_ALL, null, null, null, null, null);
        } catch (SQLiteException e) {
            Log("selectAll", e);
        }

        ArrayList<NoticePrefData> retList = new ArrayList<NoticePrefData>();
        if (cursor == null || cursor.getCount() == 0 || cursor.isClosed()) {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
            return retList;
        }

        final int columnIdIndex = cursor.getColumnIndex(NoticePrefColumns.NOTI_ID);
        final int columnJsonDataIndex = cursor.getColumnIndex(NoticePrefColumns.NOTI_JSON_DATA);
        final int columnTimestampIndex = cursor.getColumnIndex(NoticePrefColumns.NOTI_READ_TIMESTAMP);

        // A fresh cursor starts before the first row, so moveToNext visits every row, including
        // the first.
        while (cursor.moveToNext()) {
            NoticePrefData data = new NoticePrefData();
            data.notiId = cursor.getLong(columnIdIndex);
            data.notiJsonData = cursor.getString(columnJsonDataIndex);
            data.notiReadTimestamp = cursor.getLong(columnTimestampIndex);
            retList.add(data);
        }

        if (cursor != null)
            cursor.close();
        if (db != null)
            db.close();

        return retList;
    }


    // 테이블 생성, 삭제
    private void createTable(SQLiteDatabase db) {
        // Both tables are always created together, and dropTable likewise drops both.
        db.execSQL(CREATE_TABLE_PREF);
        db.execSQL(CREATE_TABLE_IMAGE);
    }

    private void dropTable(SQLiteDatabase db) {
        db.execSQL(DROP_TABLE_PREF);
        db.execSQL(DROP_TABLE_IMAGE);
    }

    // 테이블 column , queries
    private static final class NoticePrefColumns implements BaseColumns {

        public static final String NOTI_ID = "noti_id";
        public static final String NOTI_JSON_DATA = "noti_json_data";
        public static final String NOTI_READ_TIMESTAMP = "noti_read_timestamp";

        /**
         * _id comes from BaseColumns; it is fetched but never copied into NoticePrefData.
         */
        public static final String[] PROJECTION_ALL = {
                _ID, NOTI_ID, NOTI_JSON_DATA, NOTI_READ_TIMESTAMP
        };
    }

    private static final class BannerImageColumns implements BaseColumns {

        public static final String IMAGE_URL = "image_url";
        public static final String NOTI_ID = "noti_id";
        public static final String IMAGE_DATA = "image_data";


        public static final String[] PROJECTION_IMAGE = {
                IMAGE_DATA
        };
    }

    private static void Log(String m, Exception e) {
        log.error(m, e);
    }

    /**
     * Raw row holder: NotificationDataManager parses notiJsonData, and its merge writes
     * notiReadTimestamp as 0.
     */
    public static class NoticePrefData {
        public long notiId;
        public String notiJsonData;
        public long notiReadTimestamp;

        public NoticePrefData() {}

        public NoticePrefData(long notiId, String notiJsonData, long notiReadTimestamp) {
            this.notiId = notiId;
            this.notiJsonData = notiJsonData;
            this.notiReadTimestamp = notiReadTimestamp;
        }
    }
}
