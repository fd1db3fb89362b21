/*
 * Shows an overlay panel with one seek bar that edits a stamp's transparency through the
 * StampDetailEditStrategy given to show. show snapshots the stamp's DetailProperties; seek bar
 * drags then write the transparency and apply the alpha live. OK hides the panel and records an
 * undo step, cancel restores the snapshot, and reset returns the properties to their defaults
 * without hiding. After every change, ok is enabled only when the properties differ from the
 * snapshot, and reset is visible only while the properties report a change. Everything except
 * construction, isVisible and bringToFront needs show to have set the strategy.
 */
package com.welsatra.camera.open.edit.controller;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.helper.PopupSeekBarHelper;
import com.welsatra.camera.open.common.skin.Option;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.SkinStyleHelper;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.common.widget.PopupSeekBar;
import com.welsatra.camera.open.edit.model.DetailProperties;
import com.welsatra.camera.open.gallery.widget.AutoFitButton;
import com.welsatra.common.android.utils.helper.EndAnimatorListener;

public class TransparencyEditor {
    private final ImageButton ok;
    private final AutoFitButton reset;
    private final PopupSeekBar
            popupSeekBar;

    private final View root;
    private boolean isVisible;

    /**
     * Snapshot taken in show; cancel restores it and updateOverlayButtons compares against it.
     */
    private DetailProperties
            prevDetailProperties = new DetailProperties();

    /**
     * Null until show is first called.
     */
    private StampDetailEditStrategy stampStrategy;

    public TransparencyEditor(View root) {
        this.root = root;
        ok = (ImageButton) root.findViewById(R.id.detail_ok);
        reset = (AutoFitButton) root.findViewById(R.id.detail_reset);
        final ImageButton cancel = (ImageButton) root.findViewById(R.id.detail_cancel);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide(true);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset();
            }
        });

        ResType.BG.apply(reset, Option.DEEPCOPY, StyleGuide.BG01_01_95_AND_P1_01_90, StyleGuide.LINE01_01);
        ResType.TEXT.apply(reset, StyleGuide.SELECTABLE_TEXT);

        ResType.IMAGE.apply(ok, Option.DEEPCOPY, StyleGuide.CONFIRM_BTN);
        ResType.IMAGE.apply(cancel, Option.DEEPCOPY, StyleGuide.SIMPLE_FG);

        popupSeekBar = (PopupSeekBar) root.findViewById(R.id.detail_alpha_transparency_seekbar);

        // The popup text divides by 255, so effective progress runs from 0 to 255; it starts at 0.
        popupSeekBar.setProgressDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupSeekBar.setTicks(PopupSeekBarHelper.NULL_TICKS, 255);
        popupSeekBar.setEffectiveProgress(0);
        popupSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);

        SkinStyleHelper.updateProgressHighligtedSeekBar(popupSeekBar);
    }

    SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new PopupSeekBar.OnPopupSeekBarChangeListener() {
        @Override
        public View onCreateView(Context context) {
            return PopupSeekBarHelper.inflatePopupLayout(context);
        }

        @Override
        public void onUpdateView(View v, PopupSeekBar seekBar) {
            TextView popupTextView = (TextView) v;
            // Shows the value as a percent: effective progress 128 gives 128 * 100 / 255 = 50.2,
            // rounded to 50.
            popupTextView.setText(Integer.toString(Math.round(seekBar.getEffectiveProgress() * 100.0f / 255.0f)));
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Ignores changes made in code, such as updateSeekbar, so they are not written back to
            // the stamp.
            if (!fromUser) {
                return;
            }

            // The stored value is the effective progress, not the raw progress argument.
            stampStrategy.getNonNullDetailProperties().setTransparency(popupSeekBar.getEffectiveProgress());
            stampStrategy.updateAlpha(stampStrategy.getNonNullDetailProperties());
            updateOverlayButtons();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    public void show(StampDetailEditStrategy stampStrategy) {
        this.stampStrategy = stampStrategy;
        root.bringToFront();

        root.setVisibility(View.VISIBLE);
        isVisible = true;

        // Properties are refreshed before the snapshot, and the snapshot is a new copy, so later
        // edits leave it unchanged.
        this.stampStrategy.refreshDetailProperties();
        prevDetailProperties =
                new DetailProperties(this.stampStrategy.getNonNullDetailProperties());
        updateSeekbar();
        updateOverlayButtons();

        DetailAnimaitonHelper.startShowAnimation(root);
        this.stampStrategy.onVisibilityAnimationBefore(true, false);
    }

    public void hide(boolean isChanged) {
        // isVisible stays true until the hide animation ends, so back presses during it are still
        // consumed.
        DetailAnimaitonHelper.startHideAnimation(root, new EndAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                isVisible = false;
            }
        });

        // Only a confirmed change adds an undo step.
        if (isChanged) {
            stampStrategy.addUndoAlpha(stampStrategy.getNonNullDetailProperties());
        }

        stampStrategy.onVisibilityAnimationBefore(false, isChanged);
        stampStrategy.updateAlphaProperties();
    }

    public void cancel() {
        // The snapshot is copied back and applied before hiding, so the stamp shows its earlier
        // alpha without an undo step.
        stampStrategy.getNonNullDetailProperties().set(prevDetailProperties);
        stampStrategy.updateAlpha(stampStrategy.getNonNullDetailProperties());

        hide(false);
        updateOverlayButtons();
    }

    public void reset() {
        // Stays open after a reset; the seek bar is moved to match the reset transparency.
        this.stampStrategy.getNonNullDetailProperties().reset();
        stampStrategy.updateAlpha(stampStrategy.getNonNullDetailProperties());
        updateSeekbar();
        updateOverlayButtons();
    }

    private void updateSeekbar() {
        popupSeekBar.setEffectiveProgress(stampStrategy.getNonNullDetailProperties().getTransparency());
    }

    private void updateOverlayButtons() {
        ok.setEnabled(!prevDetailProperties.isEqualOnlyBhst(stampStrategy.getNonNullDetailProperties()));
        reset.setVisibility(stampStrategy.getNonNullDetailProperties().isBHSTChanged() ? View.VISIBLE : View.GONE);

        stampStrategy.updateUI(stampStrategy.getNonNullDetailProperties());
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void bringToFront() {
        root.bringToFront();
    }

    public boolean onBackPressed() {
        if (!this.isVisible) {
            return false;
        }

        // Back is consumed while an animation runs, but nothing else happens.
        if (DetailAnimaitonHelper.isAnimating()) {
            return true;
        }

        cancel();
        return true;
    }

    private void resetSeekBars() {
        popupSeekBar.setEffectiveProgress(100);
    }

    /**
     * Maps a 0 to 1 transparency to an alpha from 255 down to 0, truncated; for example, 0.25
     * gives 255 * 0.75 = 191.25, which becomes 191.
     */
    public static int getAlpha(float transparency) {
        return (int) (255 * (1 - transparency));
    }
}
