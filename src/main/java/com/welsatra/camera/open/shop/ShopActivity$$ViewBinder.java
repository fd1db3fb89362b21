/*
 * Binds the shop screen's views into a ShopActivity's fields by resource id, and clears them
 * again. bind looks up each view in source through the finder. Typed fields are cast with
 * castView, while progress and errorLayout are stored as plain View. unbind nulls the same
 * thirteen fields that bind fills, so the two lists must stay in step when a field is added or
 * removed.
 */
package com.welsatra.camera.open.shop;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.gallery.widget.AutoFitTextView;

public class ShopActivity$$ViewBinder<T extends com.welsatra.camera.open.shop.ShopActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws if an id is absent from source. The quoted description names the field
   * in that error, so every view listed here must exist in the layout being bound.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.webview, "field 'webView'");
    target.webView = finder.castView(view, R.id.webview, "field 'webView'");
    view = finder.findRequiredView(source, R.id.progress, "field 'progress'");
    // The progress field is typed View, so the found view is assigned directly with no cast.
    target.progress = view;
    view = finder.findRequiredView(source, R.id.left_image, "field 'leftImage'");
    target.leftImage = finder.castView(view, R.id.left_image, "field 'leftImage'");
    view = finder.findRequiredView(source, R.id.left_text, "field 'leftText'");
    target.leftText = finder.castView(view, R.id.left_text, "field 'leftText'");
    view = finder.findRequiredView(source, R.id.right_image, "field 'rightImage'");
    target.rightImage = finder.castView(view, R.id.right_image, "field 'rightImage'");
    view = finder.findRequiredView(source, R.id.right_text, "field 'rightText'");
    target.rightText = finder.castView(view, R.id.right_text, "field 'rightText'");
    view = finder.findRequiredView(source, R.id.center_text, "field 'centerText'");
    target.centerText = finder.castView(view, R.id.center_text, "field 'centerText'");
    view = finder.findRequiredView(source, R.id.center_tab_stamp, "field 'centerTabStamp'");
    target.centerTabStamp = finder.castView(view, R.id.center_tab_stamp, "field 'centerTabStamp'");
    view = finder.findRequiredView(source, R.id.center_tab_stamp_newmark, "field 'centerTabStampNewMark'");
    target.centerTabStampNewMark = finder.castView(view, R.id.center_tab_stamp_newmark, "field 'centerTabStampNewMark'");
    view = finder.findRequiredView(source, R.id.center_tab_frame, "field 'centerTabFrame'");
    target.centerTabFrame = finder.castView(view, R.id.center_tab_frame, "field 'centerTabFrame'");
    view = finder.findRequiredView(source, R.id.center_tab_frame_newmark, "field 'centerTabFrameNewMark'");
    target.centerTabFrameNewMark = finder.castView(view, R.id.center_tab_frame_newmark, "field 'centerTabFrameNewMark'");
    view = finder.findRequiredView(source, R.id.center_tab, "field 'centerTab'");
    target.centerTab = finder.castView(view, R.id.center_tab, "field 'centerTab'");
    view = finder.findRequiredView(source, R.id.shop_layout_error, "field 'errorLayout'");
    // The error layout is kept as a plain View, like progress.
    target.errorLayout = view;
  }

  /**
   * Drops every bound reference so the activity no longer holds its views after teardown. Any
   * field added to bind needs a matching null here.
   */
  @Override public void unbind(T target) {
    target.webView = null;
    target.progress = null;
    target.leftImage = null;
    target.leftText = null;
    target.rightImage = null;
    target.rightText = null;
    target.centerText = null;
    target.centerTabStamp = null;
    target.centerTabStampNewMark = null;
    target.centerTabFrame = null;
    target.centerTabFrameNewMark = null;
    target.centerTab = null;
    target.errorLayout = null;
  }
}
