/*
 * Keeps the free-form collage's photo stickers in step with the picked image path list, sharing
 * one StampCtrl and its stampList with ordinary stickers. generateCollageStamps counts the copies
 * of each path in the path list and among the stickers, creates or destroys stickers to close the
 * gap, then runs a spread animation from the layout centre. While a sticker is dragged,
 * trackingStampMovement runs on each move and finishTrackingStampMovement runs once at the end; a
 * drop inside the trash area deletes the sticker and its path. Cropped photos load through a
 * separate cache, and sticker state round-trips through a Bundle, matched up again by
 * generatedTime.
 */
package com.welsatra.camera.open.edit.stamp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.activity.param.BorderParam;
import com.welsatra.camera.open.activity.param.PhotoStampEditParam;
import com.welsatra.camera.open.edit.collage.controller.CollageCtrl;
import com.welsatra.camera.open.edit.collage.controller.CollageCtrlImpl;
import com.welsatra.camera.open.edit.collage.controller.CollageImageLoaderWithCache;
import com.welsatra.camera.open.edit.collage.controller.CollageImageLoaderWithCacheImpl;
import com.welsatra.camera.open.edit.collage.controller.CollagePathListCtrl;
import com.welsatra.camera.open.edit.collage.model.CollageGnbType;
import com.welsatra.camera.open.edit.collage.model.CollageModel;
import com.welsatra.camera.open.edit.listener.EditListener;
import com.welsatra.camera.open.edit.listener.SimpleAnimationEndListener;
import com.welsatra.camera.open.edit.model.EditLayoutHolder;
import com.welsatra.camera.open.edit.model.EditType;
import com.welsatra.camera.open.edit.screenscale.ScreenScaleUtil;
import com.welsatra.camera.open.resource.model.stamp.Stamp;
import com.welsatra.common.android.utils.util.GraphicUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.naver.android.commons.lang.LogObject;

public class CollageStampController {
    
    protected static final LogObject LOG = CollageCtrlImpl.LOG;
    
    private CollageCtrl collageCtrl;

    private CollagePathListCtrl pathListController;

    private CollageImageLoaderWithCache imageLoaderWithCache;

    /**
     * Separate cache for cropped bitmaps, owned by this controller and created in the constructor;
     * clear() unloads all of it, while originals stay in imageLoaderWithCache.
     */
    public CollageImageLoaderWithCache cropImageLoaderWithCache;

    private EditLayoutHolder layoutHolder;

    private StampCtrl stampCtrl;

    private TrashCtrl trashController;

    private CollageModel collageModel;

    /**
     * Holds only the collage stickers; each entry is also in stampCtrl.stampList, so every removal
     * here must be mirrored there, as the delete and clear paths do.
     */
    private List<CollageStampObject> collageStampList = new ArrayList<CollageStampObject>();

    /**
     * True from the first tracking call of a drag until finishTrackingStampMovement, so the
     * one-time setup of a drag runs once per gesture.
     */
    private boolean movingContinually = false;

    private TrashAreaHandler trashAreaHandler = new TrashAreaHandler();

    private static final int SHOWING_TRASH_AREA_WAITING_TIME = 1000;

    /**
     * Static and rewritten by every constructor as 3 dip in pixels; it is added to the model's
     * border margin to give each sticker's border size.
     */
    public static int stampFormMargin;

    /**
     * Static, so it is shared by all instances; it is set once to half the deco area width while
     * zero, and is saved and restored with state.
     */
    public static int stampMaxSize;

    /**
     * Fixed spread origin, computed lazily from the parent layout size and kept in saved state, so
     * a restored screen reuses the same centre.
     */
    private Point layoutCenter;

    /**
     * ALL animates and reorders every collage sticker, NEW_ONLY animates only the stickers created
     * in this call, and NONE animates nothing.
     */
    public enum SpreadAnimationType {
        ALL, NEW_ONLY, NONE,
    }

