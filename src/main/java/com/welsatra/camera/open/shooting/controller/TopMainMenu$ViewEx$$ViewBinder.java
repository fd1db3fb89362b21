/*
 * Butter Knife binder that fills the view fields of a TopMainMenu.ViewEx from the views under a
 * given source, and clears them again on unbind. Each lookup is required, and typed fields are
 * cast-checked. Any missing id or mismatched view type aborts the bind with an exception. Fourteen
 * fields are set in bind and the same fourteen are nulled in unbind.
 */
package com.welsatra.camera.open.shooting.controller;

import android.view.View;

import butterknife.ButterKnife;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.shooting.widget.SaveProgress;
import com.welsatra.camera.open.shooting.widget.SectionLayoutView;
import com.welsatra.common.android.utils.widget.RotatableImageButton;
import com.welsatra.common.android.utils.widget.RotatableImageView;

/**
 * Each field follows the same two steps: a required lookup by id, then either a checked cast or a
 * plain View assignment. The string names the field for the error message.
 */
public class TopMainMenu$ViewEx$$ViewBinder<T extends TopMainMenu.ViewEx> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // findRequiredView throws when home_btn is not a descendant of source, so the layout passed in
    // must contain every id listed here.
    view = finder.findRequiredView(source, R.id.home_btn, "field 'homeBtn'");
    // castView throws if the found view is not a RotatableImageButton, rather than leaving a
    // ClassCastException to surface later.
    target.homeBtn = (RotatableImageButton) finder.castView(view, R.id.home_btn, "field 'homeBtn'");
    view = finder.findRequiredView(source, R.id.close_btn, "field 'closeBtn'");
    target.closeBtn = (RotatableImageButton) finder.castView(view, R.id.close_btn, "field 'closeBtn'");
    // Spacers and layout containers are stored as plain View, so they skip the castView step.
    view = finder.findRequiredView(source, R.id.close_left_space, "field 'closeLeftSpace'");
    target.closeLeftSpace = view;
    view = finder.findRequiredView(source, R.id.close_right_space, "field 'closeRightSpace'");
    target.closeRightSpace = view;
    view = finder.findRequiredView(source, R.id.section_layout, "field 'sectionLayout'");
    target.sectionLayout = view;
    view = finder.findRequiredView(source, R.id.collage_status_btn, "field 'collageBtn'");
    target.collageBtn = (SectionLayoutView) finder.castView(view, R.id.collage_status_btn, "field 'collageBtn'");
    view = finder.findRequiredView(source, R.id.ratio_btn, "field 'ratioBtn'");
    target.ratioBtn = (RotatableImageButton) finder.castView(view, R.id.ratio_btn, "field 'ratioBtn'");
    view = finder.findRequiredView(source, R.id.switch_btn, "field 'switchBtn'");
    target.switchBtn = (RotatableImageButton) finder.castView(view, R.id.switch_btn, "field 'switchBtn'");
    view = finder.findRequiredView(source, R.id.top_more_btn, "field 'topMoreBtn'");
    target.topMoreBtn = (RotatableImageButton) finder.castView(view, R.id.top_more_btn, "field 'topMoreBtn'");
    view = finder.findRequiredView(source, R.id.top_album_layout, "field 'albumLayout'");
    target.albumLayout = view;
    view = finder.findRequiredView(source, R.id.preview_thumbnail, "field 'previewThumbnail'");
    target.previewThumbnail = (RotatableImageView) finder.castView(view, R.id.preview_thumbnail, "field 'previewThumbnail'");
    view = finder.findRequiredView(source, R.id.save_progress, "field 'saveProgress'");
    target.saveProgress = (SaveProgress) finder.castView(view, R.id.save_progress, "field 'saveProgress'");
    view = finder.findRequiredView(source, R.id.switch_right_space, "field 'switchRightSpace'");
    target.switchRightSpace = view;
    view = finder.findRequiredView(source, R.id.switch_right_space2, "field 'switchRightSpace2'");
    target.switchRightSpace2 = view;
  }

  /**
   * Nulls every field set in bind so the target no longer holds the views, for example after its
   * layout is discarded.
   */
  @Override
  public void unbind(T target) {
    target.homeBtn = null;
    target.closeBtn = null;
    target.closeLeftSpace = null;
    target.closeRightSpace = null;
    target.sectionLayout = null;
    target.collageBtn = null;
    target.ratioBtn = null;
    target.switchBtn = null;
    target.topMoreBtn = null;
    target.albumLayout = null;
    target.previewThumbnail = null;
    target.saveProgress = null;
    target.switchRightSpace = null;
    target.switchRightSpace2 = null;
  }
}
