/*
 * Persists the individual stamps of stamp sections in the stamp table and reads them back, either
 * for one section or grouped by section id. Writing replaces a section's stamps as a unit: the
 * inherited delete(sectionId) and the new inserts run inside one transaction. Width, height and
 * scale are stored through the stamp's raw getters and restored through its setters. The stamp
 * type is stored as its enum ordinal.
 */
package com.welsatra.camera.open.resource.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.welsatra.camera.open.common.db.DBLazyLoadable;
import com.welsatra.camera.open.common.model.ResourceType;
import com.welsatra.camera.open.resource.model.DownloadType;
import com.welsatra.camera.open.resource.model.stamp.Stamp;
import com.welsatra.camera.open.resource.model.stamp.StampType;
import com.welsatra.common.android.image.HandyProfiler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StampSectionDetailItemDao extends SectionDetailItemDao {

    public StampSectionDetailItemDao(DBLazyLoadable dbLazyLoadable) {
        super(dbLazyLoadable, ResourceType.STAMP);
    }

    public void insertOrUpdate(long sectionId, List<Stamp> itemDetailList) {
        doLazyLoad();
        // Runs delete and insert in one transaction. If an insert throws, setTransactionSuccessful
        // is never reached and endTransaction rolls back, so the earlier delete is undone as well.
        try {
            getDB().beginTransaction();
            delete(sectionId);
            insertStamps(itemDetailList);

            getDB().setTransactionSuccessful();
        } finally {
            getDB().endTransaction();
        }
    }

    private void insertStamps(List<Stamp> stamps) {
        for (Stamp stamp : stamps) {
            ContentValues cv = new ContentValues();
            // Each row takes its section id from the stamp itself, not from the sectionId passed
            // to insertOrUpdate.
            cv.put("section_id", stamp.sectionId);
            cv.put("stamp_id", stamp.id);
            cv.put("width", stamp.getRawWidth());
            cv.put("height", stamp.getRawHeight());
            cv.put("scale", stamp.getRawScale());
            // Stored as the enum ordinal, so reordering StampType's constants would change how
            // existing rows are read back.
            cv.put("stamp_type", stamp.stampType.ordinal());

            getDB().insert("stamp", null, cv);
        }
    }

    public Map<Long, List<Stamp>> getListWithSectionIdMap() {
        doLazyLoad();

        HandyProfiler profiler = new HandyProfiler(LOG);
        Map<Long, List<Stamp>> result = new HashMap<>();
        Cursor cursor = null;

        try {
            // Rows are read in _id order, so each section's list keeps insertion order. For
            // example, rows for sections 5, 7, 5 produce {5: [first, third], 7: [second]}.
            cursor = getDB().query("stamp", null, null, null, null, null, "_id");
            while (cursor.moveToNext()) {
                Stamp stamp = populateItem(cursor);

                List<Stamp> stamps = result.get(stamp.sectionId);
                if (stamps == null) {
                    stamps = new ArrayList<>();
                    result.put(stamp.sectionId, stamps);
                }
                stamps.add(stamp);
            }
            return result;
        } catch (Exception e) {
            LOG.warn(e);
            return result;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            profiler.tockWithDebug("StampSectionDetailDaoImpl.getListWithSectionIdMap");
        }
    }

    private Stamp populateItem(Cursor cursor) {
        // Every stamp read from the database is built with DownloadType.MANUAL, whatever it was
        // created with.
        Stamp stamp = new Stamp(DownloadType.MANUAL);
        stamp.sectionId = cursor.getLong(cursor.getColumnIndex("section_id"));
        stamp.id = cursor.getString(cursor.getColumnIndex("stamp_id"));
        stamp.setWidth(cursor.getInt(cursor.getColumnIndex("width")));
        stamp.setHeight(cursor.getInt(cursor.getColumnIndex("height")));
        stamp.setScale(cursor.getFloat(cursor.getColumnIndex("scale")));
        stamp.stampType = StampType.getStampTypeFromOrdinal(cursor.getInt(cursor.getColumnIndex("stamp_type")));
        return stamp;
    }

    public List<Stamp> getList(long sectionId) {
        doLazyLoad();
        List<Stamp> result = new ArrayList<>();
        Cursor cursor = null;

        try {
            // Returns an empty list, not null, when the section has no stamps or the query fails.
            cursor = getDB().query("stamp", null, "section_id" + "= ?", new String[]{String.valueOf(sectionId)}, null, null, "_id");
            while (cursor.moveToNext()) {
                Stamp stamp = populateItem(cursor);
                result.add(stamp);
            }
            return result;
        } catch (Exception e) {
            LOG.warn(e);
            return result;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
