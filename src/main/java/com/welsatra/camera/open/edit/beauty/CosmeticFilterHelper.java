/*
 * Connects the beauty editor to the native CosmeticFilter. It holds the base bitmap and the face
 * landmarks, and runs retouch operations into bitmaps that callers pass in. A session starts with
 * setBaseImage and then startFaceDetection. That call loads the image, sets the undo buffer size,
 * and then either detects a face or pushes a saved region. Each process call sends the image again
 * when imageAngle is stale, and sends the region again when faceAngle is stale, so these two
 * fields record what the native side currently holds. Between startBatchProcess and
 * endBatchProcess, operations run on the target bitmap itself, with touch coordinates and face
 * region scaled by the batch factors.
 */
package com.welsatra.camera.open.edit.beauty;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.helper.CustomToastHelper;
import com.welsatra.camera.open.common.strategy.DeviceStrategy;
import com.welsatra.camera.open.common.util.YUVUtil;
import com.welsatra.common.android.image.HandyProfiler;
import com.welsatra.common.android.utils.util.BitmapEx;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.FaceDetector;
import com.elbenix.kale.android.camera.shooting.sticker.FaceDetectorHolder;
import com.nhn.android.common.image.filter.CosmeticFilter;
import com.nhn.android.common.image.filter.CosmeticFilter.FaceRegion;
import com.nhn.android.common.image.filter.CosmeticFilter.Operation;
import com.nhn.android.common.image.filter.TouchParams;
import com.uls.multifacetrackerlib.UlsMultiTracker;

import jp.naver.android.commons.lang.LogObject;

public class CosmeticFilterHelper {
    /**
     * Bundle keys used by onSaveInstanceState and onRestoreInstanceState, so that a recreated
     * screen can skip face detection.
     */
    private static final String KEY_FACE_DETECTION_RESULT = "beauty_key_face_detection_result";
    private static final String KEY_FACE_REGION = "beauty_key_face_region";
    /**
     * Sentinel that stays in faceDetectionResult until startFaceDetection, setFaceRegion or a
     * restore overwrites it.
     */
    private static final int FACE_DETECTION_NOT_DONE = -1000;
    private static final int INVALID_ANGLE = -1000;
    private static final LogObject LOG = BeautyCtrlImpl.LOG;
    private RectF leftEye;
    private RectF rightEye;
    private RectF mouth;
    private RectF chin;
    /**
     * Angle at which the face region was last pushed to the filter. INVALID_ANGLE forces the next
     * process call to push it again.
     */
    private int faceAngle = INVALID_ANGLE;
    /**
     * Angle at which the image was last sent to the filter. INVALID_ANGLE, set by setBaseImage,
     * forces the next process call to send it again.
     */
    private int imageAngle = INVALID_ANGLE;
    private int faceDetectionResult = FACE_DETECTION_NOT_DONE;
    private int imageWidth;
    private int imageHeight;

    /**
     * Canvas, paint and rotateBitmap are reused across calls so that the rotated path does not
     * allocate each time.
     */
    private Canvas tempCanvas = new Canvas();
    private Paint rotatePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap rotateBitmap;

    private Bitmap baseBitmap; // original bitamp
    private boolean isBatchProcess = false;
    private float scaleXForBatchProcess;
    private float scaleYForBatchProcess;
    /**
     * Last region detected, read back from the filter or restored from a Bundle. Batch mode and
     * endBatchProcess rely on it being set.
     */
    private CosmeticFilter.FaceRegion currentFaceRegion;
    private final CosmeticFilter filter = new CosmeticFilter();

    /**
     * Returns the operation unchanged when it has no touch params. Otherwise it scales a copy made
     * by Operation's copy constructor. With scaleX 0.5, a touch at X=400 with radius 40 becomes
     * X=200 with radius 20. The radius uses scaleX only.
     */
    private static Operation getScaledOperation(Operation operation, float scaleX, float scaleY) {
        if (operation.getTouchParams() == null) {
            return operation;
        }
        Operation newOperation = new Operation(operation);
        if (newOperation.getTouchParams() != null) {
            for (TouchParams touchParams : newOperation.getTouchParams()) {
                touchParams.X *= scaleX;
                touchParams.Y *= scaleY;
                touchParams.radius *= scaleX;
            }
        }
        return newOperation;
    }

