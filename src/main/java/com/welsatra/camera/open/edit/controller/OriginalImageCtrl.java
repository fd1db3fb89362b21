/*
 * Lets the user compare against the holder's crop image by pressing and holding a button. On touch
 * down it fades that image in over the edit layout, shows a tooltip and hides the deco overlay
 * layouts. On release or cancel it hides the tooltip at once and fades the image out, and only
 * when the fade ends does it clear the bitmap and bring the overlays back. All views, the tooltip
 * controller and the bitmap come through the EditCtrl holder, and setImageMatrix lets callers
 * match the shown image to the edited one's placement.
 */
package com.welsatra.camera.open.edit.controller;

import android.graphics.Matrix;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.attribute.EditCtrl;
import com.welsatra.camera.open.common.helper.AlphaAnimationHelper;
import com.welsatra.camera.open.common.skin.Option;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.common.tooltip.SimpleTooltipCtrl;
import com.welsatra.camera.open.edit.attribute.AbleToShow;
import com.welsatra.camera.open.gallery.widget.AutoFitButton;

public class OriginalImageCtrl implements View.OnTouchListener, AbleToShow {

    /**
     * Fade length in milliseconds, shared by show and hide.
     */
    private final int ANIMATION_DURATION = 200;

    private final EditCtrl holder;

    private final View original;
    private final ImageView originalImageView;

    /**
     * Layouts hidden while the image is shown; ids not found in the current layout are skipped.
     */
    private final int[] overlayViewIds;

    private final AutoFitButton originalButton;
    /**
     * Optional callback run on each touch down before the image is shown; each setButtonVisibility
     * call replaces it, and passing null clears it.
     */
    private View.OnClickListener onOriginalClickListener;

    public OriginalImageCtrl(final EditCtrl holder) {
        super();
        this.holder = holder;

        original = holder.findViewById(R.id.original_layout_holder);
        originalImageView = (ImageView) holder.findViewById(R.id.original_picture_image);
        originalButton = (AutoFitButton) holder.findViewById(R.id.original_button);

        overlayViewIds = new int[] {R.id.deco_overlay_btn_layout, R.id.deco_detail_menu_layout};

        // original button
        originalButton.setOnTouchListener(this);
        ResType.BG.apply(originalButton, Option.DEEPCOPY, StyleGuide.BG01_01_95_AND_P1_01_90, StyleGuide.LINE01_01);
        ResType.TEXT.apply(originalButton, StyleGuide.SELECTABLE_TEXT);
    }

    /**
     * Also clears any listener set earlier, because it passes null.
     */
    public void setButtonVisibility(int v) {
        setButtonVisibility(v, null);
    }

    public void setButtonVisibility(int v, View.OnClickListener onOriginalClickListener) {
        // Raises the image's container above its siblings so the button and image are not covered.
        original.bringToFront();
        originalButton.setVisibility(v);
        this.onOriginalClickListener = onOriginalClickListener;
    }

    /**
     * Visibility is read from the image view, not the button, so this reports whether the image is
     * currently showing.
     */
    public boolean isVisible() {
        return originalImageView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void show(boolean vibrate) {
        original.bringToFront();
        holder.getToolTipCtrl().simpleCtrl.show(
                new SimpleTooltipCtrl.Param.Builder()
                        .icon(0)
                        .position(holder.findViewById(R.id.bottom_layout))
                        .text(R.string.filter_original)
                        .offsetInDp(30)
                        .build());
        if (vibrate) {
            originalImageView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        }
        // The bitmap is fetched on every show, so it follows the holder's current crop image.
        originalImageView.setImageBitmap(holder.getCropImage());
        AlphaAnimationHelper.show(originalImageView, true, true, ANIMATION_DURATION);
        setOverlayViewsVisibility(false);
    }

    private void setOverlayViewsVisibility(boolean isVisiblePre) {
        for (int id : overlayViewIds) {
            View view = holder.findViewById(id);
            if (view == null) {
                continue;
            }
            if (isVisiblePre == false) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void hide() {
        // Clearing the bitmap and restoring the overlays waits for the fade to end, so the
        // overlays do not reappear on top of the fading image.
        AlphaAnimationHelper.show(originalImageView, false, true, ANIMATION_DURATION, new AlphaAnimationHelper.OnEndAnimationListener() {
            @Override
            public void onEndAnimation() {
                originalImageView.setImageBitmap(null);
                originalImageView.setVisibility(View.GONE);
                setOverlayViewsVisibility(true);
            }
        });
        holder.getToolTipCtrl().simpleCtrl.hide();

    }

    public void setImageMatrix(final Matrix matrix) {
        // An identity matrix means no transform, so the image is simply fitted and centred
        // instead.
        if (matrix.isIdentity()) {
            originalImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
            originalImageView.setScaleType(ImageView.ScaleType.MATRIX);
            originalImageView.setImageMatrix(matrix);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (event.getActionMasked()) {
            // The listener fires on press, not on a full click, so it runs before the image
            // appears.
            case MotionEvent.ACTION_DOWN:
                if (onOriginalClickListener != null) {
                    onOriginalClickListener.onClick(v);
                }
                show(false);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                hide();
                break;
        }
        // Returning false leaves the event unconsumed, so the button's own touch handling still
        // runs.
        return false;
    }
}
