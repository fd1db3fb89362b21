/*
 * Holds the state of a stamp or frame section ordering screen. It keeps a view/edit mode, the
 * resource type, and the visible section list rebuilt from the type's container. Mode and type
 * survive through a Bundle via save and restore. The message ids and history type are chosen from
 * the resource type.
 */
package com.welsatra.camera.open.shop;

import android.os.Bundle;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.model.ResourceType;
import com.welsatra.camera.open.edit.model.HistoryType;
import com.welsatra.camera.open.resource.model.AbstractSectionDetail;
import com.welsatra.camera.open.resource.model.DownloadStatus;
import com.welsatra.camera.open.resource.model.OverallContainer;

import java.util.ArrayList;
import java.util.List;

public class ShopSectionOrderModel {

    public static enum Mode {
        VIEW, EDIT;
    }

    private static final String KEY_MODE = "mode";
    private static final String KEY_RESOURCE_TYPE = "resourceType";

    /**
     * Starts in VIEW; only toggleMode or restore changes it.
     */
    private Mode mode = Mode.VIEW;
    private ResourceType resourceType;
    private List<AbstractSectionDetail> itemList = new ArrayList<>();
    private int firstLockPosition;

    public ShopSectionOrderModel(final ResourceType resourceType) {
        this.resourceType = resourceType;
    }

    /**
     * Rebuilds itemList in the container's id order, skipping DELETED sections. Each detail gets
     * sectionIndex before the skip check, and the counter only drops for kept items. So for ids
     * [a, b(deleted), c], a gets 2, b gets 1, and c also gets 1.
     */
    public void refreshList() {
        OverallContainer overallContainer = resourceType.getOverallContainer();
        List<Long> idFullList = overallContainer.getIdFullList();
        int sectionIndex = idFullList.size() - 1;
        itemList.clear();
        int deleteCount = 0;

        for (Long id : idFullList) {
            AbstractSectionDetail detail = overallContainer.getDetail(id);
            detail.getSectionMeta().sectionIndex = sectionIndex;
            if (detail.getSectionMeta().getDownloadStatus() == DownloadStatus.DELETED) {
                continue;
            }
            if (detail.getSectionMeta().getDownloadStatus().isDownloaded() == false) {
                deleteCount++;
            }
            itemList.add(detail);
            sectionIndex--;
        }

        // Counts kept items that are downloaded. For example, 5 kept with 2 not downloaded gives
        // 3.
        firstLockPosition = itemList.size() - deleteCount;
    }

    public int getFirstLockPosition() {
        return firstLockPosition;
    }

    public void save(Bundle savedInstanceState) {
        savedInstanceState.putString(KEY_MODE, mode.name());
        savedInstanceState.putString(KEY_RESOURCE_TYPE, resourceType.name());
    }

    /**
     * A null bundle keeps the current values. Otherwise the bundle must hold both keys written by
     * save, since valueOf throws on a missing or unknown name.
     */
    public void restore(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            this.mode = Mode.valueOf(savedInstanceState.getString(KEY_MODE));
            this.resourceType = ResourceType.valueOf(savedInstanceState.getString(KEY_RESOURCE_TYPE));
        }
    }

    public void toggleMode() {
        if (mode == Mode.VIEW) {
            mode = Mode.EDIT;
        } else {
            mode = Mode.VIEW;
        }
    }

    /**
     * Every type other than STAMP gets the frame messages; the same split applies to the two
     * methods below.
     */
    public int getCompletelyDeleteMessageResId() {
        return resourceType == ResourceType.STAMP ? R.string.alert_stamp_expired : R.string.alert_frame_expired;
    }

    public int getDeleteMessageResId() {
        return resourceType == ResourceType.STAMP ? R.string.alert_stamp_redownloadable : R.string.alert_frame_redownloadable;
    }

    public HistoryType getHistoryType() {
        return resourceType == ResourceType.STAMP ? HistoryType.STAMP : HistoryType.FRAME;
    }

    public Mode getMode() {
        return mode;
    }

    /**
     * Returns the live list, so callers see and affect later refreshList results.
     */
    public List<AbstractSectionDetail> getItemList() {
        return itemList;
    }

    /**
     * Linear scan returning the first position whose id matches, or -1 when none does.
     */
    public int getIndex(long id) {
        for (int i=0; i<itemList.size(); i++) {
            if (itemList.get(i).id == id) {
                return i;
            }
        }
        return -1;
    }
}
