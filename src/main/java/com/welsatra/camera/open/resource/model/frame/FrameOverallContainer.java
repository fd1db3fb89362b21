/*
 * Holds the process-wide in-memory catalogue of frame sections, keyed by section id. It merges
 * three things for each section: the section detail, its SectionMeta record (which carries the
 * download status), and a purchase product id. It also keeps a separate, filtered set of
 * recommended sections. Details arrive through populateDetail, populateDetailList or
 * populateAutoDetailList. Each of these calls populate on the detail, attaches the matching meta
 * from sectionMetaMap (or a fresh one), appends new ids to sectionIdFullList, and ends with the
 * inherited createIdLists. populateMeta re-attaches metas to details already loaded, so metas and
 * details may arrive in either order.
 */
package com.welsatra.camera.open.resource.model.frame;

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

/**
 * Singleton for the FRAME resource type; the private constructor forces callers through
 * instance().
 */
public class FrameOverallContainer extends OverallContainer {

    private static final String TAG = FrameOverallContainer.class.getSimpleName();

    private FrameOverallContainer() {
        // Tells the shared base class which resource type this container serves.
        super(ResourceType.FRAME);
    }

    public static FrameOverallContainer instance() {
        // Uses the holder idiom: the JVM initialises SINGLETON_HOLDER on the first call, so the
        // instance is created lazily and exactly once without explicit locking.
        return SINGLETON_HOLDER.INSTANCE;
    }

    /**
     * Every loaded frame section by id; a later put for the same id replaces the earlier detail
     * object.
     */
    private Map<Long, FrameSectionDetail> sectionDetailMap = new HashMap<>();
    /**
     * Id lookup over exactly the details in recommendList; both are cleared and refilled together
     * in populateRecommendList.
     */
    private Map<Long, FrameSectionDetail> recommendMap = new HashMap<>();

    /**
     * Recommended details in input order, minus any id that isVisibleRecommend rejects.
     */
    private List<FrameSectionDetail> recommendList = new ArrayList<>();

    @Override
    public FrameSectionDetail getDetail(long id) {
        // Returns null when no detail with this id has been loaded.
        return sectionDetailMap.get(id);
    }

    @Override
    public FrameSectionDetail getRecommendDetail(long id) {
        return recommendMap.get(id);
    }

    @Override
    public void refreshRecommendList() {
        // copy, since populateRecommendList clears the current list first
        populateRecommendList(new ArrayList<>(recommendList));
    }

    @Override
    public void populateRecommendList(List<? extends AbstractSectionDetail> detailList) {
        // Clearing all three collections first makes each call a full replacement rather than a
        // merge.
        recommendList.clear();
        recommendMap.clear();
        recommendIdList.clear();
        for (AbstractSectionDetail sectionDetail : detailList) {
            // Hidden ids are skipped before populate, so they end up in none of the three
            // recommend collections.
            if (!isVisibleRecommend(sectionDetail.id)) {
                continue;
            }
            sectionDetail.populate();
            // The cast throws ClassCastException if a detail of another resource type is passed
            // in.
            recommendList.add((FrameSectionDetail) sectionDetail);
            recommendMap.put(sectionDetail.id, (FrameSectionDetail) sectionDetail);
            recommendIdList.add(sectionDetail.id);
        }
    }

    @Override
    public void populateAutoDetailList(List<? extends AbstractSectionDetail> detailList) {
        ELog.d(TAG + " populateAutoDetailList() called");
        for (AbstractSectionDetail sectionDetail : detailList) {
            sectionDetail.populate();

            // Reuses the stored meta when one exists, so the detail and the map share one object.
            if (sectionMetaMap.containsKey(sectionDetail.id)) {
                sectionDetail.setSectionMeta(sectionMetaMap.get(sectionDetail.id));
            } else {
                // Unlike populateDetail, the fresh meta here is marked NOT_DOWNLOADED_EVER and
                // stored in sectionMetaMap, so later lookups for this id get the same object.
                SectionMeta sectionMeta = new SectionMeta(sectionDetail.id, ResourceType.FRAME);
                sectionMeta.setDownloadStatus(DownloadStatus.NOT_DOWNLOADED_EVER);
                sectionDetail.setSectionMeta(sectionMeta);
                sectionMetaMap.put(sectionDetail.id, sectionMeta);
            }

            // An id is appended only if it is not already present, so repeated calls leave no
            // duplicates in sectionIdFullList.
            if (!sectionDetailMap.containsKey(sectionDetail.id)) {
                sectionIdFullList.add(sectionDetail.id);
            }

            // Must come after the containsKey check above; putting first would make every id look
            // already known, and none would be appended to sectionIdFullList.
            sectionDetailMap.put(sectionDetail.id, (FrameSectionDetail) sectionDetail);
        }

        createIdLists();
    }

