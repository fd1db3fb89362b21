/*
 * Fills the sixteen view fields of a BottomMainMenu.ViewEx target from a layout, and clears them
 * again. bind looks up each id with findRequiredView. Plain layout containers are stored as View,
 * while widgets are cast through castView to their own types: RecordProgressButton, ShutterButton,
 * RotatableImageView, RotatableImageButton and RotatableFrameLayout. unbind sets each of those
 * fields back to null. Several of these ids, such as the shutter, record, switch and button
 * layouts, are the same views the Ctrl binder attaches click listeners to.
 */
package com.welsatra.camera.open.shooting.controller;

import android.view.View;

import butterknife.ButterKnife;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.shooting.widget.RecordProgressButton;
import com.welsatra.camera.open.shooting.widget.ShutterButton;
import com.welsatra.common.android.utils.widget.RotatableFrameLayout;
import com.welsatra.common.android.utils.widget.RotatableImageButton;
import com.welsatra.common.android.utils.widget.RotatableImageView;

public class BottomMainMenu$ViewEx$$ViewBinder<T extends BottomMainMenu.ViewEx> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field name when the id is absent, so every field is
    // non-null once bind returns.
    view = finder.findRequiredView(source, R.id.take_buttons_layout, "field 'takeButtonsLayout'");
    target.takeButtonsLayout = view;
    view = finder.findRequiredView(source, R.id.picture_take_layout, "field 'takeBtnLayout'");
    target.takeBtnLayout = view;
    view = finder.findRequiredView(source, R.id.video_record_button, "field 'recordBtn'");
    // castView reports the id and field name if the view is not the expected type, instead of a
    // bare ClassCastException.
    target.recordBtn = (RecordProgressButton) finder.castView(view, R.id.video_record_button, "field 'recordBtn'");
    view = finder.findRequiredView(source, R.id.shutter_btn, "field 'shutterBtn'");
    target.shutterBtn = (ShutterButton) finder.castView(view, R.id.shutter_btn, "field 'shutterBtn'");
    view = finder.findRequiredView(source, R.id.shutter_option_view, "field 'shutterOption'");
    target.shutterOption = (RotatableImageView) finder.castView(view, R.id.shutter_option_view, "field 'shutterOption'");
    view = finder.findRequiredView(source, R.id.bottom_switch_btn, "field 'bottomSwitchBtn'");
    target.bottomSwitchBtn = (RotatableImageButton) finder.castView(view, R.id.bottom_switch_btn, "field 'bottomSwitchBtn'");
    // The layout and the button inside it are bound separately: the layout receives clicks through
    // the Ctrl binder, and the inner button is kept as a RotatableImageButton.
    view = finder.findRequiredView(source, R.id.sticker_btn_layout, "field 'stickerBtnLayout'");
    target.stickerBtnLayout = view;
    view = finder.findRequiredView(source, R.id.sticker_btn, "field 'stickerBtn'");
    target.stickerBtn = (RotatableImageButton) finder.castView(view, R.id.sticker_btn, "field 'stickerBtn'");
    // The holder next to each sticker and filter button is kept as a RotatableFrameLayout.
    view = finder.findRequiredView(source, R.id.sticker_new_holder, "field 'stickerNewHolder'");
    target.stickerNewHolder = (RotatableFrameLayout) finder.castView(view, R.id.sticker_new_holder, "field 'stickerNewHolder'");
    view = finder.findRequiredView(source, R.id.filter_btn_layout, "field 'filterBtnLayout'");
    target.filterBtnLayout = view;
    view = finder.findRequiredView(source, R.id.filter_btn, "field 'filterBtn'");
    target.filterBtn = (RotatableImageButton) finder.castView(view, R.id.filter_btn, "field 'filterBtn'");
    view = finder.findRequiredView(source, R.id.filter_new_holder, "field 'filterNewHolder'");
    target.filterNewHolder = (RotatableFrameLayout) finder.castView(view, R.id.filter_new_holder, "field 'filterNewHolder'");
    // The video delete and save controls follow the same pattern of an outer layout plus an inner
    // button.
    view = finder.findRequiredView(source, R.id.video_delete_btn_layout, "field 'videoDeleteBtnLayout'");
    target.videoDeleteBtnLayout = view;
    view = finder.findRequiredView(source, R.id.video_delete_btn, "field 'videoDeleteBtn'");
    target.videoDeleteBtn = (RotatableImageButton) finder.castView(view, R.id.video_delete_btn, "field 'videoDeleteBtn'");
    view = finder.findRequiredView(source, R.id.video_save_btn_layout, "field 'videoSaveBtnLayout'");
    target.videoSaveBtnLayout = view;
    view = finder.findRequiredView(source, R.id.video_save_btn, "field 'videoSaveBtn'");
    target.videoSaveBtn = (RotatableImageButton) finder.castView(view, R.id.video_save_btn, "field 'videoSaveBtn'");
  }

  @Override
  public void unbind(T target) {
    // Fields are nulled in the same order bind assigned them; the target must be bound again
    // before any of them is used.
    target.takeButtonsLayout = null;
    target.takeBtnLayout = null;
    target.recordBtn = null;
    target.shutterBtn = null;
    target.shutterOption = null;
    target.bottomSwitchBtn = null;
    target.stickerBtnLayout = null;
    target.stickerBtn = null;
    target.stickerNewHolder = null;
    target.filterBtnLayout = null;
    target.filterBtn = null;
    target.filterNewHolder = null;
    target.videoDeleteBtnLayout = null;
    target.videoDeleteBtn = null;
    target.videoSaveBtnLayout = null;
    target.videoSaveBtn = null;
  }
}
