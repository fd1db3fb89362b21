/*
 * Drives the brush toolbar of the photo editor. It wires the style, detail, eraser, undo and
 * clear-all buttons, the paint and eraser thickness pickers, and a detail panel with four BHST
 * seek bars. Drawing state itself lives behind OnBrushUIChangeListener; this class keeps panel
 * visibility, the last thickness per mode and a working BrushEffectInfo that the seek bars edit.
 * Seek bar moves either recompute colors from the listener's original effect or, for bitmap
 * effects, render an adjusted bitmap on a worker thread, with at most one rerun queued behind it.
 * Saved state is written by onSaveInstanceState and read back by onRestoreInstanceState under the
 * same keys.
 */
package com.welsatra.camera.open.edit.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.attribute.EditModeAware;
import com.welsatra.camera.open.common.attribute.ViewFindableById;
import com.welsatra.camera.open.common.helper.AnimationHelper;
import com.welsatra.camera.open.common.helper.PopupSeekBarHelper;
import com.welsatra.camera.open.common.model.BHST;
import com.welsatra.camera.open.common.model.EditMode;
import com.welsatra.camera.open.common.skin.Option;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.ResourceItem;
import com.welsatra.camera.open.common.skin.SkinBuilder;
import com.welsatra.camera.open.common.skin.SkinHelper;
import com.welsatra.camera.open.common.skin.SkinStyleHelper;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.common.tooltip.TooltipCtrl;
import com.welsatra.camera.open.common.tooltip.TooltipType;
import com.welsatra.camera.open.common.widget.BrushDetailImageView;
import com.welsatra.camera.open.common.widget.BrushView;
import com.welsatra.camera.open.common.widget.PopupSeekBar;
import com.welsatra.camera.open.edit.brush.BrushEffectInfo;
import com.welsatra.camera.open.edit.brush.BrushEffectType;
import com.welsatra.camera.open.edit.brush.BrushProperties;
import com.welsatra.camera.open.edit.brush.BrushTabType;
import com.welsatra.camera.open.edit.brush.BrushThickness;
import com.welsatra.camera.open.edit.brush.BrushThicknessType;
import com.welsatra.camera.open.edit.filter.HandyFilter;
import com.welsatra.camera.open.edit.filter.HandyFilterImpl;
import com.welsatra.camera.open.edit.helper.BrushBHSTHelper;
import com.welsatra.camera.open.edit.model.BHSTProperties;
import com.welsatra.common.android.image.SafeBitmap;
import com.welsatra.common.android.utils.helper.AlertDialogHelper;
import com.welsatra.common.android.utils.helper.EndAnimationListener;
import com.welsatra.common.android.utils.helper.ImageCacheHelper;
import com.welsatra.common.android.utils.nstat.NStatHelper;
import com.welsatra.common.android.utils.util.BitmapEx;
import com.welsatra.common.android.utils.util.BitmapFactoryEx;
import com.welsatra.common.android.utils.util.GraphicUtils;
import com.nhn.android.common.image.filter.FilterOasisRenderer;

import java.util.ArrayList;

import jp.naver.android.commons.lang.LogObject;

/**
 * Implements EditModeAware so every statistics event sent here is tagged with the mode passed to
 * the constructor, and ViewFindableById so SkinBuilder and this class look up views under root.
 */
@SuppressLint({ "InflateParams", "RtlHardcoded" })
public class BrushUICtrl implements EditModeAware, ViewFindableById {
    // Bundle keys shared by onSaveInstanceState and onRestoreInstanceState; a key changed in one
    // must change in the other, or restore reads a missing entry.
    private static final String PARAM_PAINT_THICKNESS = "paramPaintThickness";
    private static final String PARAM_ERASER_THICKNESS = "paramEraserThickness";
    private static final String PARAM_STYLE_BTN_RESOURCE_ID = "paramStyleBtnResourceId";
    private static final String PARAM_PAINT_FILL_BUTTON_ENABLED = "paramPaintFillButtonEnabled";
    private static final String PARAM_PAINT_FILL_BUTTON_CHECKED = "paramPaintFillButtonChecked";
    private static final String PARAM_THICKNESS_TYPE = "paramThicknessType";
    private static final String PARAM_BRUSH_EFFECT_INFO = "pramBrushEffectInfo";
    private static final String PARAM_PREV_DETAIL_LAYOUT_VISIBLE = "pramPrevDetailLayoutVisible";

    // Callback through which the controller reads and changes brush state it does not hold: the
    // effect in use, the original effect, fill, thickness, mode, undo history and drawing
    // enablement.
    public static interface OnBrushUIChangeListener {
        void onStyleButtonClicked();

        BrushEffectInfo getPaintBrushEffectInfo();

        /**
         * Baseline effect: seek bar colors are always recomputed from its colors, the reset button
         * compares against its BHST values, and reset adopts it as the working effect.
         */
        BrushEffectInfo getOriginPaintBrushEffectInfo();

        BrushEffectType getPaintBrushEffectType();

        void onBrushEffectInfoChanged(BrushEffectInfo effectinfo);

        boolean getPaintBrushFillEffect();

        void setPaintBrushFillEffect(boolean paintBrushFillEffect);

        void undoBrushView();

        void setPaintBrushRollingImageRatio(float repeat);

        void clearBrushView();

        void setBrushPaintMode();

        void setBrushEraserMode();

        boolean isAvaliableUndo();

        boolean hasBrushData();

        void setBrushViewThickness(int thickness);

        /**
         * Receives true before the detail panel opens, and false once it has closed, at animation
         * end when animated.
         */
        void onChangedDetailLayoutVisibility(boolean aniCompleted);

        /**
         * Receives false while the detail panel is shown and true when it closes, so drawing is
         * blocked during BHST editing.
         */
        void setBrushViewEnabled(boolean b);

    }

    private static final LogObject LOG = new LogObject("BrushUIController");

    // Skin mapping applied once by SkinBuilder in initButtons: selectable foreground for the style
    // text and the detail and eraser buttons, which show a selected state, and simple foreground
    // for undo and clear-all.
    static ResourceItem[] items = {
            new ResourceItem(R.id.brush_style_text, ResType.TEXT, StyleGuide.SELECTABLE_FG),
            new ResourceItem(R.id.brush_paint_detail_btn, ResType.TOP_DRAWABLE, StyleGuide.SELECTABLE_FG),
            new ResourceItem(R.id.brush_eraser_btn, ResType.TOP_DRAWABLE, StyleGuide.SELECTABLE_FG),
            new ResourceItem(R.id.brush_undo_btn, ResType.TOP_DRAWABLE, StyleGuide.SIMPLE_FG),
            new ResourceItem(R.id.brush_clear_all_btn, ResType.TOP_DRAWABLE, StyleGuide.SIMPLE_FG) };

    // Fill toggle whose selected state mirrors the listener's fill flag; both its enabled and
    // selected states are saved with the instance state.
    ImageButton fillCheckBox;
    private Button detailBtn;
    private Button eraserBtn;
    private Button undoBtn;
    private Button clearAllBtn;
    private ImageButton detailCloseBtn;
    private View resetButton;
    private View styleBtn;
    private BrushDetailImageView detailImageView;

