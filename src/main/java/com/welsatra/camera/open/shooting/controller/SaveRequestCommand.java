/*
 * Saves a captured photo from a background runnable. A single-section shot is saved directly. A
 * multi-section collage is built up in one shared bitmap: the first shot allocates the canvas held
 * by the saving image, each shot draws its cropped, rotated and scaled picture into its own
 * section, and the last shot saves the result. Saving downsizes the bitmap when needed, fills the
 * request's response and can launch the edit screen, handing off to it through SaveTaskAdjuster.
 * It then writes the image with EXIF data and reports success or failure on the main thread.
 */
package com.welsatra.camera.open.shooting.controller;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.location.Location;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.activity.EditActivity;
import com.welsatra.camera.open.activity.param.EditParam;
import com.welsatra.camera.open.activity.param.RequestConst;
import com.welsatra.camera.open.common.exception.SaveException;
import com.welsatra.camera.open.common.helper.ExifHelper;
import com.welsatra.camera.open.common.helper.GlobalProfileHelper;
import com.welsatra.camera.open.common.preference.SavePreference;
import com.welsatra.camera.open.common.preference.SavePreferenceAsyncImpl;
import com.welsatra.camera.open.common.util.CameraBitmapSaver;
import com.welsatra.camera.open.common.util.LocationUtil;
import com.welsatra.camera.open.common.util.MainHandler;
import com.welsatra.camera.open.common.util.PathInfo;
import com.welsatra.camera.open.common.util.PhotoBitmapOperator;
import com.welsatra.camera.open.common.util.PhotoBitmapOperatorImpl;
import com.welsatra.camera.open.edit.model.PhotoInputType;
import com.welsatra.camera.open.edit.util.EditImageCache;
import com.welsatra.camera.open.shooting.model.ExifInfo;
import com.welsatra.camera.open.shooting.model.ExifLocation;
import com.welsatra.camera.open.shooting.model.Orientation;
import com.welsatra.camera.open.shooting.model.SectionGuideInfo;
import com.welsatra.camera.open.shooting.model.SectionPathBuilder;
import com.welsatra.common.android.image.HandyProfiler;
import com.welsatra.common.android.image.ImageUtils;
import com.welsatra.common.android.utils.util.BitmapEx;
import com.welsatra.common.android.utils.util.GraphicUtils;
import com.welsatra.common.android.utils.util.NeloLogHelper;
import com.welsatra.common.android.utils.widget.CustomAlertDialog;

import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;

public class SaveRequestCommand implements Runnable {

    static final LogObject LOG = SaveRequest.LOG;
    /**
     * Section paths are built in this orientation, and the collage's saved orientation is measured
     * relative to it.
     */
    static final Orientation BASE_ORIENTATION = Orientation.PORTRAIT_0;
    SavePreference savePref = SavePreferenceAsyncImpl.instance();
    private SaveRequest req;
    private SectionGuideInfo info;
    private SaveRequest.SaveParam param;
    private CameraImageSaver.SavingImage savingImage;
    /**
     * Filtering and dithering smooth the section bitmaps, which are scaled and rotated when drawn.
     */
    private Paint sectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

    public SaveRequestCommand(SaveRequest req, CameraImageSaver.SavingImage savingImage) {
        this.req = req;
        this.param = req.param;
        this.savingImage = savingImage;
        info = this.req.info;
    }

    @Override
    public void run() {
        if (AppConfig.isDebug()) {
            LOG.info("=== SaveRequestCommand.run " + req);
        }
        // A single section skips the shared canvas. For collages the order matters: the canvas is
        // allocated before drawing, and saving comes after drawing, so the last shot's section is
        // included.
        if (info.isSingleSection()) {
            saveSingleSection();
            return;
        }

        final HandyProfiler p = new HandyProfiler(LOG);
        buildImageIfFirstShot();

        drawSection();

        saveImageIfLastShot();

        p.tockWithInfo("handleSaveRequest " + info.isLastShot());
    }