    public CollageStampController(final Activity parentActivity, final CollageCtrl collageCtrl,
            final CollagePathListCtrl pathListController,
            final CollageImageLoaderWithCache imageLoaderWithCache,
            final EditListener editListener, final EditLayoutHolder layoutHolder,
            final StampCtrl stampCtrl, final CollageModel collageModel,
            final TrashCtrl trashController) {
        this.collageCtrl = collageCtrl;
        this.pathListController = pathListController;
        this.imageLoaderWithCache = imageLoaderWithCache;
        this.cropImageLoaderWithCache = new CollageImageLoaderWithCacheImpl(parentActivity);
        this.layoutHolder = layoutHolder;
        this.stampCtrl = stampCtrl;
        // The strategy is registered and then made active, so from here on stampCtrl handles
        // sticker control in collage mode.
        this.trashController = trashController;

        // 스티커 삭제 제어를 위한 전략패턴
        stampCtrl.registerControlStrategy(ControlDefaultStrategy.ControlStrategyType.COLLAGE,
                new ControlCollageStrategy(stampCtrl, editListener, layoutHolder, this,
                        collageModel));
        stampCtrl.setControlStrategy(ControlDefaultStrategy.ControlStrategyType.COLLAGE);

        this.collageModel = collageModel;

        // Pixel size depends on display density; for example on a 3x screen 3.0 dip becomes 9
        // pixels.
        CollageStampController.stampFormMargin = GraphicUtils.dipsToPixels(3.0f);
    }

    /**
     * Called for each move of a dragged sticker; the first call raises the collage frame and hides
     * the overlay buttons until finishTrackingStampMovement shows them again.
     */
    void trackingStampMovement(StampObject stampObject) {
        if (!movingContinually) {
            movingContinually = true;
            layoutHolder.getParentLayout().findViewById(R.id.collage_layout_frame).bringToFront();
            collageCtrl.hideAllOverlayButtons();
        }
        // Inside the trash zone the area shows at once with its active image; outside it, the area
        // only appears after the delay timer fires.
        if (trashController.isInTrashArea(stampObject.getScaledCenter())) {
            trashController.changeTrashImage(true);
            trashController.showTrashArea();
        } else {
            trashController.changeTrashImage(false);
            startTimerForShowingTrashArea();
        }
    }

    void finishTrackingStampMovement() {
        movingContinually = false;
        // Cancels a pending delayed show, so a drag shorter than the wait never shows the trash
        // area.
        trashAreaHandler.removeMessages(0);
        collageCtrl.showOverlayButtons();
        // A focused sticker that is not a collage photo is left alone, and the trash area is not
        // hidden in that branch.
        if (stampCtrl.focusedStamp != null && !(stampCtrl.focusedStamp instanceof CollageStampObject)) {
            return;
        }
        CollageStampObject targetObject = (CollageStampObject) stampCtrl.focusedStamp;
        if (targetObject == null) {
            return;
        }
        // The drop position is tested with the scaled centre, the same point used while tracking,
        // so the result matches what the user saw during the drag.
        if (trashController.isInTrashArea(targetObject.getScaledCenter())) {
            trashController.runDeleteAnimation(targetObject.stampImageView,
                    new DeleteAnimationListener(targetObject));
            // Focus is cleared at once; the sticker itself is only removed when the delete
            // animation ends.
            stampCtrl.setFocusStamp(null);
        } else {
            trashController.hideTrashArea();
        }
    }
    
    boolean isDeleteAnimatingNow() {
        return trashController.isDeleteAnimatingNow();
    }

    /**
     * Runs once the trash animation ends: it hides the sticker, then posts the removal so it
     * happens after the animation callback returns.
     */
    private class DeleteAnimationListener extends SimpleAnimationEndListener {

        private CollageStampObject deletingStamp;

