/*
 * Drives the collage editor: it builds the collage model, the layout view, the touch helper
 * controllers and the bottom and overlay menus, then keeps them in step as the user edits. Photos
 * from the album, the camera or a crop screen reach the model through replaceImage or
 * replaceAllImage, which load bitmaps through imageLoaderWithCache and then redraw either the grid
 * frames or the free-layout stamps. Touches come through defaultTouchListener, whose touchStatus
 * field chooses between moving a photo inside a frame, swapping frames and two-finger scaling.
 * setGestureListener must run before initController, and initController must run before any state
 * restore, because both of the later steps use the objects the earlier ones set. Edit tracking
 * pairs the isModified flag with a comparison against savedCollageModel, a snapshot copied at init
 * and on saveState.
 */
package com.welsatra.camera.open.edit.collage.controller;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.activity.CameraActivity;
import com.welsatra.camera.open.activity.fragment.EditFragment;
import com.welsatra.camera.open.activity.param.BorderParam;
import com.welsatra.camera.open.activity.param.CameraParam;
import com.welsatra.camera.open.activity.param.PhotoStampEditParam;
import com.welsatra.camera.open.activity.param.PhotoStampParam;
import com.welsatra.camera.open.activity.param.RequestConst;
import com.welsatra.camera.open.common.helper.CollageGalleryStarter;
import com.welsatra.camera.open.common.helper.CustomToastHelper;
import com.welsatra.camera.open.common.helper.SimpleProgressAsyncTask;
import com.welsatra.camera.open.common.model.CameraLaunchType;
import com.welsatra.camera.open.common.model.EditMode;
import com.welsatra.camera.open.common.model.SavedImageInfo;
import com.welsatra.camera.open.common.tooltip.TooltipCtrl;
import com.welsatra.camera.open.crop.CropPhotoStampActivity;
import com.welsatra.camera.open.edit.bottom.EditUIChanger;
import com.welsatra.camera.open.edit.collage.controller.CollageImageLoaderWithCache.ImageItem;
import com.welsatra.camera.open.edit.collage.controller.CollageImageLoaderWithCache.OnLoadListener;
import com.welsatra.camera.open.edit.collage.helper.CollageCustomModeAnimationHelper;
import com.welsatra.camera.open.edit.collage.helper.CollageDrawHelper;
import com.welsatra.camera.open.edit.collage.helper.CollageFileCacheHolder;
import com.welsatra.camera.open.edit.collage.helper.CollageTooltipHelper;
import com.welsatra.camera.open.edit.collage.model.CollageGnbType;
import com.welsatra.camera.open.edit.collage.model.CollageLayoutModel;
import com.welsatra.camera.open.edit.collage.model.CollageLayoutRatioType;
import com.welsatra.camera.open.edit.collage.model.CollageLayoutType;
import com.welsatra.camera.open.edit.collage.model.CollageModel;
import com.welsatra.camera.open.edit.collage.model.ColorPaletteProperties;
import com.welsatra.camera.open.edit.collage.model.ColorPaletteType;
import com.welsatra.camera.open.edit.collage.model.ColorPaletteUiType;
import com.welsatra.camera.open.edit.collage.view.CollageBottomMenuUI;
import com.welsatra.camera.open.edit.collage.view.CollageOverlayButtonUI;
import com.welsatra.camera.open.edit.collage.widget.CollageContainerViewForCustomMode;
import com.welsatra.camera.open.edit.collage.widget.CollageFrameView;
import com.welsatra.camera.open.edit.collage.widget.CollageLayoutView;
import com.welsatra.camera.open.edit.collage.widget.CollageTapMenuDialog;
import com.welsatra.camera.open.edit.collage.widget.CollageTapMenuDialog.MenuRunFrom;
import com.welsatra.camera.open.edit.helper.EditImageCacheHelper;
import com.welsatra.camera.open.edit.listener.EditListener;
import com.welsatra.camera.open.edit.listener.OnStateChangedListener;
import com.welsatra.camera.open.edit.model.EditLayoutHolder;
import com.welsatra.camera.open.edit.model.EditModel;
import com.welsatra.camera.open.edit.model.EditType;
import com.welsatra.camera.open.edit.model.Size;
import com.welsatra.camera.open.edit.stamp.CollageStampController;
import com.welsatra.camera.open.edit.stamp.CollageStampController.SpreadAnimationType;
import com.welsatra.camera.open.edit.stamp.CollageStampObject;
import com.welsatra.camera.open.edit.stamp.EditGestureListener;
import com.welsatra.camera.open.edit.stamp.StampCtrl;
import com.welsatra.camera.open.edit.stamp.StampObject;
import com.welsatra.camera.open.edit.stamp.TrashCtrl;
import com.welsatra.camera.open.edit.util.GalleryAndCropConnector;
import com.welsatra.camera.open.edit.util.SafeBitmapChecker;
import com.welsatra.camera.open.gallery.media.ImageFacade;
import com.welsatra.camera.open.gallery.media.MediaItem;
import com.welsatra.common.android.image.SafeBitmap;
import com.welsatra.common.android.utils.graphics.PointF;
import com.welsatra.common.android.utils.helper.AlertDialogHelper;
import com.welsatra.common.android.utils.helper.EndAnimationListener;
import com.welsatra.common.android.utils.helper.HandyAsyncCommandEx;
import com.welsatra.common.android.utils.helper.HandyAsyncTaskEx;
import com.welsatra.common.android.utils.helper.ThreadingPolicy;
import com.welsatra.common.android.utils.nstat.NStatHelper;
import com.welsatra.common.android.utils.util.BitmapEx;
import com.welsatra.common.android.utils.util.DeviceUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;
import jp.naver.android.commons.lang.StringUtils;

public class CollageCtrlImpl implements CollageCtrl {

    public static final LogObject LOG = new LogObject("collage");

    /**
     * Area code sent with NStatHelper events, such as the ratio-button events in
     * changeNextCollageLayoutRatio.
     */
    public static final String AREA_CODE_CMN = "clg_cmn";

    /**
     * Animates a horizontal flip of either the selected grid frame or the focused free stamp. It
     * shrinks the image's width to zero and then grows it back mirrored, working along the image's
     * own rotated axis.
     */
    public class FlipAnimation extends Animation {

        private ImageView imgView;

        /**
         * Absolute rotation of the target. Each step rotates by its negative first, so the scale
         * acts along the image's own x axis and not the screen's.
         */
        private float rotateAngle = 0f;

        /**
         * Horizontal scale applied on the previous frame, starting at 1. Each step scales by scale
         * / oldScale, so the scales multiply into the current value instead of piling up.
         */
        private float oldScale = 1f;

        private PointF center;

        public FlipAnimation(ImageView imgView, float rotateAngle, PointF center) {
            this.imgView = imgView;
            this.rotateAngle = rotateAngle;
            this.center = center;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {

            // Maps time 0..1 onto a horizontal scale that goes from 1 to 0 and then from 0 to -1.
            // For example, t=0.25 gives 1-0.5=0.5 and t=0.75 gives -(1.5-1)=-0.5, so the second
            // half draws the image mirrored.
            float scale = 0f;
            if (interpolatedTime < 0.5f) {
                scale = 1f - interpolatedTime * 2f;
            }
            else if (interpolatedTime > 0.5f) {
                scale = -(interpolatedTime * 2f - 1f);
            }
            else {
                scale = 1f;
            }

            // The target is matched against the current selection on every frame. If the selection
            // changes while the animation runs, no matrix is touched and only oldScale moves on.
            if (currentFrameView == imgView) {

                Matrix mat = imgView.getImageMatrix();
                // The steps are: rotate back to the image's own axis around its center, scale x by
                // the step ratio, then rotate forward again. For example, going from 0.5 to 0.25
                // applies a factor of 0.5.
                mat.postRotate(-rotateAngle, center.xPos, center.yPos);
                mat.postScale(scale / oldScale, 1, center.xPos, center.yPos);
                mat.postRotate(rotateAngle, center.xPos, center.yPos);

                imgView.setImageMatrix(mat);
                imgView.invalidate();

            }
            else if (currentStampObj != null && currentStampObj.stampImageView == imgView) {

                // Free stamps keep their own matrix, so it is read, changed and written back
                // through the stamp rather than through the view.
                Matrix mat = currentStampObj.getStampMatrix();
                mat.postRotate(-rotateAngle, center.xPos, center.yPos);
                mat.postScale(scale / oldScale, 1, center.xPos, center.yPos);
                mat.postRotate(rotateAngle, center.xPos, center.yPos);

                currentStampObj.setStampMatrix(mat);

            }

            oldScale = scale;
        }
    }

    /**
     * Hosting activity, taken from the fragment. It supplies resources, views and the context for
     * dialogs and toasts.
     */
    private Activity owner;

    private final EditFragment fragment;

    private CollageModel collageModel;

    private CollageStampController collageStampController;

    public EditModel editModel;

    private TrashCtrl trashController;

    private EditListener editListener;

    private final OnStateChangedListener onStateChangedListener;

    private EditGestureListener gestureListener;

    private EditLayoutHolder editLayoutHolder;

    private CollageLayoutView collageLayoutView;

    /**
     * Handles the long-press or drag gesture that swaps photos between grid frames. It is driven
     * from defaultTouchListener while touchStatus is SWITCHING_MODE.
     */
    private CollageFrameSwitchingCtrl switchingController;

    /**
     * Handles two-finger scaling when the fingers start on two different grid frames, that is
     * while touchStatus is SCALE_MODE.
     */
    private CollageLayoutScaleCtrl scaleController;

    /**
     * Moves, rotates and scales the photo inside the single grid frame being touched
     * (FRAMEVIEW_TOUCH_MODE).
     */
    private CollageFrameViewTouchEventCtrl frameTouchEventController;

    private RelativeLayout layoutFullContainerView;

    private CollageOverlayButtonUI overlayButtonUI;

    private CollageBottomMenuUI bottomMenuUI;

    private CollageContainerViewForCustomMode containerViewForCustomMode;

    private TooltipCtrl tooltipCtrl;

    /**
     * Height handed in by the constructor. It sizes the custom-mode container and the overlay
     * buttons.
     */
    int parentViewHeight = 0;

    /**
     * Width taken from the display width at construction time.
     */
    int parentViewWidth = 0;

    /**
     * Loads photo bitmaps by path and keeps them cached. Replacing, unloading and clearing all go
     * through it, and its load callbacks start the redraws.
     */
    public CollageImageLoaderWithCache imageLoaderWithCache;

    private GalleryAndCropConnector galleryConnector;

    /**
     * Thumbnail of the user photo chosen as the grid outer border. It is filled from the small
     * cache at init or after a crop, and getPalettePhotoThumb returns it for the palette grid.
     */
    private Bitmap gridBorderPhotoThumb;

    /**
     * Thumbnail of the user photo chosen as the free-layout background. It is kept the same way as
     * the border thumbnail.
     */
    private Bitmap freeBackgroundPhotoThumb;

    /**
     * When true, checkTestMode loads a preset layout and a fixed sample image shortly after init.
     */
    private boolean isCollageTestMode = false;

    CollageTooltipHelper collageTooltipHelper;

    public CollagePathListCtrl pathListController;

