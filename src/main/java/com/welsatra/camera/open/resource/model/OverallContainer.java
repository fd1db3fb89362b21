/*
 * Keeps, for one resource type, the section ID lists, per-section meta and a load status, and
 * announces list changes through an event subject. createIdLists rebuilds both lists from the meta
 * map. The full list is sorted by section index, highest first. The visible list keeps only
 * sections whose meta exists and is neither NOT_DOWNLOADED nor DELETED. deleteMeta and refreshList
 * call it, and subclasses fill the data through the populate methods.
 */
package com.welsatra.camera.open.resource.model;

import com.welsatra.camera.open.common.model.ResourceType;
import com.welsatra.common.android.utils.model.BaseModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.subjects.PublishSubject;

public abstract class OverallContainer extends BaseModel {

    private final ResourceType resourceType;

    //sectionId
    protected List<Long> sectionIdList = new ArrayList<Long>();
    /**
     * Every known section ID in display order, including those hidden from sectionIdList.
     */
    protected List<Long> sectionIdFullList = new ArrayList<Long>();

    //sectionId
    protected List<Long> recommendIdList = new ArrayList<Long>();

    /**
     * Keyed by section ID. An ID without an entry gets index -1 for sorting and never reaches the
     * visible list.
     */
    protected Map<Long, SectionMeta> sectionMetaMap = new HashMap<Long, SectionMeta>();

    protected PublishSubject<EventType> subject = PublishSubject.create();

    /**
     * Volatile, and also read and written through synchronized accessors.
     */
    private volatile Status status = Status.INIT;

    private boolean loadedFromDB;

    public String newApiEtag;

    public OverallContainer(ResourceType resourceType) {
        this.resourceType = resourceType;
    }

    public abstract void populateMeta(Map<Long, SectionMeta> metaMap);

    public abstract void populatePurchasedCategory();

    public abstract void populateDetail(AbstractSectionDetail detail);

    public abstract void populateDetailList(List<? extends AbstractSectionDetail> list);

    public abstract void populateRecommendList(List<? extends AbstractSectionDetail> list);

    public abstract void populateAutoDetailList(List<? extends AbstractSectionDetail> list);

    public abstract void refreshRecommendList();

    public abstract AbstractSectionDetail getDetail(long id);

    /**
     * Returns the live list. createIdLists replaces the field, so a list fetched earlier keeps its
     * old contents.
     */
    public List<Long> getIdList() {
        return sectionIdList;
    }

    public List<Long> getIdFullList() {
        return sectionIdFullList;
    }

    public SectionMeta getMeta(long counterId) {
        return sectionMetaMap.get(counterId);
    }

    public abstract AbstractSectionDetail getRecommendDetail(long id);

    /**
     * A section with no meta, or with meta still at NOT_DOWNLOADED, may be recommended. Any other
     * status, including DELETED, hides it.
     */
    public boolean isVisibleRecommend(long id) {
        SectionMeta detail = getMeta(id);
        if (detail == null) return true;
        if (detail.downloadStatus != DownloadStatus.NOT_DOWNLOADED) return false;
        return true;
    }

    public synchronized Status getStatus() {
        return status;
    }

    public synchronized void setStatus(Status newStatus) {
        status = newStatus;
    }

    public void deleteMeta(long id, DeleteType deleteType) {
        // Removes the section from the map and both lists without re-sorting or sending an event.
        if (deleteType == DeleteType.COMPLETELY) {
            sectionMetaMap.remove(id);
            sectionIdList.remove(id);
            sectionIdFullList.remove(id);
        } else {
            // Otherwise keeps the meta, sets its index to -1 and sets the status the delete type
            // maps to, which is NOT_DOWNLOADED or DELETED.
            if (sectionMetaMap.containsKey(id)) {
                sectionMetaMap.get(id).sectionIndex = -1;
                sectionMetaMap.get(id).setDownloadStatus(deleteType.getDownloadStatus());
            }
            // Both statuses set above are filtered out, so the rebuild drops the section from
            // sectionIdList and sorts it by its new -1 index in the full list.
            createIdLists();
        }
    }

