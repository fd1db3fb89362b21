/*
 * Changes the stacking order of stamp and brush views in the shared parent layout and keeps the
 * controller's stamp list in step. Each operation collects those children in drawing order and
 * rearranges the list. It then calls bringToFront on every view in list order so the parent
 * matches the list, rebuilds the stamp list with the topmost stamp first, and raises the edit
 * handle above all of them. A temporary raise records the old position in savedZIndex, which
 * restoreZIndex consumes and resets, so the two are used as a pair.
 */
package com.welsatra.camera.open.edit.stamp;

import android.view.View;
import android.view.ViewGroup;

import com.welsatra.camera.open.common.widget.BrushView;
import com.welsatra.camera.open.edit.stamp.undo.UndoZindexCommand;
import com.welsatra.camera.open.edit.widget.StampImageView;

import java.util.ArrayList;
import java.util.List;

public class LayerZindexController {

  private final StampCtrl stampCtrl;
  private final String areaCode = "cmr_zix";

  private final static int INITIAL_SAVED_ZINDEX = -1;
  private int savedZIndex = INITIAL_SAVED_ZINDEX;

  public LayerZindexController(StampCtrl stampCtrl) {
    this.stampCtrl = stampCtrl;
  }

  /**
   * Moves the focused stamp past one visible layer up or down, then pushes an undo command holding
   * the stamp and direction unless skipUndo is set.
   */
  public void adjustFocusedStampZindex(boolean next, boolean skipUndo) {

    List<View> viewList = getZindexAdjustableViewList();
    StampObject sticker = stampCtrl.focusedStamp;

    if (!isZindexAdjustable(sticker, next, viewList)) {
      return;
    }

    List<View> sortedViews = reorderViewsForZindex(sticker, next, viewList);
    reorderStampListForZindex(sortedViews);

    stampCtrl.bringToFrontHandle();
    if (!skipUndo) {
      UndoZindexCommand cmd = new UndoZindexCommand(stampCtrl, this, sticker, next);
      stampCtrl.pushCommandStack(cmd);
    }
  }

  public void adjustZIndexTopTemporarily(StampObject sticker) {
    if (sticker == null) {
      return;
    }

    List<View> viewList = getZindexAdjustableViewList();
    if (!isZindexAdjustable(sticker, true, viewList)) {
      return;
    }
    // The index is taken before the move so that restoreZIndex can put the view back at the same
    // position.
    savedZIndex = viewList.indexOf(sticker.stampImageView);
    sticker.stampImageView.bringToFront();
    stampCtrl.bringToFrontHandle();
  }

  /**
   * Unlike the temporary raise, this rewrites the stamp list and plays the select animation; when
   * no move is possible, only the handle is raised.
   */
  public void bringToTop(StampObject sticker) {
    if (sticker == null) {
      return;
    }
    List<View> viewList = getZindexAdjustableViewList();
    if (!isZindexAdjustable(sticker, true, viewList)) {
      stampCtrl.bringToFrontHandle();
      return;
    }

    List<View> sortedViews = reorderTopViewsForZindex(sticker, viewList);
    reorderStampListForZindex(sortedViews);

    stampCtrl.bringToFrontHandle();

    sticker.startSelectAnimation();
  }

  public void updateZIndex(StampObject sticker) {
    if (sticker == null) {
      return;
    }
    List<View> viewList = getZindexAdjustableViewList();
    if (!isZindexAdjustable(sticker, true, viewList)) {
      stampCtrl.bringToFrontHandle();
      return;
    }
    // The current child order is applied again without moving anything, which only brings the
    // stamp list back in line with the screen.
    List<View> sortedViews = reorderWithStampCtrl(viewList);
    reorderStampListForZindex(sortedViews);
    stampCtrl.bringToFrontHandle();
  }

  public void restoreZIndex(StampObject sticker) {
    if (savedZIndex == INITIAL_SAVED_ZINDEX) {
      return;
    }
    List<View> viewList = getZindexAdjustableViewList();
    // Restoring applies only while the sticker is still topmost; otherwise the method returns and
    // savedZIndex keeps its value.
    View topView = viewList.get(viewList.size() - 1);
    if (topView != sticker.stampImageView) { // Check if is top image view
      return;
    }
    viewList.remove(topView);
    viewList.add(savedZIndex, topView);

    for (View view : viewList) {
      view.bringToFront();
      view.invalidate();
    }
    stampCtrl.bringToFrontHandle();
    savedZIndex = INITIAL_SAVED_ZINDEX;
  }

