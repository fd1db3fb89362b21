/*
 * Reads the frame section details for ResourceType.FRAME from the table that getTableName returns,
 * decoding each row's json column into a FrameSectionDetail with the inherited gson instance.
 */
package com.welsatra.camera.open.resource.dao;

import android.database.Cursor;

import com.welsatra.camera.open.common.db.DBLazyLoadable;
import com.welsatra.camera.open.common.model.ResourceType;
import com.welsatra.camera.open.resource.model.frame.FrameSectionDetail;
import com.welsatra.common.android.image.HandyProfiler;

import java.util.ArrayList;
import java.util.List;

public class FrameSectionDetailDao extends SectionDetailDao {

    public FrameSectionDetailDao(DBLazyLoadable dbLazyLoadable) {

        super(dbLazyLoadable, ResourceType.FRAME);
    }

    @Override
    public List<FrameSectionDetail> getList() {

        doLazyLoad();

        HandyProfiler profiler = new HandyProfiler(LOG);
        List<FrameSectionDetail> result = new ArrayList<FrameSectionDetail>();
        Cursor cursor = null;
        try {
            // Queries every row with no ordering; on failure the error is logged and the details
            // read so far are returned.
            cursor = getDB().query(getTableName(), null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                FrameSectionDetail stampSectionDetail = populateDetail(cursor);
                result.add(stampSectionDetail);
            }
        } catch (Exception e) {
            LOG.warn(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // Timing is reported here without checking AppConfig.isDebug.
            profiler.tockWithDebug(StampSectionDetailDao.class.getSimpleName() + ".getList");
        }
        return result;
    }

    private FrameSectionDetail populateDetail(Cursor cursor) {

        String json = cursor.getString(cursor.getColumnIndex("json"));
        // Gson returns null for a null json column, so the list can contain null entries.
        return gson.fromJson(json, FrameSectionDetail.class);
    }
}
