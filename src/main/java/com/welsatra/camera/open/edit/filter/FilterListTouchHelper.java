/*
 * Lets the user reorder favorite filters in the strip by long-press drag. Dragging is allowed in
 * all four directions and swiping is off. Drops are accepted only from one favorite row onto
 * another. Each move swaps two entries in the shared favorite id list, saves the list, notifies
 * the adapter and keeps the selection on the same filter.
 */
package com.welsatra.camera.open.edit.filter;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import java.util.Collections;

public class FilterListTouchHelper extends ItemTouchHelper.Callback {
    private FilterListModel model;

    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    public FilterListTouchHelper(FilterListModel model, RecyclerView.Adapter<RecyclerView.ViewHolder> adapter) {
        this.model = model;
        this.adapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
        // Both rows must be favorites, so the original, the division and normal rows can never
        // trade places with the favorite section.
        return current.getItemViewType() == FilterListModel.FAVORITE && target.getItemViewType() == FilterListModel.FAVORITE;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int fromPosition = viewHolder.getAdapterPosition();
        int toPosition = target.getAdapterPosition();
        // Favorite rows start at position 1, so position p is list index p − 1.
        Collections.swap(model.getFavoriteIdList(), fromPosition - 1, toPosition - 1);
        model.sync();
        adapter.notifyItemMoved(fromPosition, toPosition);
        // The selection moves with the filter: if either swapped row was selected, the selected
        // position follows it.
        if (model.getSelectedPosition() == fromPosition) {
            model.setSelectedPosition(toPosition);
        } else if (model.getSelectedPosition() == toPosition) {
            model.setSelectedPosition(fromPosition);
        }
        return true;
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // Skipping the default drawing means a dragged non-favorite row is not drawn with any drag
        // offset.
        if (viewHolder.getItemViewType() != FilterListModel.FAVORITE) {
            return;
        }
        // Vertical drag offset is capped at half the row height. Example: a 120 px row keeps dY
        // within −60 to 60.
        int max = viewHolder.itemView.getHeight() / 2;
        if (dY > max) {
            dY = max;
        }
        if (dY < -max) {
            dY = -max;
        }
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

}
