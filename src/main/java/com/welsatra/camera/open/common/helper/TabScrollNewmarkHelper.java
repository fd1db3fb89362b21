/*
 * Tracks which frame and stamp tabs carry a visible flag and shows or hides a marker inside a left
 * and a right layer view, depending on whether a flagged tab lies before or after the scrolled
 * window. initNewmarkLayer supplies the two layers, and initFrame and initStamp build per-category
 * maps with every flag set to GONE. updateTabInfo then flags individual categories, and
 * doNewmarkVisibleIfNecessary is called on scroll to recompute both markers. The two maps and two
 * layer views are the shared state, and the layers stay null until initNewmarkLayer runs.
 */
package com.welsatra.camera.open.common.helper;

import android.view.View;
import android.view.ViewGroup;

import com.welsatra.camera.open.common.model.ShopType;
import com.welsatra.camera.open.edit.model.FrameTabType;
import com.welsatra.camera.open.edit.model.ShopTabType;
import com.welsatra.camera.open.edit.model.StampTabType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class TabScrollNewmarkHelper {
    private View leftNewmarkLayer, rightNewmarkLayer;
    private HashMap<String, TabContentItem> frameTabMap = new HashMap<String, TabContentItem>();
    private HashMap<String, TabContentItem> stampTabMap = new HashMap<String, TabContentItem>();

    /**
     * Holds one tab's position in the tab strip and its marker flag; sorting by index restores the
     * tab order that the map's key order loses.
     */
    private class TabContentItem implements Comparable<TabContentItem> {
        String categoryId;
        int index;
        int visiblilty;

        public TabContentItem (String catId, int index, int visiblilty) {
            this.categoryId = catId;
            this.index = index;
            this.visiblilty = visiblilty;
        }

        @Override
        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append(TabContentItem.class.getName()).append("@")
                    .append("index:").append(index).append(", ")
                    .append("id:").append(categoryId).append(", ")
                    .append("visiblilty:").append(visiblilty);
            return sb.toString();
        }

        @Override
        public int compareTo(TabContentItem another) {
            // Orders items by ascending index.
            return index < another.index ? -1 : 1;
        }
    }

    public void init() {
        // Hides both markers; it has an effect only after initNewmarkLayer, because null layers
        // are skipped.
        setNewmarkVisible(leftNewmarkLayer, View.GONE);
        setNewmarkVisible(rightNewmarkLayer, View.GONE);
    }

    public void initNewmarkLayer(View leftNewmarkLayer, View rightNewmarkLayer) {
        this.leftNewmarkLayer  = leftNewmarkLayer;
        this.rightNewmarkLayer = rightNewmarkLayer;
    }

    /**
     * 初始化tabList, frameのタブはFrameTabTypeから、StampのタブはStampTabTypeから
     * @param stampTabArray
     */
    public void initStamp(StampTabType[] stampTabArray) {
        stampTabMap.clear();
        for (StampTabType t : stampTabArray) {
            // Keys are category ids, so a repeated id keeps only the last tab's index.
            stampTabMap.put(t.getCategoryId(), new TabContentItem(t.getCategoryId(), t.tabIdx, View.GONE));
        }
    }

    public void initFrame(FrameTabType[] frameTabArray) {
        frameTabMap.clear();
        for (FrameTabType t : frameTabArray) {
            frameTabMap.put(t.getCategoryId(), new TabContentItem(t.getCategoryId(), t.tabIdx, View.GONE));
        }
    }

    /**
     * Any type other than FRAME, including null, is routed to the stamp map.
     */
    public void updateTabInfo(ShopType curType, ShopTabType tabType, int visiblilty) {
        if (ShopType.FRAME.equals(curType) ) {
            updateFrameTab(tabType, visiblilty);
        } else {
            updateStampTab(tabType, visiblilty);
        }
    }

    private void updateStampTab(ShopTabType tabType, int visiblilty) {
        String catId = tabType.getCategoryId();
        TabContentItem target = stampTabMap.get(catId);
        // Category ids not registered by initStamp are ignored, so updates must follow initStamp.
        if (target == null) {
            return ;
        }
        target.visiblilty = visiblilty;
        stampTabMap.put(catId, target);
    }

    private void updateFrameTab(ShopTabType tabType, int visiblilty) {
        String catId = tabType.getCategoryId();
        TabContentItem target = frameTabMap.get(catId);
        // Unregistered frame categories are ignored, so updateFrameTab only affects tabs added by
        // initFrame.
        if (target == null) {
            return ;
        }
        target.visiblilty = visiblilty;
        frameTabMap.put(catId, target);
    }

    /**
     * スクロールに伴いnewmarkの表示/非表示性を行う
     * @param curType
     * @param pos
     * @param view
     * @param scrollYRange
     */
    public void doNewmarkVisibleIfNecessary(ShopType curType, int pos, int view, int scrollYRange) {
        HashMap<String, TabContentItem> map = null;
        if (ShopType.FRAME.equals(curType)) {
            map = frameTabMap;
        } else {
            map = stampTabMap;
        }
        doProcess(map, pos, view, scrollYRange);
    }

    private void doProcess(HashMap<String, TabContentItem> tabMap, int scrollY, int view, int scrollYRange) {
        List<TabContentItem> tabList = new ArrayList<TabContentItem>(tabMap.values());
        int tabSize = tabList.size();
        // With no tabs or no scroll range, the markers keep their previous state.
        if (tabSize == 0 || scrollYRange == 0) {
            return ;
        }
        Collections.sort(tabList);

        // Splits the scroll range evenly between tabs; for example, a range of 1000 with 4 tabs
        // gives 250 per tab.
        int itemSize = scrollYRange / tabSize; //1つあたりsizeのアイテムで構成されるタブ総数を想定
        boolean[] isVisibleList = new boolean[tabSize];
        boolean isLeftVisible  = false;
        boolean isRightVisible = false;
        int left  = scrollY;
        int right = scrollY + view;
        // Continuing that example, scrollY 300 and view 400 give left 300, so left_idx is 1, and
        // right 700, so right_idx is 2.
        int left_idx  = getVisibleIndex(itemSize, left);
        int right_idx = getVisibleIndex(itemSize, right);
        for (int i = 0; i < tabSize; i ++) {
            isVisibleList[i] = tabList.get(i).visiblilty == View.VISIBLE;
            // The left marker shows if any flagged tab sits at or before left_idx, which is tab 0
            // or 1 in the example; the right marker shows for tabs at or after right_idx, which is
            // tab 2 or 3.
            if (left_idx >= i && isVisibleList[i]) {
                isLeftVisible = true;
            }
            if (right_idx <= i && isVisibleList[i]) {
                isRightVisible = true;
            }
        }

        if (isLeftVisible) {
            setNewmarkVisible(leftNewmarkLayer, View.VISIBLE);
        } else {
            setNewmarkVisible(leftNewmarkLayer, View.GONE);
        }

        if (isRightVisible) {
            setNewmarkVisible(rightNewmarkLayer, View.VISIBLE);
        } else {
            setNewmarkVisible(rightNewmarkLayer, View.GONE);
        }
    }

    private void setNewmarkVisible(View layer, int visibility) {
        if (layer == null) {
            return ;
        }
        //newmarkViewIdx固定
        int newmarkViewIdx = 1;
        ViewGroup layerView = (ViewGroup) layer;
        // The layer must be a ViewGroup whose second child is the marker view.
        View newmarkView = layerView.getChildAt(newmarkViewIdx);
        newmarkView.setVisibility(visibility);
    }

    private int getVisibleIndex(int itemSize, int pos) {
        return pos / itemSize;
    }
}
