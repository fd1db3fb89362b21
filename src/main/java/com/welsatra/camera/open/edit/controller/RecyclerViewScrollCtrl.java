/*
 * Keeps a chosen item of a RecyclerView in view with some context around it. focusItem picks a
 * move from where the item sits: at the first visible edge it scrolls the item before it into
 * view, and at the last edge the item after. When the item is off screen, it lets moveToCenter
 * place it near the middle. Scrolls use either the RecyclerView's own smooth scroll or a custom
 * scroller that takes its direction from the layout manager.
 */
package com.welsatra.camera.open.edit.controller;

import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;

public class RecyclerViewScrollCtrl {
    public final LinearLayoutManager layoutManager;
    private final RecyclerView recyclerView;
    /**
     * The scroll time is half the distance in pixels, so 300 px takes 150 ms.
     */
    private final LinearSmoothScroller slowScroller;

    public RecyclerViewScrollCtrl(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.layoutManager =  (LinearLayoutManager) recyclerView.getLayoutManager();
        this.slowScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected int calculateTimeForScrolling(int dx) {
                return dx/2;
            }

            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // Takes the direction from the layout manager, so the scroller knows which way to
                // move toward the target.
                return layoutManager.computeScrollVectorForPosition(targetPosition);
            }
        };
    }

    public void focusItem(int index) {
        if (index == layoutManager.findFirstCompletelyVisibleItemPosition() || index == layoutManager.findFirstVisibleItemPosition()) {
            // Clamped at 0, so focusing item 0 targets item 0 itself.
            smoothScrollToPosition(Math.max(index - 1, 0), false);
        } else if (index == layoutManager.findLastCompletelyVisibleItemPosition() || index == layoutManager.findLastVisibleItemPosition()) {
            // Clamped to the last adapter index, so focusing the final item does not target a
            // position past the end.
            smoothScrollToPosition(Math.min(index + 1, recyclerView.getAdapter().getItemCount() - 1), false);
        } else if (index < layoutManager.findFirstVisibleItemPosition()) {
            moveToCenter(Math.max(index, 0), true);
        } else if (index > layoutManager.findLastVisibleItemPosition()) {
            moveToCenter(Math.min(index, recyclerView.getAdapter().getItemCount() - 1), true);
        }
    }

    public void smoothScrollToPosition(int position, boolean immediate) {
        // Stops any running scroll first, so the new target replaces it rather than competing with
        // it.
        recyclerView.stopScroll();
        if (immediate == true) {
            recyclerView.smoothScrollToPosition(position);
        } else {
            slowScroller.setTargetPosition(position);
            layoutManager.startSmoothScroll(slowScroller);
        }
    }

    public boolean isVisibleItemPosition(int position) {
        return position >= layoutManager.findFirstVisibleItemPosition() && position <= layoutManager.findLastVisibleItemPosition();
    }

    public void moveToCenter(int index, boolean immediate) {
        // Does nothing when the item is already on screen.
        if (isVisibleItemPosition(index)) {
            return;
        }

        int pageCount = layoutManager.findLastVisibleItemPosition() - layoutManager.findFirstVisibleItemPosition() + 1;
        int last = layoutManager.findLastVisibleItemPosition();
        int toPosition;
        // With items 10 to 15 visible (pageCount 6, last 15), index 20 is greater than 12, so it
        // targets 24, leaving 20 one from the start of a page ending at 24. Index 3 targets 0,
        // which puts 3 mid-page among 0 to 5.
        if (index > last - pageCount / 2) {
            toPosition = index + pageCount - 2;
        } else {
            toPosition = index - pageCount / 2;
        }

        // Clamped to the range 0 to itemCount - 1, so the target is always a valid adapter
        // position.
        toPosition = Math.min(toPosition, recyclerView.getAdapter().getItemCount() - 1);
        toPosition = Math.max(toPosition, 0);

        // Here immediate selects the animated smooth scroll, and false selects the instant
        // scrollToPosition jump.
        if (immediate == true) {
            recyclerView.smoothScrollToPosition(toPosition);
        } else {
            recyclerView.scrollToPosition(toPosition);
        }

    }
}
