/*
 * Shows one stamp series in the detail list: its name, its price, a large representative image and
 * a strip of small stamp thumbnails. A tap opens that series' detail screen. The constructor binds
 * the views and builds as many thumbnail slots as fit on the short screen edge, and bind fills
 * them from the series item at the holder's position. A missing price is queried on a background
 * executor and posted back to the price view. It is then cached on the summary so later binds
 * reuse it.
 */
package com.welsatra.camera.open.shop.detail;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.activity.AbstractShopSectionDetailActivity;
import com.welsatra.camera.open.activity.param.SectionDetailParam;
import com.welsatra.camera.open.common.billing.BillingFacade;
import com.welsatra.camera.open.common.billing.PriceDetail;
import com.welsatra.camera.open.common.model.EditMode;
import com.welsatra.camera.open.common.model.ResourceType;
import com.welsatra.camera.open.resource.model.stamp.Stamp;
import com.welsatra.camera.open.resource.model.stamp.StampSectionSummary;
import com.welsatra.camera.open.resource.model.stamp.StampType;
import com.welsatra.common.android.utils.helper.ThreadingPolicy;
import com.welsatra.common.android.utils.util.DeviceUtils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 販売シリーズプレビュー表示
 */
public class SeriesSummaryViewHolder extends ViewHolder {
    /**
     * Number of adapter rows before the first series item, taken from the item count at
     * construction. bind subtracts it from the position to index seriesItemList.
     */
    private final int seriesExcludedItemCount;

    /**
     * Slot 0 is the large image, and the remaining slots are the small thumbnails added in the
     * constructor.
     */
    private final ImageView[] imgIcon;

    @Bind(R.id.layout_stamp_item)
    LinearLayout layout;

    @Bind(R.id.title_text)
    TextView titleView;

    @Bind(R.id.price_text)
    TextView priceView;

    @Bind(R.id.big_stamp_image)
    ImageView bigImage;

    @Bind(R.id.thumb_image_layout)
    LinearLayout smallImageLayout;

    @Bind(R.id.stamp_item_animated)
    View animated;

    public SeriesSummaryViewHolder(ViewGroup parent, int itemCount, SectionDetailHolderParam param) {
        super(parent, param);
        seriesExcludedItemCount = itemCount - param.seriesItemList.size();
        ButterKnife.bind(this, parent);

        layout.setMinimumWidth(DeviceUtils.getDisplayWidth());
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int width = Math.min(dm.widthPixels, dm.heightPixels);
        width -= context.getResources().getDimensionPixelSize(R.dimen.stamp_shop_width_without_thumb_list);
        // Counts the thumbnail columns that fit beside the fixed part of the row. For example, a
        // 1080px short edge minus a 400px fixed width leaves 680px, and 160px per thumbnail gives
        // 4 columns, so imgIcon gets 5 slots.
        int col = width / context.getResources().getDimensionPixelSize(R.dimen.stamp_shop_small_thumb_width_with_margin);
        int thumbWidth = context.getResources().getDimensionPixelSize(R.dimen.stamp_shop_small_thumb_size);
        int thumbRightMargin = context.getResources().getDimensionPixelSize(R.dimen.stamp_shop_small_thumb_right_margin);
        imgIcon = new ImageView[col + 1];
        imgIcon[0] = bigImage;
        for (int i = 0; i < col; ++i) {
            ImageView imageView = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(thumbWidth, thumbWidth);
            params.rightMargin = thumbRightMargin;
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            smallImageLayout.addView(imageView);
            imgIcon[i + 1] = imageView;
        }
    }

    @Override
    public void bind(int position) {
        final ResourceType type = ResourceType.STAMP;
        StampSeriesItem seriesItem = param.seriesItemList.get(position - seriesExcludedItemCount);
        final StampSectionSummary summary = seriesItem.getStampSectionSummary();

        // Reads the first stamp, so the summary must hold at least one stamp.
        animated.setVisibility(summary.getStamps().get(0).stampType == StampType.ANIMATED ? View.VISIBLE : View.GONE);

        // The click opens the series detail in EDIT mode for this summary's id, using the detail
        // activity class tied to the STAMP type.
        layout.setOnClickListener(v -> {
            SectionDetailParam param = new SectionDetailParam(type, summary.id);
            param.editMode = EditMode.EDIT;
            AbstractShopSectionDetailActivity.startActivity(layout.getContext(),
                    param, type.clazz.detailActivity);
        });
        titleView.setText(String.valueOf(summary.name));

        if (summary.getSeriesPriceText() == null) {
            // Placeholder while the price is unknown. It also stays if the query returns no entry
            // for the product.
            priceView.setText("...");
            final List<String> idList = new ArrayList<>();
            idList.add(summary.productId);
            // The price query runs off the main thread. The result is applied through
            // priceView.post, so both the view and the summary's cached text are updated on the UI
            // thread.
            ThreadingPolicy.SHOP_SUB_EXECUTOR.execute(() -> {
                Map<String, PriceDetail> priceDetailMap = BillingFacade.instance().getMarketPriceGetter().queryPrice(idList);
                final String priceText;
                if (priceDetailMap.containsKey(summary.productId)) {
                    priceText = priceDetailMap.get(summary.productId).getPrice();
                } else {
                    priceText = "...";
                }
                priceView.post(() -> {
                    summary.setSeriesPriceText(priceText);
                    priceView.setText(priceText);
                });
            });
        } else {
            priceView.setText(summary.getSeriesPriceText());
        }

        // The large image is the representative stamp's full image, not a thumbnail.
        String bigImageUrl = getThumbUrl(summary);
        Glide.with(context)
                .load(bigImageUrl)
                .into(imgIcon[0]);
        ResourceType.STAMP.updateSectionImageViewBackground(imgIcon[0], summary, false);

        int count = imgIcon.length;
        int stampSize = summary.getStamps().size();
        // Slot i shows stamp i, so stamp 0 is never shown as a small thumbnail. Slots beyond the
        // last stamp load a null URL and get a transparent background before the section
        // background call.
        for (int i = 1; i < count; ++i) {
            ImageView icon = imgIcon[i];
            String imageUrl;
            if (stampSize > i) {
                imageUrl = summary.getStamps().get(i).getServerThumbImageUrl();
            } else {
                imageUrl = null;
                icon.setBackgroundColor(0);
            }
            ResourceType.STAMP.updateSectionImageViewBackground(imgIcon[i],
                    summary, false);
            Glide.with(context)
                    .load(imageUrl)
                    .into(icon);
        }
    }

    /**
     * Returns the full image URL of the first stamp whose id is a prefix of the representative
     * string, or null if none matches. Glide is then given that null.
     */
    private String getThumbUrl(StampSectionSummary summary) {
        for (Stamp stamp : summary.getStamps()) {
            if (summary.representative.startsWith(stamp.id)) {
                return stamp.getServerImageUrl();
            }
        }
        return null;
    }
}