        private DeleteAnimationListener(CollageStampObject deletingStamp) {
            this.deletingStamp = deletingStamp;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (deletingStamp == null) {
                return;
            }
            // The removal from both lists and the call to destroy run in the posted Runnable, not
            // inside this animation callback.
            deletingStamp.hide(false, false);

            // A Handler made with no Looper argument binds to the current thread's Looper, so the
            // Runnable runs later on that same thread.
            final Handler handler = new Handler();
            final Runnable updateRunnable = new Runnable() {
                @Override
                public void run() {
                    // Removes the path from the path list and the model's album items as well, so
                    // the next sync does not re-create this sticker.
                    String deletingPath = deletingStamp.getOriginalImagePath();
                    pathListController.deletePath(deletingPath);
                    imageLoaderWithCache.unload(deletingPath);
                    deleteCroppedBitampIfNecessary(deletingStamp);
                    collageModel.deleteAlbumMediaItem(deletingPath);

                    stampCtrl.setFocusStamp(null);
                    collageStampList.remove(deletingStamp);
                    stampCtrl.stampList.remove(deletingStamp);

                    deletingStamp.destroy();
                    // Cleared after destroy so a second end callback on this listener returns at
                    // the top.
                    deletingStamp = null;

                    collageCtrl.updateBottomMenuUI();
                }
            };

            handler.post(updateRunnable);
        }
    }

    // ////////////////////////////
    // 이하는 trash 제어를 위한 메서드와 TimerHandler 클래스

    private void startTimerForShowingTrashArea() {
        // Keeps an already pending message, so the delay counts from the first move outside the
        // zone, not from the latest one.
        if (trashAreaHandler.hasMessages(0)) {
            return;
        }
        trashAreaHandler.sendEmptyMessageDelayed(0, SHOWING_TRASH_AREA_WAITING_TIME);
    }