    private final View root;
    private EditMode editMode;
    private OnBrushUIChangeListener brushUIChangeListener;

    // Public and defaulting to SIMPLE; only setLastSelectedBrushTab writes it here.
    public BrushTabType lastSelectedBrushTab = BrushTabType.SIMPLE;

    // Last thickness picked in paint mode; reapplied by setThicknessType and used to preselect a
    // button when the paint thickness buttons are rebuilt.
    private BrushThickness prevThickness;
    // Last thickness picked in eraser mode, kept apart from the paint thickness so switching modes
    // restores each one.
    private BrushThickness prevEraserThickness;
    // Current picker type; it chooses which list setThicknessBtn builds and how a BrushThickness
    // converts to the int value sent to the listener.
    private BrushThicknessType thicknessType;
    private View toolLayout;
    private HandyFilter handyFilter;
    // Worker rendering the BHST detail bitmap; applyBHST starts a new one only when this one is no
    // longer alive.
    private Thread bhstThread;
    // Set when a seek bar moves while the worker is still running; turned into one rerun after the
    // worker's result is posted, so a burst of moves collapses into a single extra render.
    private boolean threadReserved;
    private Activity owner;
    private TooltipCtrl tooltipCtrl;
    // Drawable shown on the style button, saved and restored, and the source image that BHST
    // adjustments are applied to.
    private int styleBtnImageResourceId;
    private View detailLayout;
    // Indexed by BHST ordinal, filled in initBhstDetailViews.
    private PopupSeekBar[] paramBhstSeekBars;

    // Working effect edited in the detail panel; seek bars write into it, and the listener gets a
    // new BrushEffectInfo built from it only when the close button is pressed.
    private BrushEffectInfo brushEffectInfo;

    // One listener shared by all four BHST seek bars; each callback reads all four bars rather
    // than just the one that moved.
    PopupSeekBar.OnPopupSeekBarChangeListener onBhstSeekBarChangeListener = new PopupSeekBar.OnPopupSeekBarChangeListener() {

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags rewrite the effect; progress changes not made by the user are
            // ignored.
            if (!fromUser) {
                return;
            }

            // Raw positions: brightness, hue and saturation rest at 100 and transparency at 0, as
            // set in initBhstDetailViews; raw values are stored so updateSeekBars can put the bars
            // back exactly.
            int brightness = paramBhstSeekBars[BHST.BRI.ordinal()].getEffectiveProgress();
            int hue = paramBhstSeekBars[BHST.HUE.ordinal()].getEffectiveProgress();
            int saturation = paramBhstSeekBars[BHST.SAT.ordinal()].getEffectiveProgress();
            int alpha = paramBhstSeekBars[BHST.TRA.ordinal()].getEffectiveProgress();

            brushEffectInfo.bhstProperties.setProperties(brightness, hue, saturation, alpha);
            brushEffectInfo.reseted = false;
            updateResetButton();

            // Shift to signed offsets around the resting position, so raw 150 becomes +50 and raw
            // 100 becomes 0.
            brightness -= 100;
            hue -= 100;
            saturation -= 100;

            // Transparency becomes alpha: raw 0 gives 255, fully opaque, and raw 55 gives 200.
            alpha = 255 - alpha;
            BrushEffectType brushEffectType = brushUIChangeListener.getPaintBrushEffectType();
            // Bitmap effects need the detail bitmap rendered again, done by the worker via
            // applyBHST; pattern-and-paint types also recolor their outer color first.
            if (brushEffectType.isBitmapEffectType()) {
                if (brushEffectType.isBitmapPatternAndPaintType()) {
                    BrushEffectInfo orgBrushEffectInfo = brushUIChangeListener.getOriginPaintBrushEffectInfo();
                    // Derived from the original color each time, never from the current one, so
                    // repeated drags do not compound.
                    brushEffectInfo.outerColor = BrushBHSTHelper.getBHSTColor(orgBrushEffectInfo.outerColor, brightness, hue, saturation,
                            alpha);
                }
                applyBHST();
            } else {
                // Color-only effects: all three colors are recomputed from the original effect
                // right here and the preview redrawn without a worker.
                BrushEffectInfo orgBrushEffectInfo = brushUIChangeListener.getOriginPaintBrushEffectInfo();
                brushEffectInfo.innerColor = BrushBHSTHelper.getBHSTColor(orgBrushEffectInfo.innerColor, brightness, hue, saturation, alpha);
                brushEffectInfo.midColor = BrushBHSTHelper.getBHSTColor(orgBrushEffectInfo.midColor, brightness, hue, saturation, alpha);
                brushEffectInfo.outerColor = BrushBHSTHelper.getBHSTColor(orgBrushEffectInfo.outerColor, brightness, hue, saturation, alpha);
                detailImageView.setBrushEffect(brushEffectInfo, false);
                // The close button's selected state marks that BHST values differ from neutral.
                detailCloseBtn.setSelected(brushEffectInfo.bhstProperties.isPropertiesChanged());
            }
        }

        @Override
        public View onCreateView(Context context) {
            return PopupSeekBarHelper.inflatePopupLayout(context);
        }

