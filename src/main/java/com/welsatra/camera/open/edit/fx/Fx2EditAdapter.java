/*
 * Shows one cell per Fx2EditType value, built in code rather than inflated, and marks a cell
 * selected from the current Fx2Model. The owner pushes each new model through update, which
 * rebinds every cell; until then a fresh Fx2Model is used. onBindViewHolder decides selection
 * through isSelected and applies it to the item view's selected state.
 */
package com.welsatra.camera.open.edit.fx;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.edit.fx.model.Fx2EditType;
import com.welsatra.camera.open.edit.fx.model.Fx2Model;
import com.welsatra.common.android.utils.util.GraphicUtils;

/**
 * The FX2 tools in Fx2EditType order, each an icon over its title; a tool is shown selected while
 * its effect is on in the model.
 */
public class Fx2EditAdapter extends RecyclerView.Adapter<Fx2EditAdapter.ViewHolder> {

    /**
     * Read once, so adapter positions follow the enum's declaration order and reordering the
     * constants reorders the cells.
     */
    private final Fx2EditType[] types = Fx2EditType.values();
    private Fx2Model model = new Fx2Model();

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;

        ViewHolder(LinearLayout view, ImageView icon, TextView title) {
            super(view);
            this.icon = icon;
            this.title = title;
        }
    }

    public void update(Fx2Model model) {
        this.model = model;
        notifyDataSetChanged();
    }

    boolean isSelected(int position) {
        Fx2EditType type = types[position];
        // Blur is judged by its blur type instead of isEdited: a null type, or one whose isOff is
        // true, counts as not selected.
        if (type == Fx2EditType.BLUR) {
            return model.getBlurType() != null && !model.getBlurType().isOff();
        }
        return model.isEdited(type.getFx2Type());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        // each tool keeps a gap to its neighbours, and shows whether its effect is on
        int gap = GraphicUtils.dipsToPixels(8);
        // The sides get the full gap and the top and bottom half of it, so cells side by side sit
        // two gaps apart.
        layout.setPadding(gap, gap / 2, gap, gap / 2);
        layout.setBackgroundResource(R.drawable.edit_fx2_item_bg);
        ImageView icon = new ImageView(context);
        TextView title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        layout.addView(icon);
        layout.addView(title);
        return new ViewHolder(layout, icon, title);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Fx2EditType type = types[position];
        holder.icon.setImageResource(type.getIconRes());
        holder.title.setText(type.getTitleRes());
        // Sets the view's selected state, which the background drawable can reflect.
        holder.itemView.setSelected(isSelected(position));
    }

    @Override
    public int getItemCount() {
        return types.length;
    }
}
