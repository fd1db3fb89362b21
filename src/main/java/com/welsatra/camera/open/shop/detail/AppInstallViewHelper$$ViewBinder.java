/*
 * Binds the app-install panel, its description text and its install button into an
 * AppInstallViewHelper by resource id, and nulls them on unbind. Every view is required, so a
 * layout without any of these ids fails at bind time.
 */
package com.welsatra.camera.open.shop.detail;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.welsatra.camera.open.R;

public class AppInstallViewHelper$$ViewBinder<T extends com.welsatra.camera.open.shop.detail.AppInstallViewHelper> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.section_detail_app_install_layout, "field 'appInstallView'");
    // The panel field is typed View, so only the description and button go through castView.
    target.appInstallView = view;
    view = finder.findRequiredView(source, R.id.app_install_description, "field 'appInstallDesc'");
    target.appInstallDesc = finder.castView(view, R.id.app_install_description, "field 'appInstallDesc'");
    view = finder.findRequiredView(source, R.id.app_install_btn, "field 'appInstallBtn'");
    target.appInstallBtn = finder.castView(view, R.id.app_install_btn, "field 'appInstallBtn'");
  }

  @Override public void unbind(T target) {
    target.appInstallView = null;
    target.appInstallDesc = null;
    target.appInstallBtn = null;
  }
}
