/*
 * Builds a flat list of collage layouts with a header item inserted each time the frame count
 * rises, and derives a shown list in which each header can hide or show the layouts after it. init
 * fills both lists. updateListForFold toggles one header by splicing its children into or out of
 * the shown list, and getSubListSize counts those children in the full list. The positions of
 * headers whose children are hidden are saved to a Bundle, and restoring replays them through the
 * same toggle.
 */
package com.welsatra.camera.open.edit.collage.model;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CollageListItemContainer {

    private static final String PARAM_CURRENT_FOLDED = "paramCurrentFolded";

    /** 전체 레이아웃 리스트 */
    private List<CollageListItem> overallList = new CopyOnWriteArrayList<CollageListItem>();
    /** 보여지는 레이아웃 리스트. 레이아웃셋이 접힐 수 있기 때문에 overallList를 기반으로 dynamic하게 바뀐다 */
    private List<CollageListItem> visibleList = new CopyOnWriteArrayList<CollageListItem>();

    public List<CollageListItem> getOverallList() {
        return overallList;
    }

    public List<CollageListItem> getVisibleList() {
        return visibleList;
    }

    public boolean isEmpty() {
        return overallList.isEmpty() || visibleList.isEmpty();
    }
    
    public int getVisibleLength() {
        return visibleList.size();
    }

    public CollageListItem getVisible(int index) {
        return visibleList.get(index);
    }

    /**
     * 레이아웃 셋 구조 예시)
     * 
     * <pre>
     *      SET - frame 1개
     *            frame 1개 짜리 layout
     *            frame 1개 짜리 layout
     *            frame 1개 짜리 layout
     *            frame 1개 짜리 layout
     *            frame 1개 짜리 layout
     *      SET - frame 2개
     *            frame 2개 짜리 layout
     *            frame 2개 짜리 layout
     *            frame 2개 짜리 layout            
     * <pre>
     */
    public void init(List<CollageLayoutModel> layoutList) {
        // Both lists are cleared and refilled in place rather than reassigned, so callers already
        // holding the list from getOverallList or getVisibleList see the new contents.
        List<CollageListItem> list = makeOverallList(layoutList);

        overallList.clear();
        overallList.addAll(list);
        visibleList.clear();
        visibleList.addAll(list);
    }

    private List<CollageListItem> makeOverallList(List<CollageLayoutModel> datas) {
        // Headers are emitted as the frame count climbs above its start of 1, so one-frame layouts
        // get no header, and a layout with fewer frames placed after a larger one lands under the
        // last header. Example: frame counts 1,1,2,4 give L1, L1, Set(2), L2, Set(3), Set(4), L4,
        // because the while loop emits one header per step even when no layout has that count.
        int lastRow = 1;
        List<CollageListItem> list = new ArrayList<CollageListItem>();
        for (CollageLayoutModel layoutModel : datas) {
            while (layoutModel.frames.size() > lastRow) {
                list.add(new CollageLayoutSet(++lastRow));
            }

            list.add(layoutModel);
        }
        return list;
    }

    /**
     * 서브리스트 갯수
     */
    public int getSubListSize(CollageLayoutSet layoutSet) {
        int count = 0;
        int overallListIndex = overallList.indexOf(layoutSet);
        overallListIndex++;// 다음 클릭되어진 layoutSet 다음 인덱스 부터 시작

        while (overallListIndex < overallList.size()) {
            CollageListItem currentItem = overallList.get(overallListIndex);

            // Counting stops at the next header, so the result is the number of layouts between
            // this header and the next header or the end of the list.
            if (!currentItem.isLayoutSet()) {
                count++;
            } else {
                break;
            }

            overallListIndex++;
        }

        return count;
    }

    /**
     * FrameLayoutSet 의 fold, unfold 상태에 따라서 visible 리스트를 변화시켜 준다.
     * 
     * @param position
     *            fold, unfold 여부를 체크하기 위한 클릭되어진 리스트의 포지션
     * @return list 상태를 변화시킨 후에 전과 비교해서 변화된 리스트의 수
     */
    public int updateListForFold(int position) {
        int deltaCount = 0;
        CollageListItem currentItem = visibleList.get(position);
        if (!currentItem.isLayoutSet()) {
            return deltaCount;
        }

        CollageLayoutSet layoutSet = (CollageLayoutSet)currentItem;
        int subListSize = getSubListSize(layoutSet);
        int overallListIndex = overallList.indexOf(currentItem);

        boolean currentFolded = layoutSet.isFolded();
        // A hidden header is opened by rebuilding the shown list from three parts: the items up to
        // the header, its children copied from the full list, then the rest. Example: shown [L1,
        // Set2, Set3], with Set2 hidden and two children, becomes [L1, Set2, L2a, L2b, Set3] and
        // the method returns 2.
        if (currentFolded) {
            List<CollageListItem> firstList = new ArrayList<CollageListItem>(visibleList.subList(0, position + 1));
            List<CollageListItem> addList = new ArrayList<CollageListItem>();
            List<CollageListItem> lastList = position + 1 >= visibleList.size() ? new ArrayList<CollageListItem>()
                    : new ArrayList<CollageListItem>(visibleList.subList(position + 1, visibleList.size()));

            for (int i = 0; i < subListSize; i++) {
                addList.add(overallList.get(++overallListIndex));
                deltaCount++;
            }

            visibleList.clear();
            visibleList.addAll(firstList);
            visibleList.addAll(addList);
            visibleList.addAll(lastList);
        } else {
            // Removes the same index repeatedly, since each removal shifts the next child into
            // position + 1. This relies on the children sitting directly after the header. The
            // result is negative.
            for (int i = 0; i < subListSize; i++) {
                visibleList.remove(position + 1);
                deltaCount--;
            }
        }
        layoutSet.setFolded(!currentFolded);
        return deltaCount;
    }

    public boolean contains(CollageLayoutModel layout) {
        return overallList.contains(layout);
    }

    public boolean onRestoreInstanceState(Bundle savedInstanceState) {
        // restore folded layout sets
        List<Integer> restoredFolds = savedInstanceState.getIntegerArrayList(PARAM_CURRENT_FOLDED);
        if (restoredFolds == null || restoredFolds.isEmpty()) {
            return false;
        }

        // Positions were saved in ascending order from the already-collapsed list, so toggling
        // earlier headers first shifts later items back into their saved positions. Out-of-range
        // positions and non-header items are skipped. The method returns true whenever the key
        // held positions, even if none were applied.
        for (int position : restoredFolds) {
            if (position < 0 || position >= visibleList.size()) {
                continue;
            }

            CollageListItem layoutSet = visibleList.get(position);
            if (layoutSet.isLayoutSet()) {
                updateListForFold(position);
            }
        }

        return true;
    }

    public void onSaveInstanceState(Bundle outState) {
        List<Integer> foldedList = new ArrayList<Integer>();

        for (int i = 0; i < visibleList.size(); i++) {
            CollageListItem item = visibleList.get(i);

            if (item.isLayoutSet() && ((CollageLayoutSet)item).isFolded()) {
                foldedList.add(i);
            }
        }

        // When no header is hidden the key stays unset, and onRestoreInstanceState treats that as
        // nothing to restore.
        if (foldedList.isEmpty()) {
            return;
        }
        outState.putIntegerArrayList(PARAM_CURRENT_FOLDED, new ArrayList<Integer>(foldedList));
    }
}