    private void drawSection() {
        int width = savingImage.getWidth();
        int height = savingImage.getHeight();
        // The path is built at the size of the shared canvas, so its bounds are in canvas pixels.
        Path sectionPath = info.getCurrentSection().buildPath(width, height, BASE_ORIENTATION);
        RectF bounds = new RectF();
        sectionPath.computeBounds(bounds, true);
        RectF ceilBounds = GraphicUtils.ceilRectF(bounds);

        if (AppConfig.isDebug()) {
            LOG.info("section " + info);
            LOG.info(String.format("bounds ceil (%s -> %s)", bounds, ceilBounds));
        }

        Bitmap bm = populateTargetImage();
        Bitmap refBm = buildCroppedSectionBitmap(info, bm);
        Orientation orientation = Orientation.getOrientation(info.getDegree());
        // A landscape shot is rotated before drawing, so the cropped image's height maps to the
        // section width. For example, with bounds 540x960 and a 1920x1080 landscape crop, xScale =
        // 540/1080 = 0.5 and yScale = 960/1920 = 0.5.
        float xScale = ceilBounds.width() / (orientation.isLandscape ? refBm.getHeight() : refBm.getWidth());
        float yScale = ceilBounds.height() / (orientation.isLandscape ? refBm.getWidth() : refBm.getHeight());
        // rotate the cropped image around its center, then scale it to cover the section bounds and move it there
        Matrix m = new Matrix();
        float refCenterX = refBm.getWidth() / 2;
        float refCenterY = refBm.getHeight() / 2;
        // The center is moved to the origin and rotated. It is then translated back by half the
        // rotated size (width and height swapped for landscape), so the rotated image starts at
        // the origin before scaling.
        m.postTranslate(-refCenterX, -refCenterY);
        m.postRotate(orientation.degree);
        m.postTranslate(orientation.isLandscape ? refCenterY : refCenterX, orientation.isLandscape ? refCenterX : refCenterY);
        // Taking the larger scale makes the image cover the section on both axes. For example,
        // bounds 500x1000 and a 1000x1000 crop give 0.5 and 1.0; scale 1.0 fills the height and
        // overflows the width.
        float scale = Math.max(xScale, yScale);
        m.postScale(scale, scale);
        m.postTranslate(ceilBounds.left, ceilBounds.top);

        // No clip is set on this canvas, so any overflow from the cover scale is drawn too.
        new Canvas(savingImage.bitmap).drawBitmap(refBm, m, sectionPaint);
    }

    private Bitmap buildCroppedSectionBitmap(SectionGuideInfo info, Bitmap bitmap) {
        SectionPathBuilder pathBuilder = new SectionPathBuilder(info, bitmap.getWidth(), bitmap.getHeight(), BASE_ORIENTATION);
        android.graphics.Rect r = pathBuilder.getCropRect();
        // Width and height are capped at the bitmap's size.
        return BitmapEx.createBitmap(bitmap, r.left, r.top, Math.min(r.width(), bitmap.getWidth()), Math.min(r.height(), bitmap.getHeight()));
    }

    /**
     * Crops the filtered bitmap with the landscape crop rect; axes are swapped unless saving without filter.
     */
    Bitmap makeTargetImage() {
        Matrix m = new Matrix();
        // The mirror matrix is applied during the crop itself, so the result is already flipped.
        updateMatrix(m);
        Rect r = this.param.cropRectInLandscape;
        if (this.param.needToSaveWithoutFilter) {
            return BitmapEx.createBitmap(this.req.filteredBitmap, r.left, r.top, r.width(), r.height(), m, true);
        }
        return BitmapEx.createBitmap(this.req.filteredBitmap, r.top, r.left, r.height(), r.width(), m, true);
    }

    private void updateMatrix(Matrix m) {
        // The mirrored axis depends on orientation: y for landscape, x otherwise.
        if (this.param.needToFlipAtPreview() == false) {
            return;
        }
        Orientation orientation = Orientation.getOrientation(this.param.getOrientation());
        if (orientation.isLandscape) {
            m.postScale(1, -1);
        } else {
            m.postScale(-1, 1);
        }
    }

    Bitmap populateTargetImage() {
        // A null here passes through adjustBitmap unchanged. saveImage then decodes the preview
        // for the edit cache instead.
        if (this.req.filteredBitmap == null) {
            return null;
        }
        return makeTargetImage();
    }

    /*************************************************************************************************
     * Save Module
     *************************************************************************************************/

