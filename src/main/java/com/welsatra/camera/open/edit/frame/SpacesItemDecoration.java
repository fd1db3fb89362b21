/*
 * Adds a fixed left gap to every list item except the one at adapter position 0, so the gaps fall
 * only between items.
 */
package com.welsatra.camera.open.edit.frame;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts the given space before every item of a horizontal list but the first.
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;

    public SpacesItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A view whose adapter position is unknown reports NO_POSITION (-1), which is not 0, so it
        // still gets the gap.
        if (parent.getChildAdapterPosition(view) != 0) {
            outRect.left = space;
        }
    }
}
