/*
 * Copies views from an AbstractShopSectionDetailActivity layout into that activity's fields, and
 * later clears them. bind looks up each view by resource id in the source through the finder,
 * casts it to the field's declared type and stores it on the target. unbind nulls the same
 * thirteen fields. The two methods must stay in step: a field added to one needs a matching line
 * in the other, and each field must be non-private in the target's package for these direct
 * assignments to compile.
 */
package com.welsatra.camera.open.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.welsatra.camera.open.R;

public class AbstractShopSectionDetailActivity$$ViewBinder<T extends AbstractShopSectionDetailActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup here is required. In ButterKnife, findRequiredView throws when the id is absent
   * from the source, and the quoted text names the field in that error, so all thirteen ids must
   * exist in the bound layout. castView reports a type mismatch using the same text.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.contents_layout, "field 'contentsLayout'");
    target.contentsLayout = finder.castView(view, R.id.contents_layout, "field 'contentsLayout'");
    view = finder.findRequiredView(source, R.id.deco_title_text, "field 'decoTitleText'");
    target.decoTitleText = finder.castView(view, R.id.deco_title_text, "field 'decoTitleText'");
    view = finder.findRequiredView(source, R.id.title_line, "field 'titleLine'");
    // titleLine takes the found view as it is, with no castView call, so no type check is made for
    // it.
    target.titleLine = view;
    view = finder.findRequiredView(source, R.id.section_detail_loading_view, "field 'loadingView'");
    target.loadingView = finder.castView(view, R.id.section_detail_loading_view, "field 'loadingView'");
    view = finder.findRequiredView(source, R.id.app_install_description, "field 'appInstallDescription'");
    target.appInstallDescription = finder.castView(view, R.id.app_install_description, "field 'appInstallDescription'");
    view = finder.findRequiredView(source, R.id.app_install_btn, "field 'appInstallBtn'");
    target.appInstallBtn = finder.castView(view, R.id.app_install_btn, "field 'appInstallBtn'");
    view = finder.findRequiredView(source, R.id.camera_mustbuy_stub, "field 'cameraMustbuyStub'");
    target.cameraMustbuyStub = finder.castView(view, R.id.camera_mustbuy_stub, "field 'cameraMustbuyStub'");
    view = finder.findRequiredView(source, R.id.section_detail_list, "field 'listView'");
    target.listView = finder.castView(view, R.id.section_detail_list, "field 'listView'");
    view = finder.findRequiredView(source, R.id.section_detail_preview, "field 'preview'");
    target.preview = finder.castView(view, R.id.section_detail_preview, "field 'preview'");
    view = finder.findRequiredView(source, R.id.section_detail_error_layout, "field 'errorLayout'");
    target.errorLayout = finder.castView(view, R.id.section_detail_error_layout, "field 'errorLayout'");
    view = finder.findRequiredView(source, R.id.download_error_image, "field 'errorImage'");
    target.errorImage = finder.castView(view, R.id.download_error_image, "field 'errorImage'");
    view = finder.findRequiredView(source, R.id.download_error_text, "field 'errorText'");
    target.errorText = finder.castView(view, R.id.download_error_text, "field 'errorText'");
    view = finder.findRequiredView(source, R.id.download_refresh_btn, "field 'refreshBtn'");
    target.refreshBtn = finder.castView(view, R.id.download_refresh_btn, "field 'refreshBtn'");
  }

  /**
   * Nulling each field drops the target's references to the views, so any use of these fields
   * after unbind sees null.
   */
  @Override
  public void unbind(T target) {
    target.contentsLayout = null;
    target.decoTitleText = null;
    target.titleLine = null;
    target.loadingView = null;
    target.appInstallDescription = null;
    target.appInstallBtn = null;
    target.cameraMustbuyStub = null;
    target.listView = null;
    target.preview = null;
    target.errorLayout = null;
    target.errorImage = null;
    target.errorText = null;
    target.refreshBtn = null;
  }
}