    /**
     * Handles only the delayed show; message code 0 is the single code used with it.
     */
    private class TrashAreaHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            trashController.showTrashArea();
        }
    }

    // ////////////////////////////
    // 이하는 콜라주 스티커 관련 CRUD 메서드

    private CollageStampObject addCollageStamp(CollageStampSaveInstance save, Bitmap bitmap,
            CollageModel collageModel, String imagePath) {
        // Builds a collage sticker from the saved parameters and registers it through onAddStamp;
        // callers must also add it to collageStampList, which this method does not touch.
        stampCtrl.getStampObjectCtrl();
        ScreenScaleUtil scaleUtil = stampCtrl.getScaleUtil();
        CollageStampObject.Builder builder = new CollageStampObject.Builder(save,
                layoutHolder.getParentLayout(),
                new Point((int) save.centerX, (int) save.centerY), collageModel);
        // The current screen scale matrix is passed in, so a sticker created while zoomed matches
        // the present zoom.
        builder.screenScaleMatrix(scaleUtil.getCurrentScaleMatrix());
        builder.bitmap(bitmap);
        // The built sticker is handed straight to stampCtrl.onAddStamp.
        CollageStampObject result = builder.build(false);
        stampCtrl.onAddStamp(result);
        return result;
    }

    // ////////////////////////////
    // 이하는 콜라주 스티커 AlbumMediaList와의 동기화 메서드 


    public void generateCollageStamps(SpreadAnimationType spreadAnimationType) {
        
        // Collects the stickers created in this call; for NEW_ONLY it is the list that gets
        // animated.
        List<CollageStampObject> generatingCollageStampList = new ArrayList<CollageStampObject>();
        // Rebinds each existing sticker to its cached bitmap, cropped path first, and shows it
        // before any adding or removing.
        for (CollageStampObject collageStamp : collageStampList) {
            Bitmap b = imageLoaderWithCache.getBitmap(collageStamp.isCropped() ? collageStamp
                    .getCroppedImagePath() : collageStamp.getOriginalImagePath());
            if (b != null) {
                collageStamp.setBitmap(b);
            }
            collageStamp.show();
        }

        // A positive count adds that many stickers for a path and a negative one removes that
        // many; for example 2 copies in the path list and 3 stickers gives -1, so one sticker with
        // that path is destroyed.
        Map<String, Integer> collageStampComparedNumberMap = getCollageStampComparedNumberMap();
        for (String path : collageStampComparedNumberMap.keySet()) {
            Integer compareSize = collageStampComparedNumberMap.get(path);
            if (compareSize > 0) {
                addNewCollageStamps(generatingCollageStampList, path, compareSize);
            } else if (compareSize < 0) {
                clearRemovedCollageStamps(path, compareSize);
            }
        }

        if (spreadAnimationType == SpreadAnimationType.ALL) {
            // With ALL the animation gets the controller's own list, so the sort inside
            // runSpreadAnimation reorders collageStampList itself.
            generatingCollageStampList = collageStampList;
            reorderCollageStamps();

        } else if (spreadAnimationType != SpreadAnimationType.NEW_ONLY) {
            // NONE gets an empty list, so no animation runs; sorting it is harmless.
            generatingCollageStampList = Collections.emptyList();
        }

        runSpreadAnimation(generatingCollageStampList);
    }

    private void runSpreadAnimation(List<CollageStampObject> generatingCollageStampList) {
        View parentLayout = layoutHolder.getParentLayout();

        // Sorted with the stickers' natural order before the animations start.
        Collections.sort(generatingCollageStampList);

        // The centre is taken from the layout size on first use, so the layout must already be
        // measured then; a zero size would put the origin at (0,0).
        if (layoutCenter == null) {
            layoutCenter = new Point(parentLayout.getWidth() / 2, parentLayout.getHeight() / 2);
        }

        for (final CollageStampObject stampObj : generatingCollageStampList) {
            // The offset moves the view from the layout centre to its own spot; for example centre
            // (540,800) and sticker centre (300,500) give dx 240 and dy 300, sliding back to
            // offset 0 over 500 ms.
            float dx = (float) (layoutCenter.x - stampObj.getScaledCenter().x);
            float dy = (float) (layoutCenter.y - stampObj.getScaledCenter().y);
            TranslateAnimation spreadAnim = new TranslateAnimation(dx, 0, dy, 0);
            spreadAnim.setInterpolator(new DecelerateInterpolator(1.5f));
            spreadAnim.setDuration(500);
            spreadAnim.setAnimationListener(new SimpleAnimationEndListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // In a grid layout the sticker is not made visible when its animation ends.
                    if (collageModel.getCurrentLayoutModel().isGridLayoutType()) {
                        return;
                    }
                    stampObj.isVisible = true;
                    stampObj.stampImageView.setVisibility(View.VISIBLE);
                    stampObj.stampImageView.invalidate();
                }
            });
            stampObj.stampImageView.startAnimation(spreadAnim);
        }
    }

    private void addNewCollageStamps(List<CollageStampObject> collageStampList, String path,
            Integer compareSize) {
        initStampMaxSize();
        // Only the width and height of the deco area are used, so allowedRect is measured from
        // (0,0), not from the deco area's own left and top.
        Rect decoArea = layoutHolder.getDecoArea();

        // 1/4 지점부터 3/4 지점까지만 한다. 이렇게 하지 않으면 곧바로 삭제 가능한 범위 내에서 생
        // 성될 수 있다.
        int dx = decoArea.width() / 4;
        int dy = decoArea.height() / 4;
        // For an 800x600 area this gives dx 200 and dy 150, so centres fall in (200,150) to
        // (600,450).
        Rect allowedRect = new Rect(dx, dy, decoArea.width() - dx, decoArea.height() - dy);

        for (int i = 0; i < compareSize; i++) {
            // A missing bitmap skips that copy, so the path ends with fewer stickers than
            // requested and the count differs again on the next sync.
            Bitmap b = imageLoaderWithCache.getBitmap(path);
            if (b == null) {
                continue;
            }
            float x = allowedRect.left + (float) (Math.random() * allowedRect.width());
            float y = allowedRect.top + (float) (Math.random() * allowedRect.height());
            // The longer side is scaled to stampMaxSize; for example a 1000x500 bitmap with
            // stampMaxSize 400 gets scale 0.4, giving a 400x200 sticker.
            float max = Math.max(b.getWidth(), b.getHeight());
            float scale = stampMaxSize / max;
            Stamp stamp = new Stamp(b.getWidth(), b.getHeight(), scale);
            // Detail control is switched off for collage photos.
            stamp.detailControlEnabled = false;
            CollageStampSaveInstance save = new CollageStampSaveInstance(stamp);
            save.type = EditType.COLLAGE_LIST;
            save.centerX = x;
            save.centerY = y;
            save.zoomLevelX = scale;
            save.zoomLevelY = scale;
            save.borderSize = collageModel.getFreeBorderMarginPixel(false)
                    + CollageStampController.stampFormMargin;
            save.path = path;
            CollageStampObject collageStampObj = addCollageStamp(save, b, collageModel, path);
            // Each new sticker goes both into the caller's list of newly made ones and into the
            // controller's own list.
            collageStampList.add(collageStampObj);
            this.collageStampList.add(collageStampObj);
        }
    }

    /**
     * Each pass removes the first sticker whose original path matches; the break leaves the loop
     * right after the removal, so no iterator is touched after the list changes.
     */
    private void clearRemovedCollageStamps(String path, Integer compareSize) {
        for (int i = 0; i < Math.abs(compareSize); i++) {
            for (CollageStampObject collageStampObj : this.collageStampList) {
                if (collageStampObj.getOriginalImagePath().equals(path)) {
                    this.collageStampList.remove(collageStampObj);
                    stampCtrl.stampList.remove(collageStampObj);
                    collageStampObj.destroy();
                    break;
                }
            }
        }
    }

    private void initStampMaxSize() {
        // Zero means not set yet; a value restored from state or set by another instance is kept.
        if (CollageStampController.stampMaxSize > 0) {
            return;
        }
        CollageStampController.stampMaxSize = layoutHolder.getDecoArea().width() / 2;
    }

    /**
     * Recomputes each border from the model margin plus stampFormMargin, then rebuilds the frame
     * paint, for use after the border setting changes.
     */
    public void updateCollageLayout() {
        for (CollageStampObject collageStampObj : collageStampList) {
            collageStampObj.setBorderSize(collageModel.getFreeBorderMarginPixel(false)
                    + CollageStampController.stampFormMargin);
            collageStampObj.prepareFramePaint();
        }
    }

    /**
     * Rebuilds only the frame paint and keeps the current border size.
     */
    public void invalidateAllCollageStamp() {
        for (CollageStampObject collageStampObj : collageStampList) {
            collageStampObj.prepareFramePaint();
        }
    }

    /**
     * Moves every non-collage view to the end of the z-order list and to the front, so collage
     * photos sit below ordinary stickers while keeping their own order.
     */
    private void reorderCollageStamps() {
        List<View> imageViewList = new ArrayList<View>();
        for (CollageStampObject collageStampObj : collageStampList) {
            imageViewList.add(collageStampObj.stampImageView);
        }
        LayerZindexController layerCtrl = stampCtrl.getLayerCtrl();
        List<View> zindexAdjustableViewList = layerCtrl.getZindexAdjustableViewList();
        // The views to move are gathered first, since moving them inside the loop over the same
        // list would change it while it is being walked.
        List<View> bringToFrontViewList = new ArrayList<View>();
        for (View view : zindexAdjustableViewList) {
            if (imageViewList.contains(view)) {
                continue;
            }
            bringToFrontViewList.add(view);
        }
        for (View view : bringToFrontViewList) {
            zindexAdjustableViewList.remove(view);
            zindexAdjustableViewList.add(view);
            view.bringToFront();
        }
        layerCtrl.reorderStampListForZindex(zindexAdjustableViewList);
        // When the model's nav type is not NO_COLLAGE, the bottom layout is raised above the
        // stickers as well.
        if (collageModel.getGnbType() != CollageGnbType.NO_COLLAGE) {
            layoutHolder.bringToFrontBottomLayout();
        }
    }

    /**
     * Only hides stickers of type COLLAGE_LIST, without destroying them, and resets the zoom, so
     * generateCollageStamps can show them again.
     */
    public void hideAllCollageStamps() {
        for (StampObject stampObj : stampCtrl.stampList) {
            if (stampObj.type != EditType.COLLAGE_LIST) {
                continue;
            }
            stampObj.hide(false, false);
        }
        if (collageModel.getGnbType() != CollageGnbType.NO_COLLAGE) {
            stampCtrl.setFocusStamp(null);
        }
        stampCtrl.getScaleUtil().reset();
    }

    /**
     * Destroys every collage sticker, removes each from stampCtrl's list, and drops all cropped
     * bitmaps; original bitmaps are not unloaded here.
     */
    public void clear() {
        for (StampObject stampObj : collageStampList) {
            stampCtrl.stampList.remove(stampObj);
            stampObj.destroy();
        }
        collageStampList.clear();
        this.cropImageLoaderWithCache.unloadAll();
    }

    // ////////////////////////////
    // 이하는 스티커 편집 크롭을 위한 메서드

    public StampCtrl getStampCtrl() {
        return stampCtrl;
    }

    /**
     * Does nothing when there is no output image; otherwise the crop cache swaps in the new file
     * under the old cropped path.
     */
    public void replace(final CollageStampObject collageStampObj, final BorderParam borderParam,
            final PhotoStampEditParam photoStampEditParam) {
        if (borderParam == null) {
            return;
        }
        final Uri imageUri = borderParam.outImageUri;
        if (imageUri == null) {
            return;
        }
        final String filePath = imageUri.getPath();
        String target = collageStampObj.getCroppedImagePath();
        cropImageLoaderWithCache.replace(new CollageImageLoaderWithCache.ImageItem(filePath, true), target,
                new CollageImageLoaderWithCache.OnLoadListener() {
                    @Override
                    public void onLoaded(boolean loaded) {
                        // The bitmap is read by the new file path, not the replaced one; a failed
                        // load leaves the old bitmap in place.
                        Bitmap cropedBitmap = cropImageLoaderWithCache.getBitmap(filePath);
                        if (cropedBitmap == null) {
                            return;
                        }
                        collageStampObj.setBitmap(cropedBitmap);
                        collageStampObj.updateStampFormForCollage(cropedBitmap.getWidth(),
                                cropedBitmap.getHeight());
                        invalidate();
                    }
                });

        // The crop flag and params are set right away, while the bitmap swap waits for the load
        // listener.
        collageStampObj.setCropedPhoto(true, borderParam, photoStampEditParam);
    }

    /**
     * Reloads cropped bitmaps for stickers rebuilt from saved state, in one batch, then binds each
     * one that loaded.
     */
    private void replaceAllForCroppedPhoto(final ArrayList<CollageStampObject> croppedStampObjList) {
        if (croppedStampObjList == null || croppedStampObjList.isEmpty()) {
            return;
        }

        ArrayList<CollageImageLoaderWithCache.ImageItem> replaceList = new ArrayList<CollageImageLoaderWithCache.ImageItem>();
        for (CollageStampObject stamp : croppedStampObjList) {
            if (stamp.isCropped()) {
                replaceList.add(new CollageImageLoaderWithCache.ImageItem(stamp.cropFilePath, true));
            }
        }

        cropImageLoaderWithCache.replaceAll(replaceList, new CollageImageLoaderWithCache.OnLoadListener() {
            @Override
            public void onLoaded(boolean loaded) {
                for (CollageStampObject croppedStamp : croppedStampObjList) {
                    // Stickers that are not cropped are skipped, matching the filter used to build
                    // replaceList.
                    if (!croppedStamp.isCropped()) {
                        continue;
                    }
                    Bitmap cropedBitmap = cropImageLoaderWithCache
                            .getBitmap(croppedStamp.cropFilePath);
                    if (cropedBitmap == null) {
                        continue;
                    }
                    croppedStamp.setBitmap(cropedBitmap);
                    croppedStamp.updateStampFormForCollage(cropedBitmap.getWidth(),
                            cropedBitmap.getHeight());
                }
            }
        });
    }

    /**
     * Only cropped stickers hold a bitmap in the crop cache, so only they unload one.
     */
    public void deleteCroppedBitampIfNecessary(CollageStampObject collageStampObj) {
        if (collageStampObj.isCropped()) {
            String cropImagePath = collageStampObj.getCroppedImagePath();
            cropImageLoaderWithCache.unload(cropImagePath);
        }
    }

    // ////////////////////////////
    // 이하는 콜라주 스티커와 StampObject 혼재시 연결을 위한 메서드

    public CollageStampObject getFocusedStamp() {
        // Returns null both when nothing is focused and when the focus is an ordinary sticker.
        StampObject focusedStamp = stampCtrl.getFocusedStamp();
        if (focusedStamp == null) {
            return null;
        }
        if (!(focusedStamp instanceof CollageStampObject)) {
            return null;
        }
        return (CollageStampObject) focusedStamp;
    }

    public boolean isCollageStampFocused() {
        return getFocusedStamp() != null;
    }

    // ////////////////////////////
    // 이하는 썸네일 동기화를 위한 메서드

    private Map<String, Integer> getTotalImagePathMap() {
        // Counts how often each path appears in the path list; the same photo picked twice counts
        // as 2.
        Map<String, Integer> result = new HashMap<String, Integer>();
        for (String key : pathListController.getPathList()) {
            Integer count = result.get(key);
            if (count == null) {
                count = 0;
            }
            result.put(key, ++count);
        }
        return result;
    }

    private Map<String, Integer> getCollageStampObjSizeMap() {
        Map<String, Integer> result = new HashMap<String, Integer>();
        // Counts stickers per original path, ignoring the cropped path, so cropped stickers still
        // match their source photo.
        for (CollageStampObject collageStampObj : collageStampList) {
            String key = collageStampObj.getOriginalImagePath();
            Integer count = result.get(key);
            if (count == null) {
                count = 0;
            }
            result.put(key, ++count);
        }
        return result;
    }

    private Map<String, Integer> getCollageStampComparedNumberMap() {
        Map<String, Integer> result = new HashMap<String, Integer>();
        // Paths seen in both maps are removed from the sticker counts, so whatever remains
        // afterwards exists only as stickers.
        Map<String, Integer> totalImagePathMap = getTotalImagePathMap();
        Map<String, Integer> collageStampObjSizeMap = getCollageStampObjSizeMap();
        for (String key : totalImagePathMap.keySet()) {
            Integer totalImageCount = totalImagePathMap.get(key);
            Integer currentCount = collageStampObjSizeMap.get(key);
            if (currentCount == null) {
                // For example path list [a, a, b] with stickers a:1 and c:2 gives a:1, b:1 and,
                // from the loop below, c:-2.
                result.put(key, totalImageCount);
            } else {
                if (totalImageCount.equals(currentCount)) {
                    result.put(key, 0);
                    collageStampObjSizeMap.remove(key);
                } else {
                    result.put(key, totalImageCount - currentCount);
                    collageStampObjSizeMap.remove(key);
                }
            }
        }
        for (String key : collageStampObjSizeMap.keySet()) {
            Integer currentCount = collageStampObjSizeMap.get(key);
            // Paths no longer picked become negative, so every sticker for them is removed.
            result.put(key, -currentCount);
        }
        return result;
    }

    // ////////////////////////////
    // 이하는 일반 메서드

    public CollageStampObject findStampObjByGeneratedTime(long generatedTime) {
        // generatedTime identifies a sticker here and in saved state; the first match wins and
        // null means none.
        for (CollageStampObject collageStampObject : collageStampList) {
            if (generatedTime == collageStampObject.generatedTime) {
                return collageStampObject;
            }
        }
        return null;
    }

    public void setFocusStamp(CollageStampObject newFocusStamp) {
        // Passes false as the second argument to stampCtrl.setFocusStamp.
        stampCtrl.setFocusStamp(newFocusStamp, false);
    }

    private static final String PARAM_LAYOUT_CENTER = "paramLayoutCenter";

    private static final String PARAM_STAMP_MAX_SIZE = "paramStampMaxSize";

    private static final String PARAM_SAVE_LIST = "paramSaveList";

    /**
     * Only collage data is written here; the sticker objects are matched up again by generatedTime
     * on restore.
     */
    public void onSaveState(Bundle saveState) {
        if (layoutCenter != null) {
            saveState.putParcelable(PARAM_LAYOUT_CENTER, new com.welsatra.common.android.utils.graphics.Point(layoutCenter.x, layoutCenter.y));
        }
        saveState.putInt(PARAM_STAMP_MAX_SIZE, stampMaxSize);
        ArrayList<CollageStampObjSaveInstance> saveList = new ArrayList<CollageStampObjSaveInstance>();
        for (CollageStampObject collageStampObj : collageStampList) {
            saveList.add(new CollageStampObjSaveInstance(collageStampObj.generatedTime,
                    collageStampObj.getOriginalImagePath(), collageStampObj.getCroppedImagePath(),
                    collageStampObj.getPhotoStampEditParam(),
                    collageStampObj.collageStampImageView.getBorderParam(),
                    collageStampObj.getStampMatrix()));
        }
        // An empty list is not written, so restore reads null and stops after restoring the size
        // and centre.
        if (!saveList.isEmpty()) {
            saveState.putParcelableArrayList(PARAM_SAVE_LIST, saveList);
        }
    }

    public void onRestoreState(Bundle savedInstanceState) {
        com.welsatra.common.android.utils.graphics.Point layoutCenter = (com.welsatra.common.android.utils.graphics.Point) savedInstanceState
                .getParcelable(PARAM_LAYOUT_CENTER);
        if (layoutCenter != null) {
            this.layoutCenter = new Point(layoutCenter.x, layoutCenter.y);
        }
        // A missing key gives 0, so initStampMaxSize recomputes the size on the next add.
        stampMaxSize = savedInstanceState.getInt(PARAM_STAMP_MAX_SIZE, 0);
        List<CollageStampObjSaveInstance> savedList = savedInstanceState
                .getParcelableArrayList(PARAM_SAVE_LIST);
        if (savedList == null || savedList.isEmpty()) {
            return;
        }
        ArrayList<CollageStampObject> croppedStampObjList = new ArrayList<CollageStampObject>();
        for (CollageStampObjSaveInstance save : savedList) {
            // Only stickers that stampCtrl already holds are matched up; saved entries with no
            // match, or with a non-collage type, are skipped.
            StampObject stampObj = stampCtrl.findStampObjByGeneratedTime(save.generatedTime);
            if (stampObj == null || !stampObj.type.isCollageType()) {
                continue;
            }
            CollageStampObject collageStampObj = (CollageStampObject) stampObj;
            collageStampObj.setOriginalImagePath(save.imageFilePath);
            collageStampObj.setStampMatrix(save.getStampMatrix());
            BorderParam borderParam = save.borderParam;
            // A saved border param marks a cropped photo, whose bitmap is then reloaded through
            // the crop cache.
            if (borderParam != null) {
                collageStampObj.setCropedPhoto(true, borderParam, save.photoStampEditParam);
                croppedStampObjList.add(collageStampObj);
            } else {
                collageStampObj.setPhotoStampEditParam(save.photoStampEditParam);
            }
            // Matched stickers are added here without a duplicate check, so calling restore twice
            // would list them twice.
            collageStampList.add(collageStampObj);
        }
        replaceAllForCroppedPhoto(croppedStampObjList);
        invalidateAllCollageStamp();
    }
    
    public List<StampObject> getStampList() {
        return stampCtrl.stampList;
    }
    
    /**
     * Redraws through the shared stamp object controller, so ordinary stickers are redrawn too.
     */
    public void invalidate() {
        stampCtrl.getStampObjectCtrl().invalidate();
    }
    
}
