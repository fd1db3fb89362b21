/*
 * Runs the brightness, contrast and saturation panel for the current filter. show() snapshots the
 * holder's values into Model, blocks stamp touches and the floating button, sets the seek bars and
 * animates the panel in. Every seek bar change sends all three values to adjustBCS and refreshes
 * the buttons. OK only hides the panel, keeping what was applied. Cancel and back reapply the
 * snapshot first. Seek bars run 0 to 200 with 100 as neutral, so user values span -100 to 100.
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
import com.welsatra.camera.open.common.attribute.EditCtrl;
import com.welsatra.camera.open.common.helper.PopupSeekBarHelper;
import com.welsatra.camera.open.common.skin.Option;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.SkinStyleHelper;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.common.widget.PopupSeekBar;
import com.welsatra.camera.open.edit.filter.FilterTypeHolder;
import com.welsatra.camera.open.edit.listener.AnimationEndListener;
import com.welsatra.camera.open.edit.stamp.StampCtrl;
import com.welsatra.camera.open.gallery.widget.AutoFitButton;
import com.welsatra.common.android.utils.helper.EndAnimatorListener;
import com.welsatra.common.android.utils.util.DeviceUtils;

public class FilterDetailEditor {
    /**
     * Offset between seek bar progress and signed value. For example, progress 150 means +50 and
     * progress 60 means -40.
     */
    private static final int DEFAULT_PROGRESS = 100;
    private static final int MAX_PROGRESS = 200;
    private final Model model = new Model();
    /**
     * Indexed by BCS ordinal, so it holds one slot per enum constant.
     */
    private PopupSeekBar[] paramSeekBars = new PopupSeekBar[BCS.values().length];
    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new PopupSeekBar.OnPopupSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // All three bars are read whichever one moved, so adjustBCS always gets the complete
            // set.
            int bri = FilterDetailEditor.this.paramSeekBars[BCS.BRI.ordinal()].getEffectiveProgress() - DEFAULT_PROGRESS;
            int con = FilterDetailEditor.this.paramSeekBars[BCS.CON.ordinal()].getEffectiveProgress() - DEFAULT_PROGRESS;
            int sat = FilterDetailEditor.this.paramSeekBars[BCS.SAT.ordinal()].getEffectiveProgress() - DEFAULT_PROGRESS;
            FilterDetailEditor.this.filterCtrl.adjustBCS(bri, con, sat);
            FilterDetailEditor.this.updateButtons(bri, con, sat);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onUpdateView(View convertedView, PopupSeekBar seekBar) {
            TextView valueView = (TextView) convertedView;
            valueView.setText(Integer.toString(seekBar.getEffectiveProgress() - DEFAULT_PROGRESS));
        }

        @Override
        public View onCreateView(Context context) {
            return PopupSeekBarHelper.inflatePopupLayout(context);
        }
    };
    private final EditCtrl editCtrl;
    private final View root;
    private final FilterCtrlImpl filterCtrl;
    private final StampCtrl stampCtrl;
    private final ImageButton ok;
    private final AutoFitButton reset;

    /**
     * Links each parameter to its seek bar view id. The ordinal doubles as the index into
     * paramSeekBars.
     */
    private enum BCS {
        BRI(R.id.brighteness_seekbar),
        CON(R.id.contrast_seekbar),
        SAT(R.id.saturation_seekbar);
        
        int resourceId;

        BCS(int id) {
            this.resourceId = id;
        }
    }

    FilterDetailEditor(EditCtrl editCtrl) {
        this.editCtrl = editCtrl;
        this.root = editCtrl.findViewById(R.id.edit_layout_detail_filter);
        // editCtrl.getFilterCtrl() must return a FilterCtrlImpl, or this cast throws
        // ClassCastException.
        this.filterCtrl = (FilterCtrlImpl) editCtrl.getFilterCtrl();
        this.stampCtrl = editCtrl.getStampCtrl();
        this.ok = (ImageButton) this.root.findViewById(R.id.detail_ok);
        ImageButton cancel = (ImageButton) this.root.findViewById(R.id.detail_cancel);
        this.reset = (AutoFitButton) this.root.findViewById(R.id.detail_reset);
        this.ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FilterDetailEditor.this.hide();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FilterDetailEditor.this.cancel();
            }
        });
        this.reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Applies neutral values, but the Model snapshot stays as it was. A later cancel
                // therefore still restores the values from when the panel opened.
                FilterDetailEditor.this.filterCtrl.adjustBCS(0, 0, 0);
                FilterDetailEditor.this.updateUI(0, 0, 0);
            }
        });
        // A single transparent drawable is shared by all bars, hiding their progress track so only
        // the thumb shows.
        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        for (BCS bcs : BCS.values()) {
            this.paramSeekBars[bcs.ordinal()] = (PopupSeekBar) this.root.findViewById(bcs.resourceId);
            SkinStyleHelper.updateSeekBarThumb(this.paramSeekBars[bcs.ordinal()]);
            this.paramSeekBars[bcs.ordinal()].setProgressDrawable(colorDrawable);
        }
        for (PopupSeekBar seekBar : this.paramSeekBars) {
            seekBar.setTicks(PopupSeekBarHelper.CENTER_TICKS, MAX_PROGRESS);
            seekBar.setEffectiveProgress(DEFAULT_PROGRESS);
            seekBar.setOnSeekBarChangeListener(this.onSeekBarChangeListener);
        }
        ResType.BG.apply(this.reset, Option.DEEPCOPY, StyleGuide.BG01_01_95_AND_P1_01_90, StyleGuide.LINE01_01);
        ResType.TEXT.apply(this.reset, StyleGuide.SELECTABLE_TEXT);
        ResType.IMAGE.apply(this.ok, Option.DEEPCOPY, StyleGuide.CONFIRM_BTN);
        ResType.IMAGE.apply(cancel, Option.DEEPCOPY, StyleGuide.SIMPLE_FG);
    }

    /**
     * Converts signed values to progress by adding 100 (for example, -30 becomes 70). It then
     * recomputes the reset and OK buttons.
     */
    public void updateUI(int brightness, int contrast, int saturation) {
        this.paramSeekBars[BCS.BRI.ordinal()].setEffectiveProgress(brightness + DEFAULT_PROGRESS);
        this.paramSeekBars[BCS.CON.ordinal()].setEffectiveProgress(contrast + DEFAULT_PROGRESS);
        this.paramSeekBars[BCS.SAT.ordinal()].setEffectiveProgress(saturation + DEFAULT_PROGRESS);
        updateButtons(brightness, contrast, saturation);
    }

    /**
     * The snapshot is saved before updateUI. updateButtons therefore compares equal values, and OK
     * starts disabled until something changes.
     */
    public void show(FilterTypeHolder holder) {
        this.stampCtrl.setAllStampTouchable(false);
        this.filterCtrl.setOpacityMode(false);
        this.filterCtrl.setFloatingBtnVisibility(false);
        this.root.setVisibility(View.VISIBLE);
        this.model.isVisible = true;
        this.model.save(holder);
        updateUI(holder.brightness, holder.contrast, holder.saturation);
        DetailAnimaitonHelper.startShowAnimation(this.root, DeviceUtils.getDisplayHeight());
    }

    public void hide() {
        hide(null);
    }

    /**
     * isVisible, stamp touchability and the floating button are restored only when the hide
     * animation ends. isVisible stays true during the animation, so a back press then cancels
     * again.
     */
    public void hide(final AnimationEndListener endAnimatorListener) {
        DetailAnimaitonHelper.startHideAnimation(this.root, new EndAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                FilterDetailEditor.this.model.isVisible = false;
                FilterDetailEditor.this.stampCtrl.setAllStampTouchable(true);
                FilterDetailEditor.this.filterCtrl.setFloatingBtnVisibility(true);
                if (endAnimatorListener != null) {
                    endAnimatorListener.onAnimationEnd();
                }
            }
        });
    }

    /**
     * Reapplies the values snapshotted in show(), undoing any seek bar or reset changes, then
     * hides.
     */
    public void cancel() {
        this.filterCtrl.adjustBCS(this.model.brightness, this.model.contrast, this.model.saturation);
        hide();
    }

    public boolean isVisible() {
        return this.model.isVisible;
    }

    /**
     * Reset shows when any value is nonzero. OK is enabled only when a value differs from the
     * snapshot: snapshot (10,0,0) and current (10,0,0) leaves OK disabled with reset visible.
     */
    private void updateButtons(int brightness, int contrast, int saturation) {
        boolean resetable = brightness != 0 || contrast != 0 || saturation != 0;
        this.reset.setVisibility(resetable ? View.VISIBLE : View.GONE);
        boolean confirmable = brightness != this.model.brightness || contrast != this.model.contrast || saturation != this.model.saturation;
        this.ok.setEnabled(confirmable);
    }

    /**
     * Returns true, consuming the press, only while the panel counts as visible. In that case it
     * behaves like cancel.
     */
    public boolean onBackPressed() {
        if (!this.model.isVisible) {
            return false;
        }
        cancel();
        return true;
    }

    /**
     * Holds the values captured at show(), which cancel and updateButtons compare against, plus
     * the panel's visible flag.
     */
    private class Model {
        private int brightness;
        private int contrast;
        private boolean isVisible;
        private int saturation;

        private Model() {
        }

        public void save(FilterTypeHolder holder) {
            this.brightness = holder.brightness;
            this.contrast = holder.contrast;
            this.saturation = holder.saturation;
        }
    }
}
