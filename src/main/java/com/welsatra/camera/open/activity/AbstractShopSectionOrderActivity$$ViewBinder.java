/*
 * Wires the section order screen's title, edit button, done button and list into
 * AbstractShopSectionOrderActivity fields, and routes clicks on both buttons to the target's
 * onClickEditBtn. unbind nulls the four fields it set but leaves the click listeners on the views.
 */
package com.welsatra.camera.open.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.welsatra.camera.open.R;

public class AbstractShopSectionOrderActivity$$ViewBinder<T extends AbstractShopSectionOrderActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.deco_title_text, "field 'decoTitleText'");
    target.decoTitleText = finder.castView(view, R.id.deco_title_text, "field 'decoTitleText'");
    view = finder.findRequiredView(source, R.id.edit_btn, "field 'editBtn' and method 'onClickEditBtn'");
    target.editBtn = finder.castView(view, R.id.edit_btn, "field 'editBtn'");
    // DebouncingOnClickListener drops a second click that arrives before the first has been
    // handled, so a quick double tap reaches onClickEditBtn only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickEditBtn(clicked);
      }
    });
    // The done button shares the edit button's handler, because onClickEditBtn toggles the mode no
    // matter which button was pressed.
    view = finder.findRequiredView(source, R.id.done_btn, "field 'doneBtn' and method 'onClickEditBtn'");
    target.doneBtn = finder.castView(view, R.id.done_btn, "field 'doneBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickEditBtn(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.section_order_list, "field 'listView'");
    target.listView = finder.castView(view, R.id.section_order_list, "field 'listView'");
  }

  @Override
  public void unbind(T target) {
    target.decoTitleText = null;
    target.editBtn = null;
    target.doneBtn = null;
    target.listView = null;
  }
}
