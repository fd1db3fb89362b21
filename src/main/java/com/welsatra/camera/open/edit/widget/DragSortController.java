/*
 * A subclass that only forwards the app's DragSortListView, the handle id, the init mode and the
 * remove mode to the library controller.
 */
package com.welsatra.camera.open.edit.widget;

/**
 * The drag-sort-listview library's touch controller for the app's DragSortListView.
 */
public class DragSortController extends com.mobeta.android.dslv.DragSortController {

    public DragSortController(DragSortListView dslv, int dragHandleId, int dragInitMode, int removeMode) {
        super(dslv, dragHandleId, dragInitMode, removeMode);
    }
}