    /**
     * Returns 1 when there is no base bitmap. In batch mode the target bitmap also serves as the
     * source, and the touch cache is released after each operation.
     */
    public int process(Operation operation, Bitmap tempTarget, boolean undoCommit) {
        if (isBatchProcess) {
            int ret = process(tempTarget, getScaledOperation(operation, scaleXForBatchProcess, scaleYForBatchProcess),
                    tempTarget, undoCommit);
            nativeReleaseTouchCache();
            return ret;
        }

        Bitmap backSource = baseBitmap;

        if (backSource == null) {
            return 1;
        }
        Bitmap cachedBack = backSource;
        if (cachedBack == null) {
            return 1;
        }
        return process(cachedBack, operation, tempTarget, undoCommit);
    }


    /**
     * Sends the image again when the cached angle differs or in batch mode. Because getFaceDegree
     * returns 0, a setBaseImage call (which sets imageAngle to INVALID_ANGLE) is what triggers the
     * resend outside batch mode.
     */
    private int process(Bitmap backSource, Operation operation, Bitmap tempTarget, boolean undoCommit) {
        int faceDegrees = getFaceDegree();
        LOG.debug("process 1 faceDegrees=" + faceDegrees + ", last faceAngle=" + faceAngle + ", imageAngle=" + imageAngle + " batch=" + isBatchProcess + ", leftEye=" + leftEye);
        if (imageAngle != faceDegrees || isBatchProcess) {
            Bitmap rotatedBitmap = BitmapEx.rotate(backSource, faceDegrees, false);
            LOG.debug("process 2 rotate bitmap=" + rotatedBitmap + ", " + backSource);
            nativeSetImage(rotatedBitmap);
            if (rotatedBitmap != backSource) {
                rotatedBitmap.recycle();
            }
            imageWidth = rotatedBitmap.getWidth();
            imageHeight = rotatedBitmap.getHeight();
            imageAngle = faceDegrees;
        }

        int ret;

        // Batch mode always pushes a region scaled from currentFaceRegion. The normal path pushes
        // only when faceAngle is stale.
        if (isBatchProcess) {
            setFaceRegionWithRotateForBatch(faceDegrees, backSource.getWidth() / 2, backSource.getHeight() / 2);
        } else {
            setFaceRegionWithRotate(faceDegrees, backSource.getWidth() / 2, backSource.getHeight() / 2);
        }
        LOG.debug("process 2 faceDegrees=" + faceDegrees + ", last faceAngle=" + faceAngle + ", imageAngle=" + imageAngle);

        // With no rotation, the filter writes straight into the caller's target.
        if (faceDegrees == 0) {
            LOG.debug("process no rotation");
            ret = nativeProcess(operation, tempTarget, undoCommit);
        } else {
            // The intermediate bitmap is created lazily and recreated only when the image size
            // changes.
            if (rotateBitmap == null) {
                LOG.debug("process rotation1");
                rotateBitmap = BitmapEx.createBitmap(imageWidth, imageHeight, tempTarget.getConfig());
            } else {
                if (rotateBitmap.getWidth() != imageWidth || rotateBitmap.getHeight() != imageHeight) {
                    rotateBitmap.recycle();
                    LOG.debug("process rotation2");
                    rotateBitmap = BitmapEx.createBitmap(imageWidth, imageHeight, tempTarget.getConfig());
                }
            }
            ret = nativeProcess(operation, rotateBitmap, undoCommit);
            tempCanvas.setBitmap(tempTarget);
            LOG.debug("process result=" + ret + ", " + imageWidth + ", " + imageHeight);
            tempCanvas.save();
            tempCanvas.rotate(imageAngle, imageWidth/ 2, imageHeight / 2);
            tempCanvas.drawBitmap(backSource, 0, 0, rotatePaint);
            tempCanvas.restore();
        }
        return ret;
    }

