/*
 * Wires seven click targets in the bottom menu layout to handler methods on a BottomMainMenu.Ctrl
 * target. bind looks up each view by resource id in the source and attaches a
 * DebouncingOnClickListener that forwards the click to one Ctrl method. Each lookup uses
 * findRequiredView, so a layout missing any of these ids fails during bind, with the quoted method
 * name in the message. unbind does nothing, so the listeners stay on the views after unbinding.
 */
package com.welsatra.camera.open.shooting.controller;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.welsatra.camera.open.R;

public class BottomMainMenu$Ctrl$$ViewBinder<T extends BottomMainMenu.Ctrl> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One View variable is reused for every lookup; each listener captures the final target, not
    // the view.
    View view;
    view = finder.findRequiredView(source, R.id.video_delete_btn_layout, "method 'onClickVideoCancel'");
    // The debouncing listener ignores a second click that arrives before the first one is done, so
    // a quick double tap fires the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickVideoCancel();
      }
    });
    view = finder.findRequiredView(source, R.id.video_save_btn_layout, "method 'onClickVideoSave'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickVideoSave();
      }
    });
    view = finder.findRequiredView(source, R.id.filter_btn_layout, "method 'onClickFilterBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickFilterBtn();
      }
    });
    view = finder.findRequiredView(source, R.id.sticker_btn_layout, "method 'onClickStickerBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickStickerBtn();
      }
    });
    view = finder.findRequiredView(source, R.id.bottom_switch_btn, "method 'onClickSwitchBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickSwitchBtn();
      }
    });
    // shutter_btn and video_record_button are also bound as typed fields by the ViewEx binder.
    view = finder.findRequiredView(source, R.id.shutter_btn, "method 'onClickShutterBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickShutterBtn();
      }
    });
    view = finder.findRequiredView(source, R.id.video_record_button, "method 'onClickRecordBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickRecordBtn();
      }
    });
  }

  /**
   * Listeners are not removed here; they keep a reference to the target for as long as the views
   * live.
   */
  @Override
  public void unbind(T target) {
  }
}
