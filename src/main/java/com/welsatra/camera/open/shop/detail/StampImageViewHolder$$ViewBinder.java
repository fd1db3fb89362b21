/*
 * Looks up the row layout and the cover view by id in the given source and stores them in the
 * holder's fields. Unbind sets both fields back to null.
 */
package com.welsatra.camera.open.shop.detail;

import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.welsatra.camera.open.R;

public class StampImageViewHolder$$ViewBinder<T extends StampImageViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails instead of returning null when the id is absent, and the quoted field
    // name is used in that failure message.
    view = finder.findRequiredView(source, R.id.camera_grid_row_item_layout, "field 'rowLayout'");
    target.rowLayout = (ViewGroup) finder.castView(view, R.id.camera_grid_row_item_layout, "field 'rowLayout'");
    view = finder.findRequiredView(source, R.id.camera_grid_row_cover, "field 'cover'");
    target.cover = view;
  }

  @Override public void unbind(T target) {
    target.rowLayout = null;
    target.cover = null;
  }
}
