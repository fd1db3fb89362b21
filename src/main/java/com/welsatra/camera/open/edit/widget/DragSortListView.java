/*
 * Adds no behaviour: the inflation constructor passes the context and attributes straight to the
 * library list view, so layouts can use it from XML.
 */
package com.welsatra.camera.open.edit.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The drag-and-drop sortable list of the served drag-sort-listview library, under the name the
 * app's layouts and callers use.
 */
public class DragSortListView extends com.mobeta.android.dslv.DragSortListView {

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