    @Override
    public void populateMeta(Map<Long, SectionMeta> metaMap) {
        ELog.d(TAG + " populateMeta() called with: " + "manualStampListMap = [" + metaMap.keySet()
            + "], sectionMetaMap = [" + metaMap.keySet() + "]");
        // Keeps the caller's map object itself, so metas later added by populateAutoDetailList go
        // into that same map.
        this.sectionMetaMap = metaMap;

        // Metas whose id has no loaded detail stay in the map and are picked up when that detail
        // is populated later.
        for (Map.Entry<Long, SectionMeta> entry : metaMap.entrySet()) {
            if (sectionDetailMap.containsKey(entry.getKey())) {
                sectionDetailMap.get(entry.getKey()).setSectionMeta(entry.getValue());
            }
        }

        createIdLists();
    }

    @Override
    public void populateDetail(AbstractSectionDetail sectionDetail) {
        ELog.d(TAG + " populateDetail() called with");

        sectionDetail.populate();
        if (sectionMetaMap.containsKey(sectionDetail.id)) {
            sectionDetail.setSectionMeta(sectionMetaMap.get(sectionDetail.id));
        } else {
            // This fresh meta is not stored in sectionMetaMap, so another call for the same
            // unknown id creates a different meta object.
            sectionDetail.setSectionMeta(new SectionMeta(sectionDetail.id, ResourceType.FRAME));
        }

        if (!sectionDetailMap.containsKey(sectionDetail.id)) {
            sectionIdFullList.add(sectionDetail.id);
        }

        sectionDetailMap.put(sectionDetail.id, (FrameSectionDetail) sectionDetail);

        createIdLists();
    }

    @Override
    public void populateDetailList(List<? extends AbstractSectionDetail> detailList) {
        ELog.d(TAG + " populateDetailList() called with");

        for (AbstractSectionDetail sectionDetail : detailList) {
            sectionDetail.populate();

            if (sectionMetaMap.containsKey(sectionDetail.id)) {
                sectionDetail.setSectionMeta(sectionMetaMap.get(sectionDetail.id));
            } else {
                sectionDetail.setSectionMeta(new SectionMeta(sectionDetail.id, ResourceType.FRAME));
            }

            if (!sectionDetailMap.containsKey(sectionDetail.id)) {
                sectionIdFullList.add(sectionDetail.id);
            }

            sectionDetailMap.put(sectionDetail.id, (FrameSectionDetail) sectionDetail);
        }

        createIdLists();
    }

    /**
     * Maps the purchased product ids onto the frame sections.
     */
    @Override
    public void populatePurchasedCategory() {
        ELog.d(TAG + " populatePurchasedCategory() called with");

        // The DAO map is keyed by product id; the loop below inverts it to a section id → product
        // id map.
        Map<String, PurchaseMetaAndSectionSummaryPair> productIdKeyMap = DBContainer.instance().purchaseDao.getProductIdKeyMap();

        Map<Long, String>  sectionIdPurchaseMap = new HashMap<>();
        for (PurchaseMetaAndSectionSummaryPair pair : productIdKeyMap.values()) { //purchase of product
            // If two purchases point at the same section, whichever the HashMap iterates last
            // wins.
            sectionIdPurchaseMap.put(pair.sectionSummary.id, pair.purchaseMeta.productId);
        }

        for (AbstractSectionDetail detail : sectionDetailMap.values()) {
            if (sectionIdPurchaseMap.containsKey(detail.id)) {
                detail.productId = sectionIdPurchaseMap.get(detail.id);
            } else {
                // Sections without a purchase get an empty string, which also clears a product id
                // left from an earlier call; details added after this call keep whatever productId
                // they already had.
                detail.productId = "";
            }
        }
    }

    public boolean isDownloadedFrame(Frame frame) {
        // True only when the frame's section id is in the inherited sectionIdList, so the result
        // depends on the last createIdLists call.
        return sectionIdList.contains(frame.getSectionId());
    }

    /**
     * Fills the given map with every frame of every loaded section, keyed by frame name; if two
     * frames share a name, the one iterated last wins.
     */
    private void populateFrameMap(Map<String, Frame> map) {
        for (FrameSectionDetail sectionDetail : sectionDetailMap.values()) {
            for (Frame frame : sectionDetail.frames) {
                map.put(frame.getName(), frame);
            }
        }
    }

    public void populateHistory(List<HistoryDao.HistoryDaoItem> historyDaoItemList) {
        Map<String, Frame> frameMap = new HashMap<>();
        populateFrameMap(frameMap);
        for (HistoryDao.HistoryDaoItem item : historyDaoItemList) {
            // A history item whose name matches no loaded frame gets a null frame.
            item.frame = frameMap.get(item.getName());
        }
    }

    private static class SINGLETON_HOLDER {
        private static FrameOverallContainer INSTANCE = new FrameOverallContainer();
    }
}
