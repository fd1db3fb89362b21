/*
 * Writes per-section metadata rows (download status, date and display order) for one resource type
 * through its SectionMetaDao. Auto-delivered lists, single purchases and completed downloads each
 * run in their own DBContainer transaction. Restore runs inside a transaction the caller already
 * holds and uses the DAO bound to the given container. The sectionIndex values set here fix each
 * section's position, and downloadCompleted moves newly downloaded sections to the end.
 */
package com.welsatra.camera.open.resource.bo;

import com.welsatra.camera.open.common.db.DBContainer;
import com.welsatra.camera.open.common.model.ResourceType;
import com.welsatra.camera.open.resource.dao.SectionMetaDao;
import com.welsatra.camera.open.resource.model.AbstractSectionDetail;
import com.welsatra.camera.open.resource.model.DownloadStatus;
import com.welsatra.camera.open.resource.model.SectionMeta;

import java.util.Date;
import java.util.List;

import jp.naver.android.commons.lang.LogObject;

public abstract class SectionMetaBo {
    private static final String TAG = StampSectionMetaBo.class.getSimpleName();
    private static final LogObject LOG = new LogObject(TAG);
    protected final ResourceType resourceType;

    public SectionMetaBo(ResourceType resourceType) {
        this.resourceType = resourceType;
    }

    public void insertAuto(final List<? extends AbstractSectionDetail> detailList) {
        // The whole batch is written in one transaction, and sections get indexes in list order,
        // so a three-item list yields 0, 1 and 2.
        DBContainer.instance().transaction((dbContainer) -> {
            int sectionIndex = 0;
            for (AbstractSectionDetail detail : detailList) {
                SectionMeta meta = new SectionMeta(detail.id, resourceType);
                meta.downloadedDate = new Date();
                meta.setDownloadStatus(DownloadStatus.NOT_DOWNLOADED_EVER);
                meta.sectionIndex = sectionIndex;
                resourceType.getSectionMetaDao().insertOrUpdate(meta);
                LOG.debug("insert meta: " + detail.id + " to sectionIndex " + meta.sectionIndex);
                sectionIndex++;
            }
        });
    }

    public void insertPurchase(final AbstractSectionDetail detail) {
        DBContainer.instance().transaction((dbContainer) -> {
            SectionMetaDao dao = resourceType.getSectionMetaDao();
            // The DAO's increaseSectionIndex runs first, and then the purchased section is stored
            // as NOT_DOWNLOADED with index -1.
            dao.increaseSectionIndex();
            SectionMeta meta = new SectionMeta(detail.id, resourceType);
            meta.downloadedDate = new Date();
            meta.setDownloadStatus(DownloadStatus.NOT_DOWNLOADED);
            meta.sectionIndex = -1;
            dao.insertOrUpdate(meta);
            LOG.debug("insert meta: " + detail.id + " to sectionIndex 0");
        });
    }

    public void insertRestore(DBContainer dbContainer,
                              final List<? extends AbstractSectionDetail> detailList) {
        SectionMetaDao dao = resourceType.getSectionMetaDao(dbContainer);
        for (AbstractSectionDetail detail : detailList) {
            // A section that already has a metadata row is left untouched, so restoring twice adds
            // nothing new, and details of another resource type are ignored.
            SectionMeta checkMeta = dao.get(detail.id);
            if (checkMeta != null) {
                LOG.info("insertRestore(): " + detail.id + " exists");
                continue;
            }

            if (detail.getResourceType() == resourceType) {
                SectionMeta meta = new SectionMeta(detail.id, resourceType);
                meta.sectionIndex = -1;
                dao.insertOrUpdate(meta);
                LOG.debug("insertRestore " + detail.id + ", " + detail.productId);
            }
        }
    }

    public void downloadCompleted(final AbstractSectionDetail detail) {
        DBContainer.instance().transaction(orm -> {
            SectionMeta checkMeta = resourceType.getSectionMetaDao().get(detail.id);

            int sectionIndex;
            // A section with no row, or one whose raw status is still NOT_DOWNLOADED, goes after
            // the current maximum index, so a maximum of 7 gives 8. A section that already has an
            // order keeps its index.
            if (checkMeta == null
                    || checkMeta.getRawDownloadStatus() == DownloadStatus.NOT_DOWNLOADED) {
                sectionIndex = resourceType.getSectionMetaDao().getMaxSectionIndex() + 1;
            } else {
                sectionIndex = checkMeta.sectionIndex;
            }

            SectionMeta meta = new SectionMeta(detail.id, resourceType);
            meta.setDownloadStatus(DownloadStatus.DOWNLOADED);
            meta.availableDays = detail.availableDays;
            // The first download date is kept across re-downloads unless no row existed or the
            // stored date still equals ZERO_DATE.
            if (checkMeta == null || checkMeta.downloadedDate.equals(SectionMeta.ZERO_DATE)) {
                meta.downloadedDate = new Date();
            } else {
                meta.downloadedDate = checkMeta.downloadedDate;
            }
            meta.sectionIndex = sectionIndex;
            resourceType.getSectionMetaDao().insertOrUpdate(meta);
        });
    }
}
