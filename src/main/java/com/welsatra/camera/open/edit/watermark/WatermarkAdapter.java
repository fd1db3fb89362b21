/*
 * Supplies the horizontal watermark list. It has one item per WatermarkType constant, in
 * declaration order. Each item shows the type's thumbnail and is marked selected when it matches
 * the type passed to selectWatermark.
 */
package com.welsatra.camera.open.edit.watermark;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.skin.Option;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.common.android.utils.util.GraphicUtils;

/**
 * Custom adapter of Watermark bottom
 *
 */
public class WatermarkAdapter extends RecyclerView.Adapter<WatermarkAdapter.WatermarkViewHolder> {

    public static class WatermarkViewHolder extends RecyclerView.ViewHolder {

        public View root;

        public WatermarkViewHolder(View itemView) {
            super(itemView);
            this.root = itemView;
            this.thumbnail = (ImageView) itemView.findViewById(R.id.thumb_image);
        }

        public ImageView thumbnail;

    }

    private static final int FIRST_PADDING = GraphicUtils.dipsToPixels(16);
    private static final int ITEM_PADDING = GraphicUtils.dipsToPixels(8);
    /**
     * Stays OFF until ViewEx.refresh passes the model's type.
     */
    private WatermarkType selected = WatermarkType.OFF;

    /**
     * Position maps straight to the enum ordinal, so it must lie between 0 and getItemCount minus
     * one.
     */
    public WatermarkType getWatermark(int position) {
        return WatermarkType.values()[position];
    }

    public void selectWatermark(WatermarkType watermarkType) {
        this.selected = watermarkType;
        // Rebinds every item, since both the old and the new selection need their selected state
        // redrawn.
        notifyDataSetChanged();
    }

    @Override
    public WatermarkAdapter.WatermarkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View contactView = inflater.inflate(R.layout.item_watermark, parent, false);
        return new WatermarkViewHolder(contactView);
    }

    @Override
    public void onBindViewHolder(WatermarkViewHolder holder, int position) {
        WatermarkType watermarkType = WatermarkType.values()[position];
        holder.thumbnail.setSelected(watermarkType == selected);
        holder.thumbnail.setImageResource(watermarkType.getThumbDrawableId());
        // Item 0 gets 16 dp on both sides and every other item gets 8 dp. Content therefore starts
        // 16 dp in, the first gap is 24 dp, and later gaps are 16 dp.
        int padding = position == 0 ? FIRST_PADDING : ITEM_PADDING;
        holder.root.setPadding(padding, 0, padding, 0);
        ResType.IMAGE.apply(holder.thumbnail, Option.DEEPCOPY, StyleGuide.SELECTABLE_FG);
    }

    @Override
    public int getItemCount() {
        return WatermarkType.values().length;
    }
}
