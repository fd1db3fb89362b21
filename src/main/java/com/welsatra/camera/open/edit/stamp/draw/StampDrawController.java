/*
 * Runs a drawing screen where the user paints a stamp over a plain-colour or photo background and
 * returns it as a saved image. BrushView holds the strokes, and BrushUICtrl owns the tool controls
 * and reports back through uiChangeListener. ScreenScaleCalculator turns zoom gestures from the
 * view into display matrices, which it sends back through scaledChangedListener. The hosting
 * Activity must forward back presses, state saving and restoring, the photo bitmap and brush
 * choices made in BrushTabActivity. OK crops the drawn area, saves it asynchronously under a
 * timestamp key and finishes with that key and the crop centre; cancel finishes with
 * RESULT_CANCELED, after a confirmation when something has been drawn.
 */
package com.welsatra.camera.open.edit.stamp.draw;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.activity.BrushTabActivity;
import com.welsatra.camera.open.common.attribute.EditModeAware;
import com.welsatra.camera.open.common.helper.CustomToastHelper;
import com.welsatra.camera.open.common.model.EditMode;
import com.welsatra.camera.open.common.skin.Option;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.common.tooltip.TooltipCtrl;
import com.welsatra.camera.open.common.widget.BrushView;
import com.welsatra.camera.open.edit.brush.BrushEffectInfo;
import com.welsatra.camera.open.edit.brush.BrushEffectType;
import com.welsatra.camera.open.edit.brush.BrushTabType;
import com.welsatra.camera.open.edit.brush.BrushThicknessType;
import com.welsatra.camera.open.edit.controller.BrushUICtrl;
import com.welsatra.camera.open.edit.filter.HandyFilter;
import com.welsatra.camera.open.edit.helper.MyStampHelper;
import com.welsatra.camera.open.edit.listener.ScreenScaleChangedListener;
import com.welsatra.camera.open.edit.model.HistoryType;
import com.welsatra.camera.open.edit.model.Size;
import com.welsatra.camera.open.edit.screenscale.ScreenScaleCalculator;
import com.welsatra.camera.open.edit.screenscale.ScreenScaleUtil;
import com.welsatra.common.android.utils.graphics.PointF;
import com.welsatra.common.android.utils.helper.AlertDialogHelper;
import com.welsatra.common.android.utils.helper.EditListHelper;
import com.welsatra.common.android.utils.nstat.NStatHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StampDrawController implements EditModeAware {

    /**
     * Bundle keys written by onSaveInstanceState and read back in onRestoreInstanceState; the
     * brush and background types are stored as Serializable enums.
     */
    private static final String PARAM_BRUSH_TYPE = "paramBrushType";
    private static final String PARAM_BG_TYPE = "paramBGType";
    private static final String PARAM_DEFAULT_BRUSH = "paramDefaultBrush";

    private Activity owner;
    private EditMode editMode;
    private final View root;

    /**
     * Holds the zoom percentage text; it is hidden while a stroke is being drawn and while the
     * detail panel is open.
     */
    private FrameLayout overlayLayout;

    private BrushView brushView;
    private BrushUICtrl uiController;

    private final HandyFilter handyFilter;

    /**
     * Stays true until the user picks an effect through onSelectBrushEffect; while it is true,
     * each background change swaps the default brush between black and white so strokes stay
     * visible.
     */
    private boolean isDefaultBrush = true;
    public BrushTabType lastSelectedBrushTab = BrushTabType.SIMPLE;

    private View cancelBtn;

    /**
     * Bridges BrushUICtrl to brushView. Switching to paint or eraser, or changing the detail
     * panel's visibility, also folds the background selector if it is open, so it does not stay
     * expanded over the tool controls.
     */
    private BrushUICtrl.OnBrushUIChangeListener uiChangeListener = new BrushUICtrl.OnBrushUIChangeListener() {

        @Override
        public void setBrushViewEnabled(boolean isEnabled) {
            brushView.setEnabled(isEnabled);
        }

        @Override
        public void setBrushPaintMode() {
            brushView.setBrushType(BrushView.BrushType.PAINT);
            if (!backgroundLayoutFolded) {
                switchBackgroundBtnLayout();
            }
        }

        @Override
        public void setBrushEraserMode() {
            brushView.setBrushType(BrushView.BrushType.ERASER);
            if (!backgroundLayoutFolded) {
                switchBackgroundBtnLayout();
            }
        }

        @Override
        public void undoBrushView() {
            brushView.undo();
            refreshBrushOkBtnStatus();
        }

        @Override
        public void clearBrushView() {
            brushView.clearAll();
            refreshBrushOkBtnStatus();
        }

        @Override
        public void onStyleButtonClicked() {
            BrushTabActivity.startActivity(owner, 101, editMode, 
                    lastSelectedBrushTab, EditListHelper.getComputedListHeight(owner), true);
        }

        // While the detail panel is visible, the zoom overlay is hidden and cancel is disabled;
        // both come back when it closes.
        @Override
        public void onChangedDetailLayoutVisibility(boolean isVisible) {
            overlayLayout.setVisibility(isVisible ? View.GONE : View.VISIBLE);
            if (!backgroundLayoutFolded) {
                switchBackgroundBtnLayout();
            }
            cancelBtn.setEnabled(!isVisible);
        }

        @Override
        public void setBrushViewThickness(int thickness) {
            brushView.setBrushThickness(thickness);
        }

        @Override
        public void setPaintBrushRollingImageRatio(float ratio) {
            brushView.setPaintBrushRollingImageRatio(ratio);
        }

        @Override
        public BrushEffectType getPaintBrushEffectType() {
            return brushView.getPaintBrushEffectType();
        }

        @Override
        public BrushEffectInfo getPaintBrushEffectInfo() {
            return brushView.getPaintBrushEffectInfo();
        }

        @Override
        public BrushEffectInfo getOriginPaintBrushEffectInfo() {
            return brushView.getOriginPaintBrushEffectInfo();
        }

        @Override
        public void setPaintBrushFillEffect(boolean isFilled) {
            brushView.setPaintBrushFillEffect(isFilled);
        }

        @Override
        public boolean getPaintBrushFillEffect() {
            return brushView.getPaintBrushFillEffect();
        }

        @Override
        public boolean isAvaliableUndo() {
            return brushView.isAvaliableUndo();
        }

        @Override
        public boolean hasBrushData() {
            return brushView.hasBrushData();
        }

        @Override
        public void onBrushEffectInfoChanged(BrushEffectInfo brushEffectInfo) {
            brushView.setPaintBrushEffect(brushEffectInfo);
        }
    };

    /**
     * Tells the scale calculator that the preview is the whole brushView with no margins, so zoom
     * matrices are computed in the view's own pixel space.
     */
    private ScreenScaleCalculator.CalculatorHolder calculatorHolder = new ScreenScaleCalculator.CalculatorHolder() {
        @Override
        public Size getPreviewSize() {
            return new Size(brushView.getWidth(), brushView.getHeight());
        }

        @Override
        public float getCurrentAspectRatio() {
            return (float)(brushView.getWidth()) / (float)(brushView.getHeight());
        }

        @Override
        public int getLeftMargin() {
            return 0;
        }

        @Override
        public int getTopMargin() {
            return 0;
        }
    };

    private final ScreenScaleUtil.ZoomDisplayHelper zoomDisplayHelper;
    private ScreenScaleCalculator scaleCalculator;

    private ScreenScaleChangedListener scaledChangedListener = new ScreenScaleChangedListener() {

        // The zoom percentage text is updated only while a user gesture is in progress; the
        // closing callback of a gesture and programmatic changes still apply the matrix to the
        // view but leave the text as it is.
        @Override
        public void onCurrentScaleMatrixChanged(Matrix sizeMatrix, float currentScale, boolean fromUser, boolean isScaledEnd) {
            if (fromUser && !isScaledEnd) {
                zoomDisplayHelper.updateDecoZoomDisplayView(currentScale);
            }

            brushView.setImageMatrix(sizeMatrix);
            brushView.zoomImmediately(sizeMatrix);
        }
        
        @Override
        public boolean isStampMode() {
            return false;
        }

        @Override
        public void onResetScale() {}
        @Override
        public void onShowScaledCombineView(boolean isVisible) {}
    };

    /**
     * Background choices: resId is the id of the swatch button in root that stands for the choice,
     * and nstat is the label sent with the cmr_drm event when that choice is picked.
     */
    public static enum BackgroundType {
        WHITE(R.id.stamp_draw_bg_white, "bgwhite"),
        GRAY(R.id.stamp_draw_bg_gray, "bggray"),
        BLACK(R.id.stamp_draw_bg_black, "bgblack"),
        PHOTO(R.id.stamp_draw_bg_photo, "bgphoto"),;

        final int resId;
        final String nstat;

        BackgroundType(int resId, String nstat) {
            this.resId = resId;
            this.nstat = nstat;
        }
        public int getResourceId() {
            return resId;
        }
    };

    private BackgroundType selectedBackgroundType = BackgroundType.WHITE;
    /**
     * True when only the selected swatch is shown; switchBackgroundBtnLayout flips it.
     */
    private boolean backgroundLayoutFolded = true;
    private ImageButton bgBtnWhite;
    private ImageButton bgBtnGray;
    private ImageButton bgBtnBlack;
    private ImageButton bgBtnPhoto;

    /**
     * Null until setPhotoImage is called; while it is null, the PHOTO swatch stays hidden when the
     * selector unfolds.
     */
    private Bitmap photoBitmap;

    /**
     * Order matters here. brushView must exist before the scale calculator that wraps it, and
     * overlayLayout before the zoom display helper. Both the swatch buttons and uiController must
     * exist before setBackgroundType, which touches both. The final call selects PHOTO before any
     * photo is set, so the view shows only the PHOTO background colour until setPhotoImage
     * supplies the bitmap.
     */
    public StampDrawController(Activity owner, View root, TooltipCtrl tooltipCtrl,
                               EditMode editMode, HandyFilter handyFilter) {
        this.owner = owner;
        this.editMode = editMode;
        this.handyFilter = handyFilter;

        this.root = root;

        initBrushView();

        scaleCalculator = new ScreenScaleCalculator(calculatorHolder, scaledChangedListener, brushView);

        overlayLayout = (FrameLayout) root.findViewById(R.id.deco_zoom_overlay_layout_inflated_id);
        zoomDisplayHelper = new ScreenScaleUtil.ZoomDisplayHelper(scaleCalculator, (TextView) overlayLayout.findViewById(R.id.deco_zoom_display_view));

        initBackgroundLayout();

        init(tooltipCtrl);

        setBackgroundType(BackgroundType.PHOTO);
    }

    /**
     * The style button icon set here is replaced straight away. The constructor's later
     * setBackgroundType(PHOTO) calls setDefaultBrushOnBGChanged, which, with isDefaultBrush still
     * true, reapplies SIMPLE_BLACK and sets simple_01_22.
     */
    private void init(TooltipCtrl tooltipCtrl) {
        initGnbButtons();
        uiController = new BrushUICtrl(this.owner, root, uiChangeListener, tooltipCtrl, editMode);

        setBrushViewImageMatrix();
        setOriginPaintBrushEffect(BrushEffectInfo.SIMPLE_BLACK);
        setStyleBtnImageResource(R.drawable.simple_01_12);
        uiController.showPaintThicknessView(false);
    }

    private void initBrushView() {
        brushView = (BrushView) root.findViewById(R.id.photo_stamp_brush_view);
        brushView.setHandyFilter(handyFilter);

        // Touch-down hides the zoom overlay and tool layout so they do not cover the stroke;
        // touch-up restores them. endStroke re-enables the mutable tool buttons and re-checks
        // whether OK can be enabled.
        brushView.setOnBrushTouchListener(new BrushView.OnBrushTouchListener() {
            @Override
            public void onTouch(MotionEvent event) {
                processTouchEvent(event);
            }

            @Override
            public void endStroke() {
                uiController.setMutableBtnStatus(true);
                refreshBrushOkBtnStatus();
            }

            @Override
            public void onTouchDown() {
                overlayLayout.setVisibility(View.GONE);
                uiController.setVisibleToolLayout(false);
            }

            @Override
            public void onTouchUp() {
                overlayLayout.setVisibility(View.VISIBLE);
                uiController.setVisibleToolLayout(true);
            }

            // Zoom gestures detected by the view go to the calculator, which answers through
            // scaledChangedListener with the matrix to apply.
            @Override
            public void zoom(Matrix matrix, boolean autoRollback) {
                scaleCalculator.setZoomMatrix(matrix, autoRollback);
            }
        });
    }

    /**
     * OK is enabled only once hasBrushData reports strokes; refreshBrushOkBtnStatus re-evaluates
     * this after each stroke, undo, clear and restore.
     */
    private void initGnbButtons() {
        root.findViewById(R.id.deco_brush_bottom_btn_layout).setVisibility(View.VISIBLE);

        View okBtn = root.findViewById(R.id.photo_stamp_draw_ok);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NStatHelper.sendEvent(getEditMode(), "cmr_drm", "ok");
                saveAndFinish();
            }
        });
        ResType.IMAGE.apply(okBtn, Option.DEEPCOPY, StyleGuide.CONFIRM_BTN);

        cancelBtn = root.findViewById(R.id.photo_stamp_draw_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NStatHelper.sendEvent(getEditMode(), "cmr_drm", "cancel");
                onBrushCancel();
            }
        });
        ResType.IMAGE.apply(cancelBtn, Option.DEEPCOPY, StyleGuide.SIMPLE_FG);

        refreshBrushOkBtnStatus();
    }

    /**
     * Starts with an identity matrix, so the image is drawn unscaled until the first zoom callback
     * replaces it.
     */
    private void setBrushViewImageMatrix() {
        Matrix imageDisplayMatrix = new Matrix();
        brushView.setImageMatrix(imageDisplayMatrix);
    }

    /**
     * Any touch on the drawing folds an open background selector; the event itself is not
     * inspected.
     */
    public void processTouchEvent(MotionEvent event) {
        if (!backgroundLayoutFolded) {
            switchBackgroundBtnLayout();
        }

        refreshBrushOkBtnStatus();
    }

    /**
     * Asks for confirmation only when something is drawn, meaning a bitmap exists and its
     * effective rect is non-empty; otherwise it finishes at once. The dialog listener dismisses
     * the dialog on either button, and only the positive button discards the drawing.
     */
    public void onBrushCancel() {
        Bitmap bitmap = brushView.getBitmap();
        Rect effectiveRect = brushView.getEffectiveDrawingRect();

        if (bitmap != null && effectiveRect != null && !effectiveRect.isEmpty()) {

            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        NStatHelper.sendEvent(getEditMode(), "cmr_drm", "cancelyes");
                        finishBrush();
                    } else {
                        NStatHelper.sendEvent(getEditMode(), "cmr_drm", "cancelno");
                    }
                    AlertDialogHelper.dismissDialogSafely(dialog);
                }
            };

            String message = owner.getString(R.string.common_cancel_message);
            AlertDialogHelper.showAlertDialog(owner, message, R.string.cancel, R.string.close_section, listener,
                    null);
        } else {
            finishBrush();
        }
    }

    /**
     * Clears the drawing, disables the mutable tool buttons and further input, resets to paint
     * mode, and ends the Activity with RESULT_CANCELED and no data.
     */
    private void finishBrush() {

        brushView.reset();
        uiController.setMutableBtnStatus(false);
        brushView.setBrushType(BrushView.BrushType.PAINT);

        brushView.setEnabled(false);

        owner.setResult(Activity.RESULT_CANCELED);
        owner.finish();
    }

    /**
     * Remembered so the style button reopens BrushTabActivity on the tab the user last used.
     */
    public void setLastSelectedBrushTab(BrushTabType lastSelectedBrushTab) {
        this.lastSelectedBrushTab = lastSelectedBrushTab;
    }

    private void setOriginPaintBrushEffect(BrushEffectInfo brushEffectInfo) {
        brushView.setOriginPaintBrushEffect(brushEffectInfo);
        uiController.setBrushEffect(brushEffectInfo);
    }

    /**
     * Unlike setOriginPaintBrushEffect, this calls changeOriginPaintBrushEffect on the view. Its
     * only caller is the automatic colour swap on background changes.
     */
    private void changeOriginPaintBrushEffect(BrushEffectInfo brushEffectInfo) {
        brushView.changeOriginPaintBrushEffect(brushEffectInfo);
        uiController.setBrushEffect(brushEffectInfo);
    }

    public void setStyleBtnImageResource(int drawableResId) {
        uiController.setStyleBtnImageResource(drawableResId);
    }

    /**
     * Called with the effect chosen in the style picker. Clearing isDefaultBrush stops later
     * background changes from overriding the choice. Rolling effects pass false to
     * setFillBtnStatus, and DASHED_LINE switches the thickness control to DASH.
     */
    public void onSelectBrushEffect(BrushEffectInfo brushEffectInfo) {
        isDefaultBrush = false;
        brushView.setBrushType(BrushView.BrushType.PAINT);
        setOriginPaintBrushEffect(brushEffectInfo);

        BrushEffectType effectType = brushEffectInfo.type;
        uiController.setFillBtnStatus(!effectType.isRollingEffectType());
        uiController.setThicknessType(effectType == BrushEffectType.DASHED_LINE 
                ? BrushThicknessType.DASH : BrushThicknessType.NORMAL);
    }

    private void refreshBrushOkBtnStatus() {
        boolean hasBrushData = brushView.hasBrushData();
        root.findViewById(R.id.photo_stamp_draw_ok).setEnabled(hasBrushData);
    }

    /**
     * BrushUICtrl gets the first chance to handle the back press; only when it returns false is
     * the press treated as cancel.
     */
    public void onBackPressed() {
        if (uiController.onBackPressed()) {
            return;
        }
        onBrushCancel();
    }

    public void onSaveInstanceState(Bundle outState) {
        brushView.onSaveInstanceState(outState);
        outState.putSerializable(PARAM_BRUSH_TYPE, brushView.getBrushType());

        outState.putSerializable(PARAM_BG_TYPE, selectedBackgroundType);
        outState.putBoolean(PARAM_DEFAULT_BRUSH, isDefaultBrush);

        uiController.onSaveInstanceState(outState);
    }

    /**
     * The brush type is set on the view and then handed to uiController for its own restore.
     * isDefaultBrush falls back to true when missing. If PHOTO was saved but the photo has not
     * arrived yet, only a gray colour is shown and the PHOTO selection is kept, so a later
     * setPhotoImage applies it.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        brushView.onRestoreInstanceState(savedInstanceState, false);

        BrushView.BrushType brushType = (BrushView.BrushType) savedInstanceState.getSerializable(PARAM_BRUSH_TYPE);
        brushView.setBrushType(brushType);
        refreshBrushOkBtnStatus();

        uiController.onRestoreInstanceState(savedInstanceState, brushType);

        isDefaultBrush = savedInstanceState.getBoolean(PARAM_DEFAULT_BRUSH, true);
        selectedBackgroundType = (BackgroundType) savedInstanceState.getSerializable(PARAM_BG_TYPE);
        if (selectedBackgroundType != BackgroundType.PHOTO) {
            setBackgroundType(selectedBackgroundType);
            refreshBGBtn();
        } else if (photoBitmap != null) {
            setBackgroundType(selectedBackgroundType);
            refreshBGBtn();
        } else {
            brushView.setBackgroundColor(Color.GRAY);
        }
    }

    /**
     * Locale.ENGLISH keeps the digits ASCII whatever the device locale. The key has only second
     * resolution, so two calls within the same second produce the same key.
     */
    public String generateKey() {
        Date opendate = new Date();
        SimpleDateFormat pad = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.ENGLISH);
        return "mystamp_" + pad.format(opendate);
    }

    /**
     * Returns silently when there is nothing to save; OK is normally disabled in that state
     * anyway.
     */
    private void saveAndFinish() {
        Bitmap bitmap = brushView.getBitmap();

        if (bitmap == null) {
            return;
        }

        Rect effectiveRect = brushView.getEffectiveDrawingRect();
        if (effectiveRect == null || effectiveRect.isEmpty()) {
            return;
        }
        final String key = generateKey();

        // Clip the drawing rect so it does not extend past the bitmap's right and bottom edges
        int width = effectiveRect.width();
        int height = effectiveRect.height();
        // Example: with a bitmap 1000 wide and a rect with left 900 and width 200, 900 + 200 =
        // 1100 exceeds 1000 by 100, so width becomes 100 and the crop runs from x 900 to 1000.
        if (effectiveRect.left + effectiveRect.width() > bitmap.getWidth()) {
            width = width - (effectiveRect.left + effectiveRect.width() - bitmap.getWidth());
        }
        if (effectiveRect.top + effectiveRect.height() > bitmap.getHeight()) {
            height = height - (effectiveRect.top + effectiveRect.height() - bitmap.getHeight());
        }

        Bitmap clippedBitmap = Bitmap.createBitmap(bitmap, effectiveRect.left, effectiveRect.top, width, height, null, true);
        // The centre is computed from the unclipped rect with integer division, in the same
        // coordinates as effectiveRect. In the example above it is x = 900 + 200 / 2 = 1000, the
        // right edge of the crop.
        final PointF center = new PointF(effectiveRect.left + effectiveRect.width() / 2,
                effectiveRect.top + effectiveRect.height() / 2);

        // Saved at scale 1 with a thumbnail; the timestamp key is also the uri that the caller
        // receives.
        MyStampHelper.MyStampParam param = new MyStampHelper.MyStampParam.Builder(HistoryType.MYSTAMP_BRUSH)
                .setBitmap(clippedBitmap).setUri(key)
                .setMakeThumb(true)
                .setScale(1f).build();
        // On failure a warning toast is shown and the screen stays open. On success the mutable
        // buttons are disabled, and the key and centre are returned as resultPhotoUri and
        // resultStampCenter.
        MyStampHelper.saveAsyncWithProgress(owner, param, isSucceed -> {
            if (!isSucceed) {
                CustomToastHelper.showWarn(owner, R.string.failed_to_load_photo_for_editing);
                return;
            }
            uiController.setMutableBtnStatus(false);

            Intent intent = new Intent();
            intent.putExtra("resultPhotoUri", key);
            intent.putExtra("resultStampCenter", center);
            owner.setResult(Activity.RESULT_OK, intent);
            owner.finish();
        });
    }

    /**
     * Reapplies the background only when PHOTO is already selected, as it is after the constructor
     * or a restore. Otherwise the photo just becomes available as a swatch the next time the
     * selector unfolds.
     */
    public void setPhotoImage(Bitmap photoBitmap) {
        this.photoBitmap = photoBitmap;

        if (selectedBackgroundType == BackgroundType.PHOTO) {
            setBackgroundType(selectedBackgroundType);
            refreshBGBtn();
        }
    }

    /**
     * Unfolding shows white, gray and black, plus the photo swatch only if a photo exists. Folding
     * hides all four and then shows the selected one again. Example: folded with BLACK selected,
     * one call shows all the swatches; the next hides them and shows only black.
     */
    private void switchBackgroundBtnLayout() {
        if (backgroundLayoutFolded) {
            bgBtnWhite.setVisibility(View.VISIBLE);
            bgBtnGray.setVisibility(View.VISIBLE);
            bgBtnBlack.setVisibility(View.VISIBLE);
            bgBtnPhoto.setVisibility(photoBitmap == null ? View.GONE : View.VISIBLE);

        } else {
            bgBtnWhite.setVisibility(View.GONE);
            bgBtnGray.setVisibility(View.GONE);
            bgBtnBlack.setVisibility(View.GONE);
            bgBtnPhoto.setVisibility(View.GONE);

            int resId = selectedBackgroundType.getResourceId();
            root.findViewById(resId).setVisibility(View.VISIBLE);
        }
        backgroundLayoutFolded = !backgroundLayoutFolded;
    }

    /**
     * Shows only the selected swatch without touching backgroundLayoutFolded; it is used after
     * restore and setPhotoImage to bring the visible swatch back in line with
     * selectedBackgroundType.
     */
    private void refreshBGBtn() {
        bgBtnWhite.setVisibility(View.GONE);
        bgBtnGray.setVisibility(View.GONE);
        bgBtnBlack.setVisibility(View.GONE);
        bgBtnPhoto.setVisibility(View.GONE);

        int resId = selectedBackgroundType.getResourceId();
        root.findViewById(resId).setVisibility(View.VISIBLE);
    }

    private void initBackgroundLayout() {
        View bgBtn = root.findViewById(R.id.stamp_draw_background_btn_layout);
        TextView bgText = (TextView) root.findViewById(R.id.stamp_draw_bg_text);
        bgBtnWhite = (ImageButton) root.findViewById(R.id.stamp_draw_bg_white);
        bgBtnGray = (ImageButton) root.findViewById(R.id.stamp_draw_bg_gray);
        bgBtnBlack = (ImageButton) root.findViewById(R.id.stamp_draw_bg_black);
        bgBtnPhoto = (ImageButton) root.findViewById(R.id.stamp_draw_bg_photo);

        ResType.BG.apply(bgBtn, Option.DEEPCOPY, StyleGuide.BG01_01_95, StyleGuide.LINE01_01);
        ResType.TEXT.apply(bgText, Option.DEEPCOPY, StyleGuide.P1_01);

        bgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchBackgroundBtnLayout();
            }
        });

        // The setSelected here is superseded when the tap picks a background, because
        // setBackgroundType clears all four swatches and reselects the chosen one.
        bgBtnWhite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(true);
                onSelectBackgroundBtn(BackgroundType.WHITE);
            }
        });

        bgBtnGray.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(true);
                onSelectBackgroundBtn(BackgroundType.GRAY);
            }
        });

        bgBtnBlack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(true);
                onSelectBackgroundBtn(BackgroundType.BLACK);
            }
        });

        bgBtnPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(true);
                onSelectBackgroundBtn(BackgroundType.PHOTO);
            }
        });

        // The three colour swatches are filled with their colour; the photo swatch gets the photo
        // as its background in setBackgroundType.
        ResType.IMAGE.apply(StyleGuide.STAMP_BG_BTN, Option.DEEPCOPY,
                bgBtnWhite, bgBtnGray, bgBtnBlack, bgBtnPhoto);
        bgBtnWhite.setBackgroundColor(Color.WHITE);
        bgBtnGray.setBackgroundColor(Color.GRAY);
        bgBtnBlack.setBackgroundColor(Color.BLACK);
    }

    /**
     * A swatch tap while folded only unfolds the selector, since the only visible swatch is then
     * the selected one. A background is picked only by a tap made while the selector is unfolded,
     * and picking does not fold it again.
     */
    private void onSelectBackgroundBtn(BackgroundType type) {
        if (backgroundLayoutFolded) {
            switchBackgroundBtnLayout();
        } else {
            NStatHelper.sendEvent(getEditMode(), "cmr_drm", type.nstat);
            setBackgroundType(type);
        }
    }

    /**
     * All four swatches are deselected first, so afterwards exactly one is selected. Colour
     * backgrounds clear the image. PHOTO shows photoBitmap over a fixed background colour and also
     * uses the photo as the swatch's image.
     */
    private void setBackgroundType(BackgroundType type) {
        selectedBackgroundType = type;
        bgBtnWhite.setSelected(false);
        bgBtnGray.setSelected(false);
        bgBtnBlack.setSelected(false);
        bgBtnPhoto.setSelected(false);

        switch (type) {
        case WHITE:
            brushView.setImageBitmap(null);
            brushView.setBackgroundColor(Color.WHITE);
            bgBtnWhite.setSelected(true);
            break;
        case GRAY:
            brushView.setImageBitmap(null);
            brushView.setBackgroundColor(Color.GRAY);
            bgBtnGray.setSelected(true);
            break;
        case BLACK:
            brushView.setImageBitmap(null);
            brushView.setBackgroundColor(Color.BLACK);
            bgBtnBlack.setSelected(true);
            break;
        case PHOTO:
            brushView.setBackgroundColor(Color.parseColor("#4c23282f"));
            brushView.setImageBitmap(photoBitmap);
            bgBtnPhoto.setSelected(true);
            bgBtnPhoto.setBackgroundDrawable(new BitmapDrawable(photoBitmap));
            break;
        default:
            break;
        }

        setDefaultBrushOnBGChanged();
    }

    /**
     * A black background gets the white default brush and every other background the black one, so
     * default strokes stay visible against it.
     */
    private void setDefaultBrushOnBGChanged() {
        if (!isDefaultBrush) {
            return;
        }

        if (selectedBackgroundType == BackgroundType.BLACK) {
            changeOriginPaintBrushEffect(BrushEffectInfo.SIMPLE_WHITE);
            setStyleBtnImageResource(R.drawable.simple_01_24);
        } else {
            changeOriginPaintBrushEffect(BrushEffectInfo.SIMPLE_BLACK);
            setStyleBtnImageResource(R.drawable.simple_01_22);
        }
    }

    /**
     * Used for every NStatHelper event sent from this class.
     */
    @Override
    public EditMode getEditMode() {
        return editMode;
    }
}
