/*
 * Keeps a per-user history of text entries in the text_history table, scoped by a static user hash
 * that every insert, query and delete filters on. Adding an entry removes any row with the same
 * name for that user, inserts the new row, then drops the oldest row once the count passes
 * maxHistory and returns its name. Reads come back newest first and are mapped to TextHistory
 * objects by populateItem. Each public method calls doLazyLoad before using getDB().
 */
package com.welsatra.camera.open.resource.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.welsatra.camera.open.common.db.DBLazyLoadable;
import com.welsatra.camera.open.resource.model.font.FontFormat;
import com.welsatra.camera.open.resource.model.font.FontType;
import com.welsatra.camera.open.resource.model.font.TextHistory;
import com.welsatra.common.android.image.HandyProfiler;

import java.util.ArrayList;
import java.util.List;

import jp.naver.android.commons.AppConfig;

public class TextHistoryDaoImpl extends BaseDao implements TextHistoryDao {

    public static final int DEFAULT_MAX_HISTORY = 100;

    /**
     * Shared by all instances and 0 until setUserHash is called; changing it switches which user's
     * rows every method sees and writes.
     */
    private static int userHash;
    /**
     * Mutable cap on rows per user hash, checked only right after an insert.
     */
    public static int maxHistory = DEFAULT_MAX_HISTORY;

    public TextHistoryDaoImpl(DBLazyLoadable db) {
        super(db);
    }

    public static void setUserHash(int userHash) {
        TextHistoryDaoImpl.userHash = userHash;
    }

    @Override
    public String addAndDeleteIfMaxExceeded(TextHistory textHistory) {
        doLazyLoad();

        // Removing any row with this name first means re-adding an existing name replaces it
        // rather than duplicating it.
        delete(textHistory.name);

        ContentValues cv = new ContentValues();
        cv.put("name", textHistory.name);
        cv.put("user_hash", userHash);
        cv.put("content", textHistory.getContent());
        cv.put("font_name", textHistory.fontId);
        cv.put("font_type", textHistory.fontType.getValue());
        cv.put("font_format", textHistory.fontFormat.getValue());
        cv.put("font_size", textHistory.fontSize);
        cv.put("scale", textHistory.scale);

        getDB().insert("text_history", null, cv);
        String[] selectionArgs = new String[]{Integer.toString(userHash)};
        Cursor cursor = null;
        String deletedHistoryName = null;

        // Ascending _id order puts the oldest row first, which is the one trimmed below.
        cursor = getDB().query("text_history", null, "user_hash=?", selectionArgs, null, null, "_id asc");
        try {
            // the oldest entry is removed when the limit is exceeded
            if (cursor.getCount() > maxHistory) {
                // The cursor starts before the first row, so one moveToNext lands on the oldest
                // entry.
                cursor.moveToNext();
                deletedHistoryName = cursor.getString(cursor.getColumnIndex("name"));
                delete(deletedHistoryName);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return deletedHistoryName;
    }

    @Override
    public List<TextHistory> getList() {
        doLazyLoad();
        return getList(new ArrayList<TextHistory>(), "user_hash=?", new String[]{Integer.toString(userHash)});
    }

    /**
     * Reverses the insert's column mapping; font_name holds fontId and the font enums are rebuilt
     * from their stored int values.
     */
    TextHistory populateItem(Cursor cursor) {
        TextHistory history = new TextHistory();
        history.name = cursor.getString(cursor.getColumnIndex("name"));
        history.setContent(cursor.getString(cursor.getColumnIndex("content")));
        history.fontId = cursor.getString(cursor.getColumnIndex("font_name"));
        history.scale = cursor.getFloat(cursor.getColumnIndex("scale"));

        history.fontType = FontType.getFontTypeFromValue(cursor.getInt(cursor.getColumnIndex("font_type")));
        history.fontFormat = FontFormat.getFontFormatFromValue(cursor.getInt(cursor.getColumnIndex("font_format")));
        history.fontSize = cursor.getFloat(cursor.getColumnIndex("font_size"));

        return history;
    }

    @Override
    public void delete(String name) {
        doLazyLoad();

        // Matching on the user hash as well leaves another user's entry with the same name alone.
        String[] whereArgs = new String[]{name, Integer.toString(userHash)};
        getDB().delete("text_history", "name=? AND user_hash=?", whereArgs);
    }

    @Override
    public void delete() {
        doLazyLoad();

        String[] whereArgs = new String[]{Integer.toString(userHash)};
        getDB().delete("text_history", "user_hash=?", whereArgs);
    }

    @Override
    public List<TextHistory> getList(FontType fontType, String fontId) {
        doLazyLoad();

        return getList(new ArrayList<TextHistory>(), "font_name=? AND font_type=? AND user_hash=?",
                new String[]{fontId, Integer.toString(fontType.getValue()), Integer.toString(userHash)});
    }

    /**
     * Appends matching rows to result, newest first; a query or mapping exception is logged and
     * whatever rows were already added are still returned.
     */
    private List<TextHistory> getList(List<TextHistory> result, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        HandyProfiler profiler = new HandyProfiler(LOG);
        try {
            cursor = getDB().query("text_history", null, selection, selectionArgs, null, null, "_id desc");
            while (cursor.moveToNext()) {
                result.add(populateItem(cursor));
            }
        } catch (Exception e) {
            LOG.warn(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            // Timing is reported only in debug builds.
            if (AppConfig.isDebug()) {
                profiler.tockWithDebug("TextHistoryDaoImpl.getList");
            }
        }

        return result;
    }
}
