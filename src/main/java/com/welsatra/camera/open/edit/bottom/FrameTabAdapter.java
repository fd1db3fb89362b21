/*
 * Binds the strip of frame tabs, one row for each tab position counted by FrameIndexModel. Each
 * position resolves to a FrameUIType. Fixed-button types show a tinted icon, while recommend and
 * frame sections show a remote thumbnail over a rounded background in the section's color. The
 * selection indicator follows the ViewPager: the current page is converted back to a tab position
 * on each bind. New badges come from NewmarkCtrl. Calling setExtended(true) turns the indicator on
 * and rebinds the whole strip.
 */
package com.welsatra.camera.open.edit.bottom;

import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.skin.Option;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.edit.controller.newmark.NewmarkCtrl;
import com.welsatra.camera.open.resource.model.frame.FrameOverallContainer;
import com.welsatra.camera.open.resource.model.frame.FrameSectionDetail;
import com.welsatra.common.android.utils.util.GraphicUtils;
import com.welsatra.common.android.utils.widget.RoundedImageView;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

public class FrameTabAdapter extends RecyclerView.Adapter<FrameTabAdapter.ViewHolder> {
    private final FrameOverallContainer container;
    private final ViewPager pager;
    private final NewmarkCtrl newmarkCtrl;
    private final FrameIndexModel model;
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public RoundedImageView thumb;
        public View indicator;
        public ImageView newmark;
        public ImageView bg;

        public ViewHolder(View view) {
            super(view);
        }
    }

    /**
     * isExtended only prevents rebinding when nothing changed; indicatorVisible is set only from
     * setExtended.
     */
    private boolean isExtended;
    private boolean indicatorVisible;

    public FrameTabAdapter(FrameOverallContainer container,
                           ViewPager pager,
                           NewmarkCtrl newmarkCtrl,
                           FrameIndexModel model) {
        this.container = container;
        this.pager = pager;
        this.newmarkCtrl = newmarkCtrl;
        this.model = model;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tab_frame, parent, false);
        ViewHolder holder = new ViewHolder(view);
        holder.icon = (ImageView) view.findViewById(R.id.frame_icon_thumb);
        holder.bg = (ImageView) view.findViewById(R.id.frame_tab_bg);
        holder.thumb = (RoundedImageView) view.findViewById(R.id.frame_item_thumb);
        holder.indicator = view.findViewById(R.id.frame_indicator);
        holder.newmark = (ImageView) view.findViewById(R.id.newmark);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Cancelling the pending load for a recycled holder stops an earlier thumbnail from
        // landing on the new tab.
        Glide.clear(holder.thumb);

        // Badge and enabled state are reset first because holders are reused, and the cases below
        // set them again only where needed.
        holder.newmark.setVisibility(View.GONE);
        holder.icon.setEnabled(true);

        FrameUIType tabType = model.getTabType(position);
        // Example with 2 recommend ids, 3 frame ids and history set: frame tabs start at 5 and
        // frame pages start at 1. Pager item 2 maps to tab 2-1+5=6, so only tab 6 shows the
        // indicator. Types without pages never show it.
        boolean visible = position == model.pagerToTabPosition(tabType, pager.getCurrentItem()) &&
                model.hasPager(tabType) && indicatorVisible;
        holder.indicator.setVisibility(visible ? View.VISIBLE : View.GONE);

        switch (tabType) {
            // History is disabled until history exists, then falls through to the fixed-button
            // binding it shares with shop, original and setting.
            case HISTORY:
                holder.icon.setEnabled(model.hasHistory());
            case SHOP:
            case ORIGINAL:
            case SETTING: {
                if (newmarkCtrl.hasNewmarkFrameTab(tabType)) {
                    holder.newmark.setImageResource(R.drawable.shop_btn_new_skin_flat);
                    RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)
                            holder.newmark.getLayoutParams();
                    // The margin is set on every bind because a reused view keeps whatever margin
                    // it had last; icon tabs use 6dp and recommend thumbnails 0dp.
                    param.topMargin = GraphicUtils.dipsToPixels(6);
                    holder.newmark.setVisibility(View.VISIBLE);
                }
                holder.thumb.setVisibility(View.GONE);
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageResource(tabType.getDrawableId());

                // Shop and setting have their own tints, and the other icon types use the
                // selectable foreground.
                StyleGuide colorKey = StyleGuide.SELECTABLE_FG;
                if (tabType == FrameUIType.SHOP) {
                    colorKey = StyleGuide.P2_01;
                } else if (tabType == FrameUIType.SETTING) {
                    colorKey = StyleGuide.FG02_04;
                }
                ResType.IMAGE.apply(holder.icon, Option.DEEPCOPY, colorKey);

                holder.bg.setVisibility(View.GONE);
                break;
            }
            default: {
                // Only recommend and frame reach this branch, and they are the types for which
                // getTabItem returns a detail.
                FrameSectionDetail item = model.getTabItem(tabType, position);
                if (tabType == FrameUIType.RECOMMEND && newmarkCtrl.hasNewmarkRecommendFrame(item.id)) {
                    holder.newmark.setImageResource(R.drawable.edit_badge_recommend_item);
                    RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)
                            holder.newmark.getLayoutParams();
                    param.topMargin = GraphicUtils.dipsToPixels(0);
                    holder.newmark.setVisibility(View.VISIBLE);
                }

                holder.thumb.setVisibility(View.VISIBLE);
                holder.icon.setVisibility(View.GONE);

                int color = item.getBackgroundColorCode();
                GradientDrawable makeup = new GradientDrawable();
                makeup.setCornerRadius(GraphicUtils.dipsToPixels(3));
                makeup.setColor(color);
                holder.bg.setImageDrawable(makeup);
                holder.bg.setVisibility(View.VISIBLE);

                DrawableRequestBuilder<String> request =
                        Glide.with(holder.thumb.getContext()).load(item.getRepresentativeThumbnailUrl());
                // Loads at the image's own size without a fade into the thumb that Glide.clear
                // reset above.
                request.override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
                request.dontAnimate();
                request.into(holder.thumb);
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // The tab count sums every section, unlike the pager, which counts only sections that have
        // pages.
        return model.getCount(false);
    }

    public void setExtended(boolean extended) {
        if (isExtended == extended)
            return;
        isExtended = extended;

        if (extended)
            indicatorVisible = true;

        notifyDataSetChanged();
    }
}