    public boolean hasRecommend() {
        return !recommendIdList.isEmpty();
    }

    public List<Long> getRecommendIdList() {
        return recommendIdList;
    }

    /**
     * refreshRecommendList is called after createIdLists, so it runs against the rebuilt lists.
     */
    public void refreshList() {
        createIdLists();
        refreshRecommendList();
    }

    /**
     * Pairs an ID with its index so the full list can be sorted without reading the meta map
     * during comparison.
     */
    private class SimpleMeta {
        long sectionId;
        int sectionIndex;

        SimpleMeta(long sectionId, int sectionIndex) {
            this.sectionId = sectionId;
            this.sectionIndex = sectionIndex;
        }
    }

    /**
     * Take IDs 1, 2 and 3. Section 1 has index 5 and is downloaded, 2 has no meta, and 3 has index
     * 9 and is downloaded. The full list becomes 3, 1, 2 and the visible list 3, 1.
     */
    protected void createIdLists() {
        // entity 를 넣지 않고 id만 넣음
        sectionIdFullList = createIdFullList(sectionIdFullList);
        sectionIdList = excludeDeleted(sectionIdFullList);
        // After each rebuild, listeners receive the stamp or frame detail list event with source
        // CONTAINER.
        getSubject().onNext(EventType.of(EventType.Data.getList(resourceType), EventType.Source.CONTAINER));
    }

    public boolean isLoadedFromDB() {
        return loadedFromDB;
    }

    public void setLoadedFromDB(boolean loadedFromDB) {
        this.loadedFromDB = loadedFromDB;
    }

    public static enum Status {
        INIT,
        DOWNLOADING,
        DOWNLOADED
    }

    /**
     * deleteMeta does not use COMPLETELY's status, because it removes the entry instead.
     */
    public static enum DeleteType {
        COMPLETELY(DownloadStatus.NOT_DOWNLOADED),
        NOT_DOWNLOADED(DownloadStatus.NOT_DOWNLOADED),
        DELETED(DownloadStatus.DELETED);

        final DownloadStatus status;

        private DeleteType(DownloadStatus status) {
            this.status = status;
        }

        public DownloadStatus getDownloadStatus() {
            return status;
        }
    }


    /**
     * Keeps only IDs whose meta exists and whose status is neither NOT_DOWNLOADED nor DELETED, in
     * the input order.
     */
    private List<Long> excludeDeleted(List<Long> list) {
        return Observable.from(list)
                .filter(sectionId ->
                        sectionMetaMap.containsKey(sectionId) &&
                                (
                                        sectionMetaMap.get(sectionId).getDownloadStatus() != DownloadStatus.NOT_DOWNLOADED
                                                && sectionMetaMap.get(sectionId).getDownloadStatus() != DownloadStatus.DELETED

                                )).toList().toBlocking().single();
    }

    private List<Long> createIdFullList(List<Long> list) {
        List<SimpleMeta> metaList = createSimpleMetaList(list);
        // Sorts by index in descending order. Collections.sort is stable, so sections with equal
        // indices keep their previous relative order.
        Collections.sort(metaList, (lhs, rhs) -> lhs.sectionIndex > rhs.sectionIndex ? -1 : (lhs.sectionIndex == rhs.sectionIndex) ? 0 : 1);
        return getSectionIdList(metaList);
    }

    private List<SimpleMeta> createSimpleMetaList(List<Long> list) {
        // An ID with no meta maps to index -1.
        return Observable.from(list).map(sectionId ->
                new SimpleMeta(sectionId, sectionMetaMap.containsKey(sectionId) ? sectionMetaMap.get(sectionId).sectionIndex : -1)
        ).toList().toBlocking().single();
    }

    private List<Long> getSectionIdList(List<SimpleMeta> list) {
        return Observable.from(list).map(simpleMeta -> simpleMeta.sectionId).toList().toBlocking().single();
    }

    public PublishSubject<EventType> getSubject() {
        return subject;
    }
}
