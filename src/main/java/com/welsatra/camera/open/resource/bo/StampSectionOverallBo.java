/*
 * Handles the stamp-specific steps when a section finishes downloading or is deleted.
 * completeDownload saves the meta, detail, stamp items and date-time fonts in one database
 * transaction and reads back the meta map. It then posts a main-thread update of the
 * OverallContainer, followed by a STAMP_DETAIL event. deleteExtras removes the stamp history
 * entries and date-time fonts that belong to a section.
 */
package com.welsatra.camera.open.resource.bo;

import com.welsatra.camera.open.common.db.DBContainer;
import com.welsatra.camera.open.common.model.ResourceType;
import com.welsatra.camera.open.common.util.MainHandler;
import com.welsatra.camera.open.edit.model.HistoryType;
import com.welsatra.camera.open.resource.model.AbstractSectionDetail;
import com.welsatra.camera.open.resource.model.EventType;
import com.welsatra.camera.open.resource.model.OverallContainer;
import com.welsatra.camera.open.resource.model.stamp.Stamp;
import com.welsatra.camera.open.resource.model.stamp.StampSectionDetail;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.naver.android.commons.lang.LogObject;

public class StampSectionOverallBo extends SectionOverallBo {

    private static final String TAG = StampSectionOverallBo.class.getSimpleName();
    private static final LogObject LOG = new LogObject(TAG);

    public StampSectionOverallBo(OverallContainer overallContainer) {
        super(overallContainer, ResourceType.STAMP);
    }

    @Override
    public void completeDownload(AbstractSectionDetail abstractDetail) {
        long id = abstractDetail.id;

        DBContainer.instance().transaction(dbContainer -> {
            new StampSectionMetaBo().downloadCompleted(abstractDetail);
            dbContainer.stampSectionDetailDao.insertOrUpdate(abstractDetail);
            // The cast expects a stamp detail; any other detail type throws ClassCastException
            // inside the transaction.
            StampSectionDetail detail = (StampSectionDetail) abstractDetail;
            dbContainer.stampSectionDetailItemDao.insertOrUpdate(id, detail.stamps);
            dbContainer.dateTimeFontDao.insert(id, detail.getDateTimeFonts());
            // Read after the meta write above, in the same transaction, so the map reflects this
            // download's meta update.
            Map metas = dbContainer.stampSectionMetaDao.getMap();
            MainHandler.post(() -> {
                overallContainer.populateDetail(abstractDetail);
                overallContainer.populateMeta(metas);
                overallContainer.getSubject().onNext(EventType.of(EventType.Data.STAMP_DETAIL, EventType.Source.CONTAINER));
            });
        });
    }

    @Override
    protected void deleteExtras(DBContainer dbContainer, long sectionId) {
        // History entries are matched by stamp id, so the ids are collected from this section's
        // stored items.
        List<Stamp> stamps = dbContainer.stampSectionDetailItemDao.getList(sectionId);
        List<String> ids = new ArrayList<>();
        for (Stamp stamp : stamps) {
            ids.add(stamp.id);
        }
        dbContainer.historyDao.removeHistoryList(HistoryType.STAMP, ids);
        dbContainer.dateTimeFontDao.delete(sectionId);
    }
}
