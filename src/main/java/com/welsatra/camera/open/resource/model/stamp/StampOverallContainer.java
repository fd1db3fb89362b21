/*
 * Keeps the stamp section details for the process in one instance reached through instance().
 * Details arrive through the populate methods. Each calls the detail's own populate(), attaches
 * the SectionMeta found under its id in the inherited sectionMetaMap or a new one, and appends ids
 * not seen before to sectionIdFullList. It then stores the detail by id and calls createIdLists()
 * to rebuild the derived id lists. Recommended sections live in a separate map and list, and the
 * stored stamps are also used to link history items to their Stamp objects.
 */
package com.welsatra.camera.open.resource.model.stamp;

import android.support.annotation.MainThread;
import android.support.annotation.VisibleForTesting;

import com.welsatra.camera.open.common.db.DBContainer;
import com.welsatra.camera.open.common.model.ResourceType;
import com.welsatra.camera.open.common.util.ELog;
import com.welsatra.camera.open.resource.dao.HistoryDao;
import com.welsatra.camera.open.resource.model.AbstractSectionDetail;
import com.welsatra.camera.open.resource.model.DownloadStatus;
import com.welsatra.camera.open.resource.model.OverallContainer;
import com.welsatra.camera.open.resource.model.PurchaseMetaAndSectionSummaryPair;
import com.welsatra.camera.open.resource.model.SectionMeta;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StampOverallContainer extends OverallContainer {
    private static final String TAG = StampOverallContainer.class.getSimpleName();

    /**
     * Every detail passed to the populate methods, by section id; a later detail with the same id
     * replaces the earlier one.
     */
    private Map<Long, StampSectionDetail> sectionDetailMap = new HashMap<>();
    private Map<Long, StampSectionDetail> recommendMap = new HashMap<>();
    /**
     * Recommended details in input order; refreshRecommendList() replays this list.
     */
    private List<StampSectionDetail> recommendList = new ArrayList<>();

    private StampOverallContainer() {
        super(ResourceType.STAMP);
    }

    public static StampOverallContainer instance() {
        // The holder class is initialized on the first call and class initialization runs once, so
        // every call returns the same object.
        return SINGLETON_HOLDER.INSTANCE;
    }

    @Override
    public StampSectionDetail getDetail(long sectionId) {
        return sectionDetailMap.get(sectionId);
    }

    @Override
    public StampSectionDetail getRecommendDetail(long sectionId) {
        return recommendMap.get(sectionId);
    }

    @Override
    public void populateRecommendList(List<? extends AbstractSectionDetail> detailList) {
        // Clear previous data.
        recommendList.clear();
        recommendMap.clear();
        recommendIdList.clear();

        for (AbstractSectionDetail detail : detailList) {
            // Ids rejected by isVisibleRecommend() are skipped before populate(), so a hidden
            // detail is neither populated nor stored; each kept detail must be a
            // StampSectionDetail or the cast throws ClassCastException.
            if (!isVisibleRecommend(detail.id)) {
                continue;
            }

            detail.populate();

            recommendList.add((StampSectionDetail) detail);
            recommendMap.put(detail.id, (StampSectionDetail) detail);
            recommendIdList.add(detail.id);
        }
    }

    @Override
    public void refreshRecommendList() {
        // Copied first because populateRecommendList() clears this.recommendList before reading
        // its argument; passing the field itself would leave nothing to iterate.
        final List<? extends AbstractSectionDetail> recommendList = new ArrayList<>(this.recommendList);
        populateRecommendList(recommendList);
    }

    @Override
    public void populateAutoDetailList(List<? extends AbstractSectionDetail> detailList) {
        ELog.d(TAG + " populateAutoDetailList() called");

        for (AbstractSectionDetail detail : detailList) {
            detail.populate();

            if (sectionMetaMap.containsKey(detail.id)) {
                detail.setSectionMeta(sectionMetaMap.get(detail.id));
            } else {
                // Unlike populateDetail(), a missing meta is created as NOT_DOWNLOADED_EVER and
                // stored back in sectionMetaMap, so later calls for this id reuse the same object.
                final SectionMeta sectionMeta = new SectionMeta(detail.id, ResourceType.STAMP);
                sectionMeta.setDownloadStatus(DownloadStatus.NOT_DOWNLOADED_EVER);
                detail.setSectionMeta(sectionMeta);
                // Save as Last download status.
                sectionMetaMap.put(detail.id, sectionMeta);
            }

            // An id is appended only if it is not already present, so repeated calls leave no
            // duplicates in sectionIdFullList.
            if (!sectionDetailMap.containsKey(detail.id)) {
                sectionIdFullList.add(detail.id);
            }

            sectionDetailMap.put(detail.id, (StampSectionDetail) detail);
        }

        createIdLists();
    }

    @MainThread
    @Override
    public void populateMeta(Map<Long, SectionMeta> sectionMetaMap) {
        ELog.d(TAG + " populateMeta() called with: manualStampListMap = [" + sectionMetaMap.keySet()
                + "], sectionMetaMap = [" + sectionMetaMap.keySet() + "]");
        // The caller's map object itself is kept, not copied, so later lookups and the auto path's
        // inserts all act on that same map.
        this.sectionMetaMap = sectionMetaMap;

        for (Map.Entry<Long, SectionMeta> metaEntry : sectionMetaMap.entrySet()) {
            // Metas whose id has no stored detail stay in the map and are attached when that
            // detail is populated later.
            if (sectionDetailMap.containsKey(metaEntry.getKey())) {
                sectionDetailMap.get(metaEntry.getKey()).setSectionMeta(metaEntry.getValue());
            }
        }

        createIdLists();
    }

    // Section Detail Operation

    @Override
    public void populateDetail(AbstractSectionDetail detail) {
        ELog.d(TAG + " populateDetail() called with");
        detail.populate();

        if (sectionMetaMap.containsKey(detail.id)) {
            detail.setSectionMeta(sectionMetaMap.get(detail.id));
        } else {
            // This new meta is not put into sectionMetaMap, so a later call for the same id
            // creates another one.
            detail.setSectionMeta(new SectionMeta(detail.id, ResourceType.STAMP));
        }

        if (!sectionDetailMap.containsKey(detail.id)) {
            sectionIdFullList.add(detail.id);
        }

        sectionDetailMap.put(detail.id, (StampSectionDetail) detail);

        createIdLists();
    }

    @Override
    public void populatePurchasedCategory() {
        ELog.d(TAG + " populatePurchasedCategory() called with");

        final Map<String, PurchaseMetaAndSectionSummaryPair> productIdKeyMap = DBContainer.instance().purchaseDao.getProductIdKeyMap();
        final Map<Long, String> sectionIdProductIdMap = new HashMap<>();

        for (PurchaseMetaAndSectionSummaryPair pair : productIdKeyMap.values()) {
            // Inverts the product map into section id to product id; if two pairs share a section
            // id, whichever values() reaches last wins.
            sectionIdProductIdMap.put(pair.sectionSummary.id, pair.purchaseMeta.productId);
        }

        for (AbstractSectionDetail sectionDetail : sectionDetailMap.values()) {
            if (sectionIdProductIdMap.containsKey(sectionDetail.id)) {
                sectionDetail.productId = sectionIdProductIdMap.get(sectionDetail.id);
            } else {
                // Details with no purchase record get an empty product id instead of keeping an
                // older value.
                sectionDetail.productId = "";
            }
        }
    }

    @Override
    public void populateDetailList(List<? extends AbstractSectionDetail> detailList) {
        ELog.d(TAG + " populateDetailList() called with");

        for (AbstractSectionDetail detail : detailList) {
            detail.populate();

            if (sectionMetaMap.containsKey(detail.id)) {
                detail.setSectionMeta(sectionMetaMap.get(detail.id));
            } else {
                detail.setSectionMeta(new SectionMeta(detail.id, ResourceType.STAMP));
            }

            if (!sectionDetailMap.containsKey(detail.id)) {
                sectionIdFullList.add(detail.id);
            }

            sectionDetailMap.put(detail.id, (StampSectionDetail) detail);
        }

        createIdLists();
    }

    @VisibleForTesting
    public void clear() {
        // Only the id lists, meta map and detail map are reset; the recommend map, list and id
        // list keep their contents.
        sectionIdList.clear();
        sectionIdFullList.clear();
        sectionMetaMap.clear();
        sectionDetailMap.clear();
    }

    private void populateStampMap(Map<String, Stamp> stampMap) {
        for (StampSectionDetail detail : sectionDetailMap.values()) {
            for (Stamp stamp : detail.stamps) {
                // Keys join section id and stamp id with an underscore, e.g. section 12 and stamp
                // a01 give 12_a01; a repeated key keeps the last stamp.
                stampMap.put(stamp.sectionId + "_" + stamp.id, stamp);
            }
        }
    }

    public void populateHistory(List<HistoryDao.HistoryDaoItem> historyItems) {
        final Map<String, Stamp> stampMap = new HashMap<>();

        populateStampMap(stampMap);

        for (HistoryDao.HistoryDaoItem item : historyItems) {
            // The item's name is looked up as a stamp id within its section; items whose stamp is
            // not among the stored details get null.
            item.stamp = stampMap.get(item.sectionId + "_" + item.name);
        }

    }

    private static class SINGLETON_HOLDER {
        private static StampOverallContainer INSTANCE = new StampOverallContainer();
    }
}