  private List<View> reorderViewsForZindex(StampObject sticker, boolean next, List<View> viewList) {
    int count = viewList.size();
    int fromIndex = viewList.indexOf(sticker.stampImageView);
    int toIndex;
    // Hidden views are skipped so that each move passes one visible layer. For example, in [A, B,
    // C, D] with B moving up and C hidden, toIndex becomes 3, and the move yields [A, C, D, B].
    if (next) {
      toIndex = fromIndex + 1;
      while (toIndex < count) {
        boolean isVisible = isVisibleViewInViewList(viewList, toIndex);
        if (isVisible) {
          break;
        }
        toIndex++;
      }
    } else {
      toIndex = fromIndex - 1;
      // Moving down, the scan stops at index 0 even if that view is hidden, and the sticker then
      // becomes the lowest view.
      while (toIndex > 0) {
        boolean isVisible = isVisibleViewInViewList(viewList, toIndex);
        if (isVisible) {
          break;
        }
        toIndex--;
      }
    }
    // Removing first shifts later indices down by one, so inserting at toIndex puts the sticker
    // just above the visible view when moving up.
    viewList.remove(fromIndex);
    viewList.add(toIndex, sticker.stampImageView);

    // bringToFront moves a child to the end of its parent's children, so raising each view in list
    // order reproduces this order on screen, above any other children.
    for (View view : viewList) {
      view.bringToFront();
      view.invalidate();
    }
    return viewList;
  }

  private List<View> reorderTopViewsForZindex(StampObject sticker, List<View> viewList) {
    int count = viewList.size();
    int fromIndex = viewList.indexOf(sticker.stampImageView);
    int toIndex = count - 1;
    viewList.remove(fromIndex);
    viewList.add(toIndex, sticker.stampImageView);
    for (View view : viewList) {
      view.bringToFront();
      view.invalidate();
    }
    return viewList;
  }

  private List<View> reorderWithStampCtrl(List<View> viewList) {
    for (View view : viewList) {
      view.bringToFront();
      view.invalidate();
    }
    return viewList;
  }

  void reorderStampListForZindex(List<View> sortedViews) {

    // Brush views, and views with no matching StampObject, are left out of the rebuilt list.
    ArrayList<StampObject> reorderedStickerList = new ArrayList<>();
    for (View view : sortedViews) {
      if (!(view instanceof StampImageView)) {
        continue;
      }
      StampObject sticker = getStampObjByView(view);
      if (sticker == null) {
        continue;
      }
      // the top-most view comes first in the stamp list
      reorderedStickerList.add(0, sticker);
    }

    // replace the stamp list with the reordered one
    stampCtrl.stampList.clear();
    stampCtrl.stampList.addAll(reorderedStickerList);
  }

  List<View> getZindexAdjustableViewList() {
    ArrayList<View> viewList = new ArrayList<>();
    ViewGroup parentLayout = stampCtrl.getLayoutHolder().getParentLayout();
    int childCount = parentLayout.getChildCount();
    for (int i = 0; i < childCount; i++) {
      View child = parentLayout.getChildAt(i);
      // Only stamp and brush children are collected, in the parent's drawing order with the bottom
      // first.
      if (child instanceof StampImageView || child instanceof BrushView) {
        viewList.add(child);
      }
    }
    return viewList;
  }

  private StampObject getStampObjByView(View view) {
    if (!(view instanceof StampImageView)) {
      return null;
    }
    // Matches by identity with a linear scan over the stamp list.
    for (StampObject sticker : stampCtrl.stampList) {
      if (sticker.stampImageView == view) {
        return sticker;
      }
    }
    return null;
  }

  private boolean isZindexAdjustable(StampObject sticker, boolean next, List<View> viewList) {
    // A move is refused for a null sticker, a one-view list, a view missing from the list, a view
    // already at the end in the requested direction, or when every view that way is hidden.
    boolean isAdjustable = true;
    if (sticker == null) {
      isAdjustable = false;
    } else if (viewList.size() == 1) {
      isAdjustable = false;
    } else {
      int fromIndex = viewList.indexOf(sticker.stampImageView);
      if (fromIndex == -1) { // stampImageView not found in view list
        isAdjustable = false;
      } else {
        int count = viewList.size();
        if ((next && fromIndex == count - 1)
            || (!next && fromIndex == 0)) {
          isAdjustable = false;
        } else if (!isAvailableZindexSwap(next, fromIndex, viewList)) {
          isAdjustable = false;
        }
      }
    }
    return isAdjustable;
  }

  private boolean isAvailableZindexSwap(boolean next, int fromIndex, List<View> viewList) {
    // A swap needs at least one visible view in the direction of the move.
    boolean isAvailableZindexSwap = false;
    if (next) {
      int toIndex = fromIndex + 1;
      while (toIndex < viewList.size()) {
        boolean isVisible = isVisibleViewInViewList(viewList, toIndex);
        if (isVisible) {
          isAvailableZindexSwap = true;
          break;
        }
        toIndex++;
      }
    } else {
      int toIndex = fromIndex - 1;
      while (toIndex >= 0) {
        boolean isVisible = isVisibleViewInViewList(viewList, toIndex);
        if (isVisible) {
          isAvailableZindexSwap = true;
          break;
        }
        toIndex--;
      }
    }
    return isAvailableZindexSwap;
  }

  private boolean isVisibleViewInViewList(List<View> viewList, int index) {
    boolean isVisibleView;
    View view = viewList.get(index);
    if (view instanceof BrushView) {
      // A brush counts as visible only when it holds brush data; a stamp counts only when a
      // StampObject owns the view and its isVisible flag is set.
      isVisibleView = ((BrushView) view).hasBrushData();
    } else {
      StampObject sObj = getStampObjByView(view);
      isVisibleView = (sObj != null && sObj.isVisible);
    }
    return isVisibleView;
  }
}
