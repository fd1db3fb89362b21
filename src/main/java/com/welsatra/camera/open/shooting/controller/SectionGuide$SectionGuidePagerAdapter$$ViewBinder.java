/*
 * Binds one guide pager page to its adapter. It looks up the ratio row and the grid list by id and
 * gives the three ratio buttons debouncing click listeners that all call onClickRatio. bind fails
 * fast through findRequiredView if any id is absent from the page. unbind clears the two fields,
 * but the listeners stay attached to the views.
 */
package com.welsatra.camera.open.shooting.controller;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.welsatra.camera.open.R;

public class SectionGuide$SectionGuidePagerAdapter$$ViewBinder<T extends SectionGuide.SectionGuidePagerAdapter> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    target.ratioLayout = finder.findRequiredView(source, R.id.take_section_ratio_layout, "field 'ratioLayout'");
    view = finder.findRequiredView(source, R.id.section_pager_recycler_view, "field 'rv'");
    // castView gives back the list as the field's type, reusing the view that was already found
    // rather than searching again.
    target.rv = finder.castView(view, R.id.section_pager_recycler_view, "field 'rv'");
    // All three ratio buttons share one handler, which tells them apart by view id through
    // RatioButtonType.valueOf(int).
    view = finder.findRequiredView(source, R.id.take_section_ratio_3_4, "method 'onClickRatio'");
    ((View)view).setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickRatio(v);
      }
    });
    view = finder.findRequiredView(source, R.id.take_section_ratio_1_1, "method 'onClickRatio'");
    ((View)view).setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickRatio(v);
      }
    });
    view = finder.findRequiredView(source, R.id.take_section_ratio_9_16, "method 'onClickRatio'");
    ((View)view).setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickRatio(v);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the two fields are cleared here; the click listeners set in bind stay on the button
    // views.
    target.ratioLayout = null;
    target.rv = null;
  }
}
