/*
 * Adapts a RecyclerView with a LinearLayoutManager to FastScrollCtrl, which drives the previous
 * and next buttons. It supplies the item count, the first visible position, the idle scroll state
 * and smooth scrolling. onScroll passes the current visible range to the base class.
 */
package com.welsatra.camera.open.edit.controller;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageButton;

public class RecyclerViewFastScrollCtrl extends FastScrollCtrl {
    private final RecyclerView recyclerView;
    private final LinearLayoutManager layoutManager;

    public RecyclerViewFastScrollCtrl(RecyclerView recyclerView, ImageButton prevButton, ImageButton nextButton) {
        super(prevButton, nextButton);
        this.recyclerView = recyclerView;
        // The cast throws here unless the RecyclerView already has a LinearLayoutManager.
        layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
    }

    @Override
    protected void smoothScrollToPosition(int prev, int position) {
        // Only the target position is used; prev is ignored.
        recyclerView.smoothScrollToPosition(position);
    }

    @Override
    protected int getFirstVisiblePosition() {
        return layoutManager.findFirstVisibleItemPosition();
    }

    @Override
    protected int getCount() {
        return recyclerView.getAdapter().getItemCount();
    }

    public void onScroll() {
        // The visible count is last minus first plus one; for example, items 4 to 9 give 6.
        super.onScroll(layoutManager.findFirstVisibleItemPosition(),
                layoutManager.findLastVisibleItemPosition() - layoutManager.findFirstVisibleItemPosition() + 1,
                getCount());
    }

    @Override
    protected int getIdleState() {
        return RecyclerView.SCROLL_STATE_IDLE;
    }
}
