/*
 * Runs the transform tab of the photo editor. It wires the bottom-bar buttons for crop ratio,
 * fit/fill, rotate/flip, horizontal and reset, and hands each action to the PhotoTransformer
 * shared through EditCtrl. The constructor registers this controller and the frame controller with
 * the transformer and builds both detail menus. The buttons and the ratio popup exist only after
 * lazyInitTransformView inflates the bottom UI, so methods that touch them need that call first;
 * hideRatioPopup is the only one that checks. When a transform ends, the next-button listener is
 * notified and the reset button follows what the transformer reports as edited.
 */
package com.welsatra.camera.open.edit.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.attribute.EditCtrl;
import com.welsatra.camera.open.common.attribute.ViewFindableById;
import com.welsatra.camera.open.common.skin.Option;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.ResourceItem;
import com.welsatra.camera.open.common.skin.SkinBuilder;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.common.util.RepeatedTapPreventor;
import com.welsatra.camera.open.common.widget.crop.AutoScale;
import com.welsatra.camera.open.common.widget.crop.CropRatio;
import com.welsatra.camera.open.common.widget.crop.CropView;
import com.welsatra.camera.open.edit.bottom.EditUIChanger;
import com.welsatra.camera.open.edit.controller.DetailRotation.DetailRotationMenu;
import com.welsatra.camera.open.edit.controller.DetailTransform.DetailTransformMenu;
import com.welsatra.camera.open.edit.filter.FilterHandler;
import com.welsatra.camera.open.edit.filter.FilterHelper;
import com.welsatra.camera.open.edit.frame.FrameCtrl;
import com.welsatra.camera.open.edit.listener.OnStateChangedListener;
import com.welsatra.camera.open.edit.model.EditModel;
import com.welsatra.camera.open.edit.model.EditType;
import com.welsatra.camera.open.gallery.widget.AutoFitButton;
import com.welsatra.common.android.utils.nstat.NStatHelper;

import java.util.Random;

/**
 * Control crop, fit/fill, rotation and flip view and action
 */
public class TransformCtrlImpl implements TransformCtrl, ViewFindableById, View.OnClickListener {

    /**
     * Skin entries applied by SkinBuilder once the buttons exist; each pairs a button id with the
     * style for its top drawable, and the fit button alone uses FG02_01 instead of the selectable
     * style.
     */
    static ResourceItem[] items = {
            new ResourceItem(R.id.deco_edit_crop_btn, ResType.TOP_DRAWABLE, StyleGuide.SELECTABLE_FG),
            new ResourceItem(R.id.deco_edit_fit_btn, ResType.TOP_DRAWABLE, StyleGuide.FG02_01),
            new ResourceItem(R.id.deco_edit_rotate_flip_btn, ResType.TOP_DRAWABLE, StyleGuide.SELECTABLE_FG),
            new ResourceItem(R.id.deco_edit_horizontal_btn, ResType.TOP_DRAWABLE, StyleGuide.SELECTABLE_FG),
            new ResourceItem(R.id.deco_edit_reset_btn, ResType.TOP_DRAWABLE, StyleGuide.SELECTABLE_FG),
    };

    /* init views */
    private final Context owner;                // Owner context


    private AutoFitButton decoFitBtn;
    private AutoFitButton decoCropBtn;
    private AutoFitButton decoRotateFlipBtn;
    private AutoFitButton decoHorizontalBtn;
    private AutoFitButton decoResetBtn;

    /**
     * Set on the first lazyInitTransformView call so the bottom UI is inflated and listeners are
     * attached only once.
     */
    private boolean isTransformViewInited;

    private final EditCtrl editCtrl;
    private final FrameCtrl frameCtrl;

    private final FilterHandler filterHandler;
    private final EditModel editModel;

    private final CropView cropView;
    private final ImageView stagePhotoView;


    private final OnStateChangedListener
            nextBtnChanger;

    private final PhotoTransformer photoTransformer;

    /**
     * Null until initRatioPopup runs; hideRatioPopup guards against that, while onClick and
     * setCropMode assume it is set.
     */
    private ViewGroup ratioPopupLayout;

    private DetailRotationMenu detailRotationMenu;
    private final DetailTransformMenu detailTransformMenu;