    private void saveOriginalImage(PhotoBitmapOperator pbo, byte[] data, Bitmap saveTarget, int orientation) {
        // EXIF is read from the request's raw capture data and then adjusted.
        ExifInfo exifInfo = ExifHelper.getExifInfoFromImageData(this.req.data);
        exifInfo.setOrientation(orientation);
        // The filtered output can differ in size from the capture, so the EXIF dimensions are
        // replaced with the saved bitmap's.
        if (this.param.needToSaveWithoutFilter == false) {
            exifInfo.imageWidth = saveTarget.getWidth();
            exifInfo.imageLength = saveTarget.getHeight();
        }

        if (savePref.isTakenPhotoGPSInfoSaving()) {
            Location location = new LocationUtil().getCurrentLocation();
            if (location != null) {
                exifInfo.location = new ExifLocation(location);
            }
        }
        // saveTaken takes the bitmap from the request, so the adjusted target must be stored there
        // first.
        this.req.filteredBitmap = saveTarget;
        pbo.saveTaken(this.req, exifInfo);
    }

    /**
     * Result carried back on the request: the bitmap to save, its orientation and the destination
     * path info.
     */
    static public class SaveResponse {
        public Bitmap bitmap;
        public int orientation;
        public PathInfo pathInfo;

        public void setPathInfo(PathInfo pathInfo) {
            this.pathInfo = pathInfo;
        }
    }


    int getOrientation() {
        // The whole collage takes the first shot's orientation, relative to the base orientation.
        return this.info.firstShotOrientation.degree - BASE_ORIENTATION.degree;
    }

    private void saveImageIfLastShot() {
        if (this.info.isLastShot() == false) {
            return;
        }
        saveImage(savingImage.bitmap, getOrientation());
    }

