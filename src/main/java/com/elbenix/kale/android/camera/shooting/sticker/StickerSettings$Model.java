package com.elbenix.kale.android.camera.shooting.sticker;

import com.welsatra.common.android.utils.model.BaseStateModel;

import java.util.HashSet;
import java.util.List;

/**
 * Selection state for the settings panel, holding sticker ids, not positions.
 */
public class StickerSettings$Model extends BaseStateModel {
    HashSet<Long> selected = new HashSet<>();

    public List<Sticker> getList() {
        return StickerOverviewBo.INSTANCE.container.downloadedList;
    }

    /**
     * False for an empty list, so "select all" is never shown as "deselect all" with nothing to
     * select.
     */
    public boolean isAllSelected() {
        return !selected.isEmpty() && selected.size() == getList().size();
    }
}
