/*
 * Compares the server's section overview list with the locally stored detail timestamps and
 * reconciles the two. checkUpdate builds three lists from one timestamp snapshot: new
 * auto-download sections to fetch, known sections whose timestamp changed and need refetching, and
 * local sections the server no longer lists, which are deleted completely. Fetches go through a
 * fresh SectionDetailBo tagged ADD, UPDATE or MIGRATION, and deletes go through a fresh
 * SectionOverallBo.
 */
package com.welsatra.camera.open.resource.bo;

import android.support.annotation.VisibleForTesting;
import android.util.Pair;

import com.welsatra.camera.open.common.model.ResourceType;
import com.welsatra.camera.open.common.util.ELog;
import com.welsatra.camera.open.resource.model.DownloadType;
import com.welsatra.camera.open.resource.model.EventType;
import com.welsatra.camera.open.resource.model.SectionOverview;
import com.welsatra.camera.open.resource.model.SectionOverviewResultContainer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.subjects.PublishSubject;

public abstract class SectionOverviewBo extends BaseBo {
    @VisibleForTesting
    PublishSubject<Pair<EventType.Source, SectionOverviewResultContainer>> httpSubject;

    @VisibleForTesting
    PublishSubject<EventType> changedEventSubject;

    private ResourceType resourceType;

    /**
     * Debug hooks: any value other than -1 is appended to the added or updated list on every
     * check.
     */
    public static long ADD_TEST_STAMP_SECTION_ID = -1L;
    public static long UPDATE_TEST_STAMP_SECTION_ID = -1L;

    public SectionOverviewBo(ResourceType resourceType) {
        this.resourceType = resourceType;
        httpSubject = PublishSubject.create();
        changedEventSubject = PublishSubject.create();
    }

    public abstract void load();

    protected void checkUpdate(List<SectionOverview> overviewList) {
        // Example: server ids 1, 2 and 3 with timestamps 10, 20 and 30, against local {2: 20, 3:
        // 25, 4: 5}, add 1 if it is AUTO, update 3 and delete 4.
        Map<Long, Long> localMap = resourceType.getSectionDetailDao().getTimestampMap();

        List<Long> addList = getAddedList(overviewList, localMap);
        addList(addList);

        List<Long> updateList = getUpdatedList(overviewList, localMap);
        updateList(updateList);

        List<Long> deleteList = getDeletedList(overviewList, localMap);
        deleteList(deleteList);
    }

    @VisibleForTesting
    List<Long> getAddedList(List<SectionOverview> overviewList, Map<Long, Long> localMap) {
        List<Long> addList = new ArrayList<>();
        for (SectionOverview overview : overviewList) {
            if (isInLocal(overview, localMap)) {
                continue;
            }
            // New sections with any other download type are not fetched here.
            if (overview.downloadType == DownloadType.AUTO) {
                addList.add(overview.id);
            }
        }

        if (ADD_TEST_STAMP_SECTION_ID != -1L) {
            addList.add(ADD_TEST_STAMP_SECTION_ID);
        }

        ELog.v("Added List : " + addList);

        return addList;
    }

    @VisibleForTesting
    List<Long> getUpdatedList(final List<SectionOverview> overviewList, Map<Long, Long> localMap) {
        List<Long> updateList = new ArrayList<>();
        for (SectionOverview overview : overviewList) {
            // Only ids already stored locally can count as updates; new ones are handled by
            // getAddedList.
            if (!isInLocal(overview, localMap)) {
                continue;
            }
            if (isTimeStampDifferent(overview, localMap)) {
                updateList.add(overview.id);
            }
        }

        if (UPDATE_TEST_STAMP_SECTION_ID != -1L) {
            updateList.add(UPDATE_TEST_STAMP_SECTION_ID);
        }

        ELog.v("Updated List : " + updateList);

        return updateList;
    }

    @VisibleForTesting
    List<Long> getDeletedList(final List<SectionOverview> overviewList, Map<Long, Long> localMap) {
        // A set of the server's ids makes each local lookup constant time instead of a scan of the
        // list.
        Set<Long> idSet = makeIdSet(overviewList);

        List<Long> deleteList = new ArrayList<>();
        for (Long sectionId : localMap.keySet()) {
            if (!idSet.contains(sectionId)) {
                deleteList.add(sectionId);
            }
        }

        ELog.v("Deleted List : " + deleteList);

        return deleteList;
    }

    /**
     * Refetches the given ids with the MIGRATION reason, outside the add, update and delete
     * comparison.
     */
    public void migrationList(List<Long> idList) {
        resourceType.createSectionDetailBo().loadListServerAsync(idList, SectionDetailBo.LoadReason.MIGRATION);
    }

    private void addList(List<Long> addList) {
        resourceType.createSectionDetailBo().loadListServerAsync(addList, SectionDetailBo.LoadReason.ADD);
    }

    private void updateList(List<Long> updateList) {
        resourceType.createSectionDetailBo().loadListServerAsync(updateList, SectionDetailBo.LoadReason.UPDATE);
    }

    private void deleteList(List<Long> deleteList) {
        // Each id is deleted completely, which removes its metadata row, items, extras and files.
        for (Long sectionId : deleteList) {
            resourceType.createSectionOverallBo().deleteCompletely(sectionId);
        }
    }

    private Set<Long> makeIdSet(final List<SectionOverview> overviewList) {
        Set<Long> idSet = new HashSet<>();
        for (SectionOverview overview : overviewList) {
            idSet.add(overview.id);
        }
        return idSet;
    }

    private boolean isInLocal(final SectionOverview overview, Map<Long, Long> localMap) {
        return localMap.containsKey(overview.id);
    }

    private boolean isTimeStampDifferent(final SectionOverview overview, Map<Long, Long> localMap) {
        Long timestamp = localMap.get(overview.id);
        // A section counts as changed whenever the server's updated value differs from the stored
        // timestamp, whether it is newer or older.
        return overview.updated != timestamp;
    }

}