    private View floatingHeaderView;

    CollageTapMenuDialog tapMenuDialog;

    /**
     * Pixel size of the collage layout, used as the crop target for palette photos. It is created
     * lazily from the layout view, updated on each ratio change and kept across state saves.
     */
    private Size collageLayoutSize;

    /**
     * Set when the palette photo gallery is launched. It tells onPaletteGalleryResult whether an
     * activity result belongs to the palette flow, and it is saved with the instance state.
     */
    private boolean paletteGalleryOpenned;

    CollageCustomModeAnimationHelper collageCustomModeAnimationHelper = new CollageCustomModeAnimationHelper();


    // parameter key
    private static final String PARAM_PALETTE_GALLERY_OPENNED = "paletteGalleryOpenned";

    private static final String PARAM_COLLAGE_LAYOUT_SIZE = "collageLayoutSize";

    private static final String PARAM_CURRENT_STAMP_OBJ_ID = "currentStampObjId";

    /**
     * Bundle key holding the frame id of the selected grid frame. Restore uses it to find the
     * frame view again.
     */
    private static final String PARAM_CURRENT_FRMAE_VIEW_ID = "currentFrameViewId";

    private static final String PARAM_IS_MODIFIED = "COLLAGE.PARAM_IS_MODIFIED";
    /**
     * Set by most user edits and cleared only on a fresh init. On its own it does not prove a
     * change: isModifiedByUser also compares the model with savedCollageModel.
     */
    boolean isModified = false;

    /**
     * Snapshot of the model at init or at the last saveState. isEditChanged compares it with
     * collageModel to detect real changes.
     */
    CollageModel savedCollageModel;

    private String currentFrameViewId;

    /**
     * Selected grid frame, or null when nothing is selected. Photo replace, delete, flip and reset
     * act on it.
     */
    private CollageFrameView currentFrameView;

    /**
     * Focused free-layout stamp, or null. setCurrentStampObj keeps it in step with the stamp
     * controller's focus.
     */
    private CollageStampObject currentStampObj;

    /**
     * Callbacks from the palette gallery-and-crop flow, which picks a photo to use as the grid
     * border or free background.
     */
    private GalleryAndCropConnector.GalleryAndCropConnectorListener paletteGalleryListener = new GalleryAndCropConnector.GalleryAndCropConnectorListener() {

        @Override
        public Size getCropTargetSize() {
            // The crop target is the layout size, so the chosen photo is cropped to the layout's
            // aspect ratio.
            return getCollageLayoutSize();
        }

        @Override
        public Size getThumbTargetSize() {
            // Thumbnails match the size of one palette grid cell, taken from dimension resources.
            Resources resource = owner.getResources();
            return new Size(resource.getDimensionPixelSize(R.dimen.collage_color_grid_item_width), resource
                    .getDimensionPixelSize(R.dimen.collage_color_grid_item_height));
        }

        @Override
        public void onCropped(final SafeBitmap bitmap) {

            // getSaveBitmapURI returns null for the inner-border and free-border palettes. A
            // result that arrives while one of those is active has no cache key, so it is dropped.
            if (StringUtils.isBlank(getSaveBitmapURI(true))) {
                return;
            }

            // Writes the full crop and its thumbnail to the memory and file caches on a worker
            // thread. Only after that does it store the thumbnail and apply the bitmap as a user
            // action, so a later restore can read both back by the same keys.
            new HandyAsyncTaskEx(new HandyAsyncCommandEx() {

                @Override
                public void onResult(boolean exceptionRaised, Exception exceptionInBackground) {

                    if (getColorPaletteUiType() == ColorPaletteUiType.GRID_OUTTER_BORDER_COLOR) {
                        gridBorderPhotoThumb = galleryConnector.getThumbBitmap();
                    }
                    else {
                        freeBackgroundPhotoThumb = galleryConnector.getThumbBitmap();
                    }

                    changeCollageLayoutBorderBitmap(bitmap, true);

                }

                @Override
                public boolean executeExceptionSafely() throws Exception {

                    EditImageCacheHelper.add("bigImageMemoryCacher", "genericResourceImageFileCacher", bitmap,
                            getSaveBitmapURI(false));

                    EditImageCacheHelper.add("smallImageMemoryCacher", "genericResourceImageFileCacher",
                            galleryConnector.getThumbBitmap(), getSaveBitmapURI(true));

                    return true;

                }
            }).executeOnMultiThreaded();

        }
    };

    /**
     * Stores the collaborators and creates the image loader, the gallery connectors and the bottom
     * UIs. The collage model and views are not built here; initController builds them, so that
     * call must follow.
     */
    public CollageCtrlImpl(EditFragment fragment, int layoutViewHeight,
            OnStateChangedListener onStateChangedListener, EditListener editListener,
            TooltipCtrl tooltipCtrl, boolean testMode, EditModel model) {

        this.owner = fragment.getActivity();
        this.fragment = fragment;
        this.parentViewWidth = DeviceUtils.getDisplayWidth();
        this.parentViewHeight = layoutViewHeight;
        this.editListener = editListener;
        this.onStateChangedListener = onStateChangedListener;

        this.tooltipCtrl = tooltipCtrl;

        this.isCollageTestMode = testMode;

        imageLoaderWithCache = new CollageImageLoaderWithCacheImpl(owner);

        galleryConnector = new GalleryAndCropConnector(fragment, paletteGalleryListener, true);

        galleryStarter = new CollageGalleryStarter(fragment);

        this.editModel = model;

        trashController = fragment.getTrashCtrl();

        // Both collage bottom menus, the layout list and the detail view, are inflated up front so
        // that switching between them later finds them present.
        EditUIChanger.inflateBottomUI(owner,EditType.COLLAGE_LIST);
        EditUIChanger.inflateBottomUI(owner,EditType.COLLAGE_DETAIL);
    }

    /**
     * Builds the overlay and bottom menus and applies the stored ratio. It is called from
     * initController after collageModel, pathListController and the views exist. overlayButtonUI
     * is built first because updateCollageLayoutRatio sets its ratio button image.
     */
    private void initView() {

        overlayButtonUI = new CollageOverlayButtonUI(owner, this, parentViewWidth, parentViewHeight);

        bottomMenuUI = new CollageBottomMenuUI(owner, this, tooltipCtrl, pathListController, onStateChangedListener);

        floatingHeaderView = owner.findViewById(R.id.floating_header_container);

        initPalettePhotoThumb();

        updateCollageLayoutRatio(collageModel.layoutRatio, false);

        overlayButtonUI.updateOverlayButton();

        checkTestMode();
    }

    /**
     * Re-applies ratio, layout and photos after onRestoreState has filled the model. Photos are
     * reloaded with observeMaxItems false, so the restored layout is kept even if it has fewer
     * frames than photos.
     */
    private void restore() {

        updateCollageLayoutRatio(collageModel.layoutRatio, false);

        setCollageLayoutModel(getCurrentLayoutModel(), false);

        replaceAllImage(false);

        overlayButtonUI.updateOverlayButton();

    }

    /**
     * Puts the UI back to a new collage. Every layout model is reset and the layout at index 1 is
     * selected as a user action, so the list must hold at least two layouts.
     */
    private void reset() {

        bottomMenuUI.init();

        updateCollageLayoutRatio(collageModel.layoutRatio, true);

        ArrayList<CollageLayoutModel> layoutList = collageModel.layoutList;

        for (CollageLayoutModel model : layoutList) {
            model.reset();
        }

        setCollageLayoutModel(layoutList.get(1), true); // 2번 layoutmodel 설정함.

        bottomMenuUI.resetScrollPosition();

    }