    private Bitmap adjustBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        final boolean isCollageCamera = this.param.tc.cp.getCameraLaunchType().isCollageMode();
        // Downscaling applies only to preview captures whose original resolution setting is
        // medium, or to collage mode.
        if (this.param.isPreviewCapture && (this.savePref.getPhotoResolution(SavePreference.PhotoType.ORIGINAL).isMedium() || isCollageCamera)) {
            final int taekeSize = TakeModel.getMaxSize(this.param.tc.cp.getCameraLaunchType().isCollageMode());
            final float scale = (float) taekeSize / Math.max(bitmap.getWidth(), bitmap.getHeight());
            // The image is never enlarged. For example, with a max size of 1600, a 3200x2400
            // bitmap gets scale 0.5 and becomes 1600x1200, while an 800x600 bitmap gets 2.0 and is
            // returned as is. A non-positive scale also returns the input.
            if (scale >= 1 || scale <= 0) {
                return bitmap;
            }
            final Matrix m = new Matrix();
            m.postScale(scale, scale);
            bitmap = BitmapEx.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        }
        return bitmap;
    }

    private void saveImage(final Bitmap bitmap, final int orientation) {
        final HandyProfiler p = new HandyProfiler(LOG);

        final Bitmap saveTarget = adjustBitmap(bitmap);
        // The path info is built before saving, so its uri can be handed to the edit screen
        // afterwards.
        final PathInfo pathInfo = CameraBitmapSaver.buildPathInfo();
        this.req.response = new SaveResponse();
        this.req.response.setPathInfo(pathInfo);
        this.req.response.bitmap = saveTarget;
        this.req.response.orientation = orientation;

        // The edit cache gets an upright copy: the save target rotated by the response
        // orientation, or a decoded preview when no bitmap exists.
        if (param.isTimeToRunEditAfterShot) {
            Bitmap cacheBitmap = this.req.response.bitmap;
            if (cacheBitmap == null) {
                cacheBitmap = this.req.decodePreviewImageForEdit();
            } else {
                cacheBitmap = ImageUtils.rotate(cacheBitmap, this.req.response.orientation, false);
            }
            EditImageCache.push(cacheBitmap);
            // The activity must be started on the main thread. This save thread then blocks for up
            // to 10 seconds until the edit screen signals it is ready, and only then writes the
            // file.
            MainHandler.handler.post(new Runnable() {
                @Override
                public void run() {
                    param.tc.vm.resetReserved = true;
                    GlobalProfileHelper.INSTANCE.tock("runEditActivity");
                    GlobalProfileHelper.INSTANCE.tick();

                    EditParam ep = new EditParam(param.tc.cp);
                    // shooting launch
                    ep.photoInputType = PhotoInputType.CAMERA;

                    // shooting to edit
                    Intent intent = new Intent(param.tc.owner, EditActivity.class);
                    intent.putExtra("edit", ep);

                    param.tc.owner.startActivityForResult(intent, RequestConst.REQ_EDIT);
                }
            });

            SaveTaskAdjuster.INSTANCE.waitUntilEditReady();
        }

        final PhotoBitmapOperator pbo = new PhotoBitmapOperatorImpl(this.param.context, this.param.tc.cp.isExternalRequest());

        Exception e = null;
        try {
            byte[] data = null;
            // Only single-section saves pass the raw capture bytes; collages pass null.
            if (this.info.isSingleSection()) {
                data = this.req.data;
            }
            saveOriginalImage(pbo, data, saveTarget, orientation);

        } catch (Exception e1) {
            e = e1;
            LOG.warn(e);
        } finally {
            // Placed in finally so the edit screen waiting on saveReady is released even when
            // saving throws. The uri comes from the path info built before the save.
            if (this.param.isTimeToRunEditAfterShot) {
                SaveTaskAdjuster.INSTANCE.savedUri = this.req.response.pathInfo.uri;
                SaveTaskAdjuster.INSTANCE.notifySaveReady();
            }
            if (AppConfig.isDebug()) {
                p.tockWithDebug("saveImage " + BitmapEx.toString(saveTarget));
            }
        }

        final Exception finalE = e;
        MainHandler.handler.post(new Runnable() {
            @Override
            public void run() {
                // The preview dialog appears only for collages, and only when the camera stays
                // open.
                if (req.isTimeToLeaveCamera() == false && req.info.isSingleSection() == false) {
                    param.tc.takeMain.ctrl.showPreviewDialog(saveTarget, orientation);
                }

                runResultOnUiThread(pbo, finalE);
            }
        });
    }

    private void runResultOnUiThread(PhotoBitmapOperator pbo, Exception e) {
        // Success needs both no exception and a recorded saved-image info.
        final boolean saved = (e == null && pbo.getLastOriginalSavedImageInfo() != null);

        this.param.cameraCtrl.onPictureSavedExternal(saved, pbo.getLastOriginalSavedImageInfo());
        // The pending-save count is decreased whether or not the save succeeded.
        this.req.decreaseSavingImage();

        if (saved == false) {
            final SaveException saveException = SaveException.build(false, e);
            // A failure with no exception, meaning no saved-image info was recorded, is classed as
            // TAKE_FAIL.
            if (e == null) {
                saveException.type = SaveException.Type.TAKE_FAIL;
            }
            NeloLogHelper.sendWarn(saveException);
            new CustomAlertDialog.Builder(this.param.tc.owner) //
            .contentText(saveException.getMessage()) //
            .positiveText(R.string.ok).show();
            LOG.error(e);
        }
    }

    /*************************************************************************************************
     * Bitmap Module
     *************************************************************************************************/

    private void buildImageIfFirstShot() {
        if (this.info.isFirstShot() == false) {
            return;
        }
        boolean isCollColllageCameraCuzBitmapCrashForIsVideoMode = this.param.tc.cp.getCameraLaunchType().isCollageMode();
        // The canvas height is the max size and the width is scaled by the aspect ratio. For
        // example, a max size of 2000 and ratio 0.75 give a 1500x2000 canvas.
        int width = Math.round(TakeModel.getMaxSize(isCollColllageCameraCuzBitmapCrashForIsVideoMode) * this.info.aspectRatio);
        final int height = TakeModel.getMaxSize(isCollColllageCameraCuzBitmapCrashForIsVideoMode);
        this.savingImage.bitmap = BitmapEx.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        if (AppConfig.isDebug()) {
            LOG.info("buildBitmapIfFirstShot " + BitmapEx.toString(this.savingImage.bitmap));
        }

    }

    private void saveSingleSection() {
        // A single shot uses its own request orientation rather than a first-shot orientation.
        int orientation = this.param.getOrientation();
        Bitmap bitmap = populateTargetImage();
        saveImage(bitmap, orientation);
    }
}