    /**
     * Must follow setBaseImage, because it sends baseBitmap to the filter and detects faces on it.
     * It returns the result and also stores it in faceDetectionResult for saving state.
     */
    public int startFaceDetection(Context context) {
        nativeSetUndoBufferSize(DeviceStrategy.strategy.getBeautyUndoSize());
        nativeSetImage(baseBitmap);
        imageAngle = getFaceDegree();
        HandyProfiler profiler = new HandyProfiler(LOG);
        LOG.debug("startFaceDetection currentFaceRegion " + BitmapEx.toString(baseBitmap) + ", " + currentFaceRegion);
        // A region that was restored or set earlier skips detection and goes straight to the
        // filter.
        if (currentFaceRegion == null) {
            faceDetectionResult = nativeStartFaceDetection(context);
        } else {
            faceDetectionResult = nativeSetFaceRegion(currentFaceRegion);
        }
        profiler.tockWithDebug("startFaceDetection " + faceDetectionResult);
        return faceDetectionResult;
    }

    /**
     * Reads the region from the filter into fr. Passing false means the eyes are swapped when
     * isTurningRight reports true for the current order.
     */
    public int getFaceRegion(FaceRegion fr) {
        int ret = nativeGetFaceRegion(fr);

        // Verify the face region by swapping eyes.
        swapEyesIfNecessary(fr, false);
        LOG.debug("getFaceRegion result ret=" + ret + ", " + fr);
        return ret;
    }

    /**
     * Passes copies, so later changes to fr do not alter the stored rects.
     */
    public void setFaceRegion(FaceRegion fr) {
        setFaceRegion(new RectF(fr.leftEye), new RectF(fr.rightEye), new RectF(fr.mouth), new RectF(fr.chin));
    }

    public void setFaceRegion(RectF leftEye, RectF rightEye, RectF mouth, RectF chin) {
        this.leftEye = leftEye;
        this.rightEye = rightEye;
        this.mouth = mouth;
        this.chin = chin;

        LOG.debug( "CosmeticFilterHelper.setFaceRegion " + leftEye + ", "
                    + rightEye + ", " + mouth + ", " + chin);
        // Don't call nativeSetFaceRegion here. We need to consider the angle.
        faceAngle = INVALID_ANGLE;
        // A manually set region counts as a successful detection.
        faceDetectionResult = 0;
    }

    public void releaseTouchCache() {
        nativeReleaseTouchCache();
    }

    /**
     * Resetting imageAngle makes the next process call send this bitmap to the filter.
     */
    public void setBaseImage(Bitmap base) {
        LOG.debug("set base 1 " + BitmapEx.toString(baseBitmap) + " -> " + BitmapEx.toString(base) + ", old angle=" + imageAngle);
        baseBitmap = base;
        imageAngle = INVALID_ANGLE;
        LOG.debug("set base 2 " + BitmapEx.toString(baseBitmap));
    }

    /**
     * Normalises every part so that none is taller than it is wide.
     */
    private static void adjustFaceRegion(FaceRegion fr) {
        ensureHorizontalRect(fr.leftEye);
        ensureHorizontalRect(fr.rightEye);
        ensureHorizontalRect(fr.mouth);
        ensureHorizontalRect(fr.chin);
    }

    private static boolean isTurningRight(Rect leftEye, Rect rightEye, Rect mouth) {
        // Centers for eyes and mouth
        int cx1 = leftEye.centerX();
        int cy1 = leftEye.centerY();
        int cx2 = rightEye.centerX();
        int cy2 = rightEye.centerY();
        int cx3 = mouth.centerX();
        int cy3 = mouth.centerY();

        // B-A
        int dx1 = cx2 - cx1;
        int dy1 = cy2 - cy1;

        // C-B
        int dx2 = cx3 - cx2;
        int dy2 = cy3 - cy2;

        // This compares the sign of the cross product of (B−A) and (C−B). For right eye (100,100),
        // left eye (200,100) and mouth (150,200): dx1=100, dy1=0, dx2=−50, dy2=100, so 10000 > 0
        // gives true.
        return dx1 * dy2 > dy1 * dx2;
    }

