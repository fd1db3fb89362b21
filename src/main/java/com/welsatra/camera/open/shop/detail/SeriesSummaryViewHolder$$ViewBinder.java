/*
 * Wires the views of a series summary row to the holder's fields. bind looks up each id in the
 * source view and stores it on the target, and unbind clears the same fields. findRequiredView
 * fails when an id is missing, so the layout must contain all six ids.
 */
package com.welsatra.camera.open.shop.detail;

import android.view.View;

import butterknife.ButterKnife;

import com.welsatra.camera.open.R;

public class SeriesSummaryViewHolder$$ViewBinder<T extends SeriesSummaryViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup carries the field name in its message, which identifies the field whose view was
    // not found.
    view = finder.findRequiredView(source, R.id.layout_stamp_item, "field 'layout'");
    target.layout = finder.castView(view, R.id.layout_stamp_item, "field 'layout'");
    view = finder.findRequiredView(source, R.id.title_text, "field 'titleView'");
    target.titleView = finder.castView(view, R.id.title_text, "field 'titleView'");
    view = finder.findRequiredView(source, R.id.price_text, "field 'priceView'");
    target.priceView = finder.castView(view, R.id.price_text, "field 'priceView'");
    view = finder.findRequiredView(source, R.id.big_stamp_image, "field 'bigImage'");
    target.bigImage = finder.castView(view, R.id.big_stamp_image, "field 'bigImage'");
    view = finder.findRequiredView(source, R.id.thumb_image_layout, "field 'smallImageLayout'");
    target.smallImageLayout = finder.castView(view, R.id.thumb_image_layout, "field 'smallImageLayout'");
    view = finder.findRequiredView(source, R.id.stamp_item_animated, "field 'animated'");
    // The animated marker is a plain View, so it is stored without a cast.
    target.animated = view;
  }

  @Override public void unbind(T target) {
    // Clearing the fields stops the holder from keeping references to the row's views after
    // unbinding.
    target.layout = null;
    target.titleView = null;
    target.priceView = null;
    target.bigImage = null;
    target.smallImageLayout = null;
    target.animated = null;
  }
}