    View.OnClickListener onRatioClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Any id not listed falls back to FREE.
            CropRatio ratio = CropRatio.FREE;
            switch (v.getId()) {
                case R.id.crop_button_ratio1:
                    ratio = CropRatio.ONE_TO_ONE;
                    break;
                case R.id.crop_button_ratio2:
                    ratio = CropRatio.THREE_TO_FOUR;
                    break;
                case R.id.crop_button_ratio3:
                    ratio = CropRatio.FOUR_TO_THREE;
                    break;
                case R.id.crop_button_ratiofree:
                    ratio = CropRatio.FREE;
                    break;
                case R.id.crop_button_ratiofull:
                    ratio = CropRatio.FULL;
                    break;
                case R.id.crop_button_ratioline:
                    ratio = CropRatio.LINE_COVER;
                    break;
                default:
                    break;
            }

            // Order matters: the stat event and a new link id come first, then the popup closes,
            // the crop button shows the chosen ratio, the fit button shows FILL, and only then the
            // ratio goes to the transformer. For example, tapping ratio2 sends THREE_TO_FOUR's
            // nclick code and relabels the crop button with that ratio's title and drawable.
            NStatHelper.sendEvent(editModel.getEditMode(), editModel.getEditType().nStatAreaCode, ratio.nclick);
            updateLinkId();
            hideRatioPopup();
            updateRatioUI(ratio);
            updateFitButton(AutoScale.FILL);
            photoTransformer.setRatio(ratio);
        }
    };

    public TransformCtrlImpl(Context context, EditCtrl editCtrl) {
        owner = context;
        this.editCtrl = editCtrl;
        editModel = editCtrl.getEditModel();
        photoTransformer = editCtrl.getPhotoTransformer();

        frameCtrl = editCtrl.getFrameCtrl();
        filterHandler = editCtrl.getFilterHandler();
        nextBtnChanger = editCtrl.getOnStateChangedListener();

        // The crop and stage views come from the editor's main layout, not the lazily inflated
        // bottom UI, so they can be looked up here.
        cropView = (CropView) editCtrl.findViewById(R.id.picture_cropview);
        stagePhotoView = (ImageView) editCtrl.findViewById(R.id.picture_image);

        updateLinkId();

        photoTransformer.setTransformController(this);
        photoTransformer.setFrameController(frameCtrl);


        detailRotationMenu = new DetailRotationMenu(editCtrl, this);
        detailTransformMenu = new DetailTransformMenu(editCtrl, this);
    }

    @Override
    public void lazyInitTransformView() {
        if (isTransformViewInited) {
            return;
        }
        isTransformViewInited = true;

        // Must come before the lookups below, because the buttons live in the layout this
        // inflates.
        EditUIChanger.inflateBottomUI(editCtrl, EditType.TRANSFORM);

        decoCropBtn = (AutoFitButton) findViewById(R.id.deco_edit_crop_btn);
        decoCropBtn.setOnClickListener(this);
        // The crop button starts out showing whatever ratio the crop view already holds.
        CropRatio ratio = cropView.getCropRatio();
        Drawable drawable = owner.getResources().getDrawable(ratio.drawableRes);
        decoCropBtn.setText(ratio.titleRes);
        decoCropBtn.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        ResType.TOP_DRAWABLE.apply(decoCropBtn, StyleGuide.SELECTABLE_FG);


        decoFitBtn = (AutoFitButton) findViewById(R.id.deco_edit_fit_btn);
        decoFitBtn.setOnClickListener(this);
        // Fit starts selected, labelled as fit.
        updateFitButton(AutoScale.FIT);

        decoRotateFlipBtn = (AutoFitButton) findViewById(R.id.deco_edit_rotate_flip_btn);
        decoRotateFlipBtn.setOnClickListener(this);

        decoHorizontalBtn = (AutoFitButton) findViewById(R.id.deco_edit_horizontal_btn);
        decoHorizontalBtn.setOnClickListener(this);

        decoResetBtn = (AutoFitButton) findViewById(R.id.deco_edit_reset_btn);
        // Kept disabled until refreshControlButtons at the end asks the transformer whether
        // anything was edited.
        decoResetBtn.setEnabled(false);
        decoResetBtn.setOnClickListener(this);

        initRatioPopup();

        // Applied after every button is found; SkinBuilder gets this controller as its view
        // finder, which delegates to EditCtrl.
        new SkinBuilder(this, items).apply();

        refreshControlButtons();
    }

    /**
     * Installed on the crop view while in crop mode. Every touch event hides the popup, but only
     * ACTION_DOWN renews the link id, so one drag yields one id. Returning false leaves the touch
     * to the crop view itself.
     */
    View.OnTouchListener ratioPopupHiddenTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
                updateLinkId();
            }
            hideRatioPopup();
            return false;
        }
    };

    private void initRatioPopup() {
        ratioPopupLayout = (ViewGroup) findViewById(R.id.crop_ratio_tooltip_layout);
        ratioPopupLayout.setVisibility(View.GONE);
        // Each of the six ratio buttons gets the same image and background styling and shares the
        // onRatioClick listener.
        for (int id : new int[]{R.id.crop_button_ratio1, R.id.crop_button_ratio2, R.id.crop_button_ratio3,
                R.id.crop_button_ratiofull, R.id.crop_button_ratioline, R.id.crop_button_ratiofree}) {
            ImageButton ratioButton = (ImageButton) ratioPopupLayout.findViewById(id);
            ResType.IMAGE.apply(ratioButton, Option.DEEPCOPY, StyleGuide.SIMPLE_FG);
            ResType.BG.apply(ratioButton, Option.DEEPCOPY, StyleGuide.BG01_01_100, StyleGuide.LINE01_01);
            ratioButton.setOnClickListener(onRatioClick);
        }

        ImageView backgroundOval = (ImageView) ratioPopupLayout.findViewById(R.id.crop_button_background);
        ResType.BG.apply(backgroundOval, Option.DEFAULT, StyleGuide.BG01_01_100, StyleGuide.LINE01_01);
    }

    @Override
    public void hideRatioPopup() {
        if (ratioPopupLayout == null) {
            return;
        }

        ratioPopupLayout.setVisibility(View.GONE);
    }

    /**
     * Needs decoCropBtn, so only valid after lazyInitTransformView.
     */
    public void updateRatioUI(CropRatio ratio) {
        Drawable drawable = owner.getResources().getDrawable(ratio.drawableRes);
        decoCropBtn.setText(ratio.titleRes);
        decoCropBtn.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        ResType.TOP_DRAWABLE.apply(decoCropBtn, StyleGuide.SELECTABLE_FG);
    }

    @Override
    public void onClick(final View v) {
        // A tap during a crop animation only cancels the animation and is otherwise dropped; taps
        // while the UI is being switched by the GNB are ignored entirely.
        if (photoTransformer.isCropAnimation()) {
            photoTransformer.cancelCropAnimation();
            return;
        } else if (editCtrl.getEditUiChanger().isChangingUIByGnb()) {
            return;
        }

        RepeatedTapPreventor.apply(new rx.functions.Action0() {
            @Override
            public void call() {
                // The crop button only toggles the popup, bringing it to the front when shown;
                // unlike the other buttons it does not flag the thumbnail for update.
                if (v.getId() == R.id.deco_edit_crop_btn) {
                    if (ratioPopupLayout.getVisibility() == View.VISIBLE) {
                        ratioPopupLayout.setVisibility(View.GONE);
                    } else {
                        ratioPopupLayout.setVisibility(View.VISIBLE);
                        ratioPopupLayout.bringToFront();
                    }
                } else {
                    // Every other button marks the thumbnail as stale and closes the popup before
                    // acting.
                    editModel.setIsNeedToUpdateThumbnail(true);

                    hideRatioPopup();
                    switch (v.getId()) {
                        case R.id.deco_edit_fit_btn:
                            toggleFitFill();
                            break;
                        case R.id.deco_edit_rotate_flip_btn:
                            detailTransformMenu.show();
                            break;
                        case R.id.deco_edit_horizontal_btn:
                            detailRotationMenu.show();
                            break;
                        case R.id.deco_edit_reset_btn:
                            // The save button is disabled before the reset runs.
                            editCtrl.setSaveButtonEnable(false);

                            resetDecoEdit();
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    public CropView getCropView() {
        return cropView;
    }

    /**
     * Switch between fit/fill Should update Image(fit/fill)
     */
    @Override
    public void toggleFitFill() {
        // Same animation guard as onClick, since this method can also be called directly through
        // the TransformCtrl interface.
        if (photoTransformer.isCropAnimation()) {
            photoTransformer.cancelCropAnimation();
            return;
        }
        updateLinkId();
        // The button label shows the mode the photo is now in, as it does on opening and after a
        // ratio choice, so entering fill shows FILL and the reverse.
        if (photoTransformer.toggleFitFill() == AutoScale.FILL) {
            NStatHelper.sendEvent(editModel.getEditMode(), editModel.getEditType().nStatAreaCode, "fill");
            updateFitButton(AutoScale.FILL);
        } else {
            NStatHelper.sendEvent(editModel.getEditMode(), editModel.getEditType().nStatAreaCode, "fit");
            updateFitButton(AutoScale.FIT);
        }
    }

    @Override
    public void updateFitButton(AutoScale autoScale) {
        // Only FIT selects the button; any other AutoScale value unselects it and shows the fill
        // label.
        if (autoScale == AutoScale.FIT) {
            decoFitBtn.setSelected(true);
            decoFitBtn.setText(R.string.btn_transform_fit);
        } else {
            decoFitBtn.setSelected(false);
            decoFitBtn.setText(R.string.btn_transform_fill);
        }
    }

    /**
     * reset transform to the original state
     */
    @Override
    public void resetDecoEdit() {

        // Reset order: new link id, reset button off, stat event, transformer reset, then the
        // model stores the crop view's rect as the cropped size, the Fx2 transform is reset, and
        // the crop and fit buttons return to the original ratio and FIT.
        updateLinkId();

        disableResetButton();

        NStatHelper.sendEvent(editModel.getEditMode(), editModel.getEditType().nStatAreaCode, "reset");

        photoTransformer.reset();

        editModel.setCroppedImageSize(cropView.getCropRect());
        editCtrl.getFx2Ctrl().resetTransform();
        updateRatioUI(cropView.getOriginalRaitio());
        updateFitButton(AutoScale.FIT);
    }

    /**
     * Runs after a transform completes: the next-button state is refreshed and the reset button
     * rechecked.
     */
    public void onTransformEnded() {
        nextBtnChanger.onStateChanged();
        refreshControlButtons();
    }

    @Override
    public void refreshControlButtons() {
        // Reset is enabled exactly when the transformer reports an edit.
        decoResetBtn.setEnabled(photoTransformer.isEditedForResetButton());
    }

    public void disableResetButton() {
        decoResetBtn.setEnabled(false);
    }

    @Override
    public void changeBitmap(Bitmap bitmap) {
        changeBitmap(bitmap, false);
    }

    @Override
    public void changeBitmap(Bitmap bitmap, boolean updateUIByCropRatio) {
        // The filter handler receives the new bitmap with the current filter model before it
        // becomes the crop image; button state and the thumbnail flag are then refreshed. The crop
        // button is relabelled with the original ratio only when requested.
        filterHandler.changeBitmap(bitmap, editModel.getFilterModel());
        editCtrl.setCropImage(bitmap);
        onTransformEnded();

        editModel.setIsNeedToUpdateThumbnail(true);

        if (updateUIByCropRatio) {
            updateRatioUI(cropView.getOriginalRaitio());
        }
    }

    /**
     * Source of the link ids from updateLinkId; one instance per controller.
     */
    private final Random r = new Random();


    /**
     * Ties the stage photo view to a fresh random id through FilterHelper; called before most user
     * actions.
     */
    public void updateLinkId() {
        int linkId = r.nextInt();
        FilterHelper.linkImageViewAndLinkId(stagePhotoView, linkId);
    }

    @Override
    public void setCropMode(boolean isCropMode) {
        // The popup is hidden on both entry and exit. In crop mode it is raised above the crop
        // view and the touch listener is installed; leaving crop mode removes the listener.
        // Requires ratioPopupLayout to be set.
        hideRatioPopup();
        photoTransformer.setCropMode(isCropMode);
        editModel.setCropMode(isCropMode);
        if (isCropMode) {
            ratioPopupLayout.bringToFront();
            cropView.setOnTouchListener(ratioPopupHiddenTouchListener);
        } else {
            cropView.setOnTouchListener(null);
        }
    }

    @Override
    public View findViewById(int id) {
        return editCtrl.findViewById(id);
    }

    @Override
    public boolean onBackPressed() {
        // The rotation menu is asked first; the first menu that consumes back ends the chain, and
        // false means neither was open.
        if (detailRotationMenu.onBackPressed()) {
            return true;
        } else if (detailTransformMenu.onBackPressed()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isMenuOpened() {
        // True while either detail menu is showing.
        return detailRotationMenu.isVisible() || detailTransformMenu.isVisible();
    }
}
