/*
 * Fills the view fields of an InfoViewHolder from its view tree, and clears them again. bind works
 * through the fields in a fixed sequence, reusing one local view variable: each step looks a view
 * up by resource id in source and, for typed fields, casts it before storing it on the target.
 * unbind sets every field that bind fills back to null. bind has to run before the holder touches
 * any of these fields.
 */
package com.welsatra.camera.open.shop.detail;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.widget.RainbowProgress;

/**
 * T is bounded by InfoViewHolder rather than fixed to it, so a subclass of the holder can be
 * passed in and still get these same fields filled.
 */
public class InfoViewHolder$$ViewBinder<T extends InfoViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the object the finder searches; InfoViewHolder passes the root ViewGroup it gets in
   * its constructor. The description string in each call, such as "field 'downloadBtn'", is what
   * ButterKnife puts in the error it raises when a required id is missing or a cast fails.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.download_btn, "field 'downloadBtn'");
    target.downloadBtn = finder.castView(view, R.id.download_btn, "field 'downloadBtn'");
    view = finder.findRequiredView(source, R.id.section_info_bg, "field 'sectionInfoBg'");
    // sectionInfoBg is declared as a plain View, so the looked-up view is stored without a
    // castView step.
    target.sectionInfoBg = view;
    view = finder.findRequiredView(source, R.id.stamp_download_detail_sponsor_bg, "field 'bgImageView'");
    target.bgImageView = finder.castView(view, R.id.stamp_download_detail_sponsor_bg, "field 'bgImageView'");
    view = finder.findRequiredView(source, R.id.stamp_download_detail_sponsor_img, "field 'sponsorImageView'");
    target.sponsorImageView = finder.castView(view, R.id.stamp_download_detail_sponsor_img, "field 'sponsorImageView'");
    view = finder.findRequiredView(source, R.id.stamp_download_detail_author, "field 'authorView'");
    target.authorView = finder.castView(view, R.id.stamp_download_detail_author, "field 'authorView'");
    view = finder.findRequiredView(source, R.id.stamp_download_detail_homepage, "field 'homepageView'");
    target.homepageView = finder.castView(view, R.id.stamp_download_detail_homepage, "field 'homepageView'");
    view = finder.findRequiredView(source, R.id.stamp_download_detail_name, "field 'nameView'");
    target.nameView = finder.castView(view, R.id.stamp_download_detail_name, "field 'nameView'");
    view = finder.findRequiredView(source, R.id.stamp_download_detail_downloadable_date, "field 'downloadableDateView'");
    target.downloadableDateView = finder.castView(view, R.id.stamp_download_detail_downloadable_date, "field 'downloadableDateView'");
    view = finder.findRequiredView(source, R.id.stamp_download_detail_available_days, "field 'availableDaysView'");
    target.availableDaysView = finder.castView(view, R.id.stamp_download_detail_available_days, "field 'availableDaysView'");
    view = finder.findRequiredView(source, R.id.stamp_download_detail_limited_days, "field 'limitedDaysView'");
    target.limitedDaysView = finder.castView(view, R.id.stamp_download_detail_limited_days, "field 'limitedDaysView'");
    view = finder.findRequiredView(source, R.id.stamp_download_detail_file_capacity, "field 'capacityView'");
    target.capacityView = finder.castView(view, R.id.stamp_download_detail_file_capacity, "field 'capacityView'");
    view = finder.findRequiredView(source, R.id.stamp_download_detail_description, "field 'descriptionView'");
    target.descriptionView = finder.castView(view, R.id.stamp_download_detail_description, "field 'descriptionView'");
    view = finder.findRequiredView(source, R.id.stamp_download_detail_price_layout, "field 'priceLayout'");
    target.priceLayout = finder.castView(view, R.id.stamp_download_detail_price_layout, "field 'priceLayout'");
    view = finder.findRequiredView(source, R.id.stamp_download_detail_price, "field 'priceView'");
    target.priceView = finder.castView(view, R.id.stamp_download_detail_price, "field 'priceView'");
    view = finder.findRequiredView(source, R.id.stamp_download_detail_sale_badge_img, "field 'saleBadgeView'");
    target.saleBadgeView = finder.castView(view, R.id.stamp_download_detail_sale_badge_img, "field 'saleBadgeView'");
    view = finder.findRequiredView(source, R.id.stamp_download_detail_regular_price, "field 'regularPriceView'");
    target.regularPriceView = finder.castView(view, R.id.stamp_download_detail_regular_price, "field 'regularPriceView'");
    view = finder.findRequiredView(source, R.id.stamp_download_detail_limited_badge_img, "field 'limitedBadgeView'");
    target.limitedBadgeView = finder.castView(view, R.id.stamp_download_detail_limited_badge_img, "field 'limitedBadgeView'");
    view = finder.findRequiredView(source, R.id.stamp_item_animated, "field 'animatedIcon'");
    // animatedIcon is also a plain View, so no cast is needed here either.
    target.animatedIcon = view;
    view = finder.findRequiredView(source, R.id.stamp_progress, "field 'progress'");
    // progress is a RainbowProgress, so the layout must use that widget for this id, or castView
    // fails here.
    target.progress = finder.castView(view, R.id.stamp_progress, "field 'progress'");
  }

  /**
   * Nulls the same fields that bind set, so the holder stops holding references to the views once
   * it is unbound.
   */
  @Override public void unbind(T target) {
    target.downloadBtn = null;
    target.sectionInfoBg = null;
    target.bgImageView = null;
    target.sponsorImageView = null;
    target.authorView = null;
    target.homepageView = null;
    target.nameView = null;
    target.downloadableDateView = null;
    target.availableDaysView = null;
    target.limitedDaysView = null;
    target.capacityView = null;
    target.descriptionView = null;
    target.priceLayout = null;
    target.priceView = null;
    target.saleBadgeView = null;
    target.regularPriceView = null;
    target.limitedBadgeView = null;
    target.animatedIcon = null;
    target.progress = null;
  }
}
