/*
 * Adapts FastScrollCtrl to an HListView. Position and count are read from the list. A scroll
 * request sets the selection to the jump position, then smooth-scrolls to the target.
 */
package com.welsatra.camera.open.edit.controller;

import android.widget.ImageButton;

import it.sephiroth.android.library.widget.HListView;

public class HListViewFastScrollCtrl extends FastScrollCtrl {
    private final HListView listView;

    public HListViewFastScrollCtrl(HListView listView, ImageButton scrollLeft, ImageButton scrollRight) {
        super(scrollLeft, scrollRight);
        this.listView = listView;
    }

    @Override
    protected void smoothScrollToPosition(int jumpPosition, int smoothScrollPosition) {
        this.listView.setSelection(jumpPosition);
        this.listView.smoothScrollToPosition(smoothScrollPosition);
    }

    @Override
    protected int getFirstVisiblePosition() {
        return this.listView.getFirstVisiblePosition();
    }

    @Override
    protected int getCount() {
        return this.listView.getCount();
    }

    @Override
    protected int getIdleState() {
        // The state value that onScrollStateChanged treats as idle, when it records the stop
        // position.
        return 0;
    }
}
