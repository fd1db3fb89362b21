/*
 * Builds the rows of the filter picker strip from a FilterListModel, which maps each adapter
 * position to a row kind and a filter. Division rows get a bare holder and are not bound, because
 * the model returns no item for them. Every other row is bound to a FilterThumbViewHolder. Binding
 * shows the selection state, the name and its color, a new mark or a favorite badge, and the
 * thumbnail. The selected position and the favorite order are read from the model each time a row
 * is bound, so the adapter keeps no list of its own.
 */
package com.welsatra.camera.open.edit.filter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.helper.NewMarkHelper;
import com.welsatra.camera.open.common.model.NewMarkType;
import com.welsatra.camera.open.common.skin.SkinHelper;
import com.welsatra.camera.open.shooting.controller.TakeModel;

public class FilterListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final FilterListModel listModel;

    private NewMarkHelper newMarkHelper;

    private TakeModel tm;

    public FilterListAdapter(FilterListModel listModel, TakeModel tm) {
        this.listModel = listModel;
        this.newMarkHelper = NewMarkHelper.instance();
        this.tm = tm;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // DIVISION rows use their own small layout, and all other view types share the thumbnail
        // layout.
        if (viewType == FilterListModel.DIVISION) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_division_layout, parent, false);
            return new FilterDivisionHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_item_layout, parent, false);
        return new FilterThumbViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FilterListModel.FilterItem filterItem = listModel.positionToFilterItem(position);
        // A null item means a division row, which has nothing to bind; returning here also keeps
        // the cast below from touching a division holder.
        if (filterItem == null) {
            return;
        }
        FilterModel filter = filterItem.filter;
        FilterThumbViewHolder vh = (FilterThumbViewHolder) holder;
        vh.filterId = filter.id;
        // When the selected row is the original filter, it shows the plain selected icon; any
        // other selected filter shows the detail icon instead.
        if (position == listModel.getSelectedPosition()) {
            vh.selected.setVisibility(View.VISIBLE);
            vh.detail.setVisibility(filter.isOriginal() ? View.GONE : View.VISIBLE);
            vh.selectedIcon.setVisibility(filter.isOriginal() ? View.VISIBLE : View.GONE);
        } else {
            vh.selected.setVisibility(View.GONE);
        }
        vh.name.setText(filter.getFilterNameResourceId());
        // Names are drawn in opaque white over a full-aspect preview while no filter animation is
        // running; otherwise they take the skin's foreground color.
        vh.name.setTextColor(tm != null && tm.curMode.getEffAspectRatioType().isFull() && !tm.tc.vm.filterAnimating ? 0xFFFFFFFF : SkinHelper.getColorFromAttr(R.attr.color_fg02_01));
        vh.name.setSingleLine(true);
        // A visible new mark takes priority, so the favorite badge is hidden while the mark shows;
        // otherwise the badge's alpha and scale follow the item's favorite flag.
        if (setNewMark(vh, position)) {
            vh.favoriteLayout.setAlpha(0);
        } else {
            vh.favoriteLayout.setAlpha(filterItem.favorite ? 1f : 0);
            vh.favorite.setScaleX(filterItem.favorite ? 1f : 0);
            vh.favorite.setScaleY(filterItem.favorite ? 1f : 0);
        }
        vh.thumb.setImageResource(filter.getThumbDrawableRes());
    }

    /**
     * Returns true only when the new mark was made visible. Position 0 never shows a mark, and
     * INVISIBLE keeps the mark's layout space.
     */
    private boolean setNewMark(FilterThumbViewHolder vh, int position) {
        View v = vh.newMark;
        if (position == 0) {
            v.setVisibility(View.INVISIBLE);
            return false;
        }
        // Not null-checked: a row with a new mark is always a thumbnail row, never a division.
        FilterModel filterModel = listModel.positionToFilterItem(position).filter;
        if (newMarkHelper.isNewMarkVisible(filterModel.getTypeId(), NewMarkType.FILTER)) {
            v.setVisibility(View.VISIBLE);
            return true;
        }
        v.setVisibility(View.INVISIBLE);
        return false;
    }

    @Override
    public int getItemCount() {
        return listModel.getListSize();
    }

    private class FilterDivisionHolder extends RecyclerView.ViewHolder {
        public FilterDivisionHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return listModel.getViewType(position);
    }
}