    /**
     * In test mode, waits 500 ms after the layout view is posted, switches the model to its test
     * layouts, selects the layout at index 6, adds one fixed file path and loads it. A missing
     * file then shows up only as a load failure.
     */
    private void checkTestMode() {
        if (isCollageTestMode) {
            collageLayoutView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    collageModel.setTestMode();

                    collageLayoutView.setCollageLayoutModel(getCurrentLayoutModel(), true);

                    setCollageLayoutModel(collageModel.layoutList.get(6), true);

                    bottomMenuUI.updateCollageLayoutList();

                    List<CollageImageLoaderWithCache.ImageItem> itemsOfTest = new ArrayList<CollageImageLoaderWithCache.ImageItem>();

                    ImageItem imgItem;

                    imgItem = new ImageItem("/storage/sdcard0/collage03.jpg");
                    itemsOfTest.add(imgItem);

                    for (ImageItem inputImg : itemsOfTest) {
                        addAlbumMediaItem(inputImg);
                    }

                    replaceAllImage(true);

                }
            }, 500);
        }
    }

    /**
     * Wires the whole editor in a fixed order: model and path list, ratio sizes, views, touch
     * sub-controllers, stamp controller, the layout list parsed from JSON, and then the menus and
     * the current layout. Later steps read objects made by earlier ones, for example
     * getCurrentLayoutModel needs the filled layoutList.
     */
    @Override
    public void initController(StampCtrl stampCtrl, EditLayoutHolder layoutHolder, Bundle savedInstanceState) {

        this.editLayoutHolder = layoutHolder;

        collageModel = new CollageModel();

        pathListController = new CollagePathListCtrl(collageModel);

        // Ratio sizes are computed from the activity before any view asks for a ratio rect in
        // updateCollageLayoutRatio.
        CollageLayoutRatioType.computeAll(owner);

        collageLayoutView = (CollageLayoutView) owner.findViewById(R.id.collage_layout);

        collageLayoutView.init(this, false);

        layoutFullContainerView = (RelativeLayout) owner.findViewById(R.id.collage_layout_frame);
        layoutFullContainerView.setVisibility(View.VISIBLE);

        containerViewForCustomMode = (CollageContainerViewForCustomMode) owner.findViewById(R.id.collage_layout_container);

        containerViewForCustomMode.init(owner, this, collageLayoutView);

        // The custom-mode container fills the width and takes the height given to the constructor.
        containerViewForCustomMode.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        containerViewForCustomMode.getLayoutParams().height = parentViewHeight;
        containerViewForCustomMode.requestLayout();

        switchingController = new CollageFrameSwitchingCtrl();
        switchingController.init(owner, this, (ViewGroup) owner.findViewById(R.id.deco_main_layout), collageLayoutView);

        scaleController = new CollageLayoutScaleCtrl();
        scaleController.init(collageLayoutView);

        frameTouchEventController = new CollageFrameViewTouchEventCtrl();

        // The stamp controller shares this controller's model, path list and image loader, so
        // free-layout stamps show the same photos as the grid frames.
        collageStampController = new CollageStampController(owner, this, pathListController, imageLoaderWithCache, editListener,
                layoutHolder, stampCtrl, collageModel, fragment.getTrashCtrl());

        CollageLayoutModelBuilder layoutBuilder = new CollageLayoutModelBuilder();

        collageModel.layoutList = layoutBuilder.buildFromJsonWithCache(owner);

        collageTooltipHelper = new CollageTooltipHelper(collageLayoutView, tooltipCtrl, pathListController);

        // gestureListener is set only through setGestureListener. That call has to come first, or
        // this line throws a NullPointerException.
        gestureListener.setCollageTouchListener(defaultTouchListener);

        initView();

        // Only a fresh start counts as a user action. On a restore the layout is set without
        // marking the edit modified and without the tooltip check.
        setCollageLayoutModel(getCurrentLayoutModel(), savedInstanceState == null);

        editModel.setScalable(getCurrentLayoutModel().isFreeLayoutType());

        if (savedInstanceState == null) {
            // setCollageLayoutModel(..., true) just set isModified to true, so a fresh start
            // clears it again and the initial layout does not count as an edit.
            setIsModified(false);
        }

        //init savedCollageModel for check modifier
        savedCollageModel = new CollageModel(collageModel);
        savedCollageModel.setFirstCreated(true);
    }

    /**
     * Applies a preset palette entry to whichever slot the palette is editing. The slot is the
     * current ColorPaletteUiType: grid outer border, grid inner border, free border or free
     * background.
     */
    @Override
    public void changeCollageLayoutBorder(ColorPaletteType type) {

        ColorPaletteProperties properties = type.properties;

        ColorPaletteUiType colorPaletteUiType = collageModel.getColorPaletteUiType();

        if (colorPaletteUiType == ColorPaletteUiType.GRID_OUTTER_BORDER_COLOR) {
            collageModel.setGridOutterBoarderProperties(properties);

            collageLayoutView.updateCollageLayout();

            // A plain color replaces any user photo used as the outer border, so that bitmap is
            // dropped from the model.
            releaseCollageLayoutBorderBitmap();

        }
        else if (colorPaletteUiType == ColorPaletteUiType.GRID_INNER_BORDER_COLOR) {
            collageModel.setGridInnerBorderProperties(properties);

            collageLayoutView.updateCollageLayout();
        }
        else if (colorPaletteUiType == ColorPaletteUiType.FREE_BORDER_COLOR) {
            collageModel.setFreeBorderProperties(properties);

            // Free-layout borders are drawn on each stamp, so the stamp controller relayouts
            // instead of the grid view.
            collageStampController.updateCollageLayout();
        }
        else if (colorPaletteUiType == ColorPaletteUiType.FREE_BG_COLOR) {
            collageModel.setFreeBgProperties(properties);

            collageLayoutView.updateCollageLayout();

        }

        bottomMenuUI.updateBottomUI();
        onStateChangedListener.onStateChanged();
    }

    /**
     * Grid layouts draw no collage stamps, so there is nothing to redraw for them.
     */
    public void invalidateCollageStamps() {
        if (collageModel.isGridLayoutType()) {
            return;
        }
        collageStampController.invalidateAllCollageStamp();
    }

    // 캐시에 저장된 테두리/배경 사진을 다시 불러와 적용함.
    public void changeCollageLayoutBorderBitmap() {

        new HandyAsyncTaskEx(new HandyAsyncCommandEx() {

            SafeBitmap bitmap;

            @Override
            public void onResult(boolean exceptionRaised, Exception exceptionInBackground) {

                // A bitmap missing from the cache, or already recycled, leaves the border
                // unchanged.
                if (SafeBitmapChecker.getBitmapSafely(bitmap) == null) {
                    return;
                }

                changeCollageLayoutBorderBitmap(bitmap, false);

            }

            @Override
            public boolean executeExceptionSafely() throws Exception {

                bitmap = EditImageCacheHelper.get("bigImageMemoryCacher", "genericResourceImageFileCacher",
                        getSaveBitmapURI(false));

                return true;

            }
        }).executeOnMultiThreaded();

        onStateChangedListener.onStateChanged();
    }

    /**
     * Clears the photo slot that matches the current palette. Only the grid outer border and the
     * free background can hold a photo, so any other palette throws IllegalStateException.
     */
    private void releaseCollageLayoutBorderBitmap() {

        ColorPaletteUiType colorPaletteUiType = collageModel.getColorPaletteUiType();

        if (colorPaletteUiType == ColorPaletteUiType.GRID_OUTTER_BORDER_COLOR) {
            collageModel.setGridBorderBitmap(null);
        }
        else if (colorPaletteUiType == ColorPaletteUiType.FREE_BG_COLOR) {
            collageModel.setFreeBGBitmap(null);
        }
        else {
            throw new IllegalStateException("check current ColorPaletteUiType");
        }
    }

    /**
     * Stores a user photo in the current palette's slot and switches that slot's properties to
     * USER_PHOTO, so the model and the saved state know a photo is in use. Palettes that cannot
     * hold a photo throw.
     */
    private void changeCollageLayoutBorderBitmap(SafeBitmap bitmap, boolean isUserAction) {

        ColorPaletteUiType colorPaletteUiType = collageModel.getColorPaletteUiType();

        if (colorPaletteUiType == ColorPaletteUiType.GRID_OUTTER_BORDER_COLOR) {
            collageModel.setGridBorderBitmap(bitmap);

            collageModel.setGridOutterBoarderProperties(ColorPaletteType.USER_PHOTO.properties);

        }
        else if (colorPaletteUiType == ColorPaletteUiType.FREE_BG_COLOR) {
            collageModel.setFreeBGBitmap(bitmap);

            collageModel.setFreeBgProperties(ColorPaletteType.USER_PHOTO.properties);

            collageLayoutView.invalidate();

        }
        else {
            throw new IllegalStateException("check current ColorPaletteUiType");
        }

        bottomMenuUI.updateBottomUI();

        // Only photos the user just picked are flagged as changed on the bottom menu. Photos
        // restored from cache are not.
        if (isUserAction) {
            bottomMenuUI.setChangedBorderBitmap(true);
        }

        collageLayoutView.updateCollageLayout();

        bottomMenuUI.notifyPaletteDataSetChanged();

        onStateChangedListener.onStateChanged();

    }

    /**
     * Applies a free-picked color as a RESERVED_HSV_COLOR palette entry to the slot being edited.
     * The free border redraws through the stamps, and the other slots redraw through the layout
     * view.
     */
    public void changeCollageHsvColor(int rgb) {

        ColorPaletteProperties properties = new ColorPaletteProperties(ColorPaletteType.Type.RESERVED_HSV_COLOR, rgb, 0, 0);

        ColorPaletteUiType colorPaletteUiType = collageModel.getColorPaletteUiType();

        if (colorPaletteUiType == ColorPaletteUiType.GRID_OUTTER_BORDER_COLOR) {

            collageModel.setGridOutterBoarderProperties(properties);

            collageLayoutView.updateCollageLayout();

            bottomMenuUI.updateBottomUI();
        }
        else if (colorPaletteUiType == ColorPaletteUiType.GRID_INNER_BORDER_COLOR) {

            collageModel.setGridInnerBorderProperties(properties);

            collageLayoutView.updateCollageLayout();

            bottomMenuUI.updateBottomUI();
        }
        else if (colorPaletteUiType == ColorPaletteUiType.FREE_BORDER_COLOR) {

            collageModel.setFreeBorderProperties(properties);

            collageStampController.invalidateAllCollageStamp();

            bottomMenuUI.updateBottomUI();

        }
        else if (colorPaletteUiType == ColorPaletteUiType.FREE_BG_COLOR) {

            collageModel.setFreeBgProperties(properties);

            collageLayoutView.updateCollageLayout();

            bottomMenuUI.updateBottomUI();

        }

        onStateChangedListener.onStateChanged();
    }

    /**
     * Reads the color of the slot being edited. It returns 0 when the palette type matches no slot
     * or the stored properties have no color, for example an entry whose color is null.
     */
    public int getCollageHsvColor() {

        ColorPaletteUiType colorPaletteUiType = collageModel.getColorPaletteUiType();

        ColorPaletteProperties borderProperties = null;

        if (colorPaletteUiType == ColorPaletteUiType.GRID_OUTTER_BORDER_COLOR) {

            borderProperties = collageModel.getGridOutterBorderProperties(false);

        }
        else if (colorPaletteUiType == ColorPaletteUiType.GRID_INNER_BORDER_COLOR) {

            borderProperties = collageModel.getGridInnerBorderProperties();
        }
        else if (colorPaletteUiType == ColorPaletteUiType.FREE_BORDER_COLOR) {

            borderProperties = collageModel.getFreeBorderProperties();

        }
        else if (colorPaletteUiType == ColorPaletteUiType.FREE_BG_COLOR) {

            borderProperties = collageModel.getFreeBgProperties();

        }

        onStateChangedListener.onStateChanged();

        return (borderProperties == null || borderProperties.color == null) ? 0 : borderProperties.color;
    }

    @Override
    public CollageModel getCollageModel() {
        return collageModel;
    }

    @Override
    public CollageLayoutModel getCurrentLayoutModel() {
        return collageModel.getCurrentLayoutModel();
    }

    /**
     * Each margin or corner setter stores the value in the model and then redraws whatever shows
     * it. Grid outline and full-line margins go through updateView, which also marks the edit
     * modified and resets frame matrices.
     */
    @Override
    public void setGridFulllineMargin(int fullLineMargin) {
        collageModel.setGridFulllineMarginValue(fullLineMargin);
        updateView();
    }

    /**
     * Margin changes resize the grid frames, so the initial matrices of the frames are recomputed
     * to fit the new sizes. The grid seekbar reset button is then shown.
     */
    private void updateView() {
        setIsModified(true);
        collageLayoutView.updateCollageLayout();
        collageLayoutView.resetInitMatrixOfFrames();
        bottomMenuUI.updateCollageLayoutList();
        overlayButtonUI.showGridMenuSeekbarResetBtn(true);
        onStateChangedListener.onStateChanged();
    }

    @Override
    public void setGridOutlineMargin(int outlineMargin) {
        collageModel.setGridOutlineMarginValue(outlineMargin);
        updateView();
    }

    @Override
    public void setGridInlineMargin(int inlineMargin) {
        collageModel.setGridInlineMarginValue(inlineMargin);
        collageLayoutView.updateCollageLayout();
        bottomMenuUI.updateCollageLayoutList();
        onStateChangedListener.onStateChanged();
    }

    @Override
    public void setGridCornerRound(int value) {
        setIsModified(true);
        collageModel.setGridCornerRoundValue(value);
        collageLayoutView.updateCollageLayout();
        bottomMenuUI.updateCollageLayoutList();
        overlayButtonUI.showGridMenuSeekbarResetBtn(true);
        onStateChangedListener.onStateChanged();
    }

    /**
     * Free-layout margins and corners are drawn by the stamps, so only the stamp controller
     * relayouts.
     */
    @Override
    public void setFreeBorderMargin(int value) {
        collageModel.setFreeBorderMarginValue(value);
        collageStampController.updateCollageLayout();
        onStateChangedListener.onStateChanged();
    }

    @Override
    public void setFreeCornerRoundMargin(int value) {
        collageModel.setFreeCornerRoundValue(value);
        collageStampController.updateCollageLayout();
        onStateChangedListener.onStateChanged();
    }

    /**
     * Makes the given layout current and reconfigures the views for it. Scaling is enabled only
     * for free layouts, frame selection is cleared because frame views belong to the old layout,
     * and the layout view is updated last.
     */
    @Override
    public void setCollageLayoutModel(CollageLayoutModel collageLayoutModel, boolean isUserAction) {

        if (AppConfig.isDebug()) {
            LOG.debug(String.format("setCollageLayoutModel : %s, %s", collageLayoutModel.id, isUserAction));
        }

        if (isUserAction) {
            setIsModified(true);
        }

        editModel.setScalable(collageLayoutModel.isFreeLayoutType());
        getCollageModel().bottomLayoutListIndicatedId = collageLayoutModel.id;
        this.setCurrentFrameView(null);

        if (isUserAction) {
            collageTooltipHelper.checkCollageLayoutTooltip();
        }

        // The previous layout is captured before the switch. Stamps are regenerated with the full
        // spread animation only when the free layout really changes, not when the same one is set
        // again.
        CollageLayoutModel oldModel = getCollageModel().getCurrentLayoutModel();

        getCollageModel().setCurrentLayoutModel(collageLayoutModel);

        pathListController.setCollageLayoutModel(collageLayoutModel);

        if (collageLayoutModel.isGridLayoutType()) {
            overlayButtonUI.updateOverlayButton();
            // Grid layouts hide every free stamp and draw photos in frame views instead.
            collageStampController.hideAllCollageStamps();
        }
        else {

            if (oldModel != collageLayoutModel) {
                collageStampController.generateCollageStamps(SpreadAnimationType.ALL);
                collageStampController.updateCollageLayout();
            }
            overlayButtonUI.updateOverlayButton();
        }

        collageLayoutView.setCollageLayoutModel(getCurrentLayoutModel(), isUserAction);
        overlayButtonUI.updateCustomModeUI();

        onStateChangedListener.onStateChanged();

    }

    public boolean isModified() {
        return isModified;
    }


    public void setIsModified(boolean modified) {
        isModified = modified;
    }

    /**
     * Cycles the aspect ratio 1:1 → 4:3 → 3:4 → 1:1. Each event is named after the ratio being
     * left. Any other ratio is passed on unchanged.
     */
    @Override
    public void changeNextCollageLayoutRatio() {

        setIsModified(true);

        CollageLayoutRatioType layoutRatio = collageModel.layoutRatio;

        if (layoutRatio == CollageLayoutRatioType.ONE_TO_ONE) {
            layoutRatio = CollageLayoutRatioType.FOUR_TO_THREE;
            NStatHelper.sendEvent(AREA_CODE_CMN, "ratio11button");
        }
        else if (layoutRatio == CollageLayoutRatioType.THREE_TO_FOUR) {
            layoutRatio = CollageLayoutRatioType.ONE_TO_ONE;
            NStatHelper.sendEvent(AREA_CODE_CMN, "ratio34button");
        }
        else if (layoutRatio == CollageLayoutRatioType.FOUR_TO_THREE) {
            layoutRatio = CollageLayoutRatioType.THREE_TO_FOUR;
            NStatHelper.sendEvent(AREA_CODE_CMN, "ratio43button");
        }

        updateCollageLayoutRatio(layoutRatio, true);

        onStateChangedListener.onStateChanged();
    }

    /**
     * Fits the layout view to the ratio inside the non-custom container rect and resets frame
     * matrices to the new frame sizes. It then reports the fitted rect as the image size and
     * updates collageLayoutSize in place. Because that object is also the crop target,
     * refreshCropRatio picks up the new proportions.
     */
    private void updateCollageLayoutRatio(CollageLayoutRatioType ratioType, boolean isUserAction) {

        collageModel.layoutRatio = ratioType;

        // button image set
        overlayButtonUI.setRatioBtnImage(ratioType.getBtnResourceId());

        Rect rect = getLayoutContainerRect(false);
        rect = collageLayoutView.requestLayoutRatio(ratioType, rect);
        collageLayoutView.resetAllMatrixOfFrames();

        collageLayoutView.invalidate();

        bottomMenuUI.setCollageLayoutRatio(ratioType, isUserAction);

        editListener.onImageSizeChanged(rect);

        // set() changes the shared Size object, which is lazily made from the layout view if it
        // does not exist yet.
        getCollageLayoutSize().set(rect.width(), rect.height());

        galleryConnector.refreshCropRatio();

    }

    /**
     * Toggles custom mode and animates the layout view between the normal and the inset container
     * rects. Entering hides the deco overlays and raises the overlay buttons. Leaving restores the
     * overlays and refreshes the layout list.
     */
    @Override
    public void changeCustomMode(View v) {

        boolean oldCusomMode = collageModel.isCustomMode();
        boolean newCustomMode = !oldCusomMode;

        if (AppConfig.isDebug()) {
            LOG.info("changeCustomMode " + newCustomMode);
        }

        collageModel.setCustomMode(newCustomMode);

        Rect oldRect = getLayoutContainerRect(oldCusomMode);
        Rect newRect = getLayoutContainerRect(newCustomMode);

        collageCustomModeAnimationHelper.runChangedCustomModeAnimation(collageLayoutView, oldRect, newRect,
                containerViewForCustomMode, newCustomMode, collageModel.layoutRatio, getCurrentLayoutModel(), overlayButtonUI,
                tooltipCtrl);

        if (newCustomMode) {

            hideAllDecoOverlays();
            bringToFrontOverlayButtons();

        }
        else {

            restoreAllDecoOverlays();
            bottomMenuUI.updateCollageLayoutList();

            onStateChangedListener.onStateChanged();

        }
    }

    /**
     * Builds the area the layout may occupy: the full display width, by the display height minus
     * the top bar and the collage menu. For example, 1080×1920 with a 144 px bar and a 300 px menu
     * gives 1080×1476. Custom mode then insets each side by its margin resource.
     */
    private Rect getLayoutContainerRect(boolean isCustomMode) {

        Rect rect = new Rect();

        int layoutViewContainerWidth = DeviceUtils.getDisplayWidth(); // 전체 화면 width
        int gnbHeight = owner.getResources().getDimensionPixelSize(R.dimen.gnb_height);
        int bottomMenuHeight = owner.getResources().getDimensionPixelSize(R.dimen.collage_menu_height);
        int layoutViewContainerHeight = DeviceUtils.getDisplayHeight() - gnbHeight - bottomMenuHeight;

        rect.left = 0;
        rect.top = 0;
        rect.right = layoutViewContainerWidth;
        rect.bottom = layoutViewContainerHeight;

        if (isCustomMode) {

            int marginLeft = owner.getResources().getDimensionPixelSize(R.dimen.collage_custom_layout_margin_left);
            int marginTop = owner.getResources().getDimensionPixelSize(R.dimen.collage_custom_layout_margin_top);
            int marginRight = owner.getResources().getDimensionPixelSize(R.dimen.collage_custom_layout_margin_right);
            int marginBottom = owner.getResources().getDimensionPixelSize(R.dimen.collage_custom_layout_margin_bottom);

            rect.left += marginLeft;
            rect.top += marginTop;
            rect.right -= marginRight;
            rect.bottom -= marginBottom;
        }
        return rect;
    }

    /**
     * Grid layouts count a selected frame view. Every other layout type counts a focused stamp.
     */
    boolean isFrameSelected() {

        if (getCurrentLayoutModel().layoutType == CollageLayoutType.GRID) {
            return (currentFrameView == null) ? false : true;
        }
        else {
            return (currentStampObj == null) ? false : true;
        }

    }

    /**
     * Opens the camera for one more photo, capped at 9 photos. A selected frame or stamp will be
     * replaced, so it is not counted: 9 paths with a selection gives 8 and is allowed, while 9
     * without a selection shows the alert.
     */
    @Override
    public void onTapMenuTakePhotoFromCamera() {

        int photoNum = pathListController.getPathListSize();

        if (isFrameSelected()) {
            photoNum--;
        }

        if (photoNum >= 9) {

            AlertDialogHelper.showAlertDialogWithConfirmBtn(owner, String.format(owner.getString(R.string.collage_max_image_alert),
                    9));

            return;

        }

        CameraParam param = new CameraParam();
        param.setCameraLaunchType(CameraLaunchType.COLLAGE);

        CameraActivity.startActivityForResult(fragment, param, 7);

    }

    private CollageGalleryStarter galleryStarter;

    /**
     * Multi-select passes the current album list plus, for grid layouts, the current frame count
     * (0 for free layouts). Single-select simply opens the gallery. Both use request code 8.
     */
    @Override
    public void onTapMenuTakePhotoFromAlbum(boolean multiSelect) {

        if (multiSelect) {

            int itemNum = 0;

            if (collageModel.isGridLayoutType()) {
                itemNum = getCurrentLayoutModel().getFrameSize();
            }

            galleryStarter.startMultiSelectGallery(8, collageModel.albumMediaList,
                    itemNum);

        }
        else {

            galleryStarter.start(8);

        }
    }

    /**
     * Rebuilds the whole photo set from collageModel.albumMediaList, skipping null entries and
     * keeping each item's rotation. It syncs the path list, refreshes grid transform data with the
     * selected frame id, then reloads every bitmap and redraws in onBitmapCacheCompleted.
     */
    private void replaceAllImage(final boolean observeMaxItems) {

        List<ImageItem> newImgList = new ArrayList<ImageItem>();

        for (MediaItem item : collageModel.albumMediaList) {

            if (item == null) {
                continue;
            }

            ImageItem imageItem = new ImageItem(item.mFilePath, (int) item.mRotation);
            newImgList.add(imageItem);

        }

        // Only multi-photo entry points pass true, so adding more photos than the grid has frames
        // switches to a larger layout before the photos are drawn.
        if (observeMaxItems) {
            updateLayoutIfFrameExceeded(newImgList.size());
        }

        pathListController.sync(collageModel.albumMediaList);

        if (getCurrentLayoutModel().layoutType == CollageLayoutType.GRID) {

            String frameId = (currentFrameView != null) ? currentFrameView.getFrameId() : null;

            pathListController.updateTransformInfoMap(frameId);
        }

        imageLoaderWithCache.replaceAll(newImgList, new OnLoadListener() {

            @Override
            public void onLoaded(boolean isError) {

                if (AppConfig.isDebug()) {
                    LOG.info("=== replaceAll.onLoaded === ");
                }

                onBitmapCacheCompleted();

            }
        });

    }

    /**
     * Grid layouts only. When there are more photos than frames, the bottom menu is told to pick a
     * layout for that many photos; for example, 5 photos in a 3-frame layout calls
     * forceSelectLayout(5).
     */
    private void updateLayoutIfFrameExceeded(int newAlbumSize) {

        if (getCurrentLayoutModel().layoutType != CollageLayoutType.GRID) {
            return;
        }

        int maxFrameSize = getCurrentLayoutModel().getFrameSize();

        if (newAlbumSize > maxFrameSize) {
            bottomMenuUI.forceSelectLayout(newAlbumSize);
        }
    }

    /**
     * Runs after a full reload. Free layouts add stamps only for new photos, so existing stamps
     * keep their place. Grid layouts redraw every frame.
     */
    private void onBitmapCacheCompleted() {

        if (getCurrentLayoutModel().layoutType == CollageLayoutType.FREE) {
            collageStampController.generateCollageStamps(SpreadAnimationType.NEW_ONLY);
        }
        else {
            collageLayoutView.updateCollagePhotoImage();
        }

        onStateChangedListener.onStateChanged();

        bottomMenuUI.updateCollageLayoutList();

    }

    /**
     * Runs after a single photo is replaced. It routes the new path to the selected frame or stamp
     * according to layout type, then refreshes state and the layout list.
     */
    private void onBitmapCacheCompleted(String newImagePath) {

        CollageLayoutType layoutType = getCurrentLayoutModel().layoutType;

        if (layoutType == CollageLayoutType.FREE) {

            updateFreeType(newImagePath);

        }
        else if (layoutType == CollageLayoutType.GRID) {

            updateGridType(newImagePath);
            collageLayoutView.updateCollagePhotoImage();
        }

        onStateChangedListener.onStateChanged();

        bottomMenuUI.updateCollageLayoutList();

    }

    /**
     * A selected frame receives the new path directly. With no selection the path is given to
     * setPathToEmptyFrame, which is the route a plus-button pick takes.
     */
    private void updateGridType(String newImagePath) {

        if (currentFrameView != null) {

            getCurrentLayoutModel().setPathByFrameId(currentFrameView.getFrameId(), newImagePath);
        }
        else {

            getCurrentLayoutModel().setPathToEmptyFrame(newImagePath);

        }
    }

    /**
     * With a focused stamp, its crop state is cleared and its bitmap swapped, and its shape is
     * recomputed from the new width and height. If the loader holds no bitmap for the path, the
     * method returns after only clearing the crop state. With no focused stamp, stamps are
     * generated for new photos only.
     */
    private void updateFreeType(String newImagePath) {

        if (currentStampObj != null) {

            currentStampObj.setCropedPhoto(false, null, null);

            Bitmap newBitmap = imageLoaderWithCache.getBitmap(newImagePath);

            if (newBitmap == null) {
                return;
            }

            currentStampObj.setBitmap(newBitmap);
            currentStampObj.updateStampFormForCollage(newBitmap.getWidth(), newBitmap.getHeight());

            currentStampObj.setOriginalImagePath(newImagePath);

            collageStampController.invalidate();
        }
        else {
            collageStampController.generateCollageStamps(SpreadAnimationType.NEW_ONLY);
        }
    }

    /**
     * Loads the new image and swaps it for oldImagePath. Only after a successful load are the old
     * album entry and path removed, the grid size checked, the selected frame's path dropped, and
     * the new item added and drawn, so a failed load leaves the collage as it was.
     */
    private void replaceImage(final ImageItem newImgItem, final String oldImagePath) {

        imageLoaderWithCache.replace(newImgItem, oldImagePath, new OnLoadListener() {

            @Override
            public void onLoaded(boolean loaded) {

                if (!loaded) {
                    return;
                }

                if (AppConfig.isDebug()) {
                    LOG.info("=== replaceImage.onLoaded === ");
                }

                collageModel.deleteAlbumMediaItem(oldImagePath);
                pathListController.deletePath(oldImagePath);

                //엣지케이스 - 새 이미지로 대치할 때 현재 그리드 레이아웃의 프레임 수를 넘으면 레이아웃 바꿔줌.
                updateLayoutIfFrameExceeded(pathListController.getPathListSize() + 1); // 새로 추가 되는 이미지도 같이 추가해주기.

                //NOTE : 콜라쥬의 선택 frame이 변경 될 수 있다. 따라서 old image를 삭제해주기보다는 선택된 frameview의 pathdata를 삭제 해 줌.
                if (currentFrameView != null) {
                    pathListController.deletePathByFrameId(currentFrameView.getFrameId());
                }

                addAlbumMediaItem(newImgItem);
                pathListController.addPath(newImgItem.path);

                onBitmapCacheCompleted(newImgItem.path);

            }
        });
    }

    protected void addAlbumMediaItem(ImageItem item) {

        File file = new File(item.path);

        Uri uri = Uri.fromFile(file);

        MediaItem mediaItem = new MediaItem(file.getName(), uri.toString(), item.path, item.orientation);

        collageModel.addAlbumMediaItem(mediaItem);
    }

    /**
     * Flips the selected photo with a 300 ms FlipAnimation around its center and absolute angle.
     * In grid mode the frame's flip flag is toggled at once and the animation is only visual.
     * Transform info is saved when the animation ends so the flip persists.
     */
    @Override
    public void onTapMenuFlipPhoto() {

        if (!isFrameSelected()) {
            return;
        }

        ImageView flippedTargetView = null;
        PointF center = null;
        float absLayoutAngle = 0f;
        if (getCurrentLayoutModel().layoutType == CollageLayoutType.FREE) {
            flippedTargetView = currentStampObj.stampImageView;
            center = new PointF(currentStampObj.getCenterX(), currentStampObj.getCenterY());
            absLayoutAngle = currentStampObj.absRotateAngle;
        }
        else if (getCurrentLayoutModel().layoutType == CollageLayoutType.GRID) {

            flippedTargetView = currentFrameView;
            center = currentFrameView.getBitmapCenter();
            absLayoutAngle = currentFrameView.getAbsRotateAngle();

            currentFrameView.toggleFlipFlag(center);
        }

        if (flippedTargetView != null && center != null) {

            FlipAnimation flipAnimation = new FlipAnimation(flippedTargetView, absLayoutAngle, center);
            flipAnimation.setDuration(300);
            flipAnimation.setAnimationListener(new EndAnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation) {

                    saveLayoutTransformInfo();
                }
            });
            flippedTargetView.startAnimation(flipAnimation);

        }

    }

    /**
     * Opens the photo-stamp crop screen for the focused free stamp. The stamp, its generatedTime
     * and its edit param are captured before the async step, so a selection change during it does
     * not alter the request.
     */
    @Override
    public void onTapMenuCuttingPhoto() {

        if (currentStampObj == null) {
            return;
        }

        final String inputFilePath = currentStampObj.getOriginalImagePath();

        if (StringUtils.isBlank(inputFilePath)) {
            return;
        }

        final CollageStampObject selectedStamp = currentStampObj;
        final long generatedTime = selectedStamp.generatedTime;

        final PhotoStampEditParam editParam = selectedStamp.getPhotoStampEditParam();

        final CollageFileCacheHolder cacheHolder = CollageFileCacheHolder.getInstance();

        new HandyAsyncTaskEx(new HandyAsyncCommandEx() {

            private String path = null;

            @Override
            public void onResult(boolean success, Exception exceptionInBackground) {

                if (success && !StringUtils.isBlank(path)) {

                    // The output name carries a timestamp to the second, so successive crops write
                    // different files in the cache directory.
                    Date now = new Date();
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.ENGLISH);
                    String ext = formatter.format(now);
                    final String outputFilePath = path + "/collage_crop_photo_" + ext;

                    Intent intent = new Intent(owner, CropPhotoStampActivity.class);
                    intent.setDataAndType(Uri.fromFile(new File(inputFilePath)), "image/*");
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(outputFilePath)));
                    intent.putExtra("photoStampParam", new PhotoStampParam(EditMode.COLLAGE, true,
                            generatedTime));
                    intent.putExtra("paramPhotoStampEdit", editParam);

                    fragment.startActivityForResult(intent, 9);

                }
            }

            @Override
            public boolean executeExceptionSafely() throws Exception {

                // The cache directory is created on a worker thread before the crop screen is
                // given a file path inside it.
                path = cacheHolder.getFileCacher().getCacheDir();

                File dir = new File(path);
                dir.mkdirs();

                return true;
            }
        }).executeOnMultiThreaded();
    }

    /**
     * Removes the selected photo everywhere it is held. Free layouts also drop any cropped bitmap,
     * clear focus and regenerate stamps without animation. Grid layouts look the path up by frame
     * id, and the frame stays selected but empty.
     */
    @Override
    public void onTapMenuDeletePhoto() {

        if (!isFrameSelected()) {
            return;
        }

        if (getCurrentLayoutModel().isFreeLayoutType()) {

            String imagePath = currentStampObj.getOriginalImagePath();

            pathListController.deletePath(imagePath);
            imageLoaderWithCache.unload(imagePath);
            collageStampController.deleteCroppedBitampIfNecessary(currentStampObj);

            collageModel.deleteAlbumMediaItem(imagePath);

            collageStampController.getStampCtrl().setFocusStamp(null);
            collageStampController.generateCollageStamps(SpreadAnimationType.NONE);

            setCurrentStampObj(null);

            bottomMenuUI.updateFreeMenuBtn();
        }
        else if (getCurrentLayoutModel().isGridLayoutType()) {

            String id = currentFrameView.getModel().getId();

            String imagePath = pathListController.getPathByFrameId(id);

            imageLoaderWithCache.unload(imagePath);
            pathListController.deletePathByFrameId(id);
            collageModel.deleteAlbumMediaItem(imagePath);

            collageLayoutView.updateCollagePhotoImage();

        }

        collageTooltipHelper.checkCollageLayoutTooltip();

        onStateChangedListener.onStateChanged();
    }

    /**
     * Clears selections, returns the top bar to the layout list and resets model and UI.
     * cleanUp(true, true) then unloads every bitmap and clears stamps and paths.
     */
    @Override
    public void onTapMenuNewCollage() {

        setCurrentStampObj(null);
        setCurrentFrameView(null);

        editListener.resetAll();
        editListener.changeGnb(EditType.COLLAGE_LIST);

        collageModel.reset();
        reset();

        cleanUp(true, true);

        onStateChangedListener.onStateChanged();

    }

    /**
     * clearAll also unloads all cached bitmaps and stamps. The path list is cleared according to
     * clearPathList. In every case views are redrawn and the shared mask bitmap is released.
     */
    @Override
    public void cleanUp(boolean clearAll, boolean clearPathList) {

        if (clearAll) {
            imageLoaderWithCache.unloadAll();
            collageStampController.clear();
        }

        pathListController.clearAll(clearPathList);
        bottomMenuUI.updateCollageLayoutList();
        collageLayoutView.updateCollagePhotoImage();
        CollageDrawHelper.releaseMaskBitmap();
    }

    /**
     * The plus button drops any selection first, so the chosen photo fills an empty frame or
     * becomes a new stamp. That happens even when the method then returns because a tap menu is
     * already showing.
     */
    @Override
    public void showTapMenu(MenuRunFrom type, Point point) {

        if (CollageTapMenuDialog.MenuRunFrom.PLUS_BTN.equals(type)) {
            this.setCurrentFrameView(null);
            this.setCurrentStampObj(null);
        }

        if (tapMenuDialog != null && tapMenuDialog.isShowing()) {
            return;
        }

        tapMenuDialog = new CollageTapMenuDialog(owner, this);

        tapMenuDialog.showTabMenu(type, point);

    }

    @Override
    public void setColorPaletteUiType(ColorPaletteUiType uiType) {
        collageModel.setColorPaletteUiType(uiType);
    }

    public ColorPaletteUiType getColorPaletteUiType() {
        return collageModel.getColorPaletteUiType();
    }

    @Override
    public void leaveCustomModeIfNessary() {

        if (collageModel.isCustomMode()) {
            changeCustomMode(null);
        }

        onStateChangedListener.onStateChanged();

    }

    /**
     * Opening or closing the bottom menu unfocuses stamps while a collage top bar is active. While
     * the menu is visible, global touch events are ignored.
     */
    @Override
    public void setBottomMenuUIVisible(boolean isShown) {

        if (this.collageModel.getGnbType() != CollageGnbType.NO_COLLAGE) {
            collageStampController.getStampCtrl().setFocusStamp(null);
        }

        collageModel.bottomMenuVisible = isShown;
        collageModel.setIgnoreGlobalTouchEventFlag(isShown);

        overlayButtonUI.updateOverlayButton();

    }

    /**
     * A fresh CollageModel supplies the default values. Each setter redraws and marks the edit
     * modified, and the seekbars are then moved to match. The inline margin is not among the reset
     * values.
     */
    @Override
    public void resetGridMenuSeekBar() {

        CollageModel model = new CollageModel();

        setGridFulllineMargin(model.getGridFulllineMarginValue());
        setGridOutlineMargin(model.getGridOutlineMarginValue());
        setGridCornerRound(model.getGridCornerRoundValue());

        bottomMenuUI.resetGridSeekBar(model);

        onStateChangedListener.onStateChanged();

    }

    /**
     * The camera returns a SavedImageInfo under "savedImage". It replaces the selected photo,
     * whose path is an empty string when nothing is selected.
     */
    @Override
    public void onCameraActivityResult(int resultCode, Intent data) {

        if (data == null || resultCode != Activity.RESULT_OK) {
            return;
        }

        setIsModified(true);

        SavedImageInfo savedImage = (SavedImageInfo) data.getParcelableExtra("savedImage");

        if (savedImage == null) {
            return;
        }

        ImageItem imageItem = new ImageItem(savedImage.path, savedImage.orientation);
        String oldPhotoFilePath = getCurrentPhotoFilePath();
        replaceImage(imageItem, oldPhotoFilePath);

    }

    @Override
    public void onAlbumActivityResult(int resultCode, Intent data) {

        if (data == null || resultCode != Activity.RESULT_OK) {
            return;
        }
        setIsModified(true);

        // Multi-select results arrive as a MediaItem list under EXTRA_STREAM. Single-select
        // results carry a content URI instead.
        if (data.hasExtra(Intent.EXTRA_STREAM)) {

            // 모두 선택 된 이미지들의 새로운 목록
            ArrayList<MediaItem> newMediaList = data.getParcelableArrayListExtra(Intent.EXTRA_STREAM);

            // old 와 new 목록 비교
            if (equalsMediaList(collageModel.albumMediaList, newMediaList)) {
                return;
            }

            collageModel.setAlbumMediaItems(newMediaList);
            replaceAllImage(true);

        }
        else {
            processSingleSelectAlbumResult(data);

        }
    }

    /**
     * Turns shared URIs into the album list, capped at 9. For example, with 12 URIs the loop stops
     * at index 9 with a warning, after resolving the first 9. URIs that ImageFacade cannot resolve
     * are skipped, so fewer may remain.
     */
    @Override
    public void initUriList(final ArrayList<Uri> newItems) {
        setIsModified(true);

        ArrayList<MediaItem> itemsOfURIs = new ArrayList<MediaItem>();

        for (int i = 0; i < newItems.size(); i++) {

            Uri fileUri = newItems.get(i);

            if (i == 9) {
                CustomToastHelper.showWarn(owner,
                        owner.getString(R.string.gallery_alert_exceed_max_selectable_count, String.valueOf(9)));
                break;
            }

            MediaItem mediaItem = ImageFacade.getItem(owner, fileUri);

            if (mediaItem != null) {
                itemsOfURIs.add(mediaItem);
            }
        }
        collageModel.setAlbumMediaItems(itemsOfURIs);

        replaceAllImage(true);
    }

    /**
     * The floating section may be shown only on the layout list screen. Hiding is always passed
     * through.
     */
    @Override
    public void setVisibleFloatingSection(boolean visibleFloatingSection) {

        if (visibleFloatingSection && editModel.getEditType() != EditType.COLLAGE_LIST) {
            return;
        }
        bottomMenuUI.setVisibleFloatingSection(visibleFloatingSection);
    }

    /**
     * Resolves a single gallery URI to its file path and orientation on a worker thread behind a
     * progress task, then replaces the selected photo with it.
     */
    private void processSingleSelectAlbumResult(final Intent data) {

        new SimpleProgressAsyncTask(owner, new HandyAsyncCommandEx() {

            private String albumPhotoPath;

            private float orientation = 0;

            @Override
            public void onResult(boolean success, Exception exceptionInBackground) {

                if (success && !StringUtils.isBlank(albumPhotoPath)) {

                    ImageItem newImgItem = new ImageItem(albumPhotoPath, (int) orientation);
                    String prevImgPath = getCurrentPhotoFilePath();
                    replaceImage(newImgItem, prevImgPath);

                }
            }

            @Override
            public boolean executeExceptionSafely() throws Exception {

                boolean exceptionRaised = false;

                Uri uri = data.getData();

                String[] filePathColumn = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION};

                Cursor cursor = null;

                try {
                    cursor = owner.getContentResolver().query(uri, filePathColumn, null, null, null);

                    // An empty or null cursor returns false, so onResult does nothing. The cursor
                    // is always closed in the finally block.
                    if (cursor == null || cursor.getCount() == 0) {
                        return false;
                    }

                    int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
                    int orientationIndex = cursor.getColumnIndexOrThrow(filePathColumn[1]);
                    // Only the first row is read. The orientation is passed on as the image
                    // rotation.
                    cursor.moveToNext();
                    albumPhotoPath = cursor.getString(columnIndex);
                    orientation = cursor.getInt(orientationIndex);

                }
                catch (Exception e) {
                    exceptionRaised = true;
                }
                finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                return !exceptionRaised;
            }
        }).executeOnMultiThreaded();

    }

    /**
     * Path of the selected photo. It is an empty string when nothing is selected and null for a
     * layout that is neither free nor grid. The caller passes it to replaceImage as the path being
     * replaced.
     */
    private String getCurrentPhotoFilePath() {

        String path = "";

        if (getCurrentLayoutModel().isFreeLayoutType()) {
            if (currentStampObj != null) {
                path = currentStampObj.getOriginalImagePath();
            }
        }
        else if (getCurrentLayoutModel().isGridLayoutType()) {
            if (currentFrameView != null) {
                String frameId = currentFrameView.getFrameId();
                path = pathListController.getPathByFrameId(frameId);
            }
        }
        else {
            path = null;
        }

        return path;
    }

    /**
     * Applies the crop screen's border and edit params to the stamp that is focused when the
     * result arrives.
     */
    @Override
    public void onCropActivityResult(int resultCode, Intent data) {

        if (data == null || resultCode != Activity.RESULT_OK) {
            return;
        }

        if (currentStampObj == null) {
            return;
        }

        setIsModified(true);

        BorderParam borderParam = data.getParcelableExtra("border");

        PhotoStampEditParam photoStampEditParam = data.getParcelableExtra("paramPhotoStampEdit");

        collageStampController.replace(currentStampObj, borderParam, photoStampEditParam);

    }


    @Override
    public void saveLayoutTransformInfo() {

        getCurrentLayoutModel().saveLayoutTransformInfo(collageLayoutView);

        onStateChangedListener.onStateChanged();
    }

    /**
     * Order-sensitive comparison by file path: [a, b] against [b, a] is unequal. Two null lists
     * are equal, and one null list is not.
     */
    private boolean equalsMediaList(List<MediaItem> oldMediaList, List<MediaItem> newMediaList) {

        if (oldMediaList == null && newMediaList == null) {
            return true;
        }

        if (oldMediaList == null || newMediaList == null) {
            return false;
        }

        //모두가 null 이 아니면

        int oldSize = oldMediaList.size();
        int newSize = newMediaList.size();

        if (oldSize != newSize) {
            return false;
        }

        for (int i = 0; i < oldSize; i++) {

            MediaItem newMediaItem = newMediaList.get(i);
            MediaItem oldMediaItem = oldMediaList.get(i);

            String newFilePath = newMediaItem.mFilePath;
            String oldFilePath = oldMediaItem.mFilePath;

            if (!oldFilePath.equals(newFilePath)) {
                return false;
            }

        }

        return true;

    }

    @Override
    public TrashCtrl getTrashController() {
        return trashController;
    }

    /**
     * Restores state in an order of dependencies: flags and sizes first, then the model and its
     * path list, then stamps, so a saved generatedTime can find its stamp. restore() then rebuilds
     * the frame views, and only after that can the saved frame id be looked up. Background photos
     * are reloaded last.
     */
    @Override
    public void onRestoreState(Bundle savedInstanceState) {

        setIsModified(savedInstanceState.getBoolean(PARAM_IS_MODIFIED, false));
        bottomMenuUI.onRestoreState(savedInstanceState);

        paletteGalleryOpenned = savedInstanceState.getBoolean(PARAM_PALETTE_GALLERY_OPENNED, false);

        collageLayoutSize = (Size) savedInstanceState.getSerializable(PARAM_COLLAGE_LAYOUT_SIZE);
        
        collageModel.onRestoreState(savedInstanceState);
        savedCollageModel.onRestoreSimpleState(savedInstanceState);
        pathListController.sync(collageModel.albumMediaList);

        collageStampController.onRestoreState(savedInstanceState);

        // 0 means no stamp was selected, because the key is written only when one was.
        long generatedTime = savedInstanceState.getLong(PARAM_CURRENT_STAMP_OBJ_ID, 0);

        if (generatedTime != 0) {
            setCurrentStampObj(collageStampController.findStampObjByGeneratedTime(generatedTime));
        }

        restore();

        String frameViewId = savedInstanceState.getString(PARAM_CURRENT_FRMAE_VIEW_ID);

        if (StringUtils.isNotEmpty(frameViewId)) {

            CollageFrameView frameView = collageLayoutView.findFrameViewByFrameId(frameViewId);
            setCurrentFrameView(frameView);

        }

        restoreBgBitmap();

    }

    /**
     * Reloads user-photo border and background bitmaps from the big cache on the save-I/O
     * executor. The keys are the same ones getSaveBitmapURI(false) produces. If neither slot uses
     * a photo, nothing is loaded.
     */
    private void restoreBgBitmap() {

        if (collageModel.getGridOutterBorderProperties(false).type != ColorPaletteType.Type.USER_PHOTO &&
                collageModel.getFreeBgProperties().type != ColorPaletteType.Type.USER_PHOTO) {

            return; // 테두리와 배경 모두 유저 포토가 아니면 return

        }

        new HandyAsyncTaskEx(new HandyAsyncCommandEx() {
            @Override
            public void onResult(boolean exceptionRaised, Exception exceptionInBackground) {

                collageLayoutView.invalidate();

                if (collageModel.getColorPaletteUiType() == ColorPaletteUiType.GRID_OUTTER_BORDER_COLOR) {
                    bottomMenuUI.updateColorPickerBtn(collageModel.getGridOutterBorderProperties(false));
                }

            }

            @Override
            public boolean executeExceptionSafely() throws Exception {

                if (collageModel.getGridOutterBorderProperties(false).type == ColorPaletteType.Type.USER_PHOTO) {

                    SafeBitmap cacheBitmap = EditImageCacheHelper.get("bigImageMemoryCacher", "genericResourceImageFileCacher",
                            "collageGridBorderPhotoURI");

                    if (SafeBitmapChecker.getBitmapSafely(cacheBitmap) != null) {
                        collageModel.setGridBorderBitmap(cacheBitmap);
                    }
                }

                if (collageModel.getFreeBgProperties().type == ColorPaletteType.Type.USER_PHOTO) {

                    SafeBitmap cacheBitmap = EditImageCacheHelper.get("bigImageMemoryCacher", "genericResourceImageFileCacher",
                            "collageFreeBackgroundPhotoURI");

                    if (SafeBitmapChecker.getBitmapSafely(cacheBitmap) != null) {
                        collageModel.setFreeBGBitmap(cacheBitmap);
                    }

                }

                return true;
            }
        }).executeOnExecutor(ThreadingPolicy.SAVE_IO_EXECUTOR);
    }

    /**
     * Writes the same keys that onRestoreState reads. The selection ids are written only when
     * something is selected.
     */
    @Override
    public void onSaveState(Bundle outState) {
        bottomMenuUI.onSaveState(outState);
        outState.putBoolean(PARAM_PALETTE_GALLERY_OPENNED, paletteGalleryOpenned);

        outState.putSerializable(PARAM_COLLAGE_LAYOUT_SIZE, collageLayoutSize);
        outState.putBoolean(PARAM_IS_MODIFIED, isModified);
        collageModel.onSaveState(outState);
        savedCollageModel.onSaveSimpleState(outState);
        collageStampController.onSaveState(outState);

        if (currentStampObj != null) {
            outState.putLong(PARAM_CURRENT_STAMP_OBJ_ID, currentStampObj.generatedTime);
        }

        if (currentFrameView != null) {
            outState.putString(PARAM_CURRENT_FRMAE_VIEW_ID, currentFrameView.getFrameId());
        }

    }

    @Override
    public void onActivated(CollageGnbType type) {

        collageModel.setGnbType(type);

        overlayButtonUI.updateOverlayButton();

        bottomMenuUI.showMenuType(collageModel);

    }

    /**
     * Leaving the collage top bar exits custom mode, hides the menus and resets touchStatus, so a
     * gesture cut off midway does not carry over.
     */
    @Override
    public void onDeactivated(CollageGnbType type) {

        collageModel.setGnbType(CollageGnbType.NO_COLLAGE);

        leaveCustomModeIfNessary();

        bottomMenuUI.hide();

        overlayButtonUI.hideAll();

        touchStatus = TouchStatus.NONE;

    }

    /**
     * Gesture state for grid layouts. NONE is idle; FRAMEVIEW_TOUCH_MODE moves a photo inside one
     * frame; SWITCHING_MODE drags a frame to swap photos; SCALE_MODE is a two-finger gesture
     * across two frames or outside collage edit types.
     */
    enum TouchStatus {
        NONE, FRAMEVIEW_TOUCH_MODE, SWITCHING_MODE, SCALE_MODE
    }

    /**
     * Reset to NONE on every onUp and on deactivation.
     */
    TouchStatus touchStatus = TouchStatus.NONE;

    /**
     * Routes gestures by layout type and touchStatus. Grid layouts use the frame, switching and
     * scale controllers. Free layouts mostly use the stamp controller's hit-test and focus.
     */
    private EditGestureListener.CollageTouchListener defaultTouchListener = new EditGestureListener.CollageTouchListener() {

        @Override
        public void onDown(float x, float y) {

            if (getCurrentLayoutModel().isGridLayoutType()) {

                // The frame under the finger becomes the selection, and may be null. The
                // sub-controllers are primed with the same down point.
                setCurrentFrameView(findChildFrameView((int) x, (int) y));

                frameTouchEventController.onDown(x, y);

                switchingController.onDown(x, y);

                scaleController.setFirstTouchView(currentFrameView);

            }

        }

        @Override
        public boolean onMove(float x, float y, MotionEvent event) {

            // Free-layout drags are not consumed here.
            if (getCurrentLayoutModel().isFreeLayoutType()) {
                return false;
            }

            if (touchStatus == TouchStatus.SWITCHING_MODE) {

                switchingController.onMove(x, y);

                return true;

            }
            else if (switchingController.isChangedSwitchingMode(x, y, event)) {

                switchingController.changeDragMode(false, (int) x, (int) y);

                touchStatus = TouchStatus.SWITCHING_MODE;

                return true;

            }
            else {

                if (currentFrameView != null) {

                    // The first move on a frame that holds a photo enters frame-touch mode and
                    // reports a selection once. An empty frame still gets moves but keeps NONE.
                    if (touchStatus == TouchStatus.NONE && currentFrameView.hasPhoto()) {

                        touchStatus = TouchStatus.FRAMEVIEW_TOUCH_MODE;

                        editListener.onStampSelected(EditType.COLLAGE_LIST);

                    }

                    frameTouchEventController.onMove(currentFrameView, x, y);

                    return true;

                }

                return false;
            }

        }

        @Override
        public void onUp(float x, float y, boolean isSingleFinger) {

            if (touchStatus == TouchStatus.FRAMEVIEW_TOUCH_MODE) {

                frameTouchEventController.onUp(x, y, isSingleFinger);

            }
            else if (touchStatus == TouchStatus.SWITCHING_MODE) {

                switchingController.onUp(x, y, isSingleFinger);

                restoreAllDecoOverlays();

            }

            // Any photo moved inside a frame is written back to the layout model when the gesture
            // ends.
            if (collageLayoutView.isChildPhotoTransFormed()) {

                saveLayoutTransformInfo();
            }

            touchStatus = TouchStatus.NONE;

            onStateChangedListener.onStateChanged();
        }

        @Override
        public void onMultiDown(MotionEvent event) {

            // Outside collage edit types, a second finger always means scaling.
            if (!editModel.getEditType().isCollageType()) {
                touchStatus = TouchStatus.SCALE_MODE;
                return;
            }

            if (touchStatus == TouchStatus.SWITCHING_MODE) {
                return;
            }
            Point p2nd = new Point((int) event.getX(1), (int) event.getY(1));

            CollageFrameView secondTouchView = findChildFrameView(p2nd.x, p2nd.y);

            // Two fingers on different frames scale the layout. Two fingers on the same frame are
            // passed to frame-touch handling.
            if (currentFrameView != null && currentFrameView != secondTouchView) {

                touchStatus = TouchStatus.SCALE_MODE;

                scaleController.setSecondTouchView(secondTouchView, event);
            }

            frameTouchEventController.onMultiDown(currentFrameView, event);

        }

        @Override
        public void onMultiUp() {

            if (touchStatus == TouchStatus.SCALE_MODE) {
                scaleController.onMultiUp();
            }
            else if (touchStatus == TouchStatus.FRAMEVIEW_TOUCH_MODE) {
                frameTouchEventController.onMultiUp();
            }

        }

        @Override
        public boolean onMultiScroll(MotionEvent e, float distanceX, float distanceY) {

            if (!collageModel.isGridLayoutType()) {
                return false;
            }

            if (touchStatus == TouchStatus.SCALE_MODE) {

                if (editModel.isScalable()) {
                    scaleController.onMultiScroll(e);
                }
                else {

                    // Layouts that cannot scale warn when |distanceX - distanceY| exceeds 10. For
                    // example, distanceX 15 and distanceY 2 give 13 and show the toast on that
                    // scroll event.
                    float deltaX = Math.abs(distanceX - distanceY);

                    if (deltaX > 10) {
                        CustomToastHelper.showWarn(owner, R.string.alert_collage_zoom_not_supported);
                    }
                }

                return true;

            }
            else {
                return frameTouchEventController.onMultiScroll(currentFrameView, e);
            }

        }

        @Override
        public void onDoubleTap() {
            resetPhoto();
            onStateChangedListener.onStateChanged();
        }

        // A long press on a selected frame starts switching in drag mode, unless switching is
        // already running.
        @Override
        public void onLongPress(View view, MotionEvent event) {

            if (currentFrameView == null) {
                return;
            }

            if (touchStatus == TouchStatus.SWITCHING_MODE) {
                return;
            }

            touchStatus = TouchStatus.SWITCHING_MODE;

            switchingController.changeDragMode(true, (int) event.getX(), (int) event.getY());

        }

        // A confirmed tap on a grid frame with a photo opens the photo menu at screen coordinates.
        @Override
        public void onSingTapConfirmed(MotionEvent e) {
            if (getCurrentLayoutModel().isGridLayoutType()) {

                if (currentFrameView == null) {
                    return;
                }

                Point p = new Point((int) e.getRawX(), (int) e.getRawY());

                if (currentFrameView.hasPhoto()) {
                    showTapMenu(CollageTapMenuDialog.MenuRunFrom.GRID_PHOTO_EXIST, p);
                }
            }
        }

        // Free layouts hit-test with view coordinates and place the menu with raw screen
        // coordinates. Tapping the focused stamp again opens its menu, a different stamp takes
        // focus, empty space drops focus, and empty space with nothing focused opens the add-photo
        // menu. In grid layouts a tap on an empty frame opens the add-photo menu.
        @Override
        public void onSingleTapUp(MotionEvent e) {
            if (getCurrentLayoutModel().isFreeLayoutType()) {

                Point pt = new Point((int) e.getX(), (int) e.getY());

                StampObject preSelected = collageStampController.getStampCtrl().getFocusedStamp();
                StampObject touchedStamp = collageStampController.getStampCtrl().findStamp(pt);

                CollageStampObject preSelectedObj = null;

                if (preSelected instanceof CollageStampObject) {
                    preSelectedObj = (CollageStampObject) preSelected;
                }

                if (touchedStamp instanceof CollageStampObject) {
                    setCurrentStampObj((CollageStampObject) touchedStamp);
                }
                else {
                    setCurrentStampObj(null);
                }

                if (currentStampObj != null && currentStampObj == preSelectedObj) {

                    Point p = new Point((int) e.getRawX(), (int) e.getRawY());

                    showTapMenu(CollageTapMenuDialog.MenuRunFrom.FREE_PHOTO_EXIST, p);
                }
                else if (currentStampObj != null && currentStampObj != preSelectedObj) {
                    collageStampController.getStampCtrl().setFocusStamp(currentStampObj);
                }
                else if (currentStampObj == null && preSelectedObj != null) {
                    collageStampController.getStampCtrl().setFocusStamp(null);
                }
                else if (currentStampObj == null && preSelectedObj == null) {

                    Point p = new Point((int) e.getRawX(), (int) e.getRawY());

                    showTapMenu(CollageTapMenuDialog.MenuRunFrom.FREE_PHOTO_NOTHING, p);

                }

            }
            else {

                if (currentFrameView == null) {
                    return;
                }

                Point p = new Point((int) e.getRawX(), (int) e.getRawY());

                if (!currentFrameView.hasPhoto()) {
                    showTapMenu(CollageTapMenuDialog.MenuRunFrom.GRID_PHOTO_NOTHING, p);
                }
            }

        }

    };

    @Override
    public void bringToFrontOverlayButtons() {
        overlayButtonUI.brinToToFrontOverlayView();
    }

    @Override
    public void bringToFrontFloatingSection() {
        floatingHeaderView.bringToFront();
    }

    @Override
    public void setGestureListener(EditGestureListener gestureListener) {
        this.gestureListener = gestureListener;
    }

    /**
     * Converts parent coordinates to layout-view coordinates by subtracting the view's left and
     * top. For example, x=300 with left=40 looks up x=260.
     */
    public CollageFrameView findChildFrameView(int x, int y) {

        int xOffset = x - collageLayoutView.getLeft();

        int yOffest = y - collageLayoutView.getTop();

        return collageLayoutView.findChildFrameView(xOffset, yOffest);
    }

    /**
     * Marks the palette flow as open before launching, so onPaletteGalleryResult claims the coming
     * results.
     */
    public void startGalleryForPalette(ColorPaletteType type) {

        paletteGalleryOpenned = true;

        galleryConnector.startAlbumActivity();
    }

    protected void setCurrentFrameView(CollageFrameView currentFrameView) {

        if (AppConfig.isDebug()) {
            LOG.info(String.format("setCurrentFrameView : %s", currentFrameView != null ? currentFrameView.getFrameId()
                    : "unselected"));
        }

        this.currentFrameView = currentFrameView;

    }

    /**
     * Moves stamp-controller focus together with the field, so the drawn focus and currentStampObj
     * cannot drift apart.
     */
    private void setCurrentStampObj(CollageStampObject stampObj) {

        if (AppConfig.isDebug()) {
            LOG.info(String.format("setCurrentFrameView : %s", stampObj != null ? stampObj.getOriginalImagePath()
                    : "unselected"));
        }

        collageStampController.getStampCtrl().setFocusStamp(stampObj);
        this.currentStampObj = stampObj;
    }

    /**
     * Clears the selected frame's view matrices and its transform in the layout model, then
     * redraws.
     */
    protected void resetPhoto() {
        if (currentFrameView == null) {
            return;
        }
        currentFrameView.resetAllMatrix();

        String frameId = currentFrameView.getFrameId();
        getCurrentLayoutModel().resetTransfrom(frameId);
        currentFrameView.invalidate();
    }

    public void onPaletteGalleryActivityResult(int requestCode, int resultCode, Intent data) {
        galleryConnector.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Cache keys for the photo slots. Only the grid outer border and the free background have
     * them; every other palette returns null.
     */
    private String getSaveBitmapURI(boolean isThumb) {

        ColorPaletteUiType colorPaletteUiType = collageModel.getColorPaletteUiType();
        if (colorPaletteUiType == ColorPaletteUiType.GRID_OUTTER_BORDER_COLOR) {
            return isThumb ? "collageGridBorderPhotoThumbURI" : "collageGridBorderPhotoURI";
        }
        else if (colorPaletteUiType == ColorPaletteUiType.FREE_BG_COLOR) {
            return isThumb ? "collageFreeBackgroundPhotoThumbURI" : "collageFreeBackgroundPhotoURI";
        }

        return null;

    }

    /**
     * Built from the layout view on first use, or when empty. After that the same object is kept
     * and changed in place on ratio changes.
     */
    private Size getCollageLayoutSize() {

        if (collageLayoutSize == null || collageLayoutSize.isEmpty()) {
            collageLayoutSize = new Size(collageLayoutView);
        }

        return collageLayoutSize;
    }

    /**
     * Returns false when the palette gallery was not opened, so the caller can route the result
     * elsewhere. A cancel closes the flow. The album step keeps the flag set so the crop result
     * that follows is still claimed, and only the crop request clears it.
     */
    @Override
    public boolean onPaletteGalleryResult(int requestCode, int resultCode, Intent data) {
        if (!paletteGalleryOpenned) {
            return false;
        }

        if (resultCode != Activity.RESULT_OK) {

            paletteGalleryOpenned = false;

            return true;

        }

        setIsModified(true);

        galleryConnector.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RequestConst.REQ_CROP_IMAGE) {
            paletteGalleryOpenned = false;
        }

        return true;
    }

    /**
     * Returns the thumbnail for the palette being edited. Palettes without a photo slot get null.
     */
    public Bitmap getPalettePhotoThumb() {

        ColorPaletteUiType colorPaletteUiType = collageModel.getColorPaletteUiType();

        if (colorPaletteUiType == ColorPaletteUiType.GRID_OUTTER_BORDER_COLOR) {
            return gridBorderPhotoThumb;
        }
        else if (colorPaletteUiType == ColorPaletteUiType.FREE_BG_COLOR) {
            return freeBackgroundPhotoThumb;
        }

        return null;

    }

    /**
     * Reads both cached thumbnails on a worker thread, keeps their bitmaps and releases the cache
     * wrappers, then tells the palette list to redraw.
     */
    private void initPalettePhotoThumb() {

        new HandyAsyncTaskEx(new HandyAsyncCommandEx() {

            @Override
            public void onResult(boolean exceptionRaised, Exception exceptionInBackground) {

                bottomMenuUI.notifyPaletteDataSetChanged();
            }

            @Override
            public boolean executeExceptionSafely() throws Exception {

                SafeBitmap borderThumb = EditImageCacheHelper.get("smallImageMemoryCacher", "genericResourceImageFileCacher",
                        "collageGridBorderPhotoThumbURI");

                if (SafeBitmapChecker.getBitmapSafely(borderThumb) != null) {

                    gridBorderPhotoThumb = borderThumb.getBitmap();

                    borderThumb.clear();

                }

                SafeBitmap bgThumb = EditImageCacheHelper.get("smallImageMemoryCacher", "genericResourceImageFileCacher",
                        "collageFreeBackgroundPhotoThumbURI");

                if (SafeBitmapChecker.getBitmapSafely(bgThumb) != null) {

                    freeBackgroundPhotoThumb = bgThumb.getBitmap();
                    bgThumb.clear();
                }

                return true;
            }
        }).executeOnMultiThreaded();
    }


    /**
     * Restores the current layout model to its defaults and relays out both the custom-mode
     * container and the layout view.
     */
    public void resetCustomMode() {

        getCurrentLayoutModel().reset();

        containerViewForCustomMode.requestCustomLayout();
        collageLayoutView.requestCollageLayout();
        overlayButtonUI.updateCustomModeUI();

    }

    public void updateOverlayButtonUI() {
        overlayButtonUI.updateCustomModeUI();
    }

    /**
     * For grid layouts the saver renders the full grid collage onto the canvas. For free layouts
     * only the background is drawn through this call.
     */
    @Override
    public void combineCollage(Bitmap backgroundBitmap, Canvas canvas, Size originalImageSize) {

        CollageSaver saver = new CollageSaver(this, backgroundBitmap, collageLayoutView, getCurrentLayoutModel());

        if (getCurrentLayoutModel().isGridLayoutType()) {
            saver.saveGridCollage(owner, canvas, originalImageSize);
        }
        else {
            saver.drawBackground(owner, canvas, originalImageSize);
        }

    }

    /**
     * Sizes the output by ratio: 1:1 uses width×width, 3:4 swaps the arguments, and the rest use
     * width×height. For example, 1200, 900 at 3:4 gives 900×1200. On OutOfMemoryError it returns
     * null and shows a warning.
     */
    @Override
    public Bitmap createCollageBitmap(int width, int height) {

        Bitmap bitmap;
        boolean outOfMemory = false;

        try {

            if (collageModel.layoutRatio == CollageLayoutRatioType.ONE_TO_ONE) {
                bitmap = BitmapEx.createBitmap(width, width, Bitmap.Config.ARGB_8888);
            }
            else if (collageModel.layoutRatio == CollageLayoutRatioType.THREE_TO_FOUR) {
                bitmap = BitmapEx.createBitmap(height, width, Bitmap.Config.ARGB_8888);
            }
            else {
                bitmap = BitmapEx.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
        }
        catch (OutOfMemoryError e) {
            bitmap = null;
            outOfMemory = true;
        }

        if (outOfMemory) {
            CustomToastHelper.showWarn(owner, R.string.exception_out_of_memory);
        }

        return bitmap;

    }


    @Override
    public void onTapMenuResetPhoto() {
        resetPhoto();
        onStateChangedListener.onStateChanged();
    }

    /**
     * Grid layouts accept only the identity matrix, which still lets a scale be reset. Free
     * layouts accept any scale.
     */
    @Override
    public void applyScale(Matrix scale) {

        // grid 모드에서는 항등 행렬만 적용
        if (!scale.isIdentity()) {
            if (collageModel.isGridLayoutType()) {
                return;
            }
        }

        collageLayoutView.setScaleMatrix(scale);
        collageLayoutView.invalidate();
    }

    @Override
    public boolean isCollageStampFocused() {

        if (!collageModel.getCurrentLayoutModel().isFreeLayoutType()) {
            return false;
        }
        return collageStampController.isCollageStampFocused();
    }

    /**
     * True only when an edit was flagged and the model also differs from the snapshot, so undoing
     * back to the original counts as unchanged.
     */
    @Override
    public boolean isModifiedByUser() {

        if (!isModified) {
            return false;

        }
        return isEditChanged();

    }

    @Override
    public boolean isEditChanged() {

        return !collageModel.equals(savedCollageModel);
    }

    /**
     * Takes a fresh snapshot, so later comparisons measure changes from this point.
     */
    @Override
    public void saveState() {
        savedCollageModel = new CollageModel(collageModel);
    }

    /**
     * Swaps the two frames' paths in the model, then loads each frame's stored transform into its
     * view so each photo keeps its own positioning after the move.
     */
    public void swapImages(CollageFrameView firstView, CollageFrameView secondView) {
        String firstId = firstView.getModel().getId();
        String secondId = secondView.getModel().getId();
        swapImages(firstId, secondId);

        firstView.setPureTransformInfo(getCurrentLayoutModel().getTransInfoByFrameId(firstId).getPureTransformInfo());
        secondView.setPureTransformInfo(getCurrentLayoutModel().getTransInfoByFrameId(secondId).getPureTransformInfo());

        firstView.applyPureTransformInfo();
        secondView.applyPureTransformInfo();

        firstView.invalidate();
        secondView.invalidate();

        onStateChangedListener.onStateChanged();
    }

    public void swapImages(String firstId, String secondId) {
        getCurrentLayoutModel().swapImages(firstId, secondId);
    }


    /**
     * Collage free mode hides the deco overlays while in custom mode or while swapping frames.
     */
    public void hideAllDecoOverlays() {
        editListener.setCollageFreeMode(true);
    }

    public void restoreAllDecoOverlays() {
        editListener.setCollageFreeMode(false);
    }

    public void shuffleLayoutModel() {

        if (AppConfig.isDebug()) {
            LOG.info("shuffle requested!!");
        }

        pathListController.shuffle();
    }

    @Override
    public void updateBottomMenuUI() {
        bottomMenuUI.updateFreeMenuBtn();
    }

    @Override
    public boolean onBackPressed() {
        return bottomMenuUI.onBackPressed();
    }

    @Override
    public void hideAllOverlayButtons() {
        overlayButtonUI.hideAll();
    }

    @Override
    public void showOverlayButtons() {
        overlayButtonUI.updateOverlayButton();
    }

    /**
     * Always reports edited, whatever the state.
     */
    @Override
    public boolean isEdited() {
        return true;
    }

}