    // Returns true if eyes are swapped
    private static boolean swapEyesIfNecessary(FaceRegion fr, boolean angleLess90) {
        // The arguments go in as right eye, then left eye, then mouth. A swap happens when the
        // turning result differs from angleLess90. In the example above, true means no swap is
        // done with true, but a swap is done with false.
        boolean right = isTurningRight(fr.rightEye, fr.leftEye, fr.mouth);
        boolean swapped = right != angleLess90;
        if (swapped) {
            Rect temp = fr.rightEye;
            fr.rightEye = fr.leftEye;
            fr.leftEye = temp;
        }
        return swapped;
    }


    private static void ensureHorizontalRect(Rect rect) {
        // Swaps width and height around the centre when the rect is taller than wide. A 20×40 rect
        // centred at (50,50) becomes (30,40,70,60), which is 40×20. A rect that is already wide is
        // left as it is.
        int width = rect.width();
        int height = rect.height();
        int x = rect.centerX(), y = rect.centerY();
        if (width < height) {
            height /= 2;
            width /= 2;
            rect.set(x - height, y - width, x + height, y + width);
        }
    }

    private void mapRect(Matrix matrix, RectF src, Rect dst) {
        // Maps a copy so that the stored field stays in unrotated coordinates. The int casts
        // truncate toward zero.
        RectF tempRect = new RectF(src);
        matrix.mapRect(tempRect);
        dst.set((int) tempRect.left, (int) tempRect.top, (int) tempRect.right, (int) tempRect.bottom);
    }

    private void mapRectForBatch(Matrix matrix, Rect src, Rect dst) {
        // The temporary image is scaled down from the original image. Thus, we need
        // to scale down the face region of the original image.
        RectF tempRect = new RectF(src);
        // With scale 0.5, rect (100,200,300,400) becomes (50,100,150,200) before the rotation is
        // applied.
        tempRect.left *= scaleXForBatchProcess;
        tempRect.right *= scaleXForBatchProcess;
        tempRect.top *= scaleYForBatchProcess;
        tempRect.bottom *= scaleYForBatchProcess;
        matrix.mapRect(tempRect);
        dst.set((int) tempRect.left, (int) tempRect.top, (int) tempRect.right, (int) tempRect.bottom);
    }

    /** Use the rotated face region for result. */
    private void setFaceRegionWithRotate(int toAngle, float cx, float cy) {
        // We only need to set face region when angle is changed
        if (faceAngle == toAngle)
            return;
        // faceAngle is recorded even when no region exists yet. setFaceRegion later resets it to
        // INVALID_ANGLE, so the region still gets pushed once it is set.
        faceAngle = toAngle;
        if (leftEye == null) {
            // face detection not yet
            return;
        }

        FaceRegion tempFaceRegion = new FaceRegion();
        // Rotate using the matrix
        Matrix matrix = new Matrix();
        matrix.setRotate(toAngle, cx, cy);
        LOG.debug( "setFace before " + leftEye + ", " + rightEye + ", " + mouth + ", " + chin);
        mapRect(matrix, leftEye, tempFaceRegion.leftEye);
        mapRect(matrix, rightEye, tempFaceRegion.rightEye);
        mapRect(matrix, mouth, tempFaceRegion.mouth);
        mapRect(matrix, chin, tempFaceRegion.chin);

        LOG.debug( "setFace rotated " + toAngle + " region=" + tempFaceRegion.leftEye + ", "
                + tempFaceRegion.rightEye + ", " + tempFaceRegion.mouth + ", " + tempFaceRegion.chin);

        // Verify the face region
        adjustFaceRegion(tempFaceRegion);

        // True here means a face judged as turning right keeps its eye order.
        swapEyesIfNecessary(tempFaceRegion, true);

        LOG.debug("setFace verified " + tempFaceRegion.leftEye + ", " + tempFaceRegion.rightEye + ", " + tempFaceRegion.mouth + ", "
                + tempFaceRegion.chin);
        nativeSetFaceRegion(tempFaceRegion);

        // The region read back from the filter becomes currentFaceRegion, which is used for saved
        // state and batch processing.
        updateCurrentFaceRegion();
    }

