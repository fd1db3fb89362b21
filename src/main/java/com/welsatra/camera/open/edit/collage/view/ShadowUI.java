/*
 * Runs the collage shadow editing panel: it inflates the panel's layout the first time it is
 * shown, then wires a drag picker for shadow offset, a blur seekbar, a row of preset shadow-color
 * buttons and an HSV color picker. Each edit is written into the CollageModel's free-type model,
 * followed by a request to the controller to redraw the collage stamps. showShadowUI must run
 * before the other panel actions, because it performs the inflation and fills the view fields they
 * use. On each show, the current blur, distance and color are copied into the public snapshot
 * fields. isChanged compares against that copy, and its result drives the close button's selected
 * state, which is reported as either done or cancel. The color button switches the panel between
 * preset mode and HSV mode through chained layout animations that also resize the panel.
 */
package com.welsatra.camera.open.edit.collage.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.helper.AnimationHelper;
import com.welsatra.camera.open.common.helper.PopupSeekBarHelper;
import com.welsatra.camera.open.common.skin.Option;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.SkinStyleHelper;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.common.tooltip.SmartTooltipType;
import com.welsatra.camera.open.common.tooltip.TooltipCtrl;
import com.welsatra.camera.open.common.widget.PopupSeekBar;
import com.welsatra.camera.open.edit.collage.controller.CollageCtrlImpl;
import com.welsatra.camera.open.edit.collage.model.CollageModel;
import com.welsatra.camera.open.edit.collage.model.ColorPaletteUiType;
import com.welsatra.camera.open.edit.collage.widget.ShadowPickerView;
import com.welsatra.camera.open.edit.listener.OnStateChangedListener;
import com.welsatra.common.android.utils.graphics.PointF;
import com.welsatra.common.android.utils.helper.EndAnimationListener;
import com.welsatra.common.android.utils.nstat.NStatHelper;
import com.welsatra.common.android.utils.widget.HsvColorPickerView;

import jp.naver.android.commons.lang.LogObject;

public class ShadowUI {
    protected static final LogObject LOG = CollageCtrlImpl.LOG;

    /**
     * Pairs a preset button's view id with the shadow color it applies; an instance is set as the
     * button's tag so the shared click listener can recover it.
     */
    static class ShadowEffetInfo {
        int viewId;
        int color;

        public ShadowEffetInfo(int viewId, int color) {
            this.viewId = viewId;
            this.color = color;
        }
    }

    /**
     * Order matters: index 0 is the "no shadow" entry with color 0, and the last entry is the
     * custom-color button, which setSelectEffectView skips. Index 5 (alpha 130) is the default
     * color used before the model's color is applied.
     */
    private static final ShadowEffetInfo[] EFFECT_INFO = new ShadowEffetInfo[]{
            new ShadowEffetInfo(R.id.color_palette_free_shadow_effect_no, 0),
            new ShadowEffetInfo(R.id.color_palette_free_shadow_effect_01, Color.BLACK),
            new ShadowEffetInfo(R.id.color_palette_free_shadow_effect_02, Color.argb(205, 0, 0, 0)), // 80%
            new ShadowEffetInfo(R.id.color_palette_free_shadow_effect_03, Color.argb(180, 0, 0, 0)), // 70%
            new ShadowEffetInfo(R.id.color_palette_free_shadow_effect_04, Color.argb(155, 0, 0, 0)), // 60%
            new ShadowEffetInfo(R.id.color_palette_free_shadow_effect_05, Color.argb(130, 0, 0, 0)), // 50%
            new ShadowEffetInfo(R.id.color_palette_free_shadow_effect_06, Color.argb(105, 0, 0, 0)), // 40%
            new ShadowEffetInfo(R.id.color_palette_free_shadow_effect_color, 0), // color
    };

    private ShadowPickerView shadowPickerView;
    private Activity owner;
    private CollageCtrlImpl controller;
    private CollageModel collageModel;
    private View inflatedView;
    private TooltipCtrl tooltipCtrl;
    private ColorHsvUI colorHsvUI;

    private PopupSeekBar shadowSeekbar;
    /**
     * The last color reported by the HSV picker; it is null until the picker reports a color and
     * is reset to null when a preset is chosen. While non-null, closing the panel saves it to the
     * color history.
     */
    private Integer hsvColor;
    private View shadowBodyLayout;
    private View topLayout;
    private View shadowSeekbarLayout;
    private ImageButton closeButton;

