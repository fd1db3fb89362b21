/*
 * Maps flat tab and pager positions onto frame sections by giving IndexModel the size of each
 * FrameUIType section and the frame detail behind a tab. Recommend and frame sizes come from the
 * shared frame container's id lists. The history section's pager page depends on a flag that the
 * caller sets.
 */
package com.welsatra.camera.open.edit.bottom;

import com.welsatra.camera.open.resource.model.frame.FrameOverallContainer;
import com.welsatra.camera.open.resource.model.frame.FrameSectionDetail;

public class FrameIndexModel extends IndexModel<FrameUIType> {
    private FrameOverallContainer container = FrameOverallContainer.instance();
    private boolean hasHistory;

    @Override
    protected int getTypeSize(boolean isForPagerItem, FrameUIType frameUIType) {
        // When pager positions are counted, only types with a pager take space, so shop,
        // recommend, original and setting add nothing there.
        if (isForPagerItem && !frameUIType.hasPager()) {
            return 0;
        }
        switch (frameUIType) {
            case RECOMMEND:
                return container.getRecommendIdList().size();
            case SHOP:
            case ORIGINAL:
            case SETTING:
                return 1;
            case HISTORY:
                // The history tab always shows in the strip, but it gets a pager page only once
                // the history flag is set.
                return hasHistory() || !isForPagerItem ? 1 : 0;
            case FRAME:
                return container.getIdList().size();
        }
        return 0;
    }

    @Override
    protected FrameSectionDetail getTabItem(FrameUIType type, int position) {
        int indexPosition = getTabAdjustPosition(position, type);
        switch (type) {
            case RECOMMEND: {
                Long id = container.getRecommendIdList().get(indexPosition);
                return container.getRecommendDetail(id);
            }
            case FRAME: {
                Long id = container.getIdList().get(indexPosition);
                return container.getDetail(id);
            }
        }
        // Only recommend and frame sections hold detail items, so any other type throws.
        throw new IndexOutOfBoundsException();
    }

    @Override
    protected FrameUIType[] getValues() {
        return FrameUIType.values();
    }

    public boolean hasHistory() {
        return hasHistory;
    }

    public void setHasHistory(boolean hasHistory) {
        this.hasHistory = hasHistory;
    }
}
