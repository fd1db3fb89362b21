/*
 * Loads and deletes sections for one resource type and publishes the results to the shared
 * OverallContainer. loadAsync first marks the container as downloading or downloaded and runs any
 * pending shop migration. It then loads the auto details, the database state, the overview and the
 * recommendations, in that order. Database reads happen on the calling thread, while the container
 * is updated and notified on the main handler. Deletion removes or downgrades the metadata row and
 * drops items, extras and files in one transaction, then posts the change.
 */
package com.welsatra.camera.open.resource.bo;

import com.welsatra.camera.open.common.db.DBContainer;
import com.welsatra.camera.open.common.model.ResourceType;
import com.welsatra.camera.open.common.util.ELog;
import com.welsatra.camera.open.common.util.MainHandler;
import com.welsatra.camera.open.resource.ShopMigrationPreference;
import com.welsatra.camera.open.resource.dao.SectionMetaDao;
import com.welsatra.camera.open.resource.helper.FileHelper;
import com.welsatra.camera.open.resource.helper.ZipSectionHelper;
import com.welsatra.camera.open.resource.model.AbstractSectionDetail;
import com.welsatra.camera.open.resource.model.DownloadStatus;
import com.welsatra.camera.open.resource.model.EventType;
import com.welsatra.camera.open.resource.model.OverallContainer;
import com.welsatra.camera.open.resource.model.SectionMeta;
import com.welsatra.camera.open.resource.net.JsonWithEtagCacher;
import com.welsatra.common.android.utils.helper.CustomAsyncTask;
import com.welsatra.common.android.utils.helper.DateHelper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import jp.naver.android.common.container.BeanContainerImpl;

public abstract class SectionOverallBo extends SectionSubscribeBo {
    /**
     * This executor is static, so every instance and every resource type submits work to the same
     * one.
     */
    private static Executor executor = CustomAsyncTask.getNewSingleThreadExecutor(2);

    private final ResourceType resourceType;
    protected JsonWithEtagCacher cache;
    /**
     * Migrated sections are numbered upward from here: 1000, 1001, and so on.
     */
    protected final int MIGRATION_START_INDEX = 1000;

    public SectionOverallBo(OverallContainer overallContainer, ResourceType resourceType) {
        super(overallContainer);
        this.resourceType = resourceType;
        cache = BeanContainerImpl.instance().getBean(JsonWithEtagCacher.class);
    }

    public void loadAsync() {
        executor.execute(() -> {
            // A load already in progress is left alone, so repeated calls while the status is
            // DOWNLOADING do not start a second pass.
            if (overallContainer.getStatus() == OverallContainer.Status.DOWNLOADING) {
                return;
            }

            SectionAutoDetailBo autoDetailBo = resourceType.createAutoDetailBo();

            if (autoDetailBo.checkLoadedPref()) {
                overallContainer.setStatus(OverallContainer.Status.DOWNLOADED);
            } else {
                overallContainer.setStatus(OverallContainer.Status.DOWNLOADING);
            }

            // If migration fails, the status has already been reset to INIT and nothing else
            // loads, so the next loadAsync call tries again.
            if (!migration()) return;

            autoDetailBo.load();
            loadDb();
            resourceType.createSectionOverviewBo().load();
            resourceType.createRecommendDetailBo().load();
        });
    }

    private boolean migration() {
        // With no pending migration flag for this type there is nothing to do, and loading
        // continues.
        if (!ShopMigrationPreference.instance().hasMigration(resourceType)) {
            return true;
        }

        boolean migrationSuccess = DBContainer.instance().transaction((dbContainer) -> {
            List<Long> list = ShopMigrationPreference.instance().getList(resourceType);
            SectionDetailBo detailBo = resourceType.createSectionDetailBo();
            SectionMetaDao metaDao = resourceType.getSectionMetaDao();
            int sectionIndex = MIGRATION_START_INDEX;
            ELog.d("migration type: " + resourceType);

            // Ids are handled in the stored order, and missing rows or rows of another type are
            // skipped. Never-downloaded rows are deleted, and so are rows whose detail cannot be
            // loaded. The rest are synced and renumbered from 1000, so three kept ids become 1000,
            // 1001 and 1002.
            for (Long id : list) {
                SectionMeta meta = metaDao.get(id);
                ELog.d("migration: " + meta);
                if (meta == null) continue;
                ELog.d("migration resourceType: " + resourceType);
                if (meta.resourceType != resourceType) continue;

                if (meta.getDownloadStatus() == DownloadStatus.NOT_DOWNLOADED) {
                    ELog.d("migration delete id: " + id);
                    metaDao.delete(id);
                } else {
                    AbstractSectionDetail detail = detailBo.load(id);
                    if (detail == null) {
                        ELog.d("migration not found id: " + id);
                        metaDao.delete(id);
                    } else {
                        ELog.d("migration id: " + id);
                        detailBo.sync(detail);
                        meta.sectionIndex = sectionIndex;
                        metaDao.insertOrUpdate(meta);
                        sectionIndex++;
                    }
                }
            }
        });

        // The flag is cleared only after the transaction succeeds, so a failed migration runs
        // again next time.
        if (migrationSuccess) {
            ShopMigrationPreference.instance().clearMigration(resourceType);
            return true;
        } else {
            overallContainer.setStatus(OverallContainer.Status.INIT);
            return false;
        }
    }