    /**
     * Snapshot taken in showShadowUI and compared by isChanged; these three fields are not written
     * anywhere else.
     */
    public float freeShadowBlurValue;
    public PointF freeShadowDistance;
    public int freeShadowColor;

    /**
     * Parallel to EFFECT_INFO: effectViews[i] is the button for EFFECT_INFO[i].
     */
    private View[] effectViews = new View[EFFECT_INFO.length];
    boolean inited = false;
    private OnStateChangedListener onStateChangedListener;

    public ShadowUI(Activity parentActivity, CollageCtrlImpl controller, TooltipCtrl tooltipCtrl, OnStateChangedListener onStateChangedListener) {
        this.owner = parentActivity;
        this.controller = controller;
        this.tooltipCtrl = tooltipCtrl;
        this.collageModel = controller.getCollageModel();
        this.onStateChangedListener = onStateChangedListener;
    }

    /**
     * The stub is only found before its first inflation, which is why it is null-checked. inited
     * is set before initialize() so a later call returns early and never inflates or rebinds
     * twice.
     */
    private void lazyInit() {
        if (inited)
            return;
        ViewStub stub = (ViewStub) owner.findViewById(R.id.collage_detail_shadow_layout_stub);
        if (stub != null)
            stub.inflate();
        inflatedView = owner.findViewById(R.id.collage_detail_shadow_layout_inflated_id);
        shadowBodyLayout = owner.findViewById(R.id.collage_shadow_body_layout);
        topLayout = owner.findViewById(R.id.shadow_top_layout);
        shadowSeekbarLayout = owner.findViewById(R.id.shadow_seekbar_layout);
        colorHsvUI = new ColorHsvUI((ViewGroup) inflatedView, controller.getColorPaletteUiType());
        colorHsvUI.setOnColorChangeListener(hsvColorChangeListener);
        inited = true;
        initialize();
    }

