/*
 * Binds the stamp tab strip. Each position maps through StampIndexModel to a tab type, and the
 * type decides the tab's icon, thumbnail, badge and background. The history, photo, setting and
 * shop tabs show skinned icons, while the lineplay tab and section tabs load thumbnails through
 * Glide with a shared skinned placeholder. A tab's indicator depends on the ViewPager's current
 * item, which is read only during binding, so the indicator changes only when tabs are rebound.
 * refresh reloads the model before notifying, and the constructor calls it once.
 */
package com.welsatra.camera.open.edit.bottom;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import com.welsatra.camera.open.resource.helper.ColorUtils;
import com.welsatra.camera.open.resource.model.stamp.StampSectionDetail;
import com.welsatra.common.android.utils.util.GraphicUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

public class StampTabAdapter extends RecyclerView.Adapter<StampTabAdapter.ViewHolder> {
    private StampIndexModel model;
    private final Drawable placeholder;
    private final NewmarkCtrl newmarkCtrl;
    private final ViewPager pager;
    private boolean isExtended;
    private boolean indicatorVisible;

    public StampTabAdapter(ViewPager pager, NewmarkCtrl newmarkCtrl, StampIndexModel model) {
        this.pager = pager;
        this.newmarkCtrl = newmarkCtrl;
        this.model = model;
        // The placeholder is a deep-copied skinned drawable, built once and shared by every tab.
        Drawable baseDraw = pager.getResources().getDrawable(R.drawable.stamp_thumb_placeholder_skin_flat);
        placeholder = StyleGuide.BG01_03
                .build(baseDraw, Option.DEEPCOPY);

        refresh();
    }

    public void refresh() {
        model.refresh();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tab_stamp, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A recycled holder still carries the previous tab's image, badge, indicator, enabled
        // state and background, so all of them are reset before the tab type is applied.
        Glide.clear(holder.thumbStamp);
        holder.animated.setVisibility(View.GONE);
        holder.newmark.setVisibility(View.GONE);
        holder.thumbStamp.setEnabled(true);
        holder.thumbStamp.setBackgroundDrawable(null);
        StampUIType tabType = model.getTabType(position);
        // This local shadows the field. It is true only when three conditions hold: the tab's
        // pager position equals the current page, the tab type has a pager, and extended mode has
        // turned the indicator on. Example: a section tab whose page is 3 shows the indicator only
        // while getCurrentItem() returns 3.
        boolean indicatorVisible = model.tabToPagerPosition(tabType, position) == pager.getCurrentItem() && model.hasPager(tabType) && this.indicatorVisible;
        holder.indicator.setVisibility(indicatorVisible ? View.VISIBLE : View.GONE);
        switch (tabType) {
            // HISTORY has no break. After enabling the tab only when history exists, it falls into
            // the PHOTO case to set the icon and the selectable skin.
            case HISTORY:
                holder.thumbStamp.setEnabled(model.hasHistory());
            case PHOTO:
                holder.thumbStamp.setImageResource(tabType.getDrawableId());
                ResType.IMAGE.apply(holder.thumbStamp, Option.DEEPCOPY, new StyleGuide[]{StyleGuide.SELECTABLE_FG});
                break;
            case SETTING:
                holder.thumbStamp.setImageResource(tabType.getDrawableId());
                ResType.IMAGE.apply(holder.thumbStamp, Option.DEEPCOPY, new StyleGuide[]{StyleGuide.FG02_04});
                break;
            case SHOP:
                holder.thumbStamp.setImageResource(tabType.getDrawableId());
                ResType.IMAGE.apply(holder.thumbStamp, Option.DEEPCOPY, new StyleGuide[]{StyleGuide.P2_01});
                if (newmarkCtrl.hasNewmarkStampTab(StampUIType.SHOP)) {
                    showNewmark(holder.newmark, StampUIType.SHOP);
                }

                break;
            case LINEPLAY:
                // The lineplay tab shows the lineplay stamp's own image rather than a fixed icon.
                if (newmarkCtrl.hasNewmarkStampTab(StampUIType.LINEPLAY)) {
                    showNewmark(holder.newmark, StampUIType.LINEPLAY);
                }

                Glide.with(holder.thumbStamp.getContext())
                        .load(model.getLinePlayStamp().getFullUri(true))
                        .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                        .placeholder(placeholder)
                        .dontAnimate()
                        .into(holder.thumbStamp)
                ;
                break;
            default:
                // The remaining types are section tabs, and the model returns the section detail
                // for this position.
                StampSectionDetail detail = model.getTabItem(tabType, position);
                if (detail.isAnimatedStamp()) {
                    holder.animated.setVisibility(View.VISIBLE);
                }
                String url = detail.getRepresentativeAdaptiveThumbnailUrl();

                // Only RECOMMEND tabs check for a new badge, which is keyed by the section id.
                if (tabType == StampUIType.RECOMMEND && newmarkCtrl.hasNewmarkRecommendStamp(detail.id)) {
                    showNewmark(holder.newmark, StampUIType.RECOMMEND);
                }

                // Creates a new background on each bind from the section color, lightened by 0.7.
                // Sections without a color keep the null background set at the start of binding.
                if (detail.backgroundColor != null) {
                    GradientDrawable bg = new GradientDrawable();
                    bg.setCornerRadius(EditUIConst.BG_RADIUS);
                    bg.setColor(ColorUtils.lighter(Color.parseColor(detail.backgroundColor), 0.7f));
                    holder.thumbStamp.setBackgroundDrawable(bg);
                }
                Glide.with(holder.thumbStamp.getContext())
                        .load(url)
                        .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                        .placeholder(placeholder)
                        .dontAnimate()
                        .into(holder.thumbStamp)
                ;
        }
    }

    /**
     * Sets the badge image and a negative left margin, then shows the badge. The margin is 2.5 dp
     * for recommend and 5 dp for lineplay and shop. Any other type leaves both the margin and the
     * resource at 0.
     */
    private void showNewmark(ImageView newmark, StampUIType type) {
        int margin = 0;
        int res = 0;
        switch (type) {
            case RECOMMEND:
                margin = -GraphicUtils.dipsToPixels(2.5f);
                res = R.drawable.edit_badge_recommend_item;
                break;
            case LINEPLAY:
            case SHOP:
                margin = -GraphicUtils.dipsToPixels(5f);
                res = R.drawable.shop_btn_new_skin_flat;
                break;

        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) newmark.getLayoutParams();
        layoutParams.leftMargin = margin;
        newmark.setImageResource(res);
        newmark.setVisibility(View.VISIBLE);

    }

    @Override
    public int getItemCount() {
        return model.getCount(false);
    }

    /**
     * Returns early when the state is unchanged. Entering extended mode turns the indicator on,
     * but leaving it does not turn it off. All tabs are rebound either way.
     */
    public void setExtended(boolean extended) {
        if (isExtended == extended) return;
        isExtended = extended;

        if (isExtended) {
            indicatorVisible = true;
        }
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView newmark;
        public View indicator;
        public ImageView thumbStamp;
        public ImageView animated;

        public ViewHolder(View itemView) {
            super(itemView);
            indicator = itemView.findViewById(R.id.stamp_indicator);
            this.thumbStamp = (ImageView) itemView.findViewById(R.id.stamp_item_thumb);
            this.newmark = (ImageView) itemView.findViewById(R.id.newmark);
            this.animated = (ImageView) itemView.findViewById(R.id.stamp_item_animated);
        }
    }

}
