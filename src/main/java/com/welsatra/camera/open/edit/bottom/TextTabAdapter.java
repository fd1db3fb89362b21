/*
 * Shows every TextUICtrl.Tab value, in enum order, as an equal-width button in a tab row. Two
 * flags set from outside control which buttons are enabled: hasHistory for the history tab and
 * isEnableDetail for tabs that can be disabled. Each setter rebinds all items.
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

public class TextTabAdapter extends RecyclerView.Adapter<TextTabAdapter.ViewHolder> {
    private final int itemWidth;
    private boolean isEnableDetail;
    private boolean hasHistory;

    public TextTabAdapter(int sidePadding) {
        // Splits the display width, minus both side paddings, evenly across the tabs; integer
        // division drops the remainder. Example: a 1080 px display with 20 px padding and four
        // tabs gives 1040 / 4 = 260 px. getItemCount depends only on the enum, so it can be called
        // here in the constructor.
        itemWidth = (DeviceUtils.getDisplayWidth() - sidePadding * 2) / getItemCount();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bottom_ui_tab, parent, false);
        final ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
        // Every tab gets the same fixed width, set once when its view is created.
        layoutParams.width = itemWidth;
        final ViewHolder holder = new ViewHolder(v);
        holder.button = (AutoFitButton) v.findViewById(R.id.item_tab_button);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TextUICtrl.Tab item = getItem(position);
        holder.button.setCompoundDrawablesWithIntrinsicBounds(0, item.drawbleId, 0, 0);
        holder.button.setText(item.stringId);
        // If a tab is both HISTORY and able to be disabled, the later isEnableDetail check decides
        // whether it is enabled.
        if (item == TextUICtrl.Tab.HISTORY) {
            holder.button.setEnabled(hasHistory);
        }

        // The selectable skin is applied on every bind, after the new top drawable and text have
        // been set.
        ResType.TOP_DRAWABLE.apply(holder.button, Option.DEEPCOPY, new StyleGuide[]{StyleGuide.SELECTABLE_FG});
        ResType.TEXT.apply(holder.button, Option.DEEPCOPY, new StyleGuide[]{StyleGuide.SELECTABLE_FG});

        if (item.ableToDisable()) {
            holder.button.setEnabled(isEnableDetail);
        }
    }

    public TextUICtrl.Tab getItem(int position) {
        return TextUICtrl.Tab.values()[position];
    }

    @Override
    public int getItemCount() {
        return TextUICtrl.Tab.values().length;
    }

    public void setEnableDetail(boolean isEnableDetail) {
        this.isEnableDetail = isEnableDetail;
        notifyDataSetChanged();
    }

    public boolean isEnableDetail() {
        return isEnableDetail;
    }

    public boolean hasHistory() {
        return hasHistory;
    }

    public void setHasHistory(boolean hasHistory) {
        this.hasHistory = hasHistory;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public AutoFitButton button;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
