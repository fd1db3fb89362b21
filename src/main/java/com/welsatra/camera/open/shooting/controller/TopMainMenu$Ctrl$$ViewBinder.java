/*
 * Butter Knife binder that attaches click handlers from five top-menu buttons to the matching
 * methods of a TopMainMenu.Ctrl. It stores no view fields.
 */
package com.welsatra.camera.open.shooting.controller;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.welsatra.camera.open.R;

/**
 * bind looks up each button under source and wraps each target method in its own
 * DebouncingOnClickListener. The local view variable is reused for every lookup.
 */
public class TopMainMenu$Ctrl$$ViewBinder<T extends TopMainMenu.Ctrl> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is absent under source, and the quoted text names the
    // method in that error.
    view = finder.findRequiredView(source, R.id.close_btn, "method 'onClickClose'");
    // DebouncingOnClickListener drops a click that arrives before the previous click's reset has
    // run, so a quick double tap fires onClickClose once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickClose();
      }
    });
    view = finder.findRequiredView(source, R.id.home_btn, "method 'onClickHome'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickHome();
      }
    });
    view = finder.findRequiredView(source, R.id.section_layout, "method 'onClickSection'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSection();
      }
    });
    view = finder.findRequiredView(source, R.id.switch_btn, "method 'onClickSwitch'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSwitch();
      }
    });
    view = finder.findRequiredView(source, R.id.top_more_btn, "method 'onClickMore'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMore();
      }
    });
  }

  /**
   * Left empty because bind assigned no fields on target, so there is nothing to clear.
   */
  @Override
  public void unbind(T target) {
  }
}