    /** Use the rotated face region for result. */
    private void setFaceRegionWithRotateForBatch(int toAngle, float cx, float cy) {
        // Requires currentFaceRegion to be non-null. All six parts are scaled and rotated,
        // including face and nose, with no adjustment or eye swap.
        FaceRegion back = currentFaceRegion;
        LOG.debug("setFace before " + back);
        FaceRegion tempFaceRegion = new FaceRegion();
        // Rotate using the matrix
        Matrix matrix = new Matrix();
        matrix.setRotate(toAngle, cx, cy);
        mapRectForBatch(matrix, back.face, tempFaceRegion.face);
        mapRectForBatch(matrix, back.leftEye, tempFaceRegion.leftEye);
        mapRectForBatch(matrix, back.rightEye, tempFaceRegion.rightEye);
        mapRectForBatch(matrix, back.mouth, tempFaceRegion.mouth);
        mapRectForBatch(matrix, back.chin, tempFaceRegion.chin);
        mapRectForBatch(matrix, back.nose, tempFaceRegion.nose);

        LOG.debug( "setFace verified " + tempFaceRegion);
        nativeSetFaceRegion(tempFaceRegion);
    }

    public void release() {
        // Clears the base bitmap and the image held by the filter. The face region fields are
        // kept.
        setBaseImage(null);
        nativeSetImage(null);
    }

    /**
     * Only the scale factors are stored here. The image and the region are sent on each batch
     * process call.
     */
    public void startBatchProcess(Bitmap baseSource, float scaleX, float scaleY) {
        isBatchProcess = true;
        scaleXForBatchProcess = scaleX;
        scaleYForBatchProcess = scaleY;
        LOG.debug("process batch start " + scaleX + ", " + scaleY + ", faceRegion=" + currentFaceRegion);
    }

    public void endBatchProcess() {
        // Invalidating imageAngle makes the next normal process call send the base bitmap again in
        // place of the last batch target. The unscaled region is also restored in the filter.
        setBaseImage(baseBitmap);
        LOG.debug("process batch end faceRegion=" + currentFaceRegion);
        nativeSetFaceRegion(currentFaceRegion);
        isBatchProcess = false;
    }

    public void setCurrentFaceRegion(FaceRegion currentFaceRegion) {
        this.currentFaceRegion = currentFaceRegion;
    }

    private void updateCurrentFaceRegion() {
        FaceRegion fr = new FaceRegion();
        int ret = nativeGetFaceRegion(fr);
        LOG.debug("updateCurrentFaceRegion fr=" + fr + ", ret=" + ret);
        currentFaceRegion = fr;
    }

    public void onSaveInstanceState(Bundle bundle) {
        bundle.putParcelable(KEY_FACE_REGION, currentFaceRegion);
        bundle.putInt(KEY_FACE_DETECTION_RESULT, faceDetectionResult);
        LOG.debug("onSaveInstanceState " + currentFaceRegion + ", " + faceDetectionResult);
    }

    public void onRestoreInstanceState(Bundle bundle) {
        // A restored non-null region makes the next startFaceDetection skip detection.
        FaceRegion fr = bundle.getParcelable(KEY_FACE_REGION);
        faceDetectionResult = bundle.getInt(KEY_FACE_DETECTION_RESULT);
        LOG.debug("onRestoreInstanceState currentFaceRegion=" + fr + " " + faceDetectionResult);
        currentFaceRegion = fr;
    }

    /**
     * If the native library is missing, this logs, shows a warning toast and returns 2, the same
     * failure code used by the other wrappers.
     */
    private int nativeSetImage(Bitmap bitmapIn) {
        try {
            return filter.setImage(bitmapIn);
        }
        catch (UnsatisfiedLinkError e) {
            LOG.error("Native method not found. ", e);
            CustomToastHelper.showWarn(R.string.failed_to_load_filter_library);
            return 2;
        }
    }

    private int nativeProcess(Operation operation, Bitmap out, boolean undoCommit) {
        try {
            return filter.process(operation, out, undoCommit);
        }
        catch (UnsatisfiedLinkError e) {
            LOG.error("Native method not found. ", e);
            CustomToastHelper.showWarn(R.string.failed_to_load_filter_library);
            return 2;
        }
    }

