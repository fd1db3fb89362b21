/*
 * Reads the stamp resource type's section details. Each row holds one section as a JSON string in
 * its json column, which is parsed with the inherited gson instance into a StampSectionDetail.
 */
package com.welsatra.camera.open.resource.dao;

import android.database.Cursor;

import com.welsatra.camera.open.common.db.DBLazyLoadable;
import com.welsatra.camera.open.common.model.ResourceType;
import com.welsatra.camera.open.resource.model.stamp.StampSectionDetail;
import com.welsatra.common.android.image.HandyProfiler;

import java.util.ArrayList;
import java.util.List;

public class StampSectionDetailDao extends SectionDetailDao {

    public StampSectionDetailDao(DBLazyLoadable dbLazyLoadable) {
        super(dbLazyLoadable, ResourceType.STAMP);
    }

    @Override
    public List<StampSectionDetail> getList() {
        doLazyLoad();

        HandyProfiler profiler = new HandyProfiler(LOG);
        List<StampSectionDetail> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Reads every row with no filter or ordering, so the list order is whatever the
            // database returns.
            cursor = getDB().query(getTableName(), null, null, null, null, null, null);

            while (cursor.moveToNext()) {
                StampSectionDetail sectionDetail = populateDetail(cursor);

                result.add(sectionDetail);
            }
        } catch (Exception e) {
            LOG.warn(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            profiler.tockWithDebug(StampSectionDetailDao.class.getSimpleName() + ".getList");
        }
        return result;
    }

    private StampSectionDetail populateDetail(Cursor cursor) {
        String json = cursor.getString(cursor.getColumnIndex("json"));
        return gson.fromJson(json, StampSectionDetail.class);
    }
}
