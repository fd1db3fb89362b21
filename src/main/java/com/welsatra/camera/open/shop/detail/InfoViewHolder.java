/*
 * Binds one detail record, param.detail, to the info section of a shop detail screen: skin
 * styling, the representative image, a background drawable, text rows, price badges and the
 * download button. bind(position) runs these steps in order. bindPaid and bindPromotion both write
 * the price views, and bindPromotion runs second, so its output wins. setButtonType runs last
 * because it reads isExpired, which bind sets while choosing the validity text. The button type it
 * computes is stored back into param.downloadBtnType, and a decoded animated thumbnail is cached
 * in param.animatedThumb, so both carry over to the next bind with the same param. Download and
 * homepage taps are forwarded to the OnItemClickListener.
 */
package com.welsatra.camera.open.shop.detail;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.model.DownloadButtonType;
import com.welsatra.camera.open.common.model.ResourceType;
import com.welsatra.camera.open.common.skin.Option;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.SkinHelper;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.common.widget.RainbowProgress;
import com.welsatra.camera.open.resource.model.AbstractSectionDetail;
import com.welsatra.camera.open.resource.model.SaleType;
import com.welsatra.camera.open.resource.model.SectionMeta;
import com.welsatra.camera.open.resource.model.stamp.StampSectionDetail;
import com.welsatra.common.android.utils.helper.DateHelper;
import com.welsatra.common.android.utils.helper.HandyAsyncCommandEx;
import com.welsatra.common.android.utils.helper.HandyAsyncTaskEx;
import com.welsatra.common.android.utils.helper.ThreadingPolicy;
import com.welsatra.common.android.utils.util.GraphicUtils;
import com.welsatra.toybox.decoder.NBitmapFactory;
import com.welsatra.toybox.drawablefactory.BitmapHolder;
import com.welsatra.toybox.drawablefactory.BitmapHolderDrawable;
import com.welsatra.toybox.drawablefactory.BitmapWrapper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

import jp.naver.android.commons.lang.StringUtils;

public class InfoViewHolder extends ViewHolder {
    /**
     * Receives download and homepage taps; it is set once in the constructor and never replaced.
     */
    private OnItemClickListener itemClickListener;

    @Bind(R.id.download_btn) Button downloadBtn;
    @Bind(R.id.section_info_bg) View sectionInfoBg;
    @Bind(R.id.stamp_download_detail_sponsor_bg) ImageView bgImageView;
    @Bind(R.id.stamp_download_detail_sponsor_img) ImageView sponsorImageView;
    @Bind(R.id.stamp_download_detail_author) TextView authorView;
    @Bind(R.id.stamp_download_detail_homepage) ImageView homepageView;
    @Bind(R.id.stamp_download_detail_name) TextView nameView;
    @Bind(R.id.stamp_download_detail_downloadable_date) TextView downloadableDateView;
    @Bind(R.id.stamp_download_detail_available_days) TextView availableDaysView;
    @Bind(R.id.stamp_download_detail_limited_days) TextView limitedDaysView;
    @Bind(R.id.stamp_download_detail_file_capacity) TextView capacityView;
    @Bind(R.id.stamp_download_detail_description) TextView descriptionView;
    @Bind(R.id.stamp_download_detail_price_layout) ViewGroup priceLayout;
    @Bind(R.id.stamp_download_detail_price) TextView priceView;
    @Bind(R.id.stamp_download_detail_sale_badge_img) ImageView saleBadgeView;
    @Bind(R.id.stamp_download_detail_regular_price) TextView regularPriceView;
    @Bind(R.id.stamp_download_detail_limited_badge_img)
    ImageView limitedBadgeView;
    @Bind(R.id.stamp_item_animated) View animatedIcon;
    @Bind(R.id.stamp_progress) RainbowProgress progress;
    /**
     * Set to true in bind when the owned item's section meta reports it has expired; setButtonType
     * then shows a disabled button.
     */
    private boolean isExpired;

    public InfoViewHolder(ViewGroup root, SectionDetailHolderParam param, OnItemClickListener listener) {
        super(root, param);
        itemClickListener = listener;
        ButterKnife.bind(this, root);
    }

