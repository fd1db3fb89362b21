/*
 * Holds the in-memory sticker catalog: the current overview, stickers and categories by id,
 * per-sticker statuses and downloaded records. It also keeps the new-mark map and the downloaded
 * list that callers read. setOverview replaces the catalog, refills the lookup maps, then
 * recomputes new marks and the ready list. getNonNullStatus creates statuses lazily and caches
 * them. Changes to the overall new-mark state, the downloaded list and individual read flags are
 * posted on the global bus. Members marked MainThread touch plain HashMap and ArrayList fields.
 */
package com.elbenix.kale.android.camera.shooting.sticker;

import android.support.annotation.MainThread;

import com.welsatra.camera.open.common.util.BusHolder;
import com.elbenix.kale.android.config.KaleLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StickerContainer {

    StickerOverview overview = new StickerOverview();
    List<Sticker> stickers = new ArrayList<>();
    /**
     * Keys are the stickers shown as new. FALSE means not yet read; TRUE means setReadFlag(false)
     * marked it, waiting for syncReadFlag to commit.
     */
    HashMap<Long, Boolean> newMarkReadMap = new HashMap<>();
    List<Sticker> downloadedList = new ArrayList<>();
    ConcurrentHashMap<Long, Sticker> stickerMap = new ConcurrentHashMap<>();

    private ConcurrentHashMap<Long, StickerCategory> categoryMap = new ConcurrentHashMap<>();
    private ConcurrentHashMap<Long, StickerStatus> statusMap = new ConcurrentHashMap<>();
    public ConcurrentHashMap<Long, DownloadedSticker> downloadedMap = new ConcurrentHashMap<>();

    public enum NewmarkUpdated {STATUS}

    public enum DownloadedUpdated {STATUS}

    /**
     * Returns the shared NULL record instead of null for unknown ids.
     */
    public DownloadedSticker getNonNullDownloaded(long stickerId) {
        DownloadedSticker downloaded = downloadedMap.get(stickerId);

        if (downloaded == null) {
            return DownloadedSticker.NULL;
        }
        return downloaded;
    }

    public StickerStatus getNonNullStatus(long stickerId) {
        return getNonNullStatus(getNonNullSticker(stickerId));
    }

    /**
     * On first use a status is created and cached, and synced only for non-local stickers. Local
     * stickers are forced to READY on every call, even if a status already exists.
     */
    public StickerStatus getNonNullStatus(Sticker sticker) {

        if (sticker == null || sticker.isNull()) {
            return StickerStatus.NULL;
        }

        StickerStatus status = getStatusMap().get(sticker.stickerId);

        if (status == null) {
            status = new StickerStatus(sticker);
            putStatus(status);
            if(!sticker.downloadType.isLocal()) {
                status.sync();
            }
        }

        if (sticker.downloadType.isLocal()) {
            status.setReadyStatus(StickerStatus.ReadyStatus.READY);
        }

        return status;
    }

    /**
     * Unlike getNonNullStatus, this never creates a status. INVALID_ID and local stickers count as
     * READY, and an uncached status reads as INITIAL.
     */
    public StickerStatus.ReadyStatus getReadyStatus(long stickerId) {

        Sticker sticker = stickerMap.get(stickerId);

        if(stickerId == Sticker.INVALID_ID || (sticker != null && sticker.downloadType.isLocal())) {
            return StickerStatus.ReadyStatus.READY;
        }

        StickerStatus status = getStatusMap().get(stickerId);
        if (status == null) {
            return StickerStatus.ReadyStatus.INITIAL;
        }
        return status.getReadyStatus();
    }

    @MainThread
    public void setOverview(StickerOverview overview) {
        this.overview = overview;
        stickers = overview.populatedStickers;
        // Both maps are cleared and refilled from the new overview. Remote stickers get their
        // downloaded record attached, or the NULL record if none exists.
        stickerMap.clear();
            categoryMap.clear();
            for (StickerCategory category : overview.categories) {
                categoryMap.put(category.id, category);
            }
            for (Sticker sticker : stickers) {
                if(sticker.downloadType.isRemote()) {
                    sticker.setDownloaded(getNonNullDownloaded(sticker.stickerId));
                }
                stickerMap.put(sticker.stickerId, sticker);
            }

        // Both steps read the new stickers list, so they must run after it is assigned.
        buildNewMark();
        populateReadyList();
    }

    /**
     * A sticker is new while its status is unread and its newmark end date is still in the future.
     */
    private boolean isNew(StickerStatus stickerStatus, Sticker sticker) {
        return !stickerStatus.readFlag && sticker.newmarkEndDate.after(new Date());
    }

    @MainThread
    private void buildNewMark() {

        // The bus is posted only when the overall any-new state flips. Going from true to true,
        // even with different stickers, posts nothing.
        boolean prevIsNewTotal = isNew();
        newMarkReadMap.clear();

        for (Sticker sticker : stickers) {
            if (isNew(getNonNullStatus(sticker), sticker)) {
                newMarkReadMap.put(sticker.stickerId, Boolean.FALSE);
            }
        }

        if (prevIsNewTotal != isNew()) {
            BusHolder.gBus.post(NewmarkUpdated.STATUS);
        }
    }

    @MainThread
    public boolean isNew(Sticker sticker) {
        return newMarkReadMap.containsKey(sticker.stickerId);
    }

    @MainThread
    public boolean isNew(StickerCategory category) {
        // True if any of the category's stickers is currently marked new; an empty id list gives
        // false.
        for (Long stickerId : category.stickerIds) {
            if (newMarkReadMap.containsKey(stickerId)) {
                return true;
            }
        }
        return false;
    }

    @MainThread
    public boolean isNew() {
        return !newMarkReadMap.isEmpty();
    }

    public ConcurrentHashMap<Long, StickerStatus> getStatusMap() {
        return this.statusMap;
    }

    public void putStatus(StickerStatus stickerStatus) {
        statusMap.put(stickerStatus.stickerId, stickerStatus);
    }

    public Sticker getNonNullSticker(long stickerId) {
        Sticker sticker = stickerMap.get(stickerId);
        if (sticker == null) {
            return Sticker.NULL;
        }
        return sticker;
    }

    public StickerCategory getNonNullStickerCategory(long catId) {
        StickerCategory stickerCategory = categoryMap.get(catId);
        if (stickerCategory == null) {
            return StickerCategory.NULL;
        }
        return stickerCategory;
    }

    /**
     * Collects only manual-download stickers whose status is ready, ordered by most recent
     * download. A sort failure is logged, and the update is still posted with the unsorted list.
     */
    public void populateReadyList() {

        downloadedList.clear();
        for (Sticker sticker : stickers) {
            if (!sticker.downloadType.isManual()) {
                continue;
            }
            StickerStatus status = getNonNullStatus(sticker);
            if (!status.getReadyStatus().ready()) {
                continue;
            }
            downloadedList.add(sticker);
        }

        try {
            Collections.sort(downloadedList, new Comparator<Sticker>() {
                @Override
                public int compare(Sticker lsticker, Sticker rsticker) {
                    final StickerStatus lstatus = getNonNullStatus(lsticker);
                    final StickerStatus rstatus = getNonNullStatus(rsticker);
                    // Most recently downloaded first
                    return Long.compare(rstatus.downloadedDate, lstatus.downloadedDate);
                }
            });
        } catch (Exception e) {
            KaleLog.LOG.w(e);
        }
        BusHolder.gBus.post(DownloadedUpdated.STATUS);
    }

    /**
     * Commits the entries marked TRUE: it sets each status's read flag, posts the status and
     * removes the entry. The iterator's remove keeps the traversal valid while the map shrinks.
     */
    public void syncReadFlag() {
        boolean prevIsNew = isNew();
        Iterator<Map.Entry<Long, Boolean>> iter = newMarkReadMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Long, Boolean> entry = iter.next();
            if (entry.getValue()) {
                StickerStatus stickerStatus = getNonNullStatus(stickerMap.get(entry.getKey()));
                stickerStatus.setReadFlag(true);
                iter.remove();
                BusHolder.gBus.post(stickerStatus);
            }
        }
        if (prevIsNew != isNew()) {
            BusHolder.gBus.post(NewmarkUpdated.STATUS);
        }
    }

    @MainThread
    public void setReadFlag(Sticker sticker, boolean readFlag) {
        if (newMarkReadMap.containsKey(sticker.stickerId)) {
            if (readFlag) {
                boolean prevIsNew = isNew();
                StickerStatus stickerStatus = getNonNullStatus(sticker);
                if (stickerStatus.setReadFlag(true)) {
                    newMarkReadMap.remove(sticker.stickerId);
                    BusHolder.gBus.post(stickerStatus);
                    if (prevIsNew != isNew()) {
                        BusHolder.gBus.post(NewmarkUpdated.STATUS);
                    }
                }
            } else {
                newMarkReadMap.put(sticker.stickerId, Boolean.TRUE);
            }
        }
    }
}
