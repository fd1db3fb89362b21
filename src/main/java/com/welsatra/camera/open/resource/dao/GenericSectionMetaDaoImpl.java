/*
 * Keeps per-section metadata in generic_section_meta, with a folded flag and a folded item name
 * keyed by section id. Each update method first changes one column of any row with that section
 * id. Only when no row matched does it insert a new GenericSectionMeta built from that single
 * value. get returns the first matching row or null, getMap collects all rows by section id, and
 * both decode rows through populateItem.
 */
package com.welsatra.camera.open.resource.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.welsatra.camera.open.common.db.DBLazyLoadable;
import com.welsatra.camera.open.resource.model.GenericSectionMeta;
import com.welsatra.common.android.image.HandyProfiler;

import java.util.HashMap;
import java.util.Map;

public class GenericSectionMetaDaoImpl extends BaseDao implements GenericSectionMetaDao {

    public GenericSectionMetaDaoImpl(DBLazyLoadable dbLazyLoadable) {

        super(dbLazyLoadable);
    }

    @Override
    public void update(long sectionId, boolean folded) {

        doLazyLoad();

        ContentValues values = new ContentValues();
        // Only the folded column is written, so an existing folded_item_name is kept.
        values.put("folded", folded ? 1 : 0);

        String where = "section_id" + "= ?";

        String[] whereArgs = new String[] {
            String.valueOf(sectionId)
        };
        int count = getDB().update("generic_section_meta", values, where, whereArgs);
        // A positive count means at least one row already existed and was changed, so no insert is
        // needed.
        if (count > 0) {
            return;
        }
        GenericSectionMeta meta = new GenericSectionMeta(sectionId, folded);
        insert(meta);
    }

    /**
     * Package-private and calls doLazyLoad itself, so it also works when called directly rather
     * than through an update method.
     */
    void insert(GenericSectionMeta meta) {

        doLazyLoad();

        ContentValues values = new ContentValues();
        values.put("section_id", meta.sectionId);
        // ContentValues stores the boolean as 1 or 0, matching the comparison with 1 in
        // populateItem.
        values.put("folded", meta.folded);
        values.put("folded_item_name", meta.foldedItemName);

        getDB().insert("generic_section_meta", null, values);
    }

    @Override
    public GenericSectionMeta get(long sectionId) {

        doLazyLoad();

        Cursor cursor = null;
        try {
            String where = "section_id" + "= ?";
            String[] whereArgs = new String[]{
                String.valueOf(sectionId)
            };

            // Ordered by _id, so the oldest matching row is returned if there are several.
            cursor = getDB().query("generic_section_meta", null, where, whereArgs, null, null, "_id");

            if (cursor.moveToFirst()) {
                return populateItem(cursor);
            }
            return null;
        } catch (Exception e) {
            LOG.warn(e);
            // Failures are logged and return null, the same result as a missing row.
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public Map<Long, GenericSectionMeta> getMap() {

        doLazyLoad();

        HandyProfiler profiler = new HandyProfiler(LOG);

        Map<Long, GenericSectionMeta> result = new HashMap<Long, GenericSectionMeta>();

        Cursor cursor = null;

        try {
            cursor = getDB().query("generic_section_meta", null, null, null, null, null, "_id");

            while (cursor.moveToNext()) {

                GenericSectionMeta meta = populateItem(cursor);
                // A later row with a repeated section id overwrites the earlier one in the map.
                result.put(meta.sectionId, meta);
            }
        } catch (Exception e) {
            LOG.warn(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // Timing is logged here without an AppConfig.isDebug check.
            profiler.tockWithDebug("GenericSectionMetaDaoImpl.getMap");
        }
        return result;
    }

    private GenericSectionMeta populateItem(Cursor cursor) {

        GenericSectionMeta meta = new GenericSectionMeta();
        meta.sectionId = cursor.getLong(cursor.getColumnIndex("section_id"));
        meta.folded = cursor.getInt(cursor.getColumnIndex("folded")) == 1 ? true : false;
        meta.foldedItemName = cursor.getString(cursor.getColumnIndex("folded_item_name"));
        return meta;
    }

    @Override
    public void delete() {

        doLazyLoad();

        // A null where clause removes every row.
        getDB().delete("generic_section_meta", null, null);

    }

    @Override
    public void update(long sectionId, String foldedItemName) {

        doLazyLoad();

        ContentValues values = new ContentValues();
        // Only the name is written, so an existing folded flag is kept; a null name is stored as
        // SQL NULL.
        values.put("folded_item_name", foldedItemName);

        String where = "section_id" + "= ?";

        String[] whereArgs = new String[] {
                String.valueOf(sectionId)
        };
        int count = getDB().update("generic_section_meta", values, where, whereArgs);
        if (count > 0) {
            return;
        }
        GenericSectionMeta meta = new GenericSectionMeta(sectionId, foldedItemName);
        insert(meta);
    }
}