    @Override
    public void bind(int position) {
        // Apply skin resource.
        ResType.BG.apply(sectionInfoBg, Option.DEEPCOPY,
                StyleGuide.WHITE, StyleGuide.FG01_03);

        ResType.BG.apply(downloadBtn, Option.RIPPLE_DEEPCOPY,
                StyleGuide.SHOP_DOWNLOAD_BTN);
        ResType.TEXT.apply(downloadBtn, StyleGuide.DOWNLOAD_TEXT);

        downloadBtn.setOnClickListener(v -> itemClickListener.onDownloadClick());

        // Sponsor
        final String imageUrl = param.detail.getRepresentativeUrl();
        // Animated stamps use the thumbnail cached on param if there is one. Otherwise Glide
        // downloads the file, it is decoded through SHOP_SUB_EXECUTOR, and the result is shown and
        // cached. A later bind with the same param then takes the cached branch and skips the
        // download.
        if (param.detail.isAnimatedStamp()) {
            final BitmapHolderDrawable animatedThumb = param.animatedThumb;
            if (animatedThumb != null) {
                sponsorImageView.setImageDrawable(animatedThumb);
            } else {
                progress.setVisibility(View.VISIBLE);
                Glide.with(context)
                        .load(imageUrl)
                        .downloadOnly(new SimpleTarget<File>() {
                            @Override
                            public void onResourceReady(final File resource, GlideAnimation<? super File> glideAnimation) {
                                // If the decode throws, completed is false and onResult returns
                                // early, so the progress indicator stays visible and nothing is
                                // cached.
                                new HandyAsyncTaskEx(new HandyAsyncCommandEx() {
                                    BitmapHolderDrawable drawable;
                                    @Override
                                    public boolean executeExceptionSafely() throws Exception {
                                        final BitmapWrapper target = BitmapWrapper.wrap(NBitmapFactory.decodeFile(resource.toString()));
                                        final BitmapHolder holder = new BitmapHolder(target);
                                        drawable = new BitmapHolderDrawable(holder, context.getResources());
                                        return true;
                                    }

                                    @Override
                                    public void onResult(boolean completed, Exception error) {
                                        if (!completed) return;
                                        animatedIcon.setVisibility(View.VISIBLE);
                                        progress.setVisibility(View.GONE);
                                        sponsorImageView.setImageDrawable(drawable);
                                        drawable.aniStart(1);
                                        // Caching here is what lets the animatedThumb != null
                                        // branch above skip the download the next time this param
                                        // is bound.
                                        param.animatedThumb = drawable;
                                    }
                                }).executeOnExecutor(ThreadingPolicy.SHOP_SUB_EXECUTOR);

                            }
                        });

            }
            // The tap replays the animation only once a BitmapHolderDrawable has been set, whether
            // cached or freshly decoded; before that a tap does nothing.
            sponsorImageView.setOnClickListener(v -> {
                if (sponsorImageView.getDrawable() instanceof BitmapHolderDrawable)
                    ((BitmapHolderDrawable) sponsorImageView.getDrawable()).aniStart(1);
            });
        } else {
            Glide.with(context)
                    .load(imageUrl)
                    .into(sponsorImageView);
            // Clears any replay listener that an earlier animated bind left on this view.
            sponsorImageView.setOnClickListener(null);
        }
        authorView.setText(param.detail.author);
        // A blank link hides the homepage icon; a non-blank link only attaches the click handler.
        if (StringUtils.isBlank(param.detail.link))
            homepageView.setVisibility(View.GONE);
        else
            homepageView.setOnClickListener(v -> itemClickListener.onHomepageClick());

        AbstractSectionDetail detail = param.detail;
        boolean isStamp = detail instanceof StampSectionDetail;

        // Frames get a top-to-bottom gradient between the two colour codes of the detail. All
        // other resource types get a solid colour from backgroundColor.
        if (param.resourceType == ResourceType.FRAME) {
            GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{detail.getBackgroundColorCode(), detail.getEndBackgroundColorCode()});
            gradient.setCornerRadius(GraphicUtils.dipsToPixels(3f));
            // Width is 3/4 of the current height, so a 400px tall view gets w = 300. Before layout
            // the height is 0, so the width is set again once a layout gives a height.
            int w = (int) ((bgImageView.getHeight()) / 4f * 3f);
            bgImageView.setImageDrawable(gradient);
            bgImageView.getLayoutParams().width = w;
            bgImageView.invalidate();
            // A width of 0 means no layout has happened yet, so the listener waits for the first
            // pass with a non-zero height. For example, a height of 400 gives a width of 300.
            if (w == 0) {
                bgImageView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        int height = bottom - top;
                        // Zero-height passes are skipped, and the listener stays attached until a
                        // real height arrives.
                        if (height == 0) return;
                        // Removing the listener first means the width is set only once, even
                        // though the requestLayout below triggers another layout pass.
                        v.removeOnLayoutChangeListener(this);
                        v.getLayoutParams().width = (int) (height / 4f * 3f);
                        // requestLayout is posted so the new width is applied in a later layout
                        // pass, not inside the one now calling back.
                        v.post(v::requestLayout);
                    }
                });
            }
        } else {
            final String backgroundColor = detail.backgroundColor;
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse. When
            // backgroundColor is null, the image view keeps whatever drawable it already had.
            if (backgroundColor != null) {
                int color = Color.parseColor(backgroundColor);
                GradientDrawable background = new GradientDrawable();
                background.setCornerRadius(GraphicUtils.dipsToPixels(3f));
                background.setColor(color);
                bgImageView.setImageDrawable(background);
            }
        }
        // Basic information
        nameView.setText(param.detail.name);
        downloadableDateView.setText(DateHelper.getDownloadableDateString(context,
                param.detail.getDownloadableDate()));

        String text;
        // Three cases, checked in order. If the id is not in the container's full id list, the row
        // shows the available-days text. If it is in the list and its meta is expired, the row
        // shows the expired text and isExpired is set. Otherwise the row shows the validity
        // string.
        if (!param.resourceType.getOverallContainer().getIdFullList().contains(param.detail.getId())) {
            text = DateHelper.getAvailableDaysString(context, param.detail.availableDays);
        } else if (param.detail.getSectionMeta().isExpired()) {
            isExpired = true;
            text = downloadBtn.getContext().getString(R.string.valid_for_expired);
        } else {
            text = DateHelper.getValidateString(downloadBtn.getContext(), param.detail);
        }
        availableDaysView.setText(text);

        // packageSize is converted to MB by dividing by 1024 twice. For example, 2,621,440 gives
        // 2.5 and shows "2.5", while 50,000 gives about 0.048, which is under 0.1 and shows the
        // small-size string. Locale.ENGLISH keeps the decimal separator a dot.
        float mb = param.detail.packageSize / 1024f / 1024.0f;
        if (mb >= 0.1f) {
            String size = String.format(Locale.ENGLISH, "%.1f", mb);
            capacityView.setText(String.format(context.getString(R.string.text_font_download_size), size));
        } else {
            capacityView.setText(R.string.text_font_download_small_size);
        }
        if (StringUtils.isBlank(param.detail.description)) {
            descriptionView.setText("");
            descriptionView.setVisibility(View.GONE);
        } else {
            descriptionView.setText(param.detail.description);
            descriptionView.setVisibility(View.VISIBLE);
        }

        // The price text is computed once and shared by both steps. bindPromotion must run after
        // bindPaid because it overwrites priceView with the free label and moves this price into
        // the struck-through regular price.
        final String price = param.detail.getPriceText(context);
        bindPaid(price);
        bindPromotion(price);

        // Runs last because it reads isExpired, set above.
        setButtonType(downloadBtn);
    }

    /**
     * Paid items swap the downloadable-date row for the price layout. The discount and limited
     * badges appear only once isPriceWellLoading() is true. An unpaid limited item instead gets
     * the limited badge plus its downloadable date, shown with the downloadable_date string.
     */
    private void bindPaid(final String price) {
        if (param.detail.saleType == SaleType.PAID) {
            downloadableDateView.setVisibility(View.GONE);
            priceLayout.setVisibility(View.VISIBLE);
            priceView.setText(price);

            if (param.detail.isPriceWellLoading()) {
                if (param.detail.discounted) {
                    saleBadgeView.setVisibility(View.VISIBLE);
                    regularPriceView.setVisibility(View.VISIBLE);
                    // The strike-through flag is OR-ed in, so the paint flags already on the view
                    // are kept.
                    regularPriceView.setPaintFlags(regularPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG );
                    regularPriceView.setText(param.detail.getRegularPriceText());
                }
                if (param.detail.isLimited()) {
                    limitedBadgeView.setVisibility(View.VISIBLE);
                    // Without an explicit locale, SimpleDateFormat takes the device default
                    // locale.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    limitedDaysView.setVisibility(View.VISIBLE);
                    limitedDaysView.setText(String.format(
                            context.getString(R.string.valid_for_limited),
                            format.format(param.detail.getDownloadableDate())));
                    limitedDaysView.setTextColor(SkinHelper.getColorFromAttr(R.attr.color_fg04_01));
                }
            }
        } else if (param.detail.isLimited()) {
            downloadableDateView.setVisibility(View.GONE);
            limitedBadgeView.setVisibility(View.VISIBLE);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            limitedDaysView.setVisibility(View.VISIBLE);
            limitedDaysView.setText(String.format(
                    context.getString(R.string.downloadable_date),
                    format.format(param.detail.getDownloadableDate())));
        }
    }

    /**
     * Only acts when a promotion model exists and the price has loaded. It then shows the free
     * label as the price and the real price struck through.
     */
    private void bindPromotion(final String price) {
        if (param.detail.promotionModel == null) return;
        if (!param.detail.isPriceWellLoading()) return;
        priceLayout.setVisibility(View.VISIBLE);
        regularPriceView.setVisibility(View.VISIBLE);
        priceView.setText(R.string.price_free);
        regularPriceView.setPaintFlags(regularPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG );
        regularPriceView.setText(price);
    }

    /**
     * While a download is running, or once a paid item is downloaded, the button is left exactly
     * as it is. Otherwise the type is recomputed and stored in param, and the first matching rule
     * sets the button: paid and downloaded shows a disabled "downloaded" label; expired is
     * disabled; promotions with mission NONE, or an advertised app already downloaded, show
     * purchased or free download; an advertised app not yet downloaded is disabled. Any other
     * promotion mission falls through to the stored type's own setButton.
     */
    private void setButtonType(Button downloadBtn) {
        if (param.downloadBtnType == DownloadButtonType.DOWNLOADING ||
                (param.downloadBtnType == DownloadButtonType.DOWNLOADED &&
                        param.detail.saleType == SaleType.PAID))
            return;

        param.downloadBtnType = buildDownloadBtnType(param.detail.getSectionMeta(), param.downloadBtnType);
        if (param.downloadBtnType == DownloadButtonType.DOWNLOADED &&
                param.detail.saleType == SaleType.PAID) {
            DownloadButtonType.setButtonStatus(downloadBtn, false,R.string.downloaded, 0);
            return;
        }
        if (isExpired) {
            DownloadButtonType.DISABLE_DOWNLOAD.setButton(downloadBtn);
            return;
        }

        if (param.detail.isPromotion()) {
            switch (param.detail.promotionModel.missionType) {
                case NONE:
                    if (param.detail.isPurchased())
                        DownloadButtonType.PURCHASED_DOWNLOAD.setButton(downloadBtn);
                    else
                        DownloadButtonType.FREE_DOWNLOAD.setButton(downloadBtn);
                    return;

                case APP_ADVERTISEMENT:
                    if (param.detail.promotionModel.appDownloaded) {
                        if (param.detail.isPurchased())
                            DownloadButtonType.PURCHASED_DOWNLOAD.setButton(downloadBtn);
                        else
                            DownloadButtonType.FREE_DOWNLOAD.setButton(downloadBtn);
                    } else {
                        DownloadButtonType.DISABLE_DOWNLOAD.setButton(downloadBtn);
                    }
                    return;

                default:
                    break;
            }
        }
        param.downloadBtnType.setButton(downloadBtn);

        // Apart from PURCHASED_DOWNLOAD, the button is disabled when the item cannot be downloaded
        // in the current locale. This runs after setButton, so it overrides whatever enabled state
        // setButton chose.
        if (param.downloadBtnType != DownloadButtonType.PURCHASED_DOWNLOAD &&
                !param.detail.isDownloadableInLocale()) {
            downloadBtn.setEnabled(false);
        }
    }


    /**
     * The first matching rule wins. A downloaded item becomes DOWNLOADED whether paid or not. For
     * paid items the order is: purchased and valid, then no market price, then PURCHASE. A free
     * item that is not downloaded returns the incoming type unchanged. For example, a paid item
     * whose currentPrice is blank and which is not purchased gives DISABLE_PURCHASE.
     */
    private DownloadButtonType buildDownloadBtnType(SectionMeta sectionMeta,
                                                     DownloadButtonType downloadButtonType) {
        final boolean isPaid = param.detail.saleType == SaleType.PAID;

        if (sectionMeta.isDownloaded()) {
            // downloaded
            downloadButtonType = DownloadButtonType.DOWNLOADED;

        } else if (isPaid && param.detail.isPurchasedAndValid()) {
            // purchased and downloadable
            downloadButtonType = DownloadButtonType.PURCHASED_DOWNLOAD;

        } else if (isPaid &&
                (param.detail.marketInfo == null ||
                        StringUtils.isBlank(param.detail.marketInfo.currentPrice))) {

            // paid but no market price available
            downloadButtonType = DownloadButtonType.DISABLE_PURCHASE;

        } else if (isPaid) {
            // paid and not purchased or no longer valid
            downloadButtonType = DownloadButtonType.PURCHASE;
        }

        return downloadButtonType;
    }
}