    public ResourceType getResourceType() {
        return resourceType;
    }

    public void loadDb() {
        // Both reads finish before the post, so the main thread only copies ready data into the
        // container and then announces a DB-sourced meta event.
        Map<Long, SectionMeta> map = resourceType.getSectionMetaDao().getMap();
        List<? extends AbstractSectionDetail> list = resourceType.getSectionDetailDao().getList();

        MainHandler.handler.post(() -> {
            overallContainer.populateMeta(map);
            overallContainer.populateDetailList(list);
            overallContainer.getSubject().onNext(EventType.of(EventType.Data.getMeta(resourceType), EventType.Source.DB));
            overallContainer.setLoadedFromDB(true);
        });
    }

    /**
     * Refreshes only the metadata map and leaves the detail list and the loaded-from-DB flag
     * unchanged.
     */
    public void loadMetaDb() {
        final Map<Long, SectionMeta> map = resourceType.getSectionMetaDao().getMap();
        MainHandler.handler.post(() -> {
            overallContainer.populateMeta(map);
            overallContainer.getSubject().onNext(EventType.of(EventType.Data.getMeta(resourceType), EventType.Source.DB));
        });
    }

    public abstract void completeDownload(AbstractSectionDetail detail);

    public void delete(final long sectionId) {
        delete(sectionId, false);
    }

    public void deleteCompletely(final long sectionId) {
        delete(sectionId, true);
    }

    /**
     * A complete delete removes the metadata row. Otherwise an expired section whose downloadable
     * date has passed is removed, an expired one still within its downloadable date becomes
     * DELETED, and any other section becomes NOT_DOWNLOADED.
     */
    private void delete(final long sectionId, boolean completely) {
        DBContainer.instance().transaction((dbContainer) -> {
            OverallContainer.DeleteType deleteType;

            if (completely) {
                deleteType = OverallContainer.DeleteType.COMPLETELY;
                resourceType.getSectionMetaDao().delete(sectionId);
            } else {
                SectionMeta oldMeta = resourceType.getSectionMetaDao().get(sectionId);
                boolean canDownloadExpired = DateHelper.isDownloadableExpired(resourceType.getOverallContainer().getDetail(sectionId).getDownloadableDate());

                boolean metaExpired = oldMeta.isExpired();
                if (metaExpired && canDownloadExpired) {
                    deleteType = OverallContainer.DeleteType.COMPLETELY;
                    resourceType.getSectionMetaDao().delete(sectionId);
                } else if (metaExpired && !canDownloadExpired) {
                    deleteType = OverallContainer.DeleteType.DELETED;
                    resourceType.getSectionMetaDao().update(sectionId, DownloadStatus.DELETED, null, 0, -1);
                } else {
                    deleteType = OverallContainer.DeleteType.NOT_DOWNLOADED;
                    resourceType.getSectionMetaDao().update(sectionId, DownloadStatus.NOT_DOWNLOADED, null, 0, -1);
                }
            }
            // Items, subclass extras and the section's files are removed in every case, even when
            // the row is only downgraded.
            resourceType.getSectionDetailItemDao().delete(sectionId);

            deleteExtras(dbContainer, sectionId);

            FileHelper.deleteFiles(ZipSectionHelper.getSectionDir(sectionId, resourceType));

            // The lambda needs an effectively final copy of the chosen type, and the container
            // update is posted to the main thread from inside the transaction.
            final OverallContainer.DeleteType finalDeleteType = deleteType;
            MainHandler.post(() -> {
                overallContainer.deleteMeta(sectionId, finalDeleteType);
                overallContainer.getSubject().onNext(EventType.of(EventType.Data.getMeta(resourceType), EventType.Source.DB));
            });
        });
    }

    protected abstract void deleteExtras(DBContainer dbContainer, long sectionId);

}
