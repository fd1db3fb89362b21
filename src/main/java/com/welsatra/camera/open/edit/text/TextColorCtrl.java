/*
 * Runs the color panel for a focused text stamp. It lazily inflates the panel views, copies the
 * stamp's TextInfo into working fields, and switches between fill and outline and between palette
 * and HSV pickers. Picker callbacks update the working fields and re-render the stamp bitmap on a
 * background thread, merging requests that arrive while a render is running. Closing writes the
 * working values back into the stored TextInfo. Cancelling reloads the focused stamp.
 */
package com.welsatra.camera.open.edit.text;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.activity.TextInputActivity;
import com.welsatra.camera.open.activity.TextInputActivity.TextResultType;
import com.welsatra.camera.open.common.attribute.EditModeAware;
import com.welsatra.camera.open.common.helper.AnimationHelper;
import com.welsatra.camera.open.common.model.EditMode;
import com.welsatra.camera.open.common.skin.Option;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.edit.bottom.EditUIChanger;
import com.welsatra.camera.open.edit.helper.MyStampHelper;
import com.welsatra.camera.open.edit.listener.OnStateChangedListener;
import com.welsatra.camera.open.edit.model.EditModel;
import com.welsatra.camera.open.edit.model.EditType;
import com.welsatra.camera.open.edit.model.TextInfo;
import com.welsatra.camera.open.edit.model.TextTabType;
import com.welsatra.camera.open.edit.stamp.StampCtrl;
import com.welsatra.camera.open.edit.widget.TextColorPicker;
import com.welsatra.camera.open.edit.widget.TextHsvColorPickerStrategy;
import com.welsatra.camera.open.edit.widget.TextPaletteColorPickerStrategy;
import com.welsatra.common.android.image.SafeBitmap;
import com.welsatra.common.android.utils.nstat.NStatHelper;
import com.welsatra.common.android.utils.widget.CustomAlertDialog;

import jp.naver.android.commons.lang.LogObject;

public class TextColorCtrl implements EditModeAware {
    private static final LogObject LOG = new LogObject("TextColorController");

    /**
     * Area code for the statistics events sent from the close button, the HSV switch and the
     * palette's move-to-detail callback.
     */
    public static final String AREA_CODE_TCM = "cmr_tcm";

    /**
     * Used only by hideTextColorUI; the show animations use AnimationHelper's default duration.
     */
    private static final int ANIM_DURATION = 300;

    private Activity owner;
    private StampCtrl stampCtl;
    private EditModel editModel;
    private OnStateChangedListener stateChangedListener;
    private View gnbLayout;
    private TextImageHelper textImageHelper;

    private ColorPickerType type;
    private TextColorPicker textColorPicker;
    private TextPaletteColorPickerStrategy paletteColorPicker;
    private TextHsvColorPickerStrategy hsvColorPicker;

    /**
     * The four working values below start each session as copies of the focused stamp's TextInfo
     * (see setDefaultInfo) and are compared against originTextInfo to detect changes.
     */
    private int color = Color.BLACK;
    private float textStrokeWidth = -1, outlineWidth = -1; // -1 means, it's undefined yet.
    /**
     * Only background renders use this value; outlineWidth keeps the raw seekbar value, so a
     * seekbar value of 2 is rendered with width 5.
     */
    private float effectiveOutlineWidth = 5; // visible outline width which >= 5
    private int outlineColor = 0;
    /**
     * Baseline from the focused stamp, replaced on each showTextColorUI and updated in place by
     * onClickCloseBtn; it also supplies text, font, size and type to render threads.
     */
    private TextInfo originTextInfo = new TextInfo();
    /**
     * Records how the panel was opened: TEXT_FONT makes back relaunch the font screen, and only
     * NONE allows the cancel dialog.
     */
    private TextResultType textResultType = TextResultType.NONE;
    private TextView fillBtn, outlineBtn;
    private View closeBtn;
    private Fragment fragment;
    /**
     * Set before any inflation so the nested lazyInit call made by setPickerType returns at once,
     * and so each ViewStub is inflated only once (an inflated stub is removed from the layout and
     * findViewById would no longer find it).
     */
    private boolean inited = false;

