/*
 * Looks up the series title text view in the source and assigns it to the holder's titleView,
 * failing if the id is absent. unbind clears the field again.
 */
package com.welsatra.camera.open.shop.detail;

import android.view.View;

import butterknife.ButterKnife;

import com.welsatra.camera.open.R;

public class SeriesTitleViewHolder$$ViewBinder<T extends SeriesTitleViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.stamp_download_detail_series_title, "field 'titleView'");
    target.titleView = finder.castView(view, R.id.stamp_download_detail_series_title, "field 'titleView'");
  }

  @Override public void unbind(T target) {
    target.titleView = null;
  }
}
