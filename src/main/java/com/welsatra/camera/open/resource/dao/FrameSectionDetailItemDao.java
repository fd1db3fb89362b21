/*
 * Stores each section's list of Frame items as a single JSON string in frame_section_detail, keyed
 * by section_id. insertOrUpdate serializes the list and tries an update before falling back to an
 * insert. getList reads one section's row, and getListWithSectionIdMap reads all rows into a map.
 * Both readers decode through populateItem, which yields an empty list when the JSON is absent or
 * cannot be parsed.
 */
package com.welsatra.camera.open.resource.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Pair;

import com.welsatra.camera.open.common.db.DBLazyLoadable;
import com.welsatra.camera.open.common.model.ResourceType;
import com.welsatra.camera.open.resource.model.frame.Frame;
import com.welsatra.common.android.image.HandyProfiler;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FrameSectionDetailItemDao extends SectionDetailItemDao {

    public FrameSectionDetailItemDao(DBLazyLoadable dbLazyLoadable) {

        super(dbLazyLoadable, ResourceType.FRAME);
    }

    public void insertOrUpdate(long sectionId, List<Frame> items) {

        doLazyLoad();

        ContentValues values = new ContentValues();

        values.put("section_id", sectionId);

        // Only fields marked with @Expose are written; reading uses a default Gson, which fills in
        // whatever fields the JSON carries.
        Gson g = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        String json = g.toJson(items);

        values.put("json", json);

        // If a row for the section exists, its JSON is replaced and no insert runs; when rows is
        // 0, a new row is added below.
        int rows = getDB().update("frame_section_detail", values, "section_id= ?", new String[] { String.valueOf(sectionId) });
        if (rows > 0) {
            return;
        }

        getDB().insert("frame_section_detail", null, values);
    }

    public List<Frame> getList(long sectionId) {

        doLazyLoad();

        Cursor cursor = null;
        try {

            // Ordered by _id, so if several rows share the section id, the earliest one is used.
            cursor = getDB().query("frame_section_detail", null, "section_id= ?", new String[] { String.valueOf(sectionId) }, null, null, "_id");
            if (!cursor.moveToFirst()) {
                // A section with no row gives an immutable empty list, not null.
                return Collections.emptyList();
            }

            Pair<Long, List<Frame>> detail = populateItem(cursor);

            return detail.second;

        } catch (Exception e) {
            LOG.warn(e);
            // Query or decode errors are logged and also give an empty list, so callers can't tell
            // an error from a missing section.
            return Collections.emptyList();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public Map<Long, List<Frame>> getListWithSectionIdMap() {

        doLazyLoad();

        HandyProfiler profiler = new HandyProfiler(LOG);
        Map<Long, List<Frame>> result = new HashMap<Long, List<Frame>>();
        Cursor cursor = null;
        try {
            cursor = getDB().query("frame_section_detail", null, null, null, null, null, "_id");
            while (cursor.moveToNext()) {

                Pair<Long, List<Frame>> item = populateItem(cursor);
                // A later row with the same section id replaces the earlier list in the map.
                result.put(item.first, item.second);
            }
        } catch (Exception e) {
            LOG.warn(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            profiler.tockWithDebug("FrameSectionDetailItemDao.getListWithSectionIdMap");
        }
        return result;
    }

    private Pair<Long, List<Frame>> populateItem(Cursor cursor) {

        long sectionId = cursor.getLong(cursor.getColumnIndex("section_id"));

        // Stays this immutable empty list when json is null or Gson throws.
        List<Frame> detail = Collections.emptyList();
        String json = cursor.getString(cursor.getColumnIndex("json"));

        if (json != null) {

            try {

                Gson g = new Gson();

                // The anonymous TypeToken subclass keeps the generic List<Frame> type, so Gson
                // builds Frame objects instead of generic maps.
                Type collectionType = new TypeToken<List<Frame>>() {}.getType();
                detail = g.fromJson(json, collectionType);

            } catch (Exception e) {

                LOG.warn(e);
            }
        }

        return new Pair<Long, List<Frame>>(sectionId, detail);
    }
}