    /**
     * The palette/HSV choice last used on each side, so switching between fill and outline returns
     * to the mode that side was in; showTextColorUI resets the side that is not shown to palette.
     */
    private ColorPickerType prevFillType = ColorPickerType.FILL_PALETTE, prevOutlineType = ColorPickerType.OUT_LINE_PALETTE;

    /**
     * Each value combines two choices: fill or outline, and palette or HSV picker.
     */
    public enum ColorPickerType {
        FILL_PALETTE,
        FILL_HSV,
        OUT_LINE_PALETTE,
        OUT_LINE_HSV;

        public boolean isPaletteType() {
            return this == FILL_PALETTE || this == OUT_LINE_PALETTE;
        }

        public boolean isFillType() {
            return this == FILL_PALETTE || this == FILL_HSV;
        }
    }

    public TextColorCtrl(Activity activity, StampCtrl stampCtl, EditModel editModel, OnStateChangedListener stateChangedListener) {
        this.owner = activity;
        this.stampCtl = stampCtl;
        this.editModel = editModel;
        this.stateChangedListener = stateChangedListener;
    }

    /**
     * Only this constructor sets fragment, which is later passed as the result target when back
     * relaunches the font screen.
     */
    public TextColorCtrl(Fragment fragment, StampCtrl stampCtl, EditModel editModel, OnStateChangedListener stateChangedListener) {
        this(fragment.getActivity(), stampCtl, editModel, stateChangedListener);
        this.fragment = fragment;
    }

