/*
 * Maps stamp tab and pager positions onto stamp sections for IndexModel. Section sizes come from
 * the shared stamp container and from two pieces of state controlled by the caller. The line-play
 * section appears only after refresh loads a line-play stamp from HistoryHelper. The history
 * section gets a pager page only after setHasHistory(true). Changing either value shifts the
 * positions of every section declared after it.
 */
package com.welsatra.camera.open.edit.bottom;

import com.welsatra.camera.open.edit.helper.HistoryHelper;
import com.welsatra.camera.open.resource.dao.HistoryDao;
import com.welsatra.camera.open.resource.model.stamp.StampOverallContainer;
import com.welsatra.camera.open.resource.model.stamp.StampSectionDetail;

public class StampIndexModel extends IndexModel<StampUIType> {
    private HistoryDao.HistoryDaoItem linePlayStamp;
    private StampOverallContainer container = StampOverallContainer.instance();
    private boolean hasHistory;

    @Override
    protected int getTypeSize(boolean isForPagerItem, StampUIType stampUIType) {
        // Sections whose type has no pager take no pager positions.
        if (isForPagerItem && !stampUIType.hasPager()) {
            return 0;
        }
        switch (stampUIType) {
            case SHOP:
            case SETTING:
                return 1;
            case HISTORY:
                // The history tab always shows in the strip, but it counts as a pager page only
                // once the history flag is set.
                return hasHistory() || !isForPagerItem ? 1 : 0;
            case LINEPLAY:
                // Line-play counts one position only when refresh found a stamp, so before the
                // first refresh it takes no space.
                return linePlayStamp != null ? 1 : 0;
            case STAMP:
                return container.getIdList().size();
            case RECOMMEND:
                return container.getRecommendIdList().size();
        }
        // Any type not named in the switch counts as one position.
        return 1;
    }

    @Override
    protected StampSectionDetail getTabItem(StampUIType type, int position) {
        int indexPosition = getTabAdjustPosition(position, type);
        switch (type) {
            case RECOMMEND: {
                Long id = container.getRecommendIdList().get(indexPosition);
                return container.getRecommendDetail(id);
            }
            case STAMP: {
                Long id = container.getIdList().get(indexPosition);
                return container.getDetail(id);
            }
        }
        // Only recommend and stamp sections hold details, so other types throw.
        throw new IndexOutOfBoundsException();
    }

    @Override
    protected StampUIType[] getValues() {
        return StampUIType.values();
    }

    public void refresh() {
        linePlayStamp = HistoryHelper.getLinePlayStamp();
    }

    public HistoryDao.HistoryDaoItem getLinePlayStamp() {
        return linePlayStamp;
    }

    public boolean hasHistory() {
        return hasHistory;
    }

    public void setHasHistory(boolean hasHistory) {
        this.hasHistory = hasHistory;
    }
}
