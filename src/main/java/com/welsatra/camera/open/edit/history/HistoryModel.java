/*
 * Holds one history list for a single HistoryType together with the set of selected positions, and
 * answers the per-position questions the adapter and fragment ask. Selection is stored as indexes
 * into the current list. For that reason refresh reloads the list through HistoryHelper and clears
 * the selection in the same step.
 */
package com.welsatra.camera.open.edit.history;

import android.graphics.Color;

import com.welsatra.camera.open.common.db.DBContainer;
import com.welsatra.camera.open.edit.helper.HistoryHelper;
import com.welsatra.camera.open.edit.helper.MyStampHelper;
import com.welsatra.camera.open.edit.model.HistoryType;
import com.welsatra.camera.open.resource.dao.HistoryDao;
import com.welsatra.camera.open.resource.model.font.TextHistory;
import com.welsatra.camera.open.resource.model.stamp.Stamp;
import com.welsatra.camera.open.resource.model.stamp.StampType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HistoryModel<T> {
    public static final int COLOR_FRAME_BACKGROUND = Color.parseColor("#C2C9CC");
    private final HistoryType type;
    private Set<Integer> selected;
    private List<T> list;

    public HistoryModel(final HistoryType type) {
        selected = new HashSet<>();
        this.type = type;
        refresh();
    }

    public void refresh() {
        if (type == HistoryType.MYSTAMP_TEXT) {
            // T must be TextHistory for MYSTAMP_TEXT and HistoryDaoItem otherwise, because these
            // casts are not checked at runtime.
            list = (List<T>) HistoryHelper.getTextList();
        } else {
            list = (List<T>) HistoryHelper.getList(type);
        }
        selected.clear();
    }

    private List<HistoryDao.HistoryDaoItem> getList(final HistoryType type) {
        return DBContainer.instance().historyDao.getMyStampList(type);
    }

    public HistoryType getType() {
        return type;
    }

    /**
     * The item's runtime class picks the path; an element of neither type yields null.
     */
    public String getThumbnailUrl(int position) {
        T model = list.get(position);
        if (model instanceof HistoryDao.HistoryDaoItem) {
            return ((HistoryDao.HistoryDaoItem) model).getFullUri(true);
        }
        if (model instanceof TextHistory) {
            return MyStampHelper.getImageFilePath(((TextHistory) model).name, true);
        }
        return null;
    }

    public boolean isSelected(int position) {
        return selected.contains(position);
    }

    public void toggle(int position) {
        if (isSelected(position)) {
            selected.remove(position);
        } else {
            selected.add(position);
        }
    }

    /**
     * Items come out in HashSet iteration order, which need not match list order. An empty
     * selection gives an empty list.
     */
    public List<T> getSelectedList() {
        ArrayList<T> result = new ArrayList<>();
        if (selected.isEmpty()) {
            return result;
        }
        for (int i : selected) {
            result.add(list.get(i));
        }
        return result;
    }

    public boolean hasList() {
        return !list.isEmpty();
    }

    /**
     * With an empty list and nothing selected, the size check would give 0 == 0, so the emptiness
     * check makes this report false instead.
     */
    public boolean isAllSelected() {
        if(!selected() ) {
            return false;
        }
        return selected.size() == list.size();
    }

    public boolean selected() {
        return !selected.isEmpty();
    }

    /**
     * Acts as a toggle. With 3 items and none or some selected, it adds 0, 1 and 2; called again,
     * size 3 equals 3 and the set is cleared.
     */
    public void selectAll() {
        if (isAllSelected()) {
            selected.clear();
        } else {
            for (int i = 0; i < list.size(); i++) {
                selected.add(i);
            }
        }
    }

    public int getCount() {
        return list.size();
    }

    public boolean isAnimated(final int position) {
        if (type != HistoryType.STAMP) {
            return false;
        }
        T t = list.get(position);
        if (!(t instanceof HistoryDao.HistoryDaoItem)) {
            return false;
        }

        Stamp stamp = ((HistoryDao.HistoryDaoItem) t).stamp;
        if (stamp == null) {
            return false;
        }
        return stamp.stampType == StampType.ANIMATED;
    }
}