        @Override
        public void onUpdateView(View view, PopupSeekBar seekBar) {
            // Popup label: transparency shows as a percentage, so raw 128 gives round(50.2) = 50;
            // the other bars show a signed offset, so raw 40 gives -60.
            int progress = seekBar.getEffectiveProgress();
            if (seekBar.getId() == R.id.detail_transparency_seekbar) {
                progress = Math.round(progress * 100.0f / 255.0f);
            } else {
                progress -= 100;
            }
            TextView textView = (TextView) view;
            textView.setText(Integer.toString(progress));
        }
    };
    // Whether the detail panel was open when state was saved; read back in onRestoreInstanceState
    // to reopen it.
    private boolean prevDetailLayoutVisible = false;

    // Buttons of the current thickness type only; rebuilt by setThicknessBtn and used by
    // checkThickness for one-of-many selection.
    private ArrayList<View> thicknessButtons;

    // Posted after each worker result to start the rerun recorded in threadReserved.
    private RunBHSTReserved runFilterIfReserved = new RunBHSTReserved();
    // Created on the constructing thread, so the reserved rerun runs on that thread's looper.
    private Handler handler;

    // Defaults are set first because initButtons, setThicknessBtn and setStyleBtnImageResource
    // read them; root and the listener are stored before the first findViewById.
    public BrushUICtrl(Activity owner, View root, OnBrushUIChangeListener brushUIChangeListener, TooltipCtrl tooltipCtrl, EditMode editMode) {
        thicknessType = BrushThicknessType.NORMAL;

        prevThickness = BrushThickness.THICKNESS_3;
        prevEraserThickness = BrushThickness.THICKNESS_3;

        styleBtnImageResourceId = R.drawable.simple_01_22;

        paramBhstSeekBars = new PopupSeekBar[BHST.values().length];

        brushEffectInfo = BrushProperties.DEFAULT_BRUSH_TYPE[1];

        thicknessButtons = new ArrayList<View>();

        handler = new Handler();

        this.owner = owner;
        this.root = root;
        this.tooltipCtrl = tooltipCtrl;
        this.editMode = editMode;
        this.handyFilter = handyFilter;
        this.brushUIChangeListener = brushUIChangeListener;
        
        // The detail filter renders through this view; construction fails with a
        // NullPointerException when root does not contain it.
        FilterOasisRenderer renderer = (FilterOasisRenderer) findViewById(R.id.renderer);
        if (renderer == null) {
            throw new NullPointerException("DEBUG");
        }
        handyFilter = new HandyFilterImpl(renderer);

        // toolLayout must be found before initButtons, which looks up the toggle buttons inside
        // it. initButtons also finds fillCheckBox, which setThicknessBtn then wires.
        toolLayout = findViewById(R.id.brush_tool_layout_id);
        initButtons();
        setThicknessBtn();
        initBhstDetailViews();
        setStyleBtnImageResource(styleBtnImageResourceId);
    }

    @Override
    public View findViewById(int id) {
        return root.findViewById(id);
    }

    public void setLastSelectedBrushTab(BrushTabType lastSelectedBrushTab) {
        this.lastSelectedBrushTab = lastSelectedBrushTab;
    }

    private void initButtons() {
        // Skin applied before the individual views below get their own styles.
        new SkinBuilder(this, items).apply();

        fillCheckBox = (ImageButton) findViewById(R.id.brush_thickness_fill);

        styleBtn = findViewById(R.id.brush_style_btn);
        styleBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onClickStyleBtn();
            }
        });

        detailBtn = (Button) findViewById(R.id.brush_paint_detail_btn);
        detailBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onClickDetailBtn(v);
            }
        });

        eraserBtn = (Button) findViewById(R.id.brush_eraser_btn);
        eraserBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onClickEraserBtn(v);
            }
        });

        final View brushToggleBtn = toolLayout.findViewById(R.id.brush_thickness_toggle_btn);
        final View brushEraserToggleBtn = toolLayout.findViewById(R.id.brush_thickness_eraser_toggle_btn);
        ResType.IMAGE.apply(StyleGuide.SIMPLE_FG, brushToggleBtn, brushEraserToggleBtn);

        brushToggleBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onClickThicknessToggleBtn(v);
            }
        });

        brushEraserToggleBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onClickEraserThicknessToggleBtn(v);
            }
        });

        undoBtn = (Button) findViewById(R.id.brush_undo_btn);
        // Undo and clear-all start disabled until setMutableBtnStatus asks the listener.
        setUndoBtnStatus(false);
        undoBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NStatHelper.sendEvent(getEditMode(), "cmr_drm", "undobutton");
                brushUIChangeListener.undoBrushView();
                // After undo, both buttons follow the listener's remaining history; for example,
                // undoing the last stroke disables both when the listener reports no undo and no
                // data.
                setMutableBtnStatus();
            }
        });

        clearAllBtn = (Button) findViewById(R.id.brush_clear_all_btn);
        setClearAllBtnStatus(false);
        clearAllBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NStatHelper.sendEvent(getEditMode(), "cmr_drm", "clearallbutton");
                onBrushClearAll();
            }
        });

        ResType.IMAGE.apply(findViewById(R.id.brush_style_border), Option.DEEPCOPY, StyleGuide.FG02_10);
        applyTheme();
    }

    // While erasing, the style button returns to paint mode instead of opening the style picker;
    // dashed-line effects get the DASH thickness list and every other effect NORMAL.
    private void onClickStyleBtn() {

        NStatHelper.sendEvent(getEditMode(), "cmr_drm", "brushbutton");

        if (eraserBtn.isSelected()) {
            hideEraserThicknessView(true);
            showPaintThicknessView(true);
            brushUIChangeListener.setBrushPaintMode();
            setThicknessType(brushEffectInfo.type == BrushEffectType.DASHED_LINE ? BrushThicknessType.DASH : BrushThicknessType.NORMAL);
        } else {
            brushUIChangeListener.onStyleButtonClicked();
        }
    }

    // A click on the already selected button is ignored, so no event is sent and the panel
    // animation is not restarted.
    private void onClickDetailBtn(View v) {
        if (v.isSelected()) {
            return;
        }
        NStatHelper.sendEvent(getEditMode(), "cmr_drm", "detailbutton");
        showDetail();
    }

    // Seek bars are loaded from brushEffectInfo before the panel slides in, so it opens with
    // current values.
    private void showDetail() {
        updateSeekBars();
        detailImageView.invalidate();
        hidePaintThicknessView(true);
        showPaintDetailView(true);
    }

    private void onClickEraserBtn(View v) {
        if (v.isSelected()) {
            return;
        }
        NStatHelper.sendEvent(getEditMode(), "cmr_drm", "eraserbutton");

        showEraserUI();
    }

    // A selected toggle means the item row is collapsed, so the eraser toggle is first synced to
    // whether the eraser item row is visible. Then the panels swap, the listener enters eraser
    // mode and the eraser thickness is applied.
    private void showEraserUI() {
        final View eraserThicknessItemLayout = findViewById(R.id.brush_thickness_eraser_item_layout);
        setEraserThicknessToggleBtnSelected(eraserThicknessItemLayout.getVisibility() != View.VISIBLE);

        hidePaintThicknessView(true);
        showEraserThicknessView(true);
        brushUIChangeListener.setBrushEraserMode();
        setThicknessType(BrushThicknessType.ERASER);
    }

    // A selected toggle means the thickness items are collapsed, so clicking a selected toggle
    // expands them and otherwise collapses them; each helper flips the toggle accordingly.
    private void onClickThicknessToggleBtn(View v) {
        final boolean isEraser = false;
        if (v.isSelected()) {
            showThicknessItemView(isEraser, true);
        } else {
            hideThicknessItemView(isEraser, true);
        }
    }

    private void onClickEraserThicknessToggleBtn(View v) {
        final boolean isEraser = true;
        if (v.isSelected()) {
            showThicknessItemView(isEraser, true);
        } else {
            hideThicknessItemView(isEraser, true);
        }
    }

    // Bars go into the array by BHST ordinal, so the enum's order decides each slot. Transparency
    // gets NULL_TICKS with 255 and starts at 0; the others get CENTER_TICKS with 200 and start at
    // 100, the positions onProgressChanged treats as neutral.
    private void initBhstDetailViews() {
        detailImageView = (BrushDetailImageView) findViewById(R.id.brush_detail_img_view);
        detailImageView.setHandyFilter(handyFilter);
        // One transparent drawable shared by all bars hides the progress track.
        ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
        detailLayout = findViewById(R.id.brush_detail_layout);
        detailLayout.findViewById(R.id.detail_flip_btn).setVisibility(View.GONE);
        for (BHST bhst : BHST.values()) {
            paramBhstSeekBars[bhst.ordinal()] = (PopupSeekBar) detailLayout.findViewById(bhst.resourceId);
            paramBhstSeekBars[bhst.ordinal()].setProgressDrawable(cd);
            if (bhst == BHST.TRA) {
                paramBhstSeekBars[bhst.ordinal()].setTicks(PopupSeekBarHelper.NULL_TICKS, 255);
            } else {
                paramBhstSeekBars[bhst.ordinal()].setTicks(PopupSeekBarHelper.CENTER_TICKS, 200);
            }
            paramBhstSeekBars[bhst.ordinal()].setEffectiveProgress(bhst == BHST.TRA ? 0 : 100);
            paramBhstSeekBars[bhst.ordinal()].setOnSeekBarChangeListener(onBhstSeekBarChangeListener);
            paramBhstSeekBars[bhst.ordinal()].setTag(bhst);
            SkinStyleHelper.updateSeekBarThumb(paramBhstSeekBars[bhst.ordinal()]);
        }

        resetButton = detailLayout.findViewById(R.id.detail_reset_btn);
        resetButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!v.isClickable()) {
                    return;
                }
                // Reset adopts the object returned by getOriginPaintBrushEffectInfo as the working
                // effect and pushes its values to the preview and the bars; updateSeekBars then
                // hides the reset button again.
                brushEffectInfo = brushUIChangeListener.getOriginPaintBrushEffectInfo();
                brushEffectInfo.reseted = true;
                detailImageView.setBrushEffect(brushEffectInfo, true);
                updateSeekBars();
            }
        });

        detailCloseBtn = (ImageButton) detailLayout.findViewById(R.id.detail_close_btn);
        detailCloseBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closing commits the edit: the listener receives the new BrushEffectInfo before
                // the style icon is redrawn, because that redraw reads the effect back through
                // getPaintBrushEffectInfo.
                hidePaintDetailView(true);
                showPaintThicknessView(true);
                brushUIChangeListener.onBrushEffectInfoChanged(new BrushEffectInfo(brushEffectInfo));
                setStyleBtnImageBitmapForBHST(styleBtnImageResourceId);
            }
        });

        ResType.TEXT.apply(resetButton, StyleGuide.SIMPLE_FG);
        ResType.BG.apply(resetButton, Option.DEEPCOPY, StyleGuide.BG01_01_95, StyleGuide.LINE01_01);
        ResType.BG.apply(detailLayout.findViewById(R.id.bhst_detail_layout), Option.DEEPCOPY, StyleGuide.BG01_01_95, StyleGuide.LINE01_01);
        ResType.IMAGE.apply(detailCloseBtn, Option.DEEPCOPY, StyleGuide.SELECTABLE_FG);
        ResType.BG.apply(detailCloseBtn, Option.DEEPCOPY, StyleGuide.BG01_01_95, StyleGuide.LINE01_01);
    }

    // Reattaches the shared listener; paired with destorySeekBarListener, which detaches it so bar
    // moves stop changing the effect.
    public void initSeekBarListener() {
        updateBhstSeekBarListener(onBhstSeekBarChangeListener);
    }

    public void destorySeekBarListener() {
        updateBhstSeekBarListener(null);
    }

    private void updateBhstSeekBarListener(SeekBar.OnSeekBarChangeListener listener) {
        for (BHST bhst : BHST.values()) {
            paramBhstSeekBars[bhst.ordinal()].setOnSeekBarChangeListener(listener);
        }
    }

    // Writes the stored raw values back to the bars, then refreshes the changed marker and the
    // reset button, keeping all three in step with brushEffectInfo.
    private void updateSeekBars() {
        BHSTProperties props = brushEffectInfo.bhstProperties;

        paramBhstSeekBars[BHST.BRI.ordinal()].setEffectiveProgress(props.getBrightness());
        paramBhstSeekBars[BHST.HUE.ordinal()].setEffectiveProgress(props.getHue());
        paramBhstSeekBars[BHST.SAT.ordinal()].setEffectiveProgress(props.getSaturation());
        paramBhstSeekBars[BHST.TRA.ordinal()].setEffectiveProgress(props.getTransparency());

        detailCloseBtn.setSelected(props.isPropertiesChanged());
        updateResetButton();
    }

    void updateResetButton() {
        // The reset button is shown only when BHST values differ, by equals, from the listener's
        // original effect.
        boolean linked = brushEffectInfo.bhstProperties.equals(brushUIChangeListener.getOriginPaintBrushEffectInfo().bhstProperties);
        resetButton.setVisibility(linked ? View.GONE : View.VISIBLE);
    }

    public void setStyleBtnImageResource(int styleResourceId) {
        // The id is recorded even when the image view is absent, so later BHST rendering and saved
        // state use it; the border is hidden here and shown again only by the cases below.
        styleBtnImageResourceId = styleResourceId;
        final ImageView brushStyleImg = (ImageView) findViewById(R.id.brush_style_img);
        final ImageView brushStyleBorder = (ImageView) findViewById(R.id.brush_style_border);
        brushStyleBorder.setSelected(false);
        brushStyleBorder.setVisibility(View.GONE);
        if (brushStyleImg == null) {
            return;
        }

        brushStyleImg.setBackground(null);
        ImageCacheHelper.releaseBitmapInImageView(brushStyleImg);

        brushStyleImg.setImageResource(styleResourceId);
        // The effect counts as white when its inner color is similar to the theme background
        // color, where the icon would blend in.
        final int w1 = SkinHelper.getColorFromAttr(R.attr.color_bg01_01);
        final int w2 = brushEffectInfo.innerColor;
        boolean whiteEffect = GraphicUtils.isSimilarColor(w1, w2);

        // Effect types needing a border get only the border and return early, skipping the shadow
        // and stroke steps below.
        if (brushEffectInfo.type.isNecessaryBorder() && whiteEffect) {
            brushStyleBorder.setVisibility(View.VISIBLE);
            return;
        } else if (whiteEffect && (styleResourceId == R.drawable.roll_02_01_h || styleResourceId == R.drawable.roll_02_02_h
                || styleResourceId == R.drawable.roll_06_02_h || styleResourceId == R.drawable.roll_06_05_h)) {
            // These four rolling drawables get a shadow backdrop when their color is close to the
            // background.
            brushStyleImg.setBackgroundResource(R.drawable.roll_shadow);
        } else {
            brushStyleImg.setBackground(null);
        }

        // An inner color of 0 gets no stroke even when it compares similar to the background.
        boolean needStrokeView = whiteEffect && brushEffectInfo.innerColor != 0;
        // Dashed lines show the border in its selected look; rolling effects swap two specific
        // drawables for their stroke variants; any other resource is left as set above.
        if (brushEffectInfo.type == BrushEffectType.DASHED_LINE) {
            if (needStrokeView) {
                brushStyleBorder.setVisibility(View.VISIBLE);
                brushStyleBorder.setSelected(true);
            }
        } else if (brushEffectInfo.type == BrushEffectType.ROLLING_START || brushEffectInfo.type == BrushEffectType.ROLLING_STEP) {
            if (needStrokeView) {
                if (styleResourceId == R.drawable.roll_02_02_h) {
                    brushStyleImg.setImageResource(R.drawable.roll_02_02_h_stroke);
                } else if (styleResourceId == R.drawable.roll_04_10_h) {
                    brushStyleImg.setImageResource(R.drawable.roll_04_10_h_stroke);
                }
            }
        }
    }

    // Shows the style icon with the listener's current BHST values applied; neutral values or a
    // failed filter fall back to the plain drawable via setStyleBtnImageResource. The filter runs
    // synchronously on the caller's thread.
    private void setStyleBtnImageBitmapForBHST(final int styleResourceId) {
        final ImageView brushStyleImg = (ImageView) findViewById(R.id.brush_style_img);
        if (brushStyleImg == null) {
            return;
        }
        final ImageView brushStyleBorder = (ImageView) findViewById(R.id.brush_style_border);
        brushStyleBorder.setSelected(false);
        brushStyleBorder.setVisibility(View.GONE);

        // The previous icon bitmap is released before a new one is decoded.
        ImageCacheHelper.releaseBitmapInImageView(brushStyleImg);

        BrushEffectInfo effectInfo = brushUIChangeListener.getPaintBrushEffectInfo();
        BHSTProperties bhstProperties = effectInfo.bhstProperties;
        if (!bhstProperties.isPropertiesChanged()) {
            setStyleBtnImageResource(styleResourceId);
            return;
        }

        Resources res = owner.getResources();
        // Decodes the stored styleBtnImageResourceId; the callers shown pass that same field as
        // the argument.
        Bitmap srcBitmap = BitmapFactoryEx.decodeResource(res, styleBtnImageResourceId);
        if (srcBitmap == null) {

            return;
        }

        srcBitmap = BitmapEx.to32bitBitmap(srcBitmap, true);
        if (srcBitmap == null) {

            return;
        }

        // The effective properties, not the raw stored ones, feed the filter.
        BHSTProperties effectiveProperties = bhstProperties.getEffectiveProperties();
        Bitmap dstBitmap = handyFilter.adjustBHST(srcBitmap, effectiveProperties.getBrightness(), effectiveProperties.getHue(),
                effectiveProperties.getSaturation(), effectiveProperties.getTransparency());

        // Wrapped for ImageCacheHelper; when the wrapped bitmap is null the plain drawable is
        // shown instead.
        SafeBitmap safeBitmap = new SafeBitmap(dstBitmap, "BrushUIController.previewStyleImage");
        if (safeBitmap.getBitmap() == null) {

            setStyleBtnImageResource(styleBtnImageResourceId);
            return;
        }

        ImageCacheHelper.setSafeBtimapInImageView(safeBitmap, brushStyleImg);
    }

    private void onBrushClearAll() {
        // Only the positive button clears and refreshes undo and clear-all; any other button just
        // logs a cancel event, and the dialog is dismissed either way.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    NStatHelper.sendEvent(getEditMode(), "cmr_dmc", "clearall");
                    brushUIChangeListener.clearBrushView();
                    setMutableBtnStatus();
                } else {
                    NStatHelper.sendEvent(getEditMode(), "cmr_dmc", "cancel");
                }
                AlertDialogHelper.dismissDialogSafely(dialog);
            }
        };

        String title = owner.getString(R.string.clear_all);
        AlertDialogHelper.showAlertDialog(owner, title, R.string.alert_common_cancel,
                R.string.alert_clear_all_positive, listener, null);
    }

    // Applies the remembered thickness for the new type, converted by getIntThickness for that
    // type, then rebuilds the buttons. Switching to ERASER applies prevEraserThickness and leaves
    // prevThickness untouched; paint types also restore the rolling image ratio.
    public void setThicknessType(BrushThicknessType type) {
        thicknessType = type;
        if (type == BrushThicknessType.ERASER) {
            brushUIChangeListener.setBrushViewThickness(prevEraserThickness.getIntThickness(thicknessType));
        } else {
            brushUIChangeListener.setBrushViewThickness(prevThickness.getIntThickness(thicknessType));
            brushUIChangeListener.setPaintBrushRollingImageRatio(prevThickness.rollingImageRatio);
        }
        setThicknessBtn();
    }

    public void showPaintThicknessView(boolean isAnimation) {
        // The tool layout is brought to front even when the panel is already visible; the
        // animation starts before the view is made visible.
        toolLayout.bringToFront();
        View v = findViewById(R.id.brush_thickness_layout);
        if (v.getVisibility() == View.VISIBLE) {
            return;
        }

        if (isAnimation) {
            AnimationHelper.switchVerticalityAnimation(v, true);
        }
        v.setVisibility(View.VISIBLE);
    }

    public void setBrushEffect(BrushEffectInfo brushEffectInfo) {
        // The preview gets the given info, while the working field holds a new BrushEffectInfo
        // built from it; the bars are then refreshed from that field.
        detailImageView.setBrushEffect(brushEffectInfo);
        this.brushEffectInfo = new BrushEffectInfo(brushEffectInfo);
        updateSeekBars();
    }

    public void showPaintDetailView(boolean isAnimation) {
        // The flip button is hidden on every call; the rest runs only when the panel is not yet
        // shown.
        toolLayout.bringToFront();
        detailLayout.findViewById(R.id.detail_flip_btn).setVisibility(View.GONE);
        if (detailLayout.getVisibility() == View.VISIBLE) {
            return;
        }

        // The listener is told first and drawing is disabled. When animated, eraser and style
        // clicks stay blocked until the slide ends, and only then is detail marked selected and
        // eraser, undo and clear-all disabled.
        brushUIChangeListener.onChangedDetailLayoutVisibility(true);
        if (isAnimation) {
            eraserBtn.setClickable(false);
            styleBtn.setClickable(false);
            AnimationHelper.switchVerticalityAnimation(detailLayout, true, new EndAnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    detailBtn.setSelected(true);
                    setEraserBtnStatus(false);
                    setMutableBtnStatus(false);
                    eraserBtn.setClickable(true);
                    styleBtn.setClickable(true);
                    detailImageView.invalidate();
                }
            });
        } else {
            detailBtn.setSelected(true);
            setEraserBtnStatus(false);
            setMutableBtnStatus(false);
            detailImageView.invalidate();
        }

        detailLayout.setVisibility(View.VISIBLE);
        brushUIChangeListener.setBrushViewEnabled(false);
    }

    private void hidePaintDetailView(boolean isAnimation) {
        // Mirror of showPaintDetailView: drawing is re-enabled at once, but button states and the
        // listener notification wait for the animation end when animated. Undo and clear-all are
        // re-enabled from the listener's real state, not forced on.
        if (detailLayout.getVisibility() == View.GONE) {
            return;
        }

        if (isAnimation) {
            AnimationHelper.switchVerticalityAnimation(detailLayout, false, new EndAnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    detailBtn.setSelected(false);
                    setEraserBtnStatus(true);
                    setMutableBtnStatus();
                    brushUIChangeListener.onChangedDetailLayoutVisibility(false);
                }
            });
        } else {
            detailBtn.setSelected(false);
            setEraserBtnStatus(true);
            setMutableBtnStatus();
            brushUIChangeListener.onChangedDetailLayoutVisibility(false);
        }
        detailLayout.setVisibility(View.GONE);
        brushUIChangeListener.setBrushViewEnabled(true);
    }

    public void hidePaintThicknessView(boolean isAnimation) {
        // No-op when the paint thickness panel is already gone.
        View v = findViewById(R.id.brush_thickness_layout);
        if (v.getVisibility() == View.GONE) {
            return;
        }

        if (isAnimation) {
            AnimationHelper.switchVerticalityAnimation(v, false);
        }
        v.setVisibility(View.GONE);
    }

    public void showEraserThicknessView(boolean isAnimation) {
        // Brings the tool layout forward and does nothing more when the eraser panel is already
        // visible.
        toolLayout.bringToFront();
        View v = findViewById(R.id.brush_thickness_eraser_layout);
        if (v.getVisibility() == View.VISIBLE) {
            return;
        }

        // The slide distance grows with what is shown: the toggle height dimension when the toggle
        // is visible, plus one item row height when the items are visible; with both visible the
        // delta is their sum.
        int heightOffset = 0;
        View positionMovable = findViewById(R.id.brush_thickness_eraser_toggle_btn);
        if (positionMovable.getVisibility() == View.VISIBLE) {
            heightOffset = owner.getResources().getDimensionPixelSize(R.dimen.live_stamp_close_control_height);
        }

        positionMovable = v.findViewById(R.id.brush_thickness_eraser_item_layout);
        if (positionMovable.getVisibility() == View.VISIBLE) {
            heightOffset += owner.getResources().getDimensionPixelSize(R.dimen.brush_thickness_item_view_height);
        }

        if (isAnimation) {
            // Style clicks stay blocked until the eraser panel has slid in; the end callback then
            // selects eraser and disables detail.
            styleBtn.setClickable(false);
            AnimationHelper.switchVerticalityAnimationWithDelta(v, heightOffset, true, new EndAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    eraserBtn.setSelected(true);
                    setDetailBtnStatus(false);
                    detailBtn.setClickable(true);
                    styleBtn.setClickable(true);
                }
            });
        } else {
            eraserBtn.setSelected(true);
            setDetailBtnStatus(false);
        }
        v.setVisibility(View.VISIBLE);
        // The eraser panel is brought above its siblings so it draws over the paint panel.
        v.bringToFront();
    }

    public void setVisibleToolLayout(boolean visible) {
        toolLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void hideEraserThicknessView(boolean isAnimation) {
        View v = findViewById(R.id.brush_thickness_eraser_layout);
        if (v.getVisibility() == View.GONE) {
            return;
        }

        if (isAnimation) {
            // Slides down by its own current height; eraser is unselected and detail re-enabled
            // only after the slide when animated.
            AnimationHelper.switchVerticalityAnimationWithDelta(v, v.getHeight(), false, new EndAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    eraserBtn.setSelected(false);
                    setDetailBtnStatus(true);
                }
            });
        } else {
            eraserBtn.setSelected(false);
            setDetailBtnStatus(true);
        }
        v.setVisibility(View.GONE);
    }

    private void showThicknessItemView(boolean isEraser, boolean isAnimation) {
        // Picks the paint or eraser containers by isEraser. The toggle is cleared even when the
        // items are already visible, so its state always matches an expanded row.
        View eraserItems = null;
        if (isEraser) {
            eraserItems = findViewById(R.id.brush_thickness_eraser_layout);
        } else {
            eraserItems = findViewById(R.id.brush_thickness_layout);
        }

        View toggleButton = null;
        if (isEraser) {
            toggleButton = eraserItems.findViewById(R.id.brush_thickness_eraser_toggle_btn);
        } else {
            toggleButton = eraserItems.findViewById(R.id.brush_thickness_toggle_btn);
        }
        toggleButton.setSelected(false);

        View view = null;
        if (isEraser) {
            view = eraserItems.findViewById(R.id.brush_thickness_eraser_item_layout);
        } else {
            view = eraserItems.findViewById(R.id.brush_thickness_item_layout);
        }

        if (view.getVisibility() == View.VISIBLE) {
            return;
        }
        view.setVisibility(View.VISIBLE);

        if (isAnimation) {
            // The whole container slides by one item row height as the row appears.
            final int dp48 = owner.getResources().getDimensionPixelSize(R.dimen.brush_thickness_item_view_height);
            // Settle thickness setting dialog location.
            AnimationHelper.switchVerticalityAnimationWithDelta(eraserItems, dp48, true, null);
        }
    }

    private void hideThicknessItemView(boolean isEraser, boolean isAnimation) {
        // The toggle is marked selected, meaning collapsed, before the visibility check, so it
        // stays correct even when the row is already gone.
        View thicknessLayout = null;
        if (isEraser) {
            thicknessLayout = findViewById(R.id.brush_thickness_eraser_layout);
        } else {
            thicknessLayout = findViewById(R.id.brush_thickness_layout);
        }

        View toggleButton = null;
        if (isEraser) {
            toggleButton = thicknessLayout.findViewById(R.id.brush_thickness_eraser_toggle_btn);
        } else {
            toggleButton = thicknessLayout.findViewById(R.id.brush_thickness_toggle_btn);
        }
        toggleButton.setSelected(true);

        final View hiddenItemLayout;
        if (isEraser) {
            hiddenItemLayout = thicknessLayout.findViewById(R.id.brush_thickness_eraser_item_layout);
        } else {
            hiddenItemLayout = thicknessLayout.findViewById(R.id.brush_thickness_item_layout);
        }

        if (hiddenItemLayout.getVisibility() == View.GONE) {
            return;
        }

        // Drawer hide animation
        if (isAnimation) {
            final int baseHeight = owner.getResources().getDimensionPixelSize(R.dimen.brush_thickness_item_view_height);
            // The whole thickness layout slides down by one item height over 200 ms; fill-after
            // holds it at the end position until the row is removed, so it does not jump back
            // first.
            TranslateAnimation translateAnim = new TranslateAnimation(0, 0, 0, baseHeight);
            AnimationSet firstCropImage = new AnimationSet(true);
            firstCropImage.addAnimation(translateAnim);
            firstCropImage.setDuration(200L);
            firstCropImage.setZAdjustment(Animation.ZORDER_TOP);
            firstCropImage.setFillEnabled(true);
            firstCropImage.setFillAfter(true);

            final View thicknessLayout_final = thicknessLayout;
            firstCropImage.setAnimationListener(new EndAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // Cleanup is posted to the next message rather than done inside the animation
                    // callback, so clearing the animation and hiding the row happen together
                    // afterwards.
                    new Handler().post(new Runnable() {

                        @Override
                        public void run() {
                            thicknessLayout_final.clearAnimation();
                            hiddenItemLayout.setVisibility(View.GONE);
                        }
                    });
                }
            });

            thicknessLayout.startAnimation(firstCropImage);
        } else {
            hiddenItemLayout.setVisibility(View.GONE);
        }
    }

    private void checkThickness(View currentThickness) {
        // One-of-many selection by identity: only the clicked button stays selected.
        for (View thickness : thicknessButtons) {
            thickness.setSelected(thickness == currentThickness);
        }
    }

    private void setThicknessBtn() {
        // The fill button is wired only for paint types, never for ERASER.
        if (thicknessType != BrushThicknessType.ERASER) {
            setFillBtn();
        }

        // Buttons are found by each info's viewId and tagged with their BrushThickness so the
        // click handler reads it back; click listeners are replaced on every rebuild.
        thicknessButtons.clear();
        for (BrushThicknessType.ThicknessInfo info : thicknessType.getThicknessInfoList()) {
            ImageButton button = (ImageButton) findViewById(info.viewId);
            ResType.IMAGE.apply(button, StyleGuide.BRUSH_SELECTABLE);
            button.setTag(info.thickness);
            button.setSelected(false);

            // The button matching the remembered thickness for this mode is preselected.
            BrushThickness prevCheckedThickness = thicknessType == BrushThicknessType.ERASER ? prevEraserThickness : prevThickness;
            if (info.thickness == prevCheckedThickness) {
                button.setSelected(true);
            }
            thicknessButtons.add(button);

            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    checkThickness(v);

                    BrushThickness thickness = (BrushThickness) v.getTag();

                    // thicknessType is read at click time, so the conversion uses the type in
                    // effect then, not when the button was built.
                    brushUIChangeListener.setBrushViewThickness(thickness.getIntThickness(thicknessType));

                    int nclickSize = thickness.getIntNClickThickness();

                    // The thickness is remembered per mode: eraser clicks update only
                    // prevEraserThickness, and paint clicks also push the rolling image ratio.
                    if (thicknessType == BrushThicknessType.ERASER) {
                        NStatHelper.sendEvent(getEditMode(), "cmr_drm", "eraser" + nclickSize);
                        prevEraserThickness = thickness;
                    } else {
                        NStatHelper.sendEvent(getEditMode(), "cmr_drm", "brush" + nclickSize);
                        brushUIChangeListener.setPaintBrushRollingImageRatio(thickness.rollingImageRatio);
                        prevThickness = thickness;
                    }
                }
            });
        }
    }

    private void applyTheme() {
        // Deep-copied backgrounds for the toggles and item rows of both the paint and eraser
        // pickers.
        ResType.BG.apply(findViewById(R.id.brush_thickness_eraser_toggle_btn), Option.DEEPCOPY, StyleGuide.BG01_01_95, StyleGuide.LINE01_01);
        ResType.BG.apply(findViewById(R.id.brush_thickness_eraser_item_layout), Option.DEEPCOPY, StyleGuide.BG01_01_95, StyleGuide.LINE01_01);
        ResType.BG.apply(findViewById(R.id.brush_thickness_toggle_btn), Option.DEEPCOPY, StyleGuide.BG01_01_95, StyleGuide.LINE01_01);
        ResType.BG.apply(findViewById(R.id.brush_thickness_item_layout), Option.DEEPCOPY, StyleGuide.BG01_01_95, StyleGuide.LINE01_01);
    }

    private void setFillBtn() {
        ResType.IMAGE.apply(fillCheckBox, StyleGuide.SIMPLE_FG);
        // Each click flips the selected state and pushes it to the listener; the tooltip check
        // runs only when fill is turned on.
        fillCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NStatHelper.sendEvent(getEditMode(), "cmr_drm", "brushfill");
                ImageButton imgBtn = (ImageButton) v;
                imgBtn.setSelected(!imgBtn.isSelected());
                brushUIChangeListener.setPaintBrushFillEffect(imgBtn.isSelected());

                if (imgBtn.isSelected()) {
                    tooltipCtrl.checkTooltip(TooltipType.TOOLTIP_EDIT_BRUSH_FILL, imgBtn);
                }
            }
        });
    }

    public void setFillBtnStatus(boolean enabled) {
        // A disabled fill button always shows unselected; setFillBtnStatus(false) while the
        // listener's fill is on shows it off without changing the listener.
        fillCheckBox.setEnabled(enabled);
        fillCheckBox.setSelected(enabled ? brushUIChangeListener.getPaintBrushFillEffect() : false);
    }

    private void setDetailBtnStatus(boolean enabled) {
        detailBtn.setEnabled(enabled);
    }

    private void setEraserBtnStatus(boolean enabled) {
        eraserBtn.setEnabled(enabled);
    }

    // The no-arg overloads ask the listener; the boolean overloads force a state.
    private void setUndoBtnStatus() {
        setUndoBtnStatus(brushUIChangeListener.isAvaliableUndo());
    }

    private void setUndoBtnStatus(boolean enabled) {
        undoBtn.setEnabled(enabled);
    }

    private void setClearAllBtnStatus() {
        setClearAllBtnStatus(brushUIChangeListener.hasBrushData());
    }

    private void setClearAllBtnStatus(boolean enabled) {
        clearAllBtn.setEnabled(enabled);
    }

    // Syncs undo and clear-all from the listener; the boolean variant forces both, as done while
    // the detail panel is open.
    public void setMutableBtnStatus() {
        setUndoBtnStatus();
        setClearAllBtnStatus();
    }

    public void setMutableBtnStatus(boolean enabled) {
        setUndoBtnStatus(enabled);
        setClearAllBtnStatus(enabled);
    }

    private void setEraserThicknessToggleBtnSelected(boolean isSelected) {
        findViewById(R.id.brush_thickness_eraser_toggle_btn).setSelected(isSelected);
    }

    public boolean onBackPressed() {
        // Back closes the innermost panel. For the detail panel, unsaved seek bar edits are
        // dropped by reloading the listener's current effect; otherwise the eraser panel returns
        // to the paint picker.
        if (detailLayout != null && detailLayout.getVisibility() == View.VISIBLE) {
            NStatHelper.sendEvent(getEditMode(), "cmr_drm", "backbutton");
            brushEffectInfo = brushUIChangeListener.getPaintBrushEffectInfo();
            detailImageView.setBrushEffect(brushEffectInfo, false);
            hidePaintDetailView(true);
            showPaintThicknessView(true);
            return true;
        }

        View eraserThicknessLayout = findViewById(R.id.brush_thickness_eraser_layout);
        if (eraserThicknessLayout != null && eraserThicknessLayout.getVisibility() == View.VISIBLE) {
            NStatHelper.sendEvent(getEditMode(), "cmr_drm", "backbutton");
            hideEraserThicknessView(true);
            showPaintThicknessView(true);
            return true;
        }
        // False only when neither panel is open, leaving back handling to the caller.
        return false;
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(PARAM_STYLE_BTN_RESOURCE_ID, styleBtnImageResourceId);
        outState.putSerializable(PARAM_THICKNESS_TYPE, thicknessType);
        outState.putSerializable(PARAM_PAINT_THICKNESS, prevThickness);
        outState.putSerializable(PARAM_ERASER_THICKNESS, prevEraserThickness);
        // The effect is taken from the detail preview rather than from brushEffectInfo.
        outState.putSerializable(PARAM_BRUSH_EFFECT_INFO, detailImageView.getBrushEffectInfo());
        outState.putBoolean(PARAM_PREV_DETAIL_LAYOUT_VISIBLE, detailLayout.getVisibility() == View.VISIBLE);
        outState.putBoolean(PARAM_PAINT_FILL_BUTTON_ENABLED, fillCheckBox.isEnabled());
        outState.putBoolean(PARAM_PAINT_FILL_BUTTON_CHECKED, fillCheckBox.isSelected());
    }

    public void onRestoreInstanceState(Bundle savedInstanceState, BrushView.BrushType lastBrushType) {
        // Order matters: undo and clear-all first, then eraser UI, then thickness values restored
        // before setThicknessType reapplies them, and the fill flag pushed to the listener before
        // setFillBtnStatus reads it back.
        setUndoBtnStatus(brushUIChangeListener.isAvaliableUndo());
        setClearAllBtnStatus(brushUIChangeListener.hasBrushData());

        if (lastBrushType == BrushView.BrushType.ERASER) {
            showEraserUI();
        }
        // Show in used brush thickness
        prevThickness = (BrushThickness) savedInstanceState.getSerializable(PARAM_PAINT_THICKNESS);
        prevEraserThickness = (BrushThickness) savedInstanceState.getSerializable(PARAM_ERASER_THICKNESS);
        setThicknessType((BrushThicknessType) savedInstanceState.getSerializable(PARAM_THICKNESS_TYPE));

        // Synchronize fill status.
        boolean paintFillCheck = savedInstanceState.getBoolean(PARAM_PAINT_FILL_BUTTON_CHECKED, false);
        brushUIChangeListener.setPaintBrushFillEffect(paintFillCheck);
        setFillBtnStatus(savedInstanceState.getBoolean(PARAM_PAINT_FILL_BUTTON_ENABLED, true));

        // The style id is restored before the BHST icon is rendered, since the renderer decodes
        // the stored field.
        styleBtnImageResourceId = savedInstanceState.getInt(PARAM_STYLE_BTN_RESOURCE_ID);
        setStyleBtnImageBitmapForBHST(styleBtnImageResourceId);

        // The working effect is replaced before showDetail, so the reopened panel's bars show the
        // saved values.
        brushEffectInfo = (BrushEffectInfo) savedInstanceState.getSerializable(PARAM_BRUSH_EFFECT_INFO);
        prevDetailLayoutVisible = savedInstanceState.getBoolean(PARAM_PREV_DETAIL_LAYOUT_VISIBLE, false);

        if (prevDetailLayoutVisible) {
            showDetail();
        }
        detailImageView.setBrushEffect(brushEffectInfo);

        // Rolling effects get their detail bitmap computed synchronously here rather than through
        // the worker.
        if (brushEffectInfo.type.isRollingEffectType()) {
            Bitmap detailBitmap = getBhstBitmap(brushEffectInfo);
            detailImageView.setDetailImageBitmap(detailBitmap);
        }
        setStyleBtnImageResource(styleBtnImageResourceId);
    }

    // Returns null when historyResourceId is 0 or decoding or 32-bit conversion yields null, the
    // decoded source when BHST values are neutral, and otherwise the filter output. Called on the
    // worker thread by BHSTThread and on the UI thread during restore.
    private Bitmap getBhstBitmap(BrushEffectInfo brushEffectInfo) {
        if (brushEffectInfo.historyResourceId == 0) {
            return null;
        }
        Resources res = owner.getResources();
        Bitmap srcBitmap = BitmapFactoryEx.decodeResource(res, brushEffectInfo.historyResourceId);
        if (srcBitmap == null) {
            return null;
        }

        BHSTProperties bhstProperties = brushEffectInfo.bhstProperties;
        if (!bhstProperties.isPropertiesChanged()) {
            return srcBitmap;
        }

        srcBitmap = BitmapEx.to32bitBitmap(srcBitmap, true);
        if (srcBitmap == null) {
            return null;
        }

        BHSTProperties effectiveProperties = bhstProperties.getEffectiveProperties();
        return handyFilter.adjustBHST(srcBitmap, effectiveProperties.getBrightness(), effectiveProperties.getHue(),
                effectiveProperties.getSaturation(), effectiveProperties.getTransparency());
    }

    private void applyBHST() {
        // Coalesces rapid moves: while a worker is alive, only a reservation is recorded and the
        // latest values are picked up by the rerun.
        if (bhstThread != null && bhstThread.isAlive()) {
            LOG.debug("applyBHST() reserved, return");
            threadReserved = true;
            return;
        }

        runBHSTAsync();
    }

    private void runBHSTAsync() {
        // Clears the reservation and interrupts any previous worker before starting one with the
        // current brushEffectInfo reference, so later edits to that object are visible to it.
        threadReserved = false;
        if (bhstThread != null) {
            bhstThread.interrupt();
        }
        bhstThread = new BHSTThread(brushEffectInfo);
        bhstThread.start();
    }

    @Override
    public EditMode getEditMode() {
        return editMode;
    }

    // Runs on the handler's thread after a worker result has been shown; starts at most one rerun
    // and does not check whether the last worker has fully exited.
    private class RunBHSTReserved implements Runnable {
        @Override
        public void run() {
            if (threadReserved) {
                LOG.debug("RunBHSTReserved : threadReserved(" + threadReserved + ")");
                threadReserved = false;
                runBHSTAsync();
            }
        }
    }

    // Builds the bitmap off the UI thread, then posts the view updates through detailCloseBtn so
    // they run on the UI thread.
    private class BHSTThread extends Thread {

        private BrushEffectInfo effectInfo;

        public BHSTThread(BrushEffectInfo effectInfo) {
            this.effectInfo = effectInfo;
        }

        @Override
        public void run() {
            LOG.debug("----BHSTThread(" + this + ") start----");
            final Bitmap bitmap = getBhstBitmap(effectInfo);

            detailCloseBtn.post(new Runnable() {
                @Override
                public void run() {
                    // A null bitmap keeps the previous detail image; the effect and the changed
                    // marker are still updated.
                    if (bitmap == null) {
                        LOG.debug("getBhstBitmap() returns null");
                    } else {
                        detailImageView.setDetailImageBitmap(bitmap);
                    }

                    detailImageView.setBrushEffect(effectInfo, false);
                    detailCloseBtn.setSelected(effectInfo.bhstProperties.isPropertiesChanged());
                    // The rerun check is queued only after this result has been applied, so a
                    // queued rerun follows the display of the previous render.
                    handler.post(runFilterIfReserved);
                }
            });
            LOG.debug("----BHSTThread(" + this + ") run finished----");
        }
    }
}