    /**
     * Inflates and sets up the color picker views on first use.
     */
    public void lazyInit() {
        if (inited) {
            return;
        }
        inited = true;

        ((ViewStub) owner.findViewById(R.id.text_bottom_color_top_stub)).inflate();
        ((ViewStub) owner.findViewById(R.id.text_bottom_color_seekbar_stub)).inflate();
        ((ViewStub) owner.findViewById(R.id.text_bottom_hsv_color_stub)).inflate();
        ((ViewStub) owner.findViewById(R.id.text_bottom_palette_color_stub)).inflate();

        this.textImageHelper = new TextImageHelper(owner);
        // Both strategies are created up front and share one listener; setPickerType chooses which
        // one is textColorPicker.
        this.paletteColorPicker = new TextPaletteColorPickerStrategy(owner, editModel.getEditMode());
        this.paletteColorPicker.setOnColorChangedListener(statusChangedListener);
        this.hsvColorPicker = new TextHsvColorPickerStrategy(owner, editModel.getEditMode());
        this.hsvColorPicker.setOnColorChangedListener(statusChangedListener);
        initViews();
        // Starts on the fill tab with the palette; the nested setPickerType call re-enters
        // lazyInit, which returns because inited is already true.
        setFillOrStrokeBtnSelected(true);
        setPickerType(ColorPickerType.FILL_PALETTE, true);

        // disables intercepting touch events if touch events triggered above textcoloredit
        View topView = owner.findViewById(R.id.text_bottom_color_top_inflated_id);
        topView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The absolute top margin marks where the visible panel starts. Returning true
                // consumes touches at or below it, and returning false lets touches above it pass
                // on; with a margin of -40, a touch at y=10 passes on and a touch at y=60 is
                // consumed.
                int marginTop = Math.abs(((RelativeLayout.LayoutParams) v.getLayoutParams()).topMargin);

                return (event.getY() >= marginTop);
            }
        });
    }

    private void initViews() {
        gnbLayout = owner.findViewById(R.id.gnb_menubar_layout);
        closeBtn = owner.findViewById(R.id.text_color_close_btn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The close button is selected only when the working values differ from the
                // baseline, so its state decides between the done and cancel events, logged
                // separately for palette and HSV.
                if (type.isPaletteType()) {
                    NStatHelper.sendEvent(getEditMode(), AREA_CODE_TCM, v.isSelected() ? "palletdone" : "palletcancel");
                } else {
                    NStatHelper.sendEvent(getEditMode(), AREA_CODE_TCM, v.isSelected() ? "detaildone" : "detailcancel");
                }
                onClickCloseBtn();
            }
        });


        View closeBtnLayout = owner.findViewById(R.id.text_color_close_btn_layout);
        ResType.BG.apply(closeBtnLayout, Option.DEEPCOPY, StyleGuide.BG01_01, StyleGuide.BG01_10_20);
        ResType.IMAGE.apply(closeBtn, StyleGuide.SELECTABLE_FG);

        fillBtn = (TextView) owner.findViewById(R.id.text_color_fill_btn);
        fillBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickFillBtn();
            }
        });
        ResType.BG.apply(fillBtn, Option.DEEPCOPY, StyleGuide.COLOR_TAB, StyleGuide.BG01_10_20);
        ResType.TEXT.apply(fillBtn, Option.DEFAULT, StyleGuide.COLOR_TAB_TEXT);

        outlineBtn = (TextView) owner.findViewById(R.id.text_color_outline_btn);
        outlineBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickOutLineBtn();
            }
        });

        ResType.BG.apply(outlineBtn, Option.DEEPCOPY, StyleGuide.COLOR_TAB, StyleGuide.BG01_10_20);
        ResType.TEXT.apply(outlineBtn, Option.DEFAULT, StyleGuide.COLOR_TAB_TEXT);

        ResType.BG.apply(owner.findViewById(R.id.text_color_shadow), Option.DEEPCOPY, StyleGuide.BG01_01, StyleGuide.BG01_10_20);

        View hsvSwitch = owner.findViewById(R.id.hsv_color_switch_btn);
        hsvSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NStatHelper.sendEvent(getEditMode(), AREA_CODE_TCM, "movetocolor");
                toggleTextColorUI();
            }
        });
        ResType.BG.apply(hsvSwitch, Option.DEEPCOPY, StyleGuide.FG02_05);
    }

    /**
     * Order matters: the shadow is raised first and then the selected tab, so only the selected
     * tab sits above the shadow.
     */
    private void setFillOrStrokeBtnSelected(boolean fill) {
        fillBtn.setSelected(fill);
        outlineBtn.setSelected(!fill);

        owner.findViewById(R.id.text_color_shadow).bringToFront();

        if (fill) {
            fillBtn.bringToFront();
        } else {
            outlineBtn.bringToFront();
        }
    }

    /**
     * activate close button's selected state, depends on info diff
     */

    private void setCloseBtnSelected(TextInfo info, int newFillColor, float newTextStrokeWidth, float newOutlineWidth, int newOutlineColor) {

        // Fill counts as changed when the color differs, or when a positive stroke width differs;
        // a width of zero or less never counts as a change on its own.
        boolean textSelected = info.textColor != newFillColor
                || (newTextStrokeWidth > 0 && info.textStrokeWidth != newTextStrokeWidth);

        // Outline counts as changed when its color differs. A positive width change counts only if
        // both the old and new outline colors are nonzero: with both colors 0, changing the width
        // from 25 to 40 is not a change.
        boolean outlineSelected = (info.textOutlineColor != newOutlineColor)
                || ((newOutlineWidth > 0 && info.textOutlineWidth != newOutlineWidth)
                && (info.textOutlineColor != 0)
                && (newOutlineColor != 0));

        closeBtn.setSelected(textSelected || outlineSelected);
    }

    /**
     * called when user clicked the done button.
     */
    public void onClickCloseBtn() {
        // Before lazyInit the views and pickers do not exist, so the call is ignored.
        if (!inited) return;

        EditUIChanger.setGnbBtnEnabled(gnbLayout, true);
        hideTextColorUI(true);

        TextInfo originTextInfo = this.originTextInfo;
        // The current picker type is compared too, so switching only between palette and HSV still
        // counts as a change.
        if (originTextInfo.type != type // line / fill
                || originTextInfo.textColor != color
                || originTextInfo.textStrokeWidth != textStrokeWidth
                || originTextInfo.textOutlineWidth != outlineWidth
                || originTextInfo.textOutlineColor != outlineColor) {
            // If there is changes in text color info
            originTextInfo.setInfo(color, textStrokeWidth, outlineWidth, outlineColor, type);
            // Commits by rewriting the baseline in place and re-rendering the focused stamp from
            // it; the cancel path never reaches this.
            stampCtl.changeFocusedBitmap(originTextInfo);

            Integer fillColor = null;
            // Only colors for which the palette's isNaturalColorSelected returns true go into the
            // history; others are passed as null.
            if (paletteColorPicker.isNaturalColorSelected(color)) {
                fillColor = new Integer(color);
            }

            Integer outlineColor = null;
            if (paletteColorPicker.isNaturalColorSelected(this.outlineColor)) {
                outlineColor = new Integer(this.outlineColor);
            }

            hsvColorPicker.saveColorHistory(fillColor, outlineColor);
        }
    }

    private void onClickFillBtn() {
        // Clicking the tab that is already active does nothing, so the remembered types are not
        // overwritten.
        if (type.isFillType()) {
            return;
        }

        setFillOrStrokeBtnSelected(true);
        toggleTextModeUI();
    }

    private void onClickOutLineBtn() {
        if (!type.isFillType()) {
            return;
        }

        setFillOrStrokeBtnSelected(false);
        toggleTextModeUI();
    }

    /**
     * Called when back is pressed; handled only while the color picker is showing.
     */
    public boolean onBackPressed(int action, TextTabType lastTab, int lastIndex, Rect attachedMargin) {
        // Returning false lets the caller handle back when the panel is hidden.
        if (!isColorPickerShowing()) {
            return false;
        }
        NStatHelper.sendEvent(getEditMode(), EditType.TEXT.nStatAreaCode, "backbutton");

        // When the panel was opened from the font flow, back removes the focused stamp and reopens
        // the font screen with the baseline info after resetting its font path.
        if (textResultType == TextResultType.TEXT_FONT) {
            stampCtl.selectStamp(null, EditType.TEXT);
            stampCtl.deleteFocusedStamp();

            originTextInfo.resetTextFontPath();

            TextInputActivity.startFontActivityForResult(fragment, action, lastTab, lastIndex, editModel.getOriginalImgPixelSize(), attachedMargin,
                    TextResultType.TEXT_FONT, originTextInfo, editModel.getEditMode(), editModel.getTakenTime());

        } else {
            // Asks for confirmation only when there are pending changes in a normal session;
            // otherwise it hides the panel without reloading the stamp.
            if (closeBtn.isSelected() && (textResultType == TextResultType.NONE)) {
                showCancelDialog();
            } else {
                EditUIChanger.setGnbBtnEnabled(gnbLayout, true);
                hideTextColorUI(true);
            }
        }

        return true;
    }

    private void showCancelDialog() {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Only the positive button reverts; the negative button just dismisses the dialog.
                if (whichButton == DialogInterface.BUTTON_POSITIVE) {
                    cancel();
                }
            }
        };

        CustomAlertDialog.show(owner, R.string.common_cancel_message, R.string.linecam_yes, R.string.linecam_no, listener, null);
    }

    /**
     * Reloads the focused stamp to drop the preview renders; originTextInfo is not changed, so the
     * next session starts from the stamp as it was.
     */
    public void cancel() {
        stampCtl.reloadFocusedStamp();
        EditUIChanger.setGnbBtnEnabled(gnbLayout, true);
        hideTextColorUI(true);
    }

    /**
     * Animates the thickness seekbar.
     */
    public void setPickerType(ColorPickerType type) {
        setPickerType(type, false);
    }

    /**
     * Set fill/outline type
     *
     * @param type fill/outline and palette/hsv type
     * @param noAnimation whether the thickness seekbar is updated without animation
     */
    public void setPickerType(ColorPickerType type, boolean noAnimation) {
        // type is assigned after lazyInit, because on first use lazyInit calls this method again
        // with FILL_PALETTE. That inner call sets type, and this outer call then sets the caller's
        // type and repeats the setup with it.
        lazyInit();
        this.type = type;
        // Picks the active picker; the other keeps the shared listener.
        this.textColorPicker = type.isPaletteType() ? paletteColorPicker : hsvColorPicker;
        this.textColorPicker.setFillTypeEnabled(type.isFillType());
        this.textColorPicker.setColor(type.isFillType() ? color : outlineColor);

        // The seekbar ranges are 0–20 for fill stroke and 0–50 for outline, and the float width is
        // truncated, so an outline width of 25.7 shows as 25 of 50.
        int max = type.isFillType() ? 20 : 50;
        int progress = (int) (type.isFillType() ? textStrokeWidth : outlineWidth);
        this.textColorPicker.setThicknessSeekBarProperties(max, progress, !noAnimation);

        // On the fill side, the seekbar is usable when the text is visible, or when the outline is
        // visible and has a nonzero width. On the outline side, it needs a visible outline color;
        // a transparent outline disables it.
        boolean seekbarEnabled = type.isFillType()
                ? (Color.alpha(color) != 0 || (Color.alpha(outlineColor) != 0 && outlineWidth != 0))
                : Color.alpha(outlineColor) != 0;
        this.textColorPicker.setSeekbarEnabled(seekbarEnabled);

        // update close button background, checks  original text info diff
        setCloseBtnSelected(originTextInfo, color, textStrokeWidth, outlineWidth, outlineColor);
    }

    public ColorPickerType getPickerType() {
        return type;
    }

    public void showTextColorUI(boolean animation) {
        showTextColorUI(animation, TextResultType.NONE);
    }

    /**
     * Order matters: setDefaultInfo loads the baseline, then setPickerType chooses
     * textColorPicker, which the layout code below needs.
     */
    public void showTextColorUI(boolean animation, TextResultType type) {
        stampCtl.setVisibleOverlayButton(false);
        MyStampHelper.initOnceOld();
        setDefaultInfo();
        ColorPickerType newType = originTextInfo.type;

        // The side the stamp uses keeps its saved mode, and the other side is reset to palette.
        if (newType.isFillType()) {
            prevFillType = newType;
            prevOutlineType = ColorPickerType.OUT_LINE_PALETTE;
        } else {
            prevFillType = ColorPickerType.FILL_PALETTE;
            prevOutlineType = newType;
        }

        setPickerType(originTextInfo.type, true);

        // when stamp is selected, set the visual state of fill/outline button
        setFillOrStrokeBtnSelected(originTextInfo.type.isFillType());

        textResultType = type;

        View topView = owner.findViewById(R.id.text_bottom_color_top_inflated_id); // top (1)
        View seekbarLayout = owner.findViewById(R.id.text_bottom_color_seekbar_inflated_id);

        View pickerLayout = textColorPicker.getAnimationLayout();

        // Slides in only when the panel is currently hidden, so a repeated show does not replay
        // the animation.
        if (animation && (topView.getVisibility() != View.VISIBLE) && (pickerLayout.getVisibility() != View.VISIBLE)) {
            AnimationHelper.switchVerticalityAnimationWithDelta(topView, topView.getBottom() - topView.getTop(), true, null);
            AnimationHelper.switchVerticalityAnimationWithDelta(seekbarLayout, seekbarLayout.getBottom() - seekbarLayout.getTop(), true,
                    null);
            AnimationHelper.switchVerticalityAnimationWithDelta(pickerLayout, pickerLayout.getBottom() - pickerLayout.getTop(), true, null);
        }
        topView.setVisibility(View.VISIBLE);
        seekbarLayout.setVisibility((View.VISIBLE));
        pickerLayout.setVisibility(View.VISIBLE);

        topView.bringToFront();
        seekbarLayout.bringToFront();
        pickerLayout.bringToFront();

        textColorPicker.setColor(this.type.isFillType() ? color : outlineColor);

        // A new session starts with no pending changes, so the close button starts unselected.
        closeBtn.setSelected(false);
    }

    /**
     * Unset widths (-1 or less) default to stroke 0 and outline 25 in the baseline itself, so
     * later comparisons do not count these defaults as changes.
     */
    private void setDefaultInfo() {
        originTextInfo = stampCtl.getTextInfoFromFocusedStamp();
        if (originTextInfo.textStrokeWidth <= -1) {
            originTextInfo.textStrokeWidth = 0;
        }
        if (originTextInfo.textOutlineWidth <= -1) {
            originTextInfo.textOutlineWidth = 25;
        }

        this.textStrokeWidth = originTextInfo.textStrokeWidth;
        this.color = originTextInfo.textColor;
        this.outlineColor = originTextInfo.textOutlineColor;
        this.outlineWidth = originTextInfo.textOutlineWidth;

        setEffectiveOutlineWidth();
    }

    /**
     * Clamps the rendered outline to at least 5: a width of 3 renders as 5, and 12 stays 12.
     */
    private void setEffectiveOutlineWidth() {
        this.effectiveOutlineWidth = outlineWidth;

        //We set minimum value for effectiveOutlineWidth otherwise it may not visible
        if (effectiveOutlineWidth < 5) {
            effectiveOutlineWidth = 5;
        }
    }

    /**
     * Needs textColorPicker, so it only works after lazyInit; the views are hidden even when no
     * animation runs.
     */
    public void hideTextColorUI(boolean animation) {
        View topView = owner.findViewById(R.id.text_bottom_color_top_inflated_id); // top (1)
        View seekbarLayout = owner.findViewById(R.id.text_bottom_color_seekbar_inflated_id);
        View pickerLayout = textColorPicker.getAnimationLayout();

        // Slides out only when the panel is visible, and uses ANIM_DURATION.
        if (animation && topView.getVisibility() == View.VISIBLE && pickerLayout.getVisibility() == View.VISIBLE) {
            AnimationHelper.switchVerticalityAnimationWithDelta(topView, topView.getBottom() - topView.getTop(), false, ANIM_DURATION, null);
            AnimationHelper.switchVerticalityAnimationWithDelta(seekbarLayout, seekbarLayout.getBottom() - seekbarLayout.getTop(), false,
                    ANIM_DURATION, null);
            AnimationHelper.switchVerticalityAnimationWithDelta(pickerLayout, pickerLayout.getBottom() - pickerLayout.getTop(), false,
                    ANIM_DURATION, null);

        }

        topView.setVisibility(View.GONE);
        owner.findViewById(R.id.text_bottom_color_seekbar_inflated_id).setVisibility(View.GONE);
        pickerLayout.setVisibility(View.GONE);
        stampCtl.setVisibleOverlayButton(true);
    }

    /**
     * Before lazyInit the inflated top layout does not exist, and findViewById returns null.
     */
    public boolean isColorPickerShowing() {
        View topView = owner.findViewById(R.id.text_bottom_color_top_inflated_id);
        if (topView == null) {
            return false;
        }

        return topView.getVisibility() == View.VISIBLE;
    }

    /**
     * Switches sides and restores the mode saved for the target side. From FILL_HSV with
     * OUT_LINE_PALETTE saved, type becomes OUT_LINE_PALETTE and FILL_HSV is saved for fill.
     */
    public void toggleTextModeUI() {
        if (type.isFillType()) {
            prevFillType = type;
            type = prevOutlineType;
        } else {
            prevOutlineType = type;
            type = prevFillType;
        }

        View paletteLayout = paletteColorPicker.getAnimationLayout();
        View hsvLayout = hsvColorPicker.getAnimationLayout();
        // Switches layouts without animation and then runs setPickerType to load the new side's
        // color and thickness.
        if (type.isPaletteType()) { // FILL_PALETTE or OUT_LINE_PALETTE
            hsvLayout.setVisibility(View.GONE);
            paletteLayout.setVisibility(View.VISIBLE);
            paletteLayout.bringToFront();
        } else { // FILL_HSV or OUT_LINE_HSV
            paletteLayout.setVisibility(View.GONE);
            hsvLayout.setVisibility(View.VISIBLE);
            hsvLayout.bringToFront();
        }
        setPickerType(type);
    }

    /**
     * Switches between palette and HSV within the current side, then animates and reloads the
     * picker state.
     */
    public void toggleTextColorUI() {
        if (type.isFillType()) {
            type = (type == ColorPickerType.FILL_PALETTE) ? ColorPickerType.FILL_HSV : ColorPickerType.FILL_PALETTE;
        } else {
            type = (type == ColorPickerType.OUT_LINE_PALETTE) ? ColorPickerType.OUT_LINE_HSV : ColorPickerType.OUT_LINE_PALETTE;
        }

        boolean showPicker = type.isPaletteType();
        showTextColorUIToggleAnimation(showPicker);
        setPickerType(type);
    }

    private void showTextColorUIToggleAnimation(final boolean showPalette) {
        View presentLayout = paletteColorPicker.getAnimationLayout();
        View nextLayout = hsvColorPicker.getAnimationLayout();
        // The palette layout is always treated as "present" and the HSV layout as "next"; both
        // slide in opposite directions according to showPalette.
        AnimationHelper.switchHorizontalityAnimation(presentLayout, showPalette, showPalette, null);
        AnimationHelper.switchHorizontalityAnimation(nextLayout, !showPalette, showPalette, null);
        presentLayout.setVisibility(showPalette ? View.VISIBLE : View.GONE);
        nextLayout.setVisibility(showPalette ? View.GONE : View.VISIBLE);
        presentLayout.bringToFront();
        nextLayout.bringToFront();
    }

    /**
     * Each view is null-checked because this can run before lazyInit.
     */
    public void bringToFrontLayout() {
        View topView = owner.findViewById(R.id.text_bottom_color_top_inflated_id); // top
        if (topView != null && topView.getVisibility() == View.VISIBLE) {
            topView.bringToFront();
        }

        if (textColorPicker == null) return;

        View animationLayout = textColorPicker.getAnimationLayout();
        if (animationLayout != null && animationLayout.getVisibility() == View.VISIBLE) {
            animationLayout.bringToFront();
        }
    }

    /**
     * If a render is running, only a flag is set. The render thread's callback starts one
     * follow-up render with the latest values, so several changes during one render produce a
     * single extra render.
     */
    private void applyTextColor() {
        if (textColorThread != null && textColorThread.isAlive()) {
            LOG.debug("applyTextColor() reserved, return");
            threadReserved = true;
            return;
        }

        runTextColorAsync();
    }

    /**
     * new Handler() binds to the looper of the thread that builds this controller, where the
     * follow-up check runs.
     */
    private Handler handler = new Handler();
    private boolean threadReserved;
    private Thread textColorThread;
    private RunTextColorReserved runTextColorIfReserved = new RunTextColorReserved();

    private class RunTextColorReserved implements Runnable {

        @Override
        public void run() {
            if (threadReserved) {
                LOG.debug("RunTextColorReserved : threadReserved(true)");
                threadReserved = false;
                runTextColorAsync();
            }
        }
    }

    /**
     * Clears the flag and passes the current values into the constructor, so the render does not
     * read fields the UI thread keeps changing; the outline uses the clamped effective width.
     */
    private void runTextColorAsync() {
        threadReserved = false;
        textColorThread = new TextColorThread(textStrokeWidth, color, effectiveOutlineWidth, outlineColor);
        textColorThread.start();
    }

    /**
     * Renders one text bitmap from values fixed at construction, then hands the result to the UI
     * thread.
     */
    private class TextColorThread extends Thread {

        private int color;
        private float textStrokeWidth, outlineWidth;
        private int outlineColor;

        public TextColorThread(float textStrokeWidth, int color, float outlineWidth, int outlineColor) {
            this.color = color;
            this.textStrokeWidth = textStrokeWidth;
            this.outlineWidth = outlineWidth;
            this.outlineColor = outlineColor;
        }

        @Override
        public void run() {
            LOG.debug("----TextColorThread(" + this + ") start----");
            // make TextInfo
            TextInfo info = new TextInfo(originTextInfo.textList, originTextInfo.textFontPath, originTextInfo.textSize, color, textStrokeWidth,
                    outlineWidth, outlineColor, originTextInfo.type);

            // make imagePadding
            int workingLeft = editModel.getLeftMargin();
            int workingTop = editModel.getTopMargin();
            // The same margins are applied to both sides of the image.
            Rect imagePadding = new Rect(workingLeft, workingTop, workingLeft, workingTop);
            // make SafeBitmap
            final SafeBitmap safeBitmap = textImageHelper.makeTextBitmapForTextThread(info, imagePadding, editModel.getOriginalImgPixelSize());

            // Stamp and view changes are posted to the UI thread, and the follow-up check is
            // queued after them, so a follow-up render starts only after this result is applied.
            closeBtn.post(new Runnable() {
                @Override
                public void run() {
                    stampCtl.setFocusedStampBitmapForTextThread(safeBitmap);
                    // Uses this thread's fixed values, including the clamped outline width, to
                    // refresh the close button against the baseline.
                    setCloseBtnSelected(originTextInfo, color, textStrokeWidth, outlineWidth, outlineColor);
                    handler.post(runTextColorIfReserved);
                }
            });
            LOG.debug("----TextColorThread(" + this + ") run finished----");
        }
    }

    /**
     * Shared by both pickers; every change updates the working fields and requests a render.
     */
    TextColorPicker.OnStatusChangedListener statusChangedListener = new TextColorPicker.OnStatusChangedListener() {

        @Override
        public void onColorChanged(int newColor) {
            // Compares against the value of the current side, fill color or outline color.
            int color = type.isFillType() ? TextColorCtrl.this.color : outlineColor;

            if (color == newColor) {
                return;
            }

            int alphaColor = Color.alpha(color);
            int alphaNewColor = Color.alpha(newColor);

            // Do nothing when text was transparent before "and" after changing
            if (alphaColor == 0 && alphaNewColor == 0) {
                return;
            }

            // if type is palette, sync's only RGB value and keep previous alpha value
            if (getPickerType().isPaletteType()) {
                // skip when transparent
                if (color != Color.TRANSPARENT && newColor != Color.TRANSPARENT
                        && (alphaColor != 0) && ((0xFFFFFF & newColor) != (0xFFFFFF & color))) {
                    newColor = (color & 0xFF000000) | (0xFFFFFF & newColor);
                }
            }

            if (type.isFillType()) {
                TextColorCtrl.this.color = newColor;
                // Here the fill seekbar needs only a visible text or outline color; the outline
                // width is not checked.
                boolean enableSeekbarForTextcolor = (Color.alpha(TextColorCtrl.this.color) != 0) || (Color.alpha(outlineColor) != 0);

                textColorPicker.setSeekbarEnabled(enableSeekbarForTextcolor);
            } else {
                outlineColor = newColor;
                boolean enableSeekbarForOutline = (Color.alpha(outlineColor) != 0);
                textColorPicker.setSeekbarEnabled(enableSeekbarForOutline);
            }

            // Sends the possibly alpha-adjusted color back so the picker shows what will be
            // rendered.
            textColorPicker.setColor(newColor);
            applyTextColor();
        }

        @Override
        public void onStrokeWidthChanged(int width) {
            // The int width is compared with the float field, so repeated seekbar values cause no
            // render.
            if (textStrokeWidth == width) {
                return;
            }
            TextColorCtrl.this.textStrokeWidth = width;
            applyTextColor();
        }

        @Override
        public void onOutlineWidthChanged(int width) {
            if (outlineWidth == width) {
                return;
            }
            TextColorCtrl.this.outlineWidth = width;
            // The clamped width is recomputed before rendering, because renders read it rather
            // than outlineWidth.
            setEffectiveOutlineWidth();
            applyTextColor();
        }

        @Override
        public void onMoveHSVColorPicker() {
            NStatHelper.sendEvent(getEditMode(), AREA_CODE_TCM, "movetodetail");
            toggleTextColorUI();
        }
    };

    /**
     * Takes the mode from the shared edit model; it is used to tag every statistics event sent
     * here.
     */
    @Override
    public EditMode getEditMode() {
        return editModel.getEditMode();
    }
}
