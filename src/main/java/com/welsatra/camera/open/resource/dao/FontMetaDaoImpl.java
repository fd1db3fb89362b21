/*
 * Keeps per-font metadata in the font_meta table of the database that BaseDao supplies, and each
 * public method calls doLazyLoad first. The single-font writes try an insert first and, when
 * insertWithoutWarn returns -1, update just one column of the existing row instead. The bulk
 * update runs the single-date update for each item inside one transaction. Both readers turn rows
 * into FontMeta objects through populateItem and collect them in a map keyed by font id.
 */
package com.welsatra.camera.open.resource.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.welsatra.camera.open.common.db.DBLazyLoadable;
import com.welsatra.camera.open.resource.model.font.FontMeta;
import com.welsatra.common.android.image.HandyProfiler;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.naver.android.commons.AppConfig;

public class FontMetaDaoImpl extends BaseDao implements FontMetaDao {

    public FontMetaDaoImpl(DBLazyLoadable dbLazyLoadable) {

        super(dbLazyLoadable);
    }

    @Override
    public void update(long fontId, Date date) {

        doLazyLoad();

        // Only the insert path writes font_id and locked; the fallback update below changes
        // last_read_date_newmark alone, so an existing row keeps its lock state.
        FontMeta fontMeta = new FontMeta(fontId, date);
        long result = insert(fontMeta);

        // -1 means the insert failed, e.g. the row already exists
        if (result == -1L) {

            ContentValues values = new ContentValues();
            // Dates are stored as epoch milliseconds from Date.getTime, which populateItem turns
            // back into a Date.
            values.put("last_read_date_newmark", date.getTime());

            String where = "font_id" + "= ?";

            String[] whereArgs = new String[] {
                String.valueOf(fontId)
            };
            getDB().update("font_meta", values, where, whereArgs);
        }
    }

    private long insert(FontMeta fontMeta) {

        ContentValues values = new ContentValues();
        values.put("font_id", fontMeta.fontId);
        values.put("last_read_date_newmark", fontMeta.lastReadDateOfNewMark.getTime());
        // ContentValues stores the boolean as 1 or 0, matching the comparison with 1 in
        // populateItem and the locked = 0 filter in getUnlockedMap.
        values.put("locked", fontMeta.locked);
        // Returns the new row id or -1, and both public writers use -1 to switch to an update.
        return insertWithoutWarn("font_meta", null, values);
    }

    @Override
    public void update(List<FontMeta> items) {

        doLazyLoad();

        HandyProfiler profiler = new HandyProfiler(LOG);
        try {
            // All per-item writes share one transaction so they commit together; if any of them
            // throws, setTransactionSuccessful is skipped and endTransaction rolls every item
            // back.
            getDB().beginTransaction();

            for (FontMeta stampMeta : items) {
                // Only the id and date are passed on, so an item's locked field never reaches an
                // existing row.
                update(stampMeta.fontId, stampMeta.lastReadDateOfNewMark);
            }

            getDB().setTransactionSuccessful();
        } finally {
            // Runs on success and on failure so the transaction is always closed; timing is logged
            // only when AppConfig.isDebug is true.
            getDB().endTransaction();
            if (AppConfig.isDebug()) {
                profiler.tockWithDebug("FontMetaDaoImpl.update bulk" + items.size());
            }
        }
    }

    @Override
    public Map<Long, FontMeta> getMap() {

        doLazyLoad();

        HandyProfiler profiler = new HandyProfiler(LOG);

        Map<Long, FontMeta> result = new HashMap<Long, FontMeta>();

        Cursor cursor = null;

        try {
            // Rows come in _id order, so if two rows shared a font_id the later one would replace
            // the earlier one in the map.
            cursor = getDB().query("font_meta", null, null, null, null, null, "_id");

            while (cursor.moveToNext()) {

                FontMeta fontMeta = populateItem(cursor);
                result.put(fontMeta.fontId, fontMeta);
            }
        } catch (Exception e) {
            // Errors are logged rather than thrown, and whatever was read before the failure is
            // returned, possibly an empty map.
            LOG.warn(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (AppConfig.isDebug()) {
                profiler.tockWithDebug("FontMetaDaoImpl.getMap");
            }
        }
        return result;
    }

    @Override
    public Map<Long, FontMeta> getUnlockedMap() {

        doLazyLoad();

        HandyProfiler profiler = new HandyProfiler(LOG);

        Map<Long, FontMeta> result = new HashMap<Long, FontMeta>();
        Cursor cursor = null;

        try {
            String where = "locked" + "= ?";
            // Locked fonts are stored as 1 and unlocked fonts as 0, so this keeps only the
            // unlocked ones.
            String[] whereArgs = new String[]{
                String.valueOf(0)
            };

            cursor = getDB().query("font_meta", null, where, whereArgs, null, null, "_id");


            while (cursor.moveToNext()) {
                FontMeta fontMeta = populateItem(cursor);
                result.put(fontMeta.fontId, fontMeta);
            }
        } catch (Exception e) {
            LOG.warn(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (AppConfig.isDebug()) {
                profiler.tockWithDebug("FontMetaDaoImpl.getUnlockedList");
            }
        }
        return result;
    }

    private FontMeta populateItem(Cursor cursor) {

        FontMeta fontMeta = new FontMeta();
        fontMeta.fontId = cursor.getLong(cursor.getColumnIndex("font_id"));
        fontMeta.lastReadDateOfNewMark = new Date(cursor.getLong(cursor.getColumnIndex("last_read_date_newmark")));
        // Any stored value other than 1 reads as unlocked.
        fontMeta.locked = cursor.getInt(cursor.getColumnIndex("locked")) == 1 ? true : false;
        return fontMeta;
    }

    @Override
    public void updateLocked(long fontId, boolean locked) {

        doLazyLoad();

        // A first-time row gets a date of 0 ms, the smallest value the date column can hold here.
        FontMeta fontMeta = new FontMeta(fontId, new Date(0L), locked);
        long result = insert(fontMeta);
        // -1 means the insert failed, e.g. the row already exists
        if (result == -1L) {

            ContentValues values = new ContentValues();
            // Only the locked column is rewritten, so an existing row keeps its stored date.
            values.put("locked", locked ? 1 : 0);

            String where = "font_id" + "= ?";

            String[] whereArgs = new String[] {
                String.valueOf(fontId)
            };
            getDB().update("font_meta", values, where, whereArgs);
        }
    }

    @Override
    public void delete() {

        doLazyLoad();
        // A null where clause removes every row in font_meta.
        getDB().delete("font_meta", null, null);
    }
}