    public void initialize() {

        // Relies on inflatedView and colorHsvUI having been set by lazyInit.
        closeButton = (ImageButton) owner.findViewById(R.id.shadow_close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only a color that came from the HSV picker, with no preset clicked afterwards,
                // is added to the history.
                if (hsvColor != null) {
                    colorHsvUI.saveColorHistory(hsvColor);
                }
                // The close button is selected only while isChanged() was true at the last update,
                // so the event label tells whether the user left with edits.
                NStatHelper.sendEvent(ColorPaletteUiType.FREE_SHADOW_COLOR.nClickAreaCode,
                        closeButton.isSelected() ? "donebutton"
                                : "cancelbutton");

                hideShadowUI();
                onStateChangedListener.onStateChanged();
            }
        });
        View closeBtnArea = owner.findViewById(R.id.color_palette_close_btn_layout);
        ResType.BG.apply(closeBtnArea, Option.DEEPCOPY, StyleGuide.BG01_01, StyleGuide.FG01_10_20);
        ResType.IMAGE.apply(closeButton, StyleGuide.SELECTABLE_FG);
        ResType.BG.apply(owner.findViewById(R.id.collage_palette_shadow_color_shadow), Option.DEEPCOPY, StyleGuide.BG01_01,
                StyleGuide.FG01_10_20);

        // free shadow
        View colorHsvSwitchButton = inflatedView.findViewById(R.id.hsv_color_switch_btn);
        colorHsvSwitchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleColorMode();
            }
        });

        ResType.BG.apply(colorHsvSwitchButton, Option.DEEPCOPY, StyleGuide.FG02_05);

        shadowPickerView = (ShadowPickerView) owner
                .findViewById(R.id.color_palette_free_shadow_picker_view);
        shadowPickerView
                .setOnShadowInfoChangedListener(new ShadowPickerView.OnShadowInfoChangedListener() {

                    @Override
                    public void onShadowInfoChanged(float xPos, float yPos) {
                        // When the offset has not moved, the method returns early so that no
                        // redundant redraw or close-button update happens.
                        if (collageModel.getFreeTypeModel().freeShadowDistance.equals(xPos, yPos)) {
                            return;
                        }
                        collageModel.setFreeShadowDistance(xPos, yPos);
                        controller.invalidateCollageStamps();
                        updateCloseButtonChanged();
                    }

                    @Override
                    public void onStopPickerViewMoving() {
                        NStatHelper.sendEvent(ColorPaletteUiType.FREE_SHADOW_COLOR
                                .nClickAreaCode, "shadowmove");
                    }
                });
        // Placeholder picker color; showShadowUI overwrites it with the model's color before the
        // panel appears.
        shadowPickerView.setShadowColor(EFFECT_INFO[5].color);
        shadowPickerView.setShadowBlur(collageModel.getFreeTypeModel().freeShadowBlurValue);
        shadowPickerView.setTooltipContrller(tooltipCtrl);

        shadowSeekbar = (PopupSeekBar) owner.findViewById(R.id.color_palette_free_shadow_seekbar);
        // Progress runs 0 to 100 and is shown as a percentage in the popup. The model receives the
        // raw progress, but the picker is given the model's stored blur value, not the progress
        // itself.
        shadowSeekbar.setMax(100);
        shadowSeekbar.setProgress(collageModel.getFreeShadowProgressValue());
        shadowSeekbar.setOnSeekBarChangeListener(new PopupSeekBar.OnPopupSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                NStatHelper.sendEvent(ColorPaletteUiType.FREE_SHADOW_COLOR.nClickAreaCode, "blurslider");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                collageModel.setFreeShadowBlurValue(progress);
                shadowPickerView.setShadowBlur(collageModel.getFreeTypeModel().freeShadowBlurValue);
                controller.invalidateCollageStamps();
                updateCloseButtonChanged();
            }

            @Override
            public View onCreateView(Context context) {
                return PopupSeekBarHelper.inflatePopupLayout(context);
            }

            @Override
            public void onUpdateView(View popupView, PopupSeekBar seekBar) {
                String label;
                int progress = seekBar.getProgress();
                label = popupView.getResources().getString(R.string.collage_color_palette_shadow_blur);
                // For a progress of 40, the popup shows the blur label followed by " 40%".
                label = label + " " + Integer.toString(progress) + "%";
                ((TextView) popupView).setText(label);
            }
        });

        ResType.IMAGE.apply(StyleGuide.FG02_05,
                owner.findViewById(R.id.collage_shadow_seekbar_icon_left),
                owner.findViewById(R.id.collage_shadow_seekbar_icon_right));

        SkinStyleHelper.updateProgressHighligtedSeekBar(owner.getResources(),
                shadowSeekbar);

        // Each button gets the shared listener plus its EFFECT_INFO entry as its tag, which is how
        // onClick knows which preset was pressed.
        int count = effectViews.length;
        for (int i = 0; i < count; i++) {
            effectViews[i] = owner.findViewById(EFFECT_INFO[i].viewId);
            effectViews[i].setOnClickListener(effectButtonClickListener);
            effectViews[i].setTag(EFFECT_INFO[i]);
            ResType.IMAGE.apply(
                    effectViews[i].findViewById(R.id.shadow_image_background),
                    Option.DEEPCOPY, StyleGuide.BG01_01);
            ResType.BG.apply(effectViews[i].findViewById(R.id.shadow_view_pressed),
                    Option.DEEPCOPY, StyleGuide.COLOR_SELECTED);
        }

        // Default selection matches the placeholder color set on the picker above.
        setSelectEffectView(EFFECT_INFO[5].color);
    }


    View.OnClickListener effectButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ShadowEffetInfo effectInfo = (ShadowEffetInfo) v.getTag();
            if (effectInfo == null) {
                return;
            }
            // The custom-color entry changes no color; it only switches between preset and HSV
            // mode.
            if (effectInfo.viewId == R.id.color_palette_free_shadow_effect_color) {
                NStatHelper.sendEvent(ColorPaletteUiType.FREE_SHADOW_COLOR.nClickAreaCode, "showcolordetail");
                toggleColorMode();

            } else {
                NStatHelper.sendEvent(ColorPaletteUiType.FREE_SHADOW_COLOR.nClickAreaCode, "shadowpattern", Integer.toHexString(effectInfo.color));

                // The "no shadow" entry hides the shadow in the picker instead of setting a color,
                // yet color 0 is still stored in the model.
                if (effectInfo.viewId == R.id.color_palette_free_shadow_effect_no) {
                    shadowPickerView.setShowShadowEffect(false);
                } else {
                    shadowPickerView.setShadowColor(effectInfo.color);
                }
                collageModel.setFreeShadowColor(effectInfo.color);
                setSelectEffectView(effectInfo.color);

                controller.invalidateCollageStamps();
                // Clearing the HSV color keeps a preset from being saved to the color history on
                // close.
                hsvColor = null;
            }

            updateCloseButtonChanged();
        }

    };

    /**
     * Highlights the preset whose color equals shadowColor; the custom button at the last index is
     * excluded from the match. For example, argb(180,0,0,0) selects index 3 and deselects the
     * custom button, while a red picked in HSV matches no preset, so only the custom button is
     * selected. A color of 0 selects the "no shadow" button.
     */
    private void setSelectEffectView(int shadowColor) {
        boolean noneSamll = false;
        int count = EFFECT_INFO.length - 1;
        for (int i = 0; i < count; i++) {
            if (EFFECT_INFO[i].color == shadowColor) {
                effectViews[i].setSelected(true);
                noneSamll = true;
            } else {
                effectViews[i].setSelected(false);
            }
        }
        // The color button is selected when no preset effect matches
        effectViews[count].setSelected(!noneSamll);
    }

    /**
     * Order matters: lazyInit must come first so the views exist. The close button is then reset,
     * and the snapshot is taken before any edit can change the model.
     */
    public void showShadowUI() {
        lazyInit();
        clearChanged();
        saveTempShadowPropertiesForChanged(controller.getCollageModel());

        // Posted so that the window location is read after the panel has been laid out; the
        // tooltip is then placed 35 pixels below the picker's top.
        shadowPickerView.post(new Runnable() {
            @Override
            public void run() {
                int[] location = new int[2];   //위치값을 담을 배열 선언
                shadowPickerView.getLocationInWindow(location);
                int top = location[1];
                top += 35;
                tooltipCtrl.checkGenericSmartTooltip(SmartTooltipType.SMART_TOOLTIP_COLLAGE_SHADOW,
                        shadowPickerView, top);
            }
        });
        collageModel.setColorPaletteUiType(ColorPaletteUiType.FREE_SHADOW_COLOR);
        // Loads the model's current color, offset and blur into the picker, so reopening shows the
        // saved values rather than those left from an earlier session.
        shadowPickerView.setShadowColor(collageModel.getFreeTypeModel().freeShadowColor);
        PointF distance = collageModel.getFreeTypeModel().freeShadowDistance;
        shadowPickerView.setShadowInfo(distance.xPos, distance.yPos);
        shadowPickerView.setShadowBlur(collageModel.getFreeTypeModel().freeShadowBlurValue);

        collageModel.showShadowUI = true;
        setSelectEffectView(collageModel.getFreeTypeModel().freeShadowColor);
        // Animates the panel in using its current layout height; the height may have been changed
        // by the mode toggles.
        int h = inflatedView.getLayoutParams().height;
        AnimationHelper.switchVerticalityAnimationWithDelta(inflatedView, h, true, null);

        inflatedView.setVisibility(View.VISIBLE);
        inflatedView.bringToFront();
    }

    /**
     * Starts the slide-out animation, then sets the panel to GONE straight away. The controller is
     * then told to set the bottom menu visibility to false.
     */
    public void hideShadowUI() {
        collageModel.showShadowUI = false;

        int h = inflatedView.getLayoutParams().height;
        AnimationHelper.switchVerticalityAnimationWithDelta(inflatedView, h, false, null);

        inflatedView.setVisibility(View.GONE);
        controller.setBottomMenuUIVisible(false);

    }

    /**
     * Each HSV color change applies straight to the picker and the model, then redraws and
     * refreshes the close button, so edits preview live.
     */
    private HsvColorPickerView.OnHSVStateChangedListener hsvColorChangeListener = new HsvColorPickerView.OnHSVStateChangedListener() {
        @Override
        public void onColorChanged(int color) {
            hsvColor = color;
            shadowPickerView.setShadowColor(color);
            collageModel.setFreeShadowColor(color);
            controller.invalidateCollageStamps();
            updateCloseButtonChanged();
        }

        @Override
        public void onStopPickerViewMoving() {
        }

        @Override
        public void onStopColorSeekbarTracking(SeekBar seekBar) {
        }

        @Override
        public void onStopTransparentSeekbarTacking(SeekBar seekBar) {

        }
    };

    /**
     * A visible shadow body means preset mode is showing, so the toggle goes to HSV mode;
     * otherwise it returns to preset mode.
     */
    private void toggleColorMode() {
        if (shadowBodyLayout.getVisibility() == View.VISIBLE) {
            toggleToHsvMode();
        } else {
            toggleToShadowMode();
        }
    }

    /**
     * The body is made visible and the color picker hidden at once. Once the horizontal slide-in
     * ends, the panel is resized to full height, and the top layout slides by the seekbar layout's
     * height while the seekbar row reappears. Each end callback is posted through a Handler, so
     * clearAnimation and the resize run after the animation callback has returned.
     */
    private void toggleToShadowMode() {
        setSelectEffectView(collageModel.getFreeTypeModel().freeShadowColor);
        AnimationHelper.switchHorizontalityAnimation(shadowBodyLayout, true, true, new EndAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        shadowBodyLayout.clearAnimation();
                        inflatedView.getLayoutParams().height =
                                owner.getResources().getDimensionPixelSize(R.dimen.collage_shadow_full_height);
                        inflatedView.requestLayout();

                        int offset = owner.getResources().getDimensionPixelSize(R.dimen.collage_shadow_seekbar_layout_height);
                        AnimationHelper.switchVerticalityAnimationWithDelta(topLayout, offset, true, new EndAnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                new Handler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        topLayout.clearAnimation();
                                        inflatedView.getLayoutParams().height =
                                                owner.getResources().getDimensionPixelSize(R.dimen.collage_shadow_full_height);
                                        inflatedView.requestLayout();
                                    }
                                });
                            }
                        });
                        shadowSeekbarLayout.setVisibility(View.VISIBLE);

                    }
                });
            }
        });
        shadowBodyLayout.setVisibility(View.VISIBLE);

        colorHsvUI.hideColorPicker();
    }

    /**
     * Reverses preset mode in steps: the top layout first slides by the seekbar layout's height.
     * After that, the seekbar row is hidden, the panel shrinks to the HSV height, and the shadow
     * body slides out. Finally, the color picker opens with the model's current shadow color.
     */
    private void toggleToHsvMode() {
        int offset = owner.getResources().getDimensionPixelSize(R.dimen.collage_shadow_seekbar_layout_height);
        AnimationHelper.switchVerticalityAnimationWithDelta(topLayout, offset, false, new EndAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        topLayout.clearAnimation();
                        shadowSeekbarLayout.setVisibility(View.GONE);

                        inflatedView.getLayoutParams().height =
                                owner.getResources().getDimensionPixelSize(R.dimen.collage_shadow_hsv_height);
                        inflatedView.requestLayout();
                        AnimationHelper.switchHorizontalityAnimation(shadowBodyLayout, false, false, null);
                        shadowBodyLayout.setVisibility(View.GONE);

                        colorHsvUI.showColorPicker(controller.getColorPaletteUiType());
                        colorHsvUI.setColor(collageModel.getFreeTypeModel().freeShadowColor);
                    }
                });
            }
        });

    }



    /**
     * A new PointF is built so the snapshot is a separate object from the model's distance.
     */
    private void saveTempShadowPropertiesForChanged(CollageModel collageModel) {
        freeShadowBlurValue = collageModel.getFreeTypeModel().freeShadowBlurValue;
        freeShadowDistance = new PointF(collageModel.getFreeTypeModel().freeShadowDistance);
        freeShadowColor = collageModel.getFreeTypeModel().freeShadowColor;
    }


    /**
     * Selected means the current values differ from the snapshot, and the close click reports that
     * as done.
     */
    protected void updateCloseButtonChanged() {
        closeButton.setSelected(isChanged());
    }


    private void clearChanged() {
        closeButton.setSelected(false);
    }

    /**
     * Uses exact comparisons on all three values, so any difference counts as a change. Dragging
     * the blur from 40 to 60 and back to 40 returns false again, which deselects the close button.
     */
    private boolean isChanged() {
        CollageModel collageModel = controller.getCollageModel();


        return (collageModel.getFreeTypeModel().freeShadowBlurValue != freeShadowBlurValue)
                || (!collageModel.getFreeTypeModel().freeShadowDistance
                .equals(freeShadowDistance))
                || (collageModel.getFreeTypeModel().freeShadowColor != freeShadowColor);

    }

    /**
     * Returns true, meaning the back press was consumed, only when the panel has been inflated and
     * is showing; in that case it closes the panel.
     */
    public boolean onBackPressed() {
        if (inflatedView != null && inflatedView.getVisibility() == View.VISIBLE) {
            hideShadowUI();
            return true;
        }
        return false;
    }

}
