/*
 * Binds the views of one shop section order row into ShopSectionOrderAdapter.ViewHolder, as
 * ButterKnife.bind requests when a row is created. bind looks up each id within the row through
 * the finder and, for fields typed narrower than View, casts the found view to the field's type.
 * The quoted text names the field in the error raised when a required view is missing. unbind
 * nulls every bound field so the holder no longer refers to the row's views.
 */
package com.welsatra.camera.open.edit.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.welsatra.camera.open.R;

public class ShopSectionOrderAdapter$ViewHolder$$ViewBinder<T extends ShopSectionOrderAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Fields typed View are assigned directly without a cast.
    view = finder.findRequiredView(source, R.id.section_order_item, "field 'layout'");
    target.layout = view;
    view = finder.findRequiredView(source, R.id.section_order_trash_icon, "field 'trashIcon'");
    target.trashIcon = finder.castView(view, R.id.section_order_trash_icon, "field 'trashIcon'");
    view = finder.findRequiredView(source, R.id.section_order_img, "field 'sectionImg'");
    target.sectionImg = finder.castView(view, R.id.section_order_img, "field 'sectionImg'");
    view = finder.findRequiredView(source, R.id.section_order_main_text, "field 'mainText'");
    target.mainText = finder.castView(view, R.id.section_order_main_text, "field 'mainText'");
    view = finder.findRequiredView(source, R.id.section_order_vaild_text, "field 'vaildText'");
    target.vaildText = finder.castView(view, R.id.section_order_vaild_text, "field 'vaildText'");
    view = finder.findRequiredView(source, R.id.section_order_gototop, "field 'gotoTop'");
    target.gotoTop = finder.castView(view, R.id.section_order_gototop, "field 'gotoTop'");
    view = finder.findRequiredView(source, R.id.section_order_download_layout, "field 'downloadLayout'");
    target.downloadLayout = finder.castView(view, R.id.section_order_download_layout, "field 'downloadLayout'");
    view = finder.findRequiredView(source, R.id.section_order_download_icon, "field 'downloadIcon'");
    target.downloadIcon = view;
    view = finder.findRequiredView(source, R.id.section_order_download_cancel, "field 'downloadCancelIcon'");
    target.downloadCancelIcon = view;
    view = finder.findRequiredView(source, R.id.section_order_download_loading, "field 'downloadLoadingIcon'");
    target.downloadLoadingIcon = view;
    // The animated marker uses a stamp item id, so the row layout must include a view with that
    // id.
    view = finder.findRequiredView(source, R.id.stamp_item_animated, "field 'animatedIcon'");
    target.animatedIcon = view;
  }

  /**
   * Clears the same eleven fields that bind set.
   */
  @Override public void unbind(T target) {
    target.layout = null;
    target.trashIcon = null;
    target.sectionImg = null;
    target.mainText = null;
    target.vaildText = null;
    target.gotoTop = null;
    target.downloadLayout = null;
    target.downloadIcon = null;
    target.downloadCancelIcon = null;
    target.downloadLoadingIcon = null;
    target.animatedIcon = null;
  }
}