    private int  nativeStartFaceDetection(Context context) {
        int ret, numberOfFaces;

        // Falls back to the Play services Vision detector when the tracker is disabled or not
        // ready.
        if (!FaceDetectorHolder.INSTANCE.isEnabled()) {
            return runFaceDetectionByVision(context);
        }

        if (FaceDetectorHolder.INSTANCE.buildTracker(context) == FaceDetectorHolder.Status.NOT_READY) {
            return runFaceDetectionByVision(context);
        }

        // The NV21 conversion needs even dimensions
        final int targetWidth = baseBitmap.getWidth() % 2 == 1 ? baseBitmap.getWidth() - 1 : baseBitmap.getWidth();
        final int targetHeight = baseBitmap.getHeight() % 2 == 1 ? baseBitmap.getHeight() - 1 : baseBitmap.getHeight();
        byte[] image = YUVUtil.getNV21(targetWidth, targetHeight, baseBitmap);

        UlsMultiTracker tracker = FaceDetectorHolder.INSTANCE.tracker;
        // Faces are first registered with the tracker and then fitted by update, and
        // FaceRegionBuilder reads the landmarks from that. At most one face is counted.
        tracker.findFacesAndAdd(
                image,
                targetWidth, targetHeight,
                0, UlsMultiTracker.ImageDataType.NV21
        );

        FaceRegion face = FaceRegionBuilder.buildFaceRegion(tracker, tracker.update(
                image,
                targetWidth, targetHeight,
                UlsMultiTracker.ImageDataType.NV21
        ));
        if (face == null) {
            numberOfFaces = 0;
        } else {
            numberOfFaces = 1;
        }

        // A missing face returns 2. On success, the face becomes currentFaceRegion and the result
        // is the filter's return code.
        if (numberOfFaces == 0) {
            LOG.error( "Face Detection Fail");
            ret = 2;
        } else {
            LOG.error( "Face Detection2 succeeded");
            setCurrentFaceRegion(face);
            ret = nativeSetFaceRegion(currentFaceRegion);
        }
        return ret;
    }

    /**
     * Uses single-image detection with all landmarks and no tracking.
     */
    private int runFaceDetectionByVision(Context context) {
        FaceDetector faceDetector = new FaceDetector.Builder(context)
                .setTrackingEnabled(false)
                .setLandmarkType(FaceDetector.ALL_LANDMARKS)
                .build();

        SafeFaceDetector safeFaceDetector = new SafeFaceDetector(faceDetector);
        int status;

        try {
            FaceRegion face = FaceRegionBuilder.buildFaceRegion(safeFaceDetector.detect(new Frame.Builder()
                    .setBitmap(baseBitmap)
                    .build()));
            if (face == null) {
                LOG.error("Face Detection1 Fail");
                status = 2;
            } else {
                LOG.error("Face Detection1 succeeded");
                setCurrentFaceRegion(face);
                status = nativeSetFaceRegion(currentFaceRegion);
            }
        } finally {
            // The detector is released in finally, so it is freed even if detection or region
            // building throws.
            safeFaceDetector.release();
        }

        return status;
    }

    /**
     * A missing native library is only logged here, without a toast or return code.
     */
    private void nativeReleaseTouchCache() {
        try {
            filter.releaseTouchCache();
        }
        catch (UnsatisfiedLinkError e) {
            LOG.error("Native method not found. ", e);
        }
    }


    private int nativeGetFaceRegion(FaceRegion region) {
        try {
            return filter.nativeGetFaceRegion(region);
        }
        catch (UnsatisfiedLinkError e) {
            LOG.error("Native method not found. ", e);
            return 2;
        }
    }

    private int nativeSetFaceRegion(FaceRegion region) {
        try {
            LOG.debug("nativeSetFaceRegion " + region);
            return filter.nativeSetFaceRegion(region);
        }
        catch (UnsatisfiedLinkError e) {
            LOG.error("Native method not found. ", e);
            return 2;
        }
    }

    private void nativeSetUndoBufferSize(int size) {
        try {
            filter.nativeSetUndoBufferSize(size);
        }
        catch (UnsatisfiedLinkError e) {
            LOG.error("Native method not found. ", e);
        }
    }

    /**
     * Always 0, so processing takes the unrotated branch and imageAngle becomes 0 after
     * startFaceDetection.
     */
    private int getFaceDegree() {
        return 0;
    }

}
