/*
 * Feeds a horizontal tab bar with one button per BrushUICtrl.Tab constant, in declaration order,
 * each button sized to an equal share of the display width after removing padding on both sides.
 * The history flag is set from outside and decides whether the HISTORY button is enabled; changing
 * it rebinds every row. Every bind also reapplies skin styling to the button's top drawable and
 * text.
 */
package com.welsatra.camera.open.edit.bottom;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.skin.Option;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.gallery.widget.AutoFitButton;
import com.welsatra.common.android.utils.util.DeviceUtils;

public class BrushTabAdapter extends RecyclerView.Adapter<BrushTabAdapter.ViewHolder> {
    private final int itemWidth;
    private boolean hasHistory;

    public BrushTabAdapter(int padding) {
        // Integer share of the usable width, e.g. a 1080 px display with padding 40 gives (1080 -
        // 80) / 2 = 500 px per tab; getItemCount reads only the enum, so calling it from the
        // constructor is fine.
        itemWidth = (DeviceUtils.getDisplayWidth() - padding * 2) / getItemCount();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_bottom_ui_tab, parent, false);
        // Overrides the inflated width so the tabs together fill the row; the params exist because
        // the view is inflated against the parent.
        view.getLayoutParams().width = itemWidth;
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.button = (AutoFitButton) view.findViewById(R.id.item_tab_button);
        return viewHolder;
    }

    /**
     * Get the history state
     * @return has history or not
     */
    public boolean hasHistory() {
        return this.hasHistory;
    }

    /**
     * Mark if there are histories
     * @param hasHistory has history or not
     */
    public void setHasHistory(boolean hasHistory) {
        this.hasHistory = hasHistory;
        // A full rebind is used so the HISTORY button picks up the new enabled state.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        BrushUICtrl.Tab tab = getItem(position);
        holder.button.setCompoundDrawablesWithIntrinsicBounds(0, tab.drawbleId, 0, 0);
        holder.button.setText(tab.stringId);
        // Only the HISTORY tab follows the history flag; other tabs are always enabled, since a
        // recycled holder may carry the HISTORY tab's disabled state.
        if (tab == BrushUICtrl.Tab.HISTORY) {
            holder.button.setEnabled(hasHistory);
        } else {
            holder.button.setEnabled(true);
        }
        // Styling runs on every bind, so recycled holders get the skin reapplied along with their
        // new drawable and text.
        ResType.TOP_DRAWABLE.apply(holder.button, Option.DEEPCOPY, new StyleGuide[]{StyleGuide.SELECTABLE_FG});
        ResType.TEXT.apply(holder.button, Option.DEEPCOPY, new StyleGuide[]{StyleGuide.SELECTABLE_FG});
    }

    public BrushUICtrl.Tab getItem(int position) {
        // Position maps straight to the enum ordinal; a position outside 0 to count - 1 throws an
        // index exception.
        return BrushUICtrl.Tab.values()[position];
    }

    @Override
    public int getItemCount() {
        return BrushUICtrl.Tab.values().length;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public AutoFitButton button;

        public ViewHolder(View view) {
            super(view);
        }
    }
}
