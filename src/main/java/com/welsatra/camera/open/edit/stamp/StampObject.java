/*
 * Places one stamp on an editing surface and keeps its look and position. It owns a StampImageView
 * and a hidden twin ImageView in the parent layout, and it loads the stamp image in one of three
 * ways: Glide for static and date/time stamps, a decode into a BitmapHolderDrawable for animated
 * stamps, or MyStampHelper for older stamp paths. Geometry is held in stampMatrix (image pixels to
 * stamp space) together with center, zoomLevel and absRotateAngle, which move, rotate, zoom and
 * flip update together; updateDrawing chains stampMatrix with screenScaleMatrix and hands the
 * result to the view. Touch input enters through scaleAndRotate or scaleAndRotateForMultiTouch,
 * which drop noisy steps and snap to scale and rotation ticks. The nested Builder restores a saved
 * stamp: it builds the geometry first and only then starts loading, and drawStamp and drawFrame
 * later re-render the image or the current animation frame onto an outside canvas through
 * calcMatrix.
 */
package com.welsatra.camera.open.edit.stamp;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.welsatra.camera.open.common.preference.EditPreferenceAsyncImpl;
import com.welsatra.camera.open.common.util.ELog;
import com.welsatra.camera.open.edit.controller.BHSTTransformation;
import com.welsatra.camera.open.edit.controller.DateTimeStampTransformation;
import com.welsatra.camera.open.edit.helper.MyStampHelper;
import com.welsatra.camera.open.edit.helper.TickHelper;
import com.welsatra.camera.open.edit.model.DetailProperties;
import com.welsatra.camera.open.edit.model.EditType;
import com.welsatra.camera.open.edit.model.Size;
import com.welsatra.camera.open.edit.model.TextInfo;
import com.welsatra.camera.open.edit.text.TextColorCtrl;
import com.welsatra.camera.open.edit.widget.StampImageView;
import com.welsatra.camera.open.resource.model.DownloadType;
import com.welsatra.camera.open.resource.model.stamp.Stamp;
import com.welsatra.camera.open.resource.model.stamp.StampType;
import com.welsatra.common.android.image.SafeBitmap;
import com.welsatra.common.android.utils.helper.EndAnimatorListener;
import com.welsatra.common.android.utils.helper.HandyAsyncCommandEx;
import com.welsatra.common.android.utils.helper.HandyAsyncTaskEx;
import com.welsatra.common.android.utils.helper.ImageCacheHelper;
import com.welsatra.common.android.utils.helper.ThreadingPolicy;
import com.welsatra.common.android.utils.helper.TouchHelper;
import com.welsatra.toybox.decoder.NBitmapAnimation;
import com.welsatra.toybox.decoder.NBitmapFactory;
import com.welsatra.toybox.drawablefactory.BitmapAnimationListener;
import com.welsatra.toybox.drawablefactory.BitmapHolder;
import com.welsatra.toybox.drawablefactory.BitmapHolderDrawable;
import com.welsatra.toybox.drawablefactory.BitmapWrapper;
import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.util.concurrent.ExecutionException;

import jp.naver.android.commons.lang.LogObject;
import jp.naver.android.commons.lang.StringUtils;

/**
 * Instances come only from Builder, because the constructor is protected. Subclasses can swap in
 * their own view through constructStampImageView and their own object through
 * Builder.constructStampObject.
 */
public class StampObject {

    private static final LogObject LOG = new LogObject("njapp");

    /**
     * Lower size bound, as a fraction of the initial zoom level; applyZoomLimit enforces it only
     * for uniform zooms. With an initial level of 0.8, the stamp cannot shrink below 0.08.
     */
    private static final float STAMP_MIN_SCALE_LIMIT = 0.1f;

    public Stamp stampItem;

    /**
     * Maps image pixels to stamp-space coordinates, before the screen mapping is applied. It is
     * built as scale, then a translate that puts the scaled image's middle on center, then a
     * rotate about center. Any geometry change must keep it consistent with center, zoomLevel and
     * absRotateAngle.
     */
    protected Matrix stampMatrix = new Matrix();
    /**
     * Maps stamp space to view space; it is set by applyScale, resetScale or the Builder. moveArea
     * divides by both of its scale entries, while getScreenScale reads only the X entry.
     */
    private Matrix screenScaleMatrix = new Matrix();

    /**
     * Signed scale per axis relative to image pixels; a negative x means the stamp is mirrored
     * horizontally (see flip and isHorizontalFlip). zoom multiplies it by each ratio it applies.
     */
    protected PointF zoomLevel = new PointF(); // 현재 스탬프 사이즈
    /**
     * processScaling snaps the stamp back to this size when a pinch step lands within the tick
     * tolerance. Builder fills it from the saved values, or else from the rebuilt zoomLevel.
     */
    private PointF tickZoomLevel = new PointF(); // 현재 틱 스탬프 사이즈 (틱일때 이 사이즈로 변경 되기때문에 이값을 저장해 놓는다)

    /**
     * Stamp centre in stamp space, the coordinates stampMatrix produces. Builder converts the view
     * coordinate it receives through the inverse screen matrix before storing it here.
     */
    public PointF center;

    /**
     * Set to null only when the runnable posted by destroy runs, which is why most methods return
     * early on null.
     */
    public StampImageView stampImageView;
    public boolean isVisible;
    /**
     * Set to true only by hide when it is called with isPause true; show does not reset it.
     */
    public boolean isPause;

    /**
     * Normalised through TickHelper.getNormalizedAngle after each change. zoom removes this
     * rotation and then applies it again, so scaling happens along the stamp's own axes.
     */
    public float absRotateAngle; // 최종 Rotate 값을 가지고 있다

    /**
     * Recomputed on each processRotation call from the current focus rect, the flip state and the
     * dragged handle.
     */
    private float defaultRightTopAngle = 0; // 터치 시작할때 스탬프의 오른쪽 상단 포인트의 초기 앵글값

    private boolean previewMode;
    private BitmapAnimationListener bitmapAnimationListener;
    /**
     * Hidden twin view, added directly after stampImageView. prepareAnimation shows it with a copy
     * of the stamp's image and matrix so a view Animation can run without moving the real stamp,
     * and finishAnimation hides it again.
     */
    private ImageView animationImageView;

    public EditType type;

    public String imgUrl;
    public String originalImgUrl; // 보정이 적용된 가공된 imgUrl 에 대한 오리지널.

    public String nStatItemCode;

    // TODO 해당 생성시간은 고유한 값이 아닙니다.
    public long generatedTime = 0;

    // to apply color effect
    private DetailProperties detailProperties = new DetailProperties();

    /**
     * When true, show stops sending a downloadable item with no local file to download, and
     * Builder may keep the saved imageUri as imgUrl.
     */
    public boolean isManualEditStamp = false;

    /*tickHandler*/
    private boolean isEnableRotate = true;

    /**
     * init adds both views to this layout; destroy removes the stamp view later through a posted
     * runnable.
     */
    private ViewGroup parentLayout;

    /**
     * Defaults to -1 and is passed to aniStart when an animated drawable is attached in
     * StampLoadCommand.onResult.
     */
    private int playCount = -1;

    public TextInfo textInfo = new TextInfo();

    String TAG = "saveHelp";

    public interface OnErrorListener {
        /**
         * No-op default, so errorListener can be called without a null check;
         * Builder.onErrorListener turns a null argument into this value.
         */
        OnErrorListener NULL = () -> {
        };

        void onLoadError();
    }

    private OnErrorListener errorListener = OnErrorListener.NULL;

    public interface OnRotateListener {
        void onRotate(StampObject object, float angle);
    }

    /**
     * Optional listener; only rotateAbs notifies it, and only when fireEvent is true.
     */
    private OnRotateListener onRotateListener;

    /**
     * Order matters here. init needs the parent layout, and stampItem must be assigned before
     * getInitialZoomLevel reads it. drawingInfo is created only for ANIMATED stamps and stays null
     * for every other type. Angle, screen matrix and stampMatrix are filled in afterwards by
     * Builder.build.
     */
    protected StampObject(Builder builder) {
        init(builder.parentLayout, builder.savedType, builder.coord);

        stampItem = builder.savedStampItem;

        float initialZoomLevel = getInitialZoomLevel();
        zoomLevel.set(initialZoomLevel, initialZoomLevel);

        imageWidth = stampItem.getEffectiveWidth();
        imageHeight = stampItem.getEffectiveHeight();

        errorListener = builder.onErrorListener;

        if (stampItem.stampType == StampType.ANIMATED) {
            drawingInfo = new BitmapHolderDrawable.AnimationDrawingInfo();
        }
    }


    /**
     * Adds the stamp view and then the hidden animation view, both at MATCH_PARENT. Each view
     * therefore spans the whole parent and places its image purely through its image matrix
     * (ScaleType.MATRIX). center starts as the raw coordinate, and Builder.build converts it
     * afterwards.
     */
    private void init(
            ViewGroup parentLayout,
            EditType type,
            Point point
    ) {
        Context context = parentLayout.getContext();

        stampImageView = constructStampImageView(context);
        stampImageView.setScaleType(ImageView.ScaleType.MATRIX);

        animationImageView = new ImageView(context);
        animationImageView.setScaleType(ImageView.ScaleType.MATRIX);
        animationImageView.setVisibility(View.GONE);

        this.parentLayout = parentLayout;
        parentLayout.addView(stampImageView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        parentLayout.addView(animationImageView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        this.isVisible = true;
        this.type = type;

        center = new PointF();
        center.set(point.x, point.y);
    }

    @TargetApi(16)
    public void startSelectAnimation() {
        // Below API 16 the pop effect is skipped entirely. Otherwise the view scales to 110%
        // around center in 100 ms, and the end action reuses the same animator to scale back to
        // 100%.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return; // low end, skip
        }

        stampImageView.setPivotX(center.x);
        stampImageView.setPivotY(center.y);
        ViewPropertyAnimator animator = stampImageView.animate();
        animator.setDuration(100);
        animator.scaleX(1.1f);
        animator.scaleY(1.1f);
        animator.withEndAction(() -> {
            animator.scaleX(1f);
            animator.scaleY(1f);
            animator.start();
        });
        animator.start();
    }

    protected StampImageView constructStampImageView(Context context) {
        return new StampImageView(context);
    }

    /**
     * Returns the horizontal scale entry of screenScaleMatrix. Builder.build divides restored zoom
     * levels by it when isBringScale is set.
     */
    public float getScreenScale() {
        float[] values = new float[9];
        screenScaleMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Downloadable items are also multiplied by StampCtrl.screenSizeRatio; for example, scale 0.5
     * with a ratio of 2 gives 1.0. applyZoomLimit bases both its minimum and its maximum on this
     * value, so the constructor and each zoom depend on it.
     */
    private float getInitialZoomLevel() {
        if (stampItem.isDownloadableItem) {
            return stampItem.getEffectiveScale() * StampCtrl.screenSizeRatio;
        }

        return stampItem.getEffectiveScale();
    }

    public void startDownload() {
        // A local file goes straight to download. Otherwise show(String) chooses between download
        // and the older my-stamp loader.
        if (new File(stampItem.getImageUrl()).exists()) {
            download(stampItem.getImageUrl());
        } else {
            show(stampItem.getImageUrl());
        }
    }

    /**
     * Shared by all stamps and created lazily from the context of the first stamp view that needs
     * it.
     */
    private static DateTimeStampMaker dateTimeStampMaker;

    private DateTimeStampMaker getDateTimeStampMaker() {
        if (dateTimeStampMaker == null) {
            dateTimeStampMaker = new DateTimeStampMaker(stampImageView.getContext());
        }

        return dateTimeStampMaker;
    }

    // TODO imageUrl 은 isImage인 경우, 즉 다운로드 받은 컨텐츠이다.
    public void download(String imageUrl) {
        // Animated stamps are sent to loadMotion, which ignores imageUrl and reads the stamp
        // item's own paths.
        if (stampItem.stampType == StampType.ANIMATED) {
            loadMotion();
            return;
        }

        // Non-animated stamps load through Glide at original size, with no disk cache and no fade.
        // The current drawable serves as placeholder, so the old image stays on screen until the
        // new one arrives.
        DrawableRequestBuilder builder = Glide.with(stampImageView.getContext()).load(imageUrl);
        builder.placeholder(stampImageView.getDrawable());

        builder.diskCacheStrategy(DiskCacheStrategy.NONE);
        builder.override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
        builder.dontAnimate();

        // IMAGE stamps get a BHST transform, and skip the memory cache, only when the detail
        // properties were changed.
        if (stampItem.stampType == StampType.IMAGE) {
            if (detailProperties.isPropertiesChanged()) {
                builder.bitmapTransform(new BHSTTransformation(stampImageView.getContext(), detailProperties));
                builder.skipMemoryCache(true);
            }
        } else {
            // Any other stamp type is rendered by DateTimeStampTransformation from the stamp item
            // and its detail properties, and is never cached, so the bitmap is regenerated on each
            // load.
            builder.bitmapTransform(new DateTimeStampTransformation(stampImageView.getContext(), getDateTimeStampMaker(), stampItem, detailProperties));
            builder.diskCacheStrategy(DiskCacheStrategy.NONE);
            builder.skipMemoryCache(true);
        }

        builder.into(stampImageView);
    }

    public void show() {
        show(imgUrl);
    }

    /**
     * If originalImgUrl exists as a local file, startDownload reloads from the stamp item's image
     * URL; otherwise the show path runs with originalImgUrl.
     */
    public void showOriginal() {
        if (new File(originalImgUrl).exists()) {
            startDownload();
        } else {
            show(originalImgUrl);
        }
    }

    // TODO move stampObject-glide-module.
    private class StampLoadCommand implements HandyAsyncCommandEx {

        /**
         * Decodes an animated stamp file into a BitmapHolderDrawable. HandyAsyncTaskEx runs
         * executeExceptionSafely and then reports through onResult, which attaches the drawable to
         * the view.
         */
        public BitmapHolderDrawable drawable;

        private final File file;

        public StampLoadCommand(File file) {
            this.file = file;
        }


        @Override
        public boolean executeExceptionSafely() throws Exception {
            // Decodes the whole file with NBitmapFactory and wraps the result into a drawable tied
            // to the view's resources.
            BitmapWrapper bitmapWrapper = BitmapWrapper.wrap(NBitmapFactory.decodeFile(file.toString()));
            BitmapHolder bitmapHolder = new BitmapHolder(bitmapWrapper);
            drawable = new BitmapHolderDrawable(bitmapHolder, stampImageView.getResources());
            return true;
        }

        @Override
        public void onResult(boolean success, Exception e) {
            // On failure the exception, if any, is printed and errorListener is told; that
            // listener is the no-op NULL listener unless one was set.
            if (!success) {
                if (e != null) {
                    e.printStackTrace();
                }

                errorListener.onLoadError();
                return;
            }

            // The stamp was destroyed while decoding, so nobody owns the new drawable; it is
            // released here so its bitmaps are freed.
            if (stampImageView == null) { // destroyed
                drawable.release();
                return;
            }
            // The previous animated drawable is released (posted) before it is replaced. Playback
            // then starts with playCount, which is -1 unless set, and the listener is attached.
            releaseAnimatedStamp();
            stampImageView.setImageDrawable(drawable);
            drawable.aniStart(playCount);
            drawable.aniSetListener(bitmapAnimationListener);
        }
    }

    private void loadMotion() {
        // A local file is decoded on the GIF executor. Otherwise Glide only downloads the server
        // image to a file, and the decode then runs through executeOnMultiThreaded.
        final File file = new File(stampItem.getImageUrl());

        if (file.exists()) {
            HandyAsyncTaskEx task = new HandyAsyncTaskEx(new StampLoadCommand(file));
            task.executeOnExecutor(ThreadingPolicy.GIF_LOAD_EXECUTOR);
        } else {
            Glide.with(stampImageView.getContext())
                    .load(stampItem.getServerImageUrl())
                    .downloadOnly(new SimpleTarget<File>() {
                        @Override
                        public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                            HandyAsyncTaskEx task = new HandyAsyncTaskEx(new StampLoadCommand(resource));
                            task.executeOnMultiThreaded();
                        }
                    });
        }
    }

    public void setPreviewMode(boolean previewMode) {
        this.previewMode = previewMode;
    }

    public void setBitmapAnimationListener(BitmapAnimationListener bitmapAnimationListener) {
        this.bitmapAnimationListener = bitmapAnimationListener;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    private void show(String imageUrl) {
        // Returns early when the stamp was already destroyed.
        if (stampImageView == null) {
            // TODO we need to check this!
            return;
        }

        isVisible = true;

        // The view is made visible again here only when it already holds a drawable.
        if (stampImageView.getDrawable() != null) {
            setStampImageViewVisibility(true);
        }

        // A local file, or a downloadable item that is not a manual edit, goes to download.
        // Auto-download items inside COLLAGE_LIST are skipped without loading. Any other case is
        // treated as an older my-stamp path.
        if (new File(imageUrl).exists() || (!isManualEditStamp && stampItem.isDownloadableItem)) {
            if (stampItem.getDownloadType() == DownloadType.MANUAL) {
                download(imageUrl);
            } else {
                if (type != EditType.COLLAGE_LIST) {
                    download(imageUrl);
                }
            }
        } else {
            showMyStamp(parentLayout.getContext(), imageUrl);
        }
    }

    public void hide(boolean invisible, boolean isPause) {
        // Returns early when the stamp was already destroyed.
        if (stampImageView == null) {
            // TODO we need to check this!
            return;
        }

        // A pause sets isPause but leaves isVisible, so isContains can still hit a paused stamp;
        // otherwise isVisible becomes false.
        if (isPause) {
            this.isPause = true;
        } else {
            isVisible = false;
        }

        // When invisible is true the view's visibility is left as it is; only false sets it to
        // GONE.
        if (!invisible) {
            setStampImageViewVisibility(false);
        }
    }

    public void releaseAnimatedStamp() {
        releaseAnimatedStamp(true);
    }

    /**
     * First detaches the listener and clears the view, so the drawable no longer plays into it.
     * The drawable is then released at once, or, when postRelease is true, queued behind pending
     * work on the view's message queue.
     */
    public void releaseAnimatedStamp(boolean postRelease) {
        if (stampImageView != null) {
            if (stampImageView.getDrawable() instanceof BitmapHolderDrawable) {
                BitmapHolderDrawable previousDrawable = (BitmapHolderDrawable) stampImageView.getDrawable();
                previousDrawable.aniSetListener(null);
                stampImageView.setImageBitmap(null);
                if (postRelease) {
                    stampImageView.post(() -> {
                        previousDrawable.release();
                    });
                } else {
                    previousDrawable.release();
                }
            }
        }
    }

    /**
     * Hit test in view coordinates. The touch point is rotated by -absRotateAngle about the scaled
     * centre, which undoes the stamp's rotation, and then checked against the unrotated scaled
     * focus rect. Stamps that are not visible never match.
     */
    public boolean isContains(Point point) {
        if (!isVisible) {
            return false;
        }

        float[] pos = new float[]{point.x, point.y};

        Matrix imageTransform = new Matrix();
        Point scaledCenter = getScaledCenter();
        imageTransform.setRotate(-absRotateAngle, scaledCenter.x, scaledCenter.y);
        imageTransform.mapPoints(pos);

        return getFocusRect(true).contains(pos[0], pos[1]);
    }

    /**
     * Maps center through screenScaleMatrix into view coordinates and truncates the result to int.
     */
    public Point getScaledCenter() {
        float[] array = new float[2];
        array[0] = center.x;
        array[1] = center.y;
        screenScaleMatrix.mapPoints(array);
        Point point = new Point();
        point.x = (int) array[0];
        point.y = (int) array[1];
        return point;
    }

    /**
     * Float version of the same mapping without truncation; it overwrites the first two slots of
     * the caller's array.
     */
    public void getScaledCenter(float[] center) {
        center[0] = (this.center.x);
        center[1] = (this.center.y);
        screenScaleMatrix.mapPoints(center);
    }

    public PointF getZoomLevel() {
        return zoomLevel;
    }

    public PointF getTickZoomLevel() {
        return tickZoomLevel;
    }

    private boolean useLeftHandler = true;
    private boolean useBottomHandler = true;
    private boolean useDiagonalHandler = true;

    public boolean useLeftHandler() {
        // BEAUTY_FACE uses the flag from setUseHandlers. TEXT and every other type read user
        // preferences, so setUseHandlers does not affect them.
        switch (type) {
            case BEAUTY_FACE:
                return useLeftHandler;
            case TEXT:
                return EditPreferenceAsyncImpl.instance().getLeftTextStampHandleEnable();
            default:
                return EditPreferenceAsyncImpl.instance().getLeftStampHandleEnable();
        }
    }

    public boolean useBottomHandler() {
        switch (type) {
            case BEAUTY_FACE:
                return useBottomHandler;
            case TEXT:
                return EditPreferenceAsyncImpl.instance().getBottomTextStampHandleEnable();
            default:
                return EditPreferenceAsyncImpl.instance().getBottomStampHandleEnable();
        }
    }

    public boolean useDiagonalHandler() {
        // Only BEAUTY_FACE can turn this handler off; when it is off, scaleAndRotateForMultiTouch
        // returns without doing anything.
        if (type == EditType.BEAUTY_FACE) {
            return useDiagonalHandler;
        }

        return true;
    }

    //
    // move
    //

    private static float spacing(float[] point1, float[] point2) {
        // Euclidean distance between two [x, y] arrays. scaleAndRotate uses it to turn a handle
        // drag into before and after distances from the centre.
        float x = point1[0] - point2[0];
        float y = point1[1] - point2[1];
        return (float) Math.sqrt(x * x + y * y);
    }


    /**
     * 기존 mystamp 형식
     */
    @Deprecated
    private void showMyStamp(Context context, String imgUrl) {
        // Older loader: fetches a SafeBitmap asynchronously, hands it to ImageCacheHelper for the
        // view, releases it, and reapplies the matrix. A null result is ignored, and a stamp
        // destroyed in the meantime releases the bitmap without showing it.
        MyStampHelper.getBitmapAsync(context, imgUrl, false, new MyStampHelper.OnMyStampBitmapLoadListener() {

            @Override
            public boolean isShowingProgress() {
                return false;
            }

            @Override
            public void onBitmapLoaded(SafeBitmap bitmap) {
                if (null == bitmap) {
                    return;
                }

                if (stampImageView == null) {
                    bitmap.release();
                    return;
                }

                ImageCacheHelper.setSafeBtimapInImageView(bitmap, stampImageView);
                bitmap.release();
                updateDrawing();
            }
        });
    }

    public void setStampImageViewVisibility(boolean visible) {
        stampImageView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void destroy() {
        // isVisible is cleared even when the stamp was already destroyed.
        isVisible = false;

        if (stampImageView == null) {
            return;
        }

        // Animation resources are released and the Glide request is cleared right away. Removing
        // the view and nulling stampImageView are posted, so until that runnable runs, methods
        // still work on the old view; after it runs, their null checks return early.
        releaseAnimatedStamp();

        Glide.clear(stampImageView);
        parentLayout.post(new Runnable() {

            @Override
            public void run() {
                parentLayout.removeView(stampImageView);
                stampImageView = null;
            }
        });
    }

    public void move(PointF point, boolean stampSpace) {
        // point is a delta, not a target position. With stampSpace false the delta is in view
        // pixels and is divided by the screen scale first.
        moveArea(point, stampSpace);

        updateDrawing();
    }

    public void moveForBeauty(PointF point, Rect imageRect) {
        // After the move, the centre is pulled back inside imageRect by the overshoot on each
        // axis. Example: center.x 120 with a right edge of 100 gives diffX -20, so the centre
        // moves to 100. The containment test uses the centre truncated to int.
        moveArea(point, false);

        // edit_mode_1 벗어난 부분 보정
        if (!imageRect.contains((int) center.x, (int) center.y)) {
            float diffX = 0;
            float diffY = 0;
            if (center.x < imageRect.left) {
                diffX = imageRect.left - center.x;
            }
            if (center.x > imageRect.right) {
                diffX = imageRect.right - center.x;
            }
            if (center.y < imageRect.top) {
                diffY = imageRect.top - center.y;
            }
            if (center.y > imageRect.bottom) {
                diffY = imageRect.bottom - center.y;
            }

            stampMatrix.postTranslate(diffX, diffY);
            center.offset(diffX, diffY);
        }

        updateDrawing();
    }

    private void moveArea(PointF point, boolean stampSpace) {
        // Returns early when the stamp was already destroyed.
        if (stampImageView == null) {
            // TODO we need to check this!
            return;
        }

        // Example: a 30 px drag with a screen scale of 1.5 moves the stamp by 20 stamp-space
        // units. The matrix and center move by the same amount, so the two stay consistent.
        float[] scale = new float[9];
        screenScaleMatrix.getValues(scale);

        float currX = point.x;
        float currY = point.y;
        if (!stampSpace) {
            currX /= scale[Matrix.MSCALE_X];
            currY /= scale[Matrix.MSCALE_Y];
        }

        stampMatrix.postTranslate(currX, currY);
        center.offset(currX, currY);
    }

    //
    // rotate
    //
    private float prevRotateAngle;
    /**
     * Reference angle for multi-touch rotation, captured on the first event of a gesture. A value
     * of 0 means unset, so onRotateEnd clears it for the next gesture.
     */
    private float firstMultiTouchAngle;

    public void rotate(final Point prevPoint, final Point currPoint) {
        // Converts the vector from prevPoint to currPoint into degrees with atan2; since screen y
        // grows downward, (0,0) to (0,10) gives 90.
        int deltaX = currPoint.x - prevPoint.x;
        int deltaY = currPoint.y - prevPoint.y;

        double radians = Math.atan2(deltaY, deltaX);
        float rotateAngle = (float) Math.toDegrees(radians);

        rotate(rotateAngle, false);
    }

    public void rotate(float currAngle, boolean resetValue) {
        // Returns early when the stamp was already destroyed.
        if (stampImageView == null) {
            // TODO we need to check this!
            return;
        }

        // Incremental rotation: the applied amount is currAngle minus the last angle seen. The
        // first call of a gesture (prevRotateAngle 0, resetValue false) only records the angle, so
        // the stamp does not jump by the finger's absolute angle. Example: previous 30 and current
        // 45 rotate the stamp 15 degrees about the centre.
        float prevAngle = prevRotateAngle;
        float deltaAngle = currAngle - prevAngle;

        if (resetValue == false && prevAngle == 0) {
            LOG.debug("prevAngle:0, currAngle:" + currAngle);
        } else {
            stampMatrix.postRotate(deltaAngle, center.x, center.y);
            absRotateAngle = absRotateAngle + deltaAngle;
            absRotateAngle = TickHelper.getNormalizedAngle(absRotateAngle);

            updateDrawing();
        }

        // With resetValue true the delta is still applied, but the baseline goes back to 0 for the
        // next gesture.
        prevRotateAngle = resetValue ? 0 : currAngle;
    }

    public void rotateAbs(float currAngle) {
        rotateAbs(currAngle, true);
    }

    public void rotateAbs(float currAngle, boolean fireEvent) {
        // Returns early when the stamp was already destroyed.
        if (stampImageView == null) {
            // TODO we need to check this!
            return;
        }

        // Sets an absolute angle by undoing the current rotation about the centre and applying the
        // new one; scale and translation stay as they are. prevRotateAngle is reset so the next
        // incremental rotate starts fresh. The listener receives currAngle as given, not the
        // normalised value.
        stampMatrix.postRotate(-absRotateAngle, center.x, center.y);

        stampMatrix.postRotate(currAngle, center.x, center.y);
        absRotateAngle = TickHelper.getNormalizedAngle(currAngle);
        prevRotateAngle = 0;

        updateDrawing();

        if (onRotateListener != null && fireEvent) {
            onRotateListener.onRotate(this, currAngle);
        }
    }

    //
    // zoom / scale
    //

    protected float getStampMaxScaleLimit() {
        // Subclasses can override this; applyZoomLimit multiplies it by the initial zoom level to
        // get the largest allowed size.
        return 10f; // 10배 사이즈 까지만 조절 가능함.
    }

    /**
     * 코드에서 zoom 명과 scale 명이 혼용돼서 사용됩니다.
     */
    public void zoom(float zoom) {
        // Uniform zoom about the stamp centre.
        zoom(zoom, zoom, center.x, center.y);
    }

    public void zoom(float zoom, float zoomY) {
        zoom(zoom, zoomY, center.x, center.y);
    }

    public void zoom(float zoom, float zoomY, float focusX, float focusY) {
        // Returns early when the stamp was already destroyed.
        if (stampImageView == null) {
            // TODO we need to check this!
            return;
        }

        // Ratios are relative to the current size and pass through applyZoomLimit first. That
        // keeps zoomLevel under the maximum, and above the minimum when the zoom is uniform.
        float[] zoomLevels = applyZoomLimit(zoom, zoomY);
        zoom = zoomLevels[0];
        zoomY = zoomLevels[1];

        // The rotation is removed, the scale is applied about the focus point, and the rotation is
        // restored, so X and Y scale along the stamp's own axes instead of the screen's.
        stampMatrix.postRotate(-absRotateAngle, center.x, center.y);

        stampMatrix.postScale(zoom, zoomY, focusX, focusY);
        stampMatrix.postRotate(absRotateAngle, center.x, center.y);
        zoomLevel.set(zoomLevel.x * zoom, zoomLevel.y * zoomY);

        updateDrawing();
    }

    /**
     * Clamps each ratio so that the absolute value of ratio times zoomLevel stays at or below the
     * initial level times the max limit, keeping the ratio's sign so flips survive. Example:
     * initial 1, limit 10, zoomLevel.x 8 and ratio 2 would give 16, so the ratio becomes 10/8 =
     * 1.25.
     */
    private float[] applyZoomLimit(float ratioX, float ratioY) {
        float initialZoomLevel = getInitialZoomLevel();
        float maxScaleX = initialZoomLevel * getStampMaxScaleLimit();
        float maxScaleY = maxScaleX;

        float[] ratios = new float[2];
        ratios[0] = ratioX;
        ratios[1] = ratioY;

        float resizedScaleX = Math.abs(ratios[0] * zoomLevel.x);
        float resizedScaleY = Math.abs(ratios[1] * zoomLevel.y);

        if (resizedScaleX > maxScaleX) {
            ratios[0] = Math.abs(maxScaleX / zoomLevel.x) * Math.signum(ratios[0]);
        }

        if (resizedScaleY > maxScaleY) {
            ratios[1] = Math.abs(maxScaleY / zoomLevel.y) * Math.signum(ratios[1]);
        }

        // The minimum applies only to uniform zooms. If clamping made the two ratios differ, both
        // take the smaller one when the requested ratios sum to a positive value, and the larger
        // one otherwise. Example: zoomLevel (8, 4) with ratio 2 gives 1.25 for X and 2 for Y, so
        // both become 1.25.
        if (ratioX == ratioY) {
            float minScaleX = initialZoomLevel * STAMP_MIN_SCALE_LIMIT;
            float minScaleY = minScaleX;

            resizedScaleX = Math.abs(ratios[0] * zoomLevel.x);
            resizedScaleY = Math.abs(ratios[1] * zoomLevel.y);

            if (resizedScaleX < minScaleX) {
                ratios[0] = Math.abs(minScaleX / zoomLevel.x) * Math.signum(ratios[0]);
            }

            if (resizedScaleY < minScaleY) {
                ratios[1] = Math.abs(minScaleY / zoomLevel.y) * Math.signum(ratios[1]);
            }

            if (ratios[0] != ratios[1]) {
                if (ratioX + ratioY > 0.0f) {
                    ratios[0] = Math.min(ratios[0], ratios[1]);
                    ratios[1] = Math.min(ratios[0], ratios[1]);
                } else {
                    ratios[0] = Math.max(ratios[0], ratios[1]);
                    ratios[1] = Math.max(ratios[0], ratios[1]);
                }
            }
        }

        return ratios;
    }

    //
    // tick
    //

    /**
     * 스탬프의 이전 사이즈 (보상값)
     */
    private float prevDeltaDistance = 0;

    /**
     * 스탬프의 이전 각도 (보상값)
     */
    private float prevDeltaAngle = 0;

    /**
     * 틱 충족 후 쌓아진 델타 스케일값
     */
    private float accumulatedTickScale = 1.0f;

    /**
     * Clears the noise-filter history, so the first step of a new gesture is not compared with the
     * last step of the previous one.
     */
    public void clearCompensation() {
        LOG.debug("clearCompensation");

        prevDeltaDistance = 0;
        prevDeltaAngle = 0;
    }

    /**
     * 과다 발생된 값인지 체크함
     */
    @SuppressWarnings("all")
    private boolean checkScalableAndUpdateDelta(float currDistance, float prevDistance) {
        // Compares this step's change in distance with the previous step's change through
        // TickHelper.isNoise, using thresholds 0.5 and 2.0. The finally block stores the new delta
        // even if isNoise throws, so the history still advances. A noisy step returns false, and
        // that event does no scaling.
        boolean noiseCheck = false;

        try {
            float deltaDistance = currDistance - prevDistance;
            noiseCheck = TickHelper.isNoise(deltaDistance, prevDeltaDistance, 0.5f, 2.0f);
        } finally {
            prevDeltaDistance = currDistance - prevDistance;
        }

        if (noiseCheck) {
            return false;
        }

        return true;
    }

    /**
     * scale / zoom 와 scale / rotate 가 혼용되는 코드임에 주의바람
     */
    private boolean processScaling(float prevDistance, float currDistance) {
        // Snapping logic. For a step whose gap is 30 or less (the gap is signed, so any shrinking
        // step qualifies) with ticks on, the would-be size on both axes is tested against
        // tickZoomLevel with tolerance 0.02. On a hit, the stamp zooms exactly to tickZoomLevel
        // and the step's ratio is held in accumulatedTickScale instead of being applied.
        boolean scalable = checkScalableAndUpdateDelta(currDistance, prevDistance);

        float currScale = currDistance / prevDistance;
        // While the stamp is snapped, the candidate scale is the held product rather than this
        // step's ratio. The stamp therefore leaves the tick only once the total pull escapes the
        // tolerance, and runScaling then applies everything that was held back.
        float scale = accumulatedTickScale == 1.0f ? currScale : accumulatedTickScale;

        boolean checkZoomTick = false;

        if (scalable) {
            float gap = currDistance - prevDistance;
            if (gap <= 30 && useScaleTick) {
                // x, y 둘다 틱을 충족해야 한다
                float nextZoomLevelX = Math.abs(zoomLevel.x * scale);
                float nextZoomLevelY = Math.abs(zoomLevel.y * scale);

                boolean checkTickX = TickHelper.checkZoomTick(tickZoomLevel.x, nextZoomLevelX, 0.02f);
                boolean checkTickY = TickHelper.checkZoomTick(tickZoomLevel.y, nextZoomLevelY, 0.02f);

                checkZoomTick = checkTickX && checkTickY; // x, y 둘다 통과된거임. 안되면 계속 스케일 지속시킨다.

                if (checkZoomTick) {
                    float scalex = Math.abs(tickZoomLevel.x / zoomLevel.x);
                    float scaley = Math.abs(tickZoomLevel.y / zoomLevel.y);
                    zoom(scalex, scaley);

                    // 틱이 충족된 동안의 델타 스케일값을 누적
                    accumulatedTickScale = accumulatedTickScale * currScale;
                } else {
                    runScaling(currScale);
                }
            } else {
                runScaling(currScale);
            }
        }

        return checkZoomTick;
    }

    /**
     * Example: a held value of 1.03 and a step of 1.01 zoom by about 1.0403, and the held value
     * resets to 1.
     */
    private void runScaling(float currScale) {
        float deltaScale = currScale;

        if (accumulatedTickScale != 1.0f) {
            deltaScale = currScale * accumulatedTickScale;
            accumulatedTickScale = 1.0f;
        }

        zoom(deltaScale);
    }

    /**
     * 과다 발생된 값인지 체크함
     */
    @SuppressWarnings("all")
    private boolean checkRotatalbeAndUpdateDelta(float currAngle, float prevAngle) {
        // Same noise filter as for scaling, using angles and thresholds 0.05 and 0.5; the finally
        // block always records the delta.
        boolean noiseCheck = false;

        try {
            float deltaAngle = currAngle - prevAngle;
            noiseCheck = TickHelper.isNoise(deltaAngle, prevDeltaAngle, 0.05f, 0.5f);
        } finally {
            prevDeltaAngle = currAngle - prevAngle;
        }

        if (noiseCheck) {
            return false;
        }

        return true;
    }

    private boolean useScaleTick = true;
    private boolean useRotateTick = true;

    /**
     * Turns scale and rotation snapping on or off separately; processScaling and
     * processRotationWithTick read these flags.
     */
    public void setUseTick(boolean useScaleTick, boolean useRotateTick) {
        this.useScaleTick = useScaleTick;
        this.useRotateTick = useRotateTick;
    }

    public void setUseHandlers(boolean useLeftHandler, boolean useBottomHandler, boolean useDiagonalHandler) {
        this.useLeftHandler = useLeftHandler;
        this.useBottomHandler = useBottomHandler;
        this.useDiagonalHandler = useDiagonalHandler;
    }

    public void setDrawable(Drawable drawable) {
        // Replaces the image only; geometry and the matrix stay as they are.
        stampImageView.setImageDrawable(drawable);
    }

    private boolean processRotation(boolean scalable, Point prevPoint, Point center, ButtonPosition position) {
        // rotatable
        int currDeltaX = prevPoint.x - center.x;
        int currDeltaY = prevPoint.y - center.y;

        double radians = Math.atan2(currDeltaY, currDeltaX);
        float currAngle = (float) Math.toDegrees(radians);

        defaultRightTopAngle = TouchHelper.calcDefaultRightTopAngle(center.x, center.y, getFocusRect(true), zoomLevel.x < 0, zoomLevel.y < 0, position);

        float angle = defaultRightTopAngle - currAngle;
        angle = -angle;

        return processRotationWithTick(scalable, angle);
    }

    /**
     * scale / zoom 와 scale / rotate 가 혼용되는 코드임에 주의바람
     */
    private boolean processRotationWithTick(boolean scalable, float angle) {
        // prevRotateAngle is first overwritten with absRotateAngle, so deltas here are measured
        // against the current absolute angle. scalable is processScaling's snap result, as both
        // callers pass it. The method returns whether the angle fell inside the 3-degree tick
        // window.
        prevRotateAngle = absRotateAngle;

        boolean checkRotatable = checkRotatalbeAndUpdateDelta(angle, prevRotateAngle);

        boolean checkRotateTick = false;

        if (checkRotatable) {
            if (useRotateTick) {
                // 체크해서 틱 처리
                float deltaAngle = angle - prevRotateAngle;
                float normalizedAngle = TickHelper.getNormalizedAngle(angle);

                checkRotateTick = TickHelper.checkRotationTick(normalizedAngle, 3);

                // When the zoom just snapped, or the angle is outside the tick window, the stamp
                // follows the finger through rotateAbs. If the estimated angle is within 1.3
                // degrees of a 90-degree mark, the stamp stays where it is instead.
                if (scalable || !checkRotateTick) {
                    float currAngle = TickHelper.getEstimatedAbsRotatedAngle(absRotateAngle, angle, prevRotateAngle);

                    final float ROTATE_COMPENSATION_SIZE = 1.3f;
                    float distanceFrom90Tick = TickHelper.measureDistanceFrom90Tick(currAngle);

                    if (distanceFrom90Tick >= ROTATE_COMPENSATION_SIZE) {
                        rotateAbs(angle);
                    }

                    prevRotateAngle = angle;
                } else {
                    if (absRotateAngle % 90.0f != 0) { // 이미 회전된 값이 0, 90, 180, 270 은 처리하지 않는다.
                        // Inside the tick window, TickHelper's correction is added to the delta so
                        // the rotation lands exactly on the tick, and the result is then
                        // normalised.
                        float deltaTickAngle = TickHelper.getDeltaAngle(normalizedAngle, 3);
                        float totalTickAngle = deltaAngle + deltaTickAngle;

                        stampMatrix.postRotate(totalTickAngle, center.x, center.y);
                        absRotateAngle = absRotateAngle + totalTickAngle;
                        absRotateAngle = TickHelper.getNormalizedAngle(absRotateAngle);

                        updateDrawing();
                    }
                }
            } else {
                // 그냥 계속 회전
                rotateAbs(angle);
                prevRotateAngle = angle;
            }
        }

        return checkRotateTick;
    }

    public boolean isHorizontalFlip() {
        return zoomLevel.x < 0;
    }

    public boolean isVerticalFlip() {
        return zoomLevel.y < 0;
    }

    /**
     * Set by both scale-and-rotate entry points; only setScaleFlag clears it.
     */
    private boolean scaleFlag;

    public void setScaleFlag(boolean scaleFlag) {
        this.scaleFlag = scaleFlag;
    }

    public boolean isScaleFlag() {
        return scaleFlag;
    }

    public void scaleAndRotate(Point prevPoint, float deltaX, float deltaY, ButtonPosition position) {
        // Single-handle drag. The handle point comes from the unrotated scaled rect and is rotated
        // by absRotateAngle about the scaled centre to get its on-screen spot; a second point is
        // that spot minus (deltaX, deltaY). The ratio of their distances from the centre drives
        // scaling: 100 px and 120 px give 1.2. Rotation uses the raw prevPoint and runs only while
        // isEnableRotate is true.
        scaleFlag = true;

        Point scaledCenter = getScaledCenter();
        float[] centerPoint = new float[]{scaledCenter.x, scaledCenter.y};

        PointF prevPointList = position.getPoint(getScaledRect());
        float[] prevPointList2 = new float[]{prevPointList.x, prevPointList.y};
        Matrix invertMatrix = new Matrix();
        invertMatrix.postRotate(absRotateAngle, centerPoint[0], centerPoint[1]);
        invertMatrix.mapPoints(prevPointList2);

        float[] currPointList = new float[]{prevPointList2[0] - deltaX, prevPointList2[1] - deltaY};

        float prevDistance = spacing(centerPoint, prevPointList2);
        float currDistance = spacing(centerPoint, currPointList);

        boolean scalable = processScaling(prevDistance, currDistance);

        if (isEnableRotate) {
            processRotation(scalable, prevPoint, scaledCenter, position);
        }
    }

    public void scaleAndRotateForMultiTouch(float prevDistance, float currDistance, float[] rotateVector) {
        // rotateVector holds two finger positions as x0, y0, x1, y1, and their angle minus
        // firstMultiTouchAngle is the target absolute angle.
        if (!useDiagonalHandler()) return;

        scaleFlag = true;

        float deltaX = rotateVector[2] - rotateVector[0];
        float deltaY = rotateVector[3] - rotateVector[1];

        double radians = Math.atan2(deltaY, deltaX);
        float rotateAngle = (float) Math.toDegrees(radians);
        // The first event only records finger angle minus stamp angle, so the stamp keeps its
        // angle at touch-down. Fingers at 40 degrees on a stamp at 10 store 30; fingers later at
        // 55 then target 25 degrees.
        if (firstMultiTouchAngle == 0) { //만약 firstAngle이 한번도 설정 안됐다면 초기세팅값으로 기준값을 설정한다. 이후 각도에서 firstAngle뺀다.
            firstMultiTouchAngle = rotateAngle - absRotateAngle;
            return;
        }

        boolean scaleTickChecked = processScaling(prevDistance, currDistance);
        processRotationWithTick(scaleTickChecked, rotateAngle - firstMultiTouchAngle);
    }

    public boolean isEnabledTick() {
        // True when the angle sits exactly on a multiple of 90, or when both absolute zoom values
        // equal the tick zoom exactly; && binds tighter than ||. Near matches do not count.
        return (absRotateAngle % 90.0f) == 0 ||
                Math.abs(tickZoomLevel.x) == Math.abs(zoomLevel.x) &&
                        Math.abs(tickZoomLevel.y) == Math.abs(zoomLevel.y);
    }

    /**
     * Last coordinate along one axis for one-way drags, taken from a coordinate array by
     * StampObjectCtrl.getOneWayCoord. resetOneWayPrevTransCoord sets both back to 0.
     */
    private float prevHorizontalTransCoordX = 0;
    private float prevVerticalTransCoordY = 0; // trans 데이터의 영향을 받기때문에 별도의 prevTransInfo 추가

    public float getOneWayPrevTransCoord(boolean horizontal) {
        return horizontal ? prevHorizontalTransCoordX : prevVerticalTransCoordY;
    }

    public void setOneWayPrevTransCoord(boolean horizontal, float[] coords) {
        final float oneWayCoord = StampObjectCtrl.getOneWayCoord(horizontal, coords);
        if (horizontal) {
            prevHorizontalTransCoordX = oneWayCoord;
        } else {
            prevVerticalTransCoordY = oneWayCoord;
        }
    }

    public void resetOneWayPrevTransCoord() {
        prevHorizontalTransCoordX = 0;
        prevVerticalTransCoordY = 0;
    }

    //
    // render
    //

    public void applyScale(Matrix screenMatrix) {
        // Copies the caller's matrix values. center, zoomLevel and stampMatrix stay in stamp
        // space, so only the view-level mapping changes.
        screenScaleMatrix.set(screenMatrix);
        updateDrawing();
    }

    public void resetScale() {
        screenScaleMatrix.reset();
        updateDrawing();
    }

    public void flip(EndAnimatorListener endAnimatorListener) {
        // Animates a horizontal flip over 300 ms. Each frame rebuilds the matrix from a snapshot,
        // with preScale going from 1 to -1 around the image middle, so the stamp squeezes through
        // zero width. Any other change to stampMatrix during those 300 ms is overwritten by the
        // next frame.
        final Matrix originalMatrix = new Matrix(stampMatrix);

        final ValueAnimator animator = ValueAnimator.ofFloat(1f, -1f);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {

                final float animatedValue = (Float) valueAnimator.getAnimatedValue();

                Matrix flipMatrix = new Matrix(originalMatrix);
                flipMatrix.preScale(animatedValue, 1, imageWidth / 2, imageHeight / 2);
                stampMatrix.set(flipMatrix);
                updateDrawing();
            }
        });

        // zoomLevel.x is negated right away, before any frame runs, so geometry queries already
        // see the flipped state.
        zoomLevel.x *= -1;

        animator.addListener(endAnimatorListener);
        animator.start();
    }

    /**
     * Scratch matrix reused by updateDrawing.
     */
    Matrix matrix = new Matrix();

    public void updateDrawing() {
        if (stampImageView == null) {
            return;
        }
        // View matrix = stampMatrix followed by screenScaleMatrix (postConcat), that is image to
        // stamp space to view. A geometry change that skips this call leaves the view showing the
        // old transform.
        matrix.set(stampMatrix);
        matrix.postConcat(screenScaleMatrix);
        stampImageView.setImageMatrix(matrix);
        stampImageView.invalidate();
    }

    public Matrix getStampMatrix() {
        return new Matrix(stampMatrix);
    }

    /**
     * Moves the stamp onto a saved instance's placement: translate to the saved centre in stamp
     * space, zoom by target over current on each axis, then set the absolute angle. Example:
     * zoomLevel 2 and a saved value of 1 give zoomX 2, so zoom(0.5). The zoom still passes through
     * applyZoomLimit, so the saved size may be clamped. A null instance does nothing.
     */
    public void translate(StampSaveInstance pasteInfo) {
        if (pasteInfo == null) {
            return;
        }

        // 이동
        PointF delta = new PointF(pasteInfo.centerX - center.x, pasteInfo.centerY - center.y);
        move(delta, true);

        // 줌
        float targetZoomLevelX = pasteInfo.zoomLevelX;
        float targetZoomLevelY = pasteInfo.zoomLevelY;

        float zoomX = zoomLevel.x / targetZoomLevelX;
        float zoomY = zoomLevel.y / targetZoomLevelY;

        zoom(1 / zoomX, 1 / zoomY);

        // 각도
        rotateAbs(pasteInfo.degree);
    }

    /**
     * Falls back to the limited rect when either side of the real rect is smaller than it, so
     * small stamps keep a usable touch area. Sizes are compared as absolute values, which covers
     * rects with negative width or height.
     */
    public RectF getFocusRect(boolean scaled) {
        RectF rect = scaled ? getScaledRect() : getRect();
        RectF limitedRect = scaled ? getScaledLimitedRect() : getLimitedRect();

        float width = Math.abs(rect.width());
        float height = Math.abs(rect.height());
        float limitedWidth = Math.abs(limitedRect.width());
        float limitedHeight = Math.abs(limitedRect.height());

        // 작으면 리미트 사이즈로 사용
        if (width < limitedWidth || height < limitedHeight) {
            return limitedRect;
        }

        return rect;
    }

    public RectF getRect() {
        // Unscaled rect in stamp space, from the centre, the image size and the signed zoom.
        return FocusRectCalculator.getRect(
                center,
                new Size(imageWidth, imageHeight),
                zoomLevel
        );
    }

    public float getCenterX() {
        return center.x;
    }

    public float getCenterY() {
        return center.y;
    }

    /**
     * 삭제. 이부분은 별도로 관리하는게 좋을듯 ㅠ
     */
    public float getDeleteY() {
        // Sits a quarter of the effective height above the centre. The effective height is signed,
        // so for a vertically flipped stamp this point lies below the centre.
        return center.y - getEffectiveHeight() * 0.25f;
    }

    public float getAngle() {
        return absRotateAngle;
    }


    public RectF getScaledRect() {
        // Same rect mapped through screenScaleMatrix into view coordinates; isContains and
        // scaleAndRotate work in this space.
        return FocusRectCalculator.getScaledRect(
                center,
                new Size(imageWidth, imageHeight),
                zoomLevel,
                screenScaleMatrix
        );
    }

    // TODO 알고리즘 수정 필요
    protected RectF getLimitedRect() {
        // Minimum-size rect in stamp space; getFocusRect(false) prefers it when the real rect is
        // smaller.
        return FocusRectCalculator.getLimitedRect(
                parentLayout.getContext(),
                center,
                new Size(imageWidth, imageHeight),
                zoomLevel,
                screenScaleMatrix
        );
    }

    /**
     * 다른 좌표계 기반입니다. 유의 필요!
     */
    public RectF getScaledLimitedRect() {
        // Minimum-size rect in view coordinates, the counterpart that getFocusRect(true) compares
        // against.
        return FocusRectCalculator.getScaledLimitedRect(
                parentLayout.getContext(),
                center,
                new Size(imageWidth, imageHeight),
                zoomLevel,
                screenScaleMatrix
        );
    }

    //
    // animation
    //

    public void setAnimation(final Animation animation) {
        // Runs the animation on the stamp view itself; startAnimation instead runs it on the twin
        // view.
        if (stampImageView == null) {
            // TODO we need to check this!
            return;
        }

        stampImageView.startAnimation(animation);
    }

    public void clearAnimation() {
        if (stampImageView != null) {
            stampImageView.clearAnimation();
        }
    }


    /**
     * Draws the current drawable with the view's own image matrix onto the given canvas; save and
     * restore leave the canvas state as the caller had it.
     */
    public void drawStamp(Canvas canvas) {
        if (stampImageView == null) {
            return;
        }

        Drawable d = stampImageView.getDrawable();
        if (d == null) {
            return;
        }

        canvas.save();

        canvas.concat(stampImageView.getImageMatrix());
        d.draw(canvas);

        canvas.restore();
    }


    public void drawStamp(Canvas canvas, float scale, float transX, float transY) {
        drawStamp(canvas, scale, transX, transY, false);
    }

    /**
     * Pulls out a plain bitmap (Glide or BitmapDrawable, or frame 0 of an animated holder in
     * compatibility mode) and draws it with the view matrix plus calcMatrix's translate and scale
     * at rotation 0. A missing or recycled bitmap draws nothing.
     */
    public void drawStamp(Canvas canvas,
                          float scale,
                          float transX,
                          float transY,
                          boolean compatibility
    ) {
        if (stampImageView == null) {
            return;
        }

        Drawable d = stampImageView.getDrawable();
        if (d == null) {
            return;
        }
        // Glide wraps the image in a SquaringDrawable when the view and the image are both near
        // square; getCurrent() returns the wrapped drawable.
        d = d.getCurrent();
        Bitmap bitmap = null;
        if (d instanceof GlideBitmapDrawable) {
            bitmap = ((GlideBitmapDrawable) d).getBitmap();
        } else if (d instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) d).getBitmap();
        } else {
            if (compatibility) {
                if (d instanceof BitmapHolderDrawable) {
                    NBitmapAnimation.DrawHolder bitmapWithIndex = ((BitmapHolderDrawable) d).getBitmapWithIndex(0);
                    bitmap = bitmapWithIndex.bitmap;
                }
            }
        }
        if (bitmap == null) {
            return;
        }
        if (bitmap.isRecycled()) {
            return;
        }

        int checkPoint = canvas.save();

        Matrix matrix = new Matrix(stampImageView.getImageMatrix());
        String message = "drawStamp() called with: canvas = [" + canvas + "], scale = [" + scale + "], transX = [" + transX + "], transY = [" + transY + "], matrix: " + matrix;
        calcMatrix(canvas, scale, transX, transY, 0, 0, false, matrix);
        // setMatrix replaces any transform already on the canvas instead of adding to it.
        canvas.setMatrix(matrix);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        // View alpha is applied here only for animated stamps.
        if (stampItem.stampType == StampType.ANIMATED && stampImageView.getAlpha() != 1f) {
            paint.setAlpha((int) (stampImageView.getAlpha() * 255f));
        }

        canvas.drawBitmap(bitmap, 0, 0, paint);
        canvas.restoreToCount(checkPoint);
    }


    /**
     * Frame clock for rendering animated stamps. currTime is the caller's time in ms, and
     * drawingInfo keeps the frame index, the time of the last advance, and the delay that remained
     * at that moment. Drawables that are not animated draw nothing here.
     */
    public void drawFrame(Canvas canvas, float scale, float transX, float transY, int currTime) {
        String message = "drawFrame() called with: canvas = [" + canvas + "], scale = [" + scale + "], transX = [" + transX + "], transY = [" + transY + "], currTime = [" + currTime + "]";
        if (stampImageView == null) {
            return;
        }

        Drawable d = stampImageView.getDrawable();
        if (d == null) {
            return;
        }
        if (!(d instanceof BitmapHolderDrawable)) {
            // classic임.
            return;
        }
        BitmapHolderDrawable drawable = (BitmapHolderDrawable) d;
        NBitmapAnimation.DrawHolder bitmapWithIndex = null;
        boolean shouldWait = false;
        long delay = 0;

        final long now = currTime;
        final long gap = (now - drawingInfo.lastDrawTime);
        // First call, or a stored delay of 0: draw the current frame and start its full delay.
        if (drawingInfo.lastDelay == 0) {
            bitmapWithIndex = drawable.getBitmapWithIndex(drawingInfo.frameIndex);
            delay = bitmapWithIndex.delay;
        } else {
            // The delay has run out: advance one frame, wrapping by the frame count, and shorten
            // the new frame's delay by the overshoot. Example: lastDelay 100 and gap 130 leave 70
            // ms of a 100 ms frame. Only one frame advances per call, however large the gap.
            if (drawingInfo.lastDelay <= gap) {
                drawingInfo.frameIndex = (drawingInfo.frameIndex + 1) % drawable.aniGetFrameCount();
                bitmapWithIndex = drawable.getBitmapWithIndex(drawingInfo.frameIndex);
                if (bitmapWithIndex.delay > 0) {
                    long delta = gap - drawingInfo.lastDelay;
                    delay = bitmapWithIndex.delay - delta;
                }
            } else {
                // Still waiting: redraw the same frame and leave lastDrawTime and lastDelay alone,
                // so the gap keeps growing from the last advance.
                shouldWait = true;
                bitmapWithIndex = drawable.getBitmapWithIndex(drawingInfo.frameIndex);
                if (bitmapWithIndex.delay > 0) {
                    delay = (bitmapWithIndex.delay - gap);
                }
            }
        }
        if (!shouldWait) {
            drawingInfo.lastDrawTime = now;
            drawingInfo.lastDelay = delay;
        }

        if (bitmapWithIndex == null) {
            return;
        }
        if (bitmapWithIndex.bitmap == null) {
            return;
        }

        int checkPoint = canvas.save();

        Matrix matrix = new Matrix(stampImageView.getImageMatrix());
        calcMatrix(canvas, scale, transX, transY, 0, 0, false, matrix);
        canvas.setMatrix(matrix);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        // View alpha is applied to each animated frame.
        if (stampImageView.getAlpha() != 1f) {
            paint.setAlpha((int) (stampImageView.getAlpha() * 255f));
        }

        canvas.drawBitmap(bitmapWithIndex.bitmap, 0, 0, paint);
        canvas.restoreToCount(checkPoint);
    }

    /**
     * Returns null unless the stamp currently shows an animated drawable.
     */
    public BitmapHolderDrawable getBitmapHolderDrawable() {
        Drawable drawable = stampImageView.getDrawable();
        if (!(drawable instanceof BitmapHolderDrawable)) {
            return null;
        }
        return (BitmapHolderDrawable) drawable;
    }

    public int getStampDuration() {
        // Expects the view to hold a BitmapHolderDrawable, as animated stamps do; it returns 0
        // when there is no drawable.
        Drawable d = stampImageView.getDrawable();
        if (d == null) {
            return 0;
        }
        BitmapHolderDrawable drawable = (BitmapHolderDrawable) d;
        return drawable.aniGetDuration();
    }


    public static void calcMatrix(Canvas canvas, float scale, float transX, float transY, int rotation, int standardDegree/*보정값*/, boolean flip, Matrix matrix) {
        // Post-multiplies matrix: translate by (transX, transY), uniform scale, then rotate by
        // (rotation - standardDegree) % 360 about the centre of the canvas's shorter side. Callers
        // in this class pass rotation 0, standardDegree 0 and flip false, so only the translate
        // and scale apply for them.
        float size = Math.min(canvas.getWidth(), canvas.getHeight());

        // 중간위치 찾아낸다.
        float centerLoc = (size * 0.5f) + 0.5f;
        matrix.postTranslate(transX, transY);
        matrix.postScale(scale, scale);
        int degree = (rotation - standardDegree) % 360;
        matrix.postRotate(degree, centerLoc, centerLoc);

        // 어떤 의미를 가진 값인지 정해지지 않았지만 연산이 필요하다.
        float recalc = Math.max(canvas.getWidth(), canvas.getHeight()) - size;

        // A result of exactly 90 then shifts right, and 180 shifts down, by the long side minus
        // the short side; for a 1080x1920 canvas that is 840. Other results, including negative
        // ones such as -90 from Java's %, get no shift.
        if (degree == 90) {
            matrix.postTranslate(recalc, 0);
        } else if (degree == 180) {
            matrix.postTranslate(0, recalc);
        }

        // Flip mirrors horizontally about the canvas centre, except at 90 degrees with a non-zero
        // standardDegree, where it mirrors vertically.
        if (flip) {
            if (degree == 90) {
                if (standardDegree != 0) {
                    matrix.postScale(1f, -1f, (canvas.getWidth() * 0.5f) + 0.5f, (canvas.getHeight() * 0.5f) + 0.5f);
                } else {
                    matrix.postScale(-1f, 1f, (canvas.getWidth() * 0.5f) + 0.5f, (canvas.getHeight() * 0.5f) + 0.5f);
                }
            } else {
                matrix.postScale(-1f, 1f, (canvas.getWidth() * 0.5f) + 0.5f, (canvas.getHeight() * 0.5f) + 0.5f);
            }
        }
    }

    /**
     * Signed and truncated: a width of 200 with zoom -0.5 gives -100.
     */
    public int getEffectiveWidth() {
        return (int) (imageWidth * zoomLevel.x);
    }

    public int getEffectiveHeight() {
        return (int) (imageHeight * zoomLevel.y);
    }

    public int getParentWidth() {
        return parentLayout.getWidth();
    }

    public int getParentHeight() {
        return parentLayout.getHeight();
    }

    public Bitmap getOriginalStampBitmap() throws ExecutionException, InterruptedException {
        Bitmap bitmap;
        // Blocks the calling thread. Non-IMAGE types are rendered by the shared DateTimeStampMaker
        // from the stamp item alone, without detail properties. IMAGE stamps wait on a Glide load
        // of the item's image URL at original size with no disk cache.
        if (stampItem.stampType != StampType.IMAGE) {
            bitmap = getDateTimeStampMaker().makeDateTimeStampBitmap(stampItem);
        } else {
            BitmapTypeRequest<String> builder = Glide.with(stampImageView.getContext())
                    .load(stampItem.getImageUrl())
                    .asBitmap();
            builder.diskCacheStrategy(DiskCacheStrategy.NONE);

            bitmap = builder.into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
        }

        return bitmap;
    }

    public Bitmap getStampBitmap() {
        // Returns null when destroyed, and also for animated or other drawables that are not
        // bitmap-backed.
        if (stampImageView == null) {
            // TODO we need to check this!
            return null;
        }

        Bitmap bitmap = null;
        // Glide wraps the image in a SquaringDrawable when the view and the image are both near
        // square; getCurrent() returns the wrapped drawable.
        Drawable drawable = stampImageView.getDrawable() == null ? null : stampImageView.getDrawable().getCurrent();
        if (drawable instanceof GlideBitmapDrawable) {
            bitmap = ((GlideBitmapDrawable) drawable).getBitmap();
        } else if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        }

        return bitmap;
    }

    public void prepareAnimation() {
        prepareAnimation(false);
    }

    /**
     * Hides the real view and shows the twin on top with the same image matrix, so the stamp seems
     * unchanged. Animated stamps also copy the view alpha and show frame 0 as a still bitmap,
     * while other drawables are shared with the twin. setImage true skips the image copy, so the
     * twin keeps whatever it last held.
     */
    public void prepareAnimation(boolean setImage) {
        stampImageView.setVisibility(View.GONE);

        animationImageView.bringToFront();
        animationImageView.setVisibility(View.VISIBLE);

        animationImageView.setImageMatrix(stampImageView.getImageMatrix());

        if (stampImageView.getDrawable() instanceof BitmapHolderDrawable) {
            animationImageView.setAlpha(stampImageView.getAlpha());
        }

        if (setImage) {
            return; // skip copy
        }

        if (stampImageView.getDrawable() instanceof BitmapHolderDrawable) {
            final NBitmapAnimation.DrawHolder drawHolder = ((BitmapHolderDrawable) stampImageView.getDrawable()).getBitmapWithIndex(0);
            animationImageView.setImageBitmap(drawHolder.bitmap);
        } else {
            animationImageView.setImageDrawable(stampImageView.getDrawable());
        }
    }

    public void startAnimation(Animation animation) {
        animationImageView.startAnimation(animation);
    }

    /**
     * Reverses prepareAnimation and also resets the twin's alpha, so the next prepareAnimation
     * starts from 1.
     */
    public void finishAnimation() {
        stampImageView.setVisibility(View.VISIBLE);
        animationImageView.setVisibility(View.GONE);
        animationImageView.setAlpha(1f);
        animationImageView.clearAnimation();
    }

    //
    // image update
    //

    public float getStampItemScale() {
        return stampItem.getEffectiveScale();
    }

    public void setTextStampBitmap(Bitmap newBitmap, boolean imageChanged) {
        // Keeps the current URL and scale, so the geometry is rebuilt only if the new bitmap's
        // size differs.
        setStampBitmap(newBitmap, stampItem.imageUri, stampItem.getEffectiveScale(), imageChanged);
    }

    public void setStampBitmap(Bitmap newBitmap) {
        // Passes imageChanged false, so this path swaps the image and never changes the geometry.
        setStampBitmap(newBitmap, stampItem.imageUri, stampItem.getEffectiveScale(), false);
    }

    public void setStampBitmap(Bitmap newBitmap, String newImageUrl, float newScaleRatio, boolean imageChanged) {
        // The bitmap is set even when null; only a non-null bitmap updates the geometry from its
        // size.
        stampImageView.setImageBitmap(newBitmap);
        if (newBitmap == null) {
            return;
        }
        updateStampForm(newImageUrl, newBitmap.getWidth(), newBitmap.getHeight(), newScaleRatio, imageChanged);
    }

    public void updateStampForm(String newImageUrl, int imageStampWidth, int imageStampHeight, float newScaleRatio, boolean imageChanged) {
        updateStampForm(newImageUrl, imageStampWidth, imageStampHeight, newScaleRatio, imageChanged, false);
    }

    public void updateStampFormForUndo(String newImageUrl, int imageStampWidth, int imageStampHeight, float newScaleRatio) {
        updateStampForm(newImageUrl, imageStampWidth, imageStampHeight, newScaleRatio, true, true);
    }

    private void updateStampForm(String newImageUrl, int imageStampWidth, int imageStampHeight, float newScaleRatio, boolean imageChanged, boolean keepDrawableImage) {
        // Does nothing when imageChanged is false, or when URL, size and scale all match the stamp
        // item.
        if (!imageChanged) {
            return;
        }

        if (stampItem.imageUri.equals(newImageUrl)
                && stampItem.getEffectiveWidth() == imageStampWidth
                && stampItem.getEffectiveHeight() == imageStampHeight
                && stampItem.getEffectiveScale() == newScaleRatio
                ) {
            return;
        }

        int newRealWidth = imageStampWidth;
        int NewRealHeight = imageStampHeight;

        // Rebuilds the geometry for a new image while keeping the centre and angle. zoomLevel is
        // rescaled by new scale over old scale: old 0.5, new 1.0 and zoom 0.8 give 1.6.
        // setNewStampItem runs afterwards because this ratio reads the old scale. In the undo path
        // updateDrawing is skipped, so the view keeps its current matrix.
        this.imageWidth = newRealWidth;
        this.imageHeight = NewRealHeight;
        ELog.d("w, h22: " + newRealWidth + ", " + NewRealHeight);

        zoomLevel.set(zoomLevel.x * (newScaleRatio / stampItem.getEffectiveScale()), zoomLevel.y * (newScaleRatio / stampItem.getEffectiveScale()));
        stampMatrix.reset(); // 행렬 초기화

        stampMatrix.postScale(zoomLevel.x, zoomLevel.y); // 즉 scale(x, y) * translate(x, y) 순서
        // Uses the same +0.5 offset as Builder.build and getTranslate; changing one without the
        // others shifts stamps by half a pixel.
        stampMatrix.postTranslate(center.x - (imageWidth * zoomLevel.x * 0.5f + 0.5f), center.y - (imageHeight * zoomLevel.y * 0.5f + 0.5f));
        stampMatrix.postRotate(absRotateAngle, center.x, center.y);
        setNewStampItem(newImageUrl, newScaleRatio, newRealWidth, NewRealHeight);
        if (!keepDrawableImage) {
            updateDrawing();
        }
    }

    protected void updateStampForm(int imageStampWidth, int imageStampHeight, float newScaleRatio) {
        String newImageUrl = stampItem.imageUri;
        updateStampForm(newImageUrl, imageStampWidth, imageStampHeight, newScaleRatio, true);
    }

    public PointF getTranslate() {
        // Translation part of stampMatrix before rotation: where the scaled image's top-left lands
        // so its middle sits on center.
        PointF translate = new PointF();
        translate.x = center.x - (imageWidth * zoomLevel.x * 0.5f + 0.5f); // offset
        translate.y = center.y - (imageHeight * zoomLevel.y * 0.5f + 0.5f); // offset

        return translate;
    }

    public void setNewStampItem(String imgUrl, float newScaleRatio, int NewRealWidth, int NewRealHeight) {
        // Updates both URLs and mutates the shared stamp item's URI, scale and size.
        this.imgUrl = imgUrl; // 변경된 이미지 url
        this.originalImgUrl = imgUrl;
        this.stampItem.imageUri = imgUrl;
        this.stampItem.setScale(newScaleRatio);
        this.stampItem.setWidth(NewRealWidth);
        this.stampItem.setHeight(NewRealHeight);
    }

    public DetailProperties getDetailProperties() {
        return detailProperties;
    }

    public void setDetailProperties(DetailProperties detailProperties) {
        // Stores the reference as given; the next download applies it to IMAGE and date/time
        // stamps.
        this.detailProperties = detailProperties;
    }

    public void setTextInfo(TextInfo textInfo) {
        this.textInfo = textInfo;
    }

    public void setTextInfoType(TextColorCtrl.ColorPickerType type) {
        textInfo.type = type;
    }

    public float getPrevRotateAngle() {
        return prevRotateAngle;
    }

    public void onRotateEnd() {
        // Must run at the end of a gesture, so the next rotate or multi-touch gesture captures a
        // fresh baseline.
        prevRotateAngle = 0;
        firstMultiTouchAngle = 0;
    }

    public void setOnRotateListener(OnRotateListener onRotateListener) {
        this.onRotateListener = onRotateListener;
    }

    public boolean isFocusableOnFindRemainedStamp() {
        return isVisible;
    }

    public BitmapHolderDrawable.AnimationDrawingInfo getDrawingInfo() {
        return drawingInfo;
    }

    /**
     * Restores a stamp from a StampSaveInstance. The constructor copies the detail properties and
     * text info. screenScaleMatrix must be given before build, because build reads scaleMatrix
     * without a null check.
     */
    public static class Builder {
        private ViewGroup parentLayout;
        private Point coord;

        private Stamp savedStampItem;
        private float savedRotateAngle = 0f;
        private DetailProperties savedDecoImageProperties;
        private String savedImgUrl;
        private Matrix scaleMatrix;
        private PointF savedZoomLevel;
        private float savedScreenScale;
        private EditType savedType;
        public boolean savedIsManualEditStamp = false;
        public long savedGeneratedTime = 0;
        private OnErrorListener onErrorListener = OnErrorListener.NULL;
        private int playCount = -1;
        public TextInfo savedtextInfo;
        private PointF tickZoomLevel;


        public Builder(StampSaveInstance saveInstance, ViewGroup parentLayout, Point coord) {
            this.savedStampItem = saveInstance.stampItem;
            this.savedIsManualEditStamp = saveInstance.isManualEditStamp;
            this.savedDecoImageProperties = new DetailProperties(saveInstance.detailProperties);
            this.savedImgUrl = saveInstance.imageUri;
            this.savedZoomLevel = new PointF(saveInstance.zoomLevelX, saveInstance.zoomLevelY);
            this.savedScreenScale = saveInstance.screenScale;
            this.savedRotateAngle = saveInstance.degree;
            this.savedType = saveInstance.type;
            this.savedtextInfo = new TextInfo(saveInstance.textInfo); //이미지 스탬프에는 삭제하자
            float tickZoomX = saveInstance.tickZoomLevelX;
            float tickZoomY = saveInstance.tickZoomLevelY;

            // The tick zoom is restored only when both values are non-zero; otherwise build uses
            // the rebuilt zoomLevel.
            if (tickZoomX != 0 && tickZoomY != 0) {
                this.tickZoomLevel = new PointF(tickZoomX, tickZoomY);
            }

            this.parentLayout = parentLayout;
            this.coord = coord;
        }

        // TODO 중요시점이 되는 생성시간이 멤버 조건이 아니어서 혼란을 야기시킬수 있다. 정리 필요
        public Builder setGeneratedTime(long time) {
            this.savedGeneratedTime = time;
            return this;
        }

        public Builder screenScaleMatrix(Matrix scaleMatrix) {
            this.scaleMatrix = scaleMatrix;
            return this;
        }

        /**
         * Steps run in a fixed order: construct (initial zoom from the stamp item), copy the angle
         * and screen matrix, derive the final zoom, convert the centre into stamp space, build the
         * matrix, and only then set URLs and properties and start loading. download reads
         * detailProperties, so they must be set before loadBitmap.
         */
        public StampObject build(boolean isBringScale) {
            /*
            순서 유의
             */

            // generated Time 설정되어 있지 않음. 추가
            if (savedGeneratedTime == 0) {
                // A missing creation time is filled with the current elapsed realtime.
                savedGeneratedTime = SystemClock.elapsedRealtime();
            }

            StampObject stampObject = constructStampObject(this);

            // 스탬프 수행
            stampObject.absRotateAngle = savedRotateAngle;

            stampObject.screenScaleMatrix.set(this.scaleMatrix);

            PointF zoomLevel = stampObject.zoomLevel;
            float zoomLevelX = zoomLevel.x;
            float zoomLevelY = zoomLevel.y;

            // Divides by the current screen scale and multiplies by the saved one. Example:
            // initial zoom 1, current screen scale 2 and saved scale 1 give 0.5.
            if (isBringScale) {
                float _zoomLevelX = stampObject.getScreenScale();
                // save의 screenScale
                float _zoomLevelY = savedScreenScale;

                zoomLevelX = zoomLevelX / _zoomLevelX * _zoomLevelY;
                zoomLevelY = zoomLevelY / _zoomLevelX * _zoomLevelY;
            }

            // A saved zoom is turned into a ratio against the initial zoom and applied on top,
            // which also carries a saved flip. Example: initial 1 and saved (1.5, -1.5) give (1.5,
            // -1.5). A saved (0, 0) keeps the initial zoom.
            if (!this.savedZoomLevel.equals(0f, 0f)) {
                float ratioX = this.savedZoomLevel.x / stampObject.zoomLevel.x;
                float ratioY = this.savedZoomLevel.y / stampObject.zoomLevel.y;

                this.savedZoomLevel = new PointF(ratioX, ratioY);

                zoomLevelX = zoomLevelX * this.savedZoomLevel.x;
                zoomLevelY = zoomLevelY * this.savedZoomLevel.y;
            }

            stampObject.zoomLevel.set(zoomLevelX, zoomLevelY);
            // set copies the values, so tickZoomLevel does not follow later changes to zoomLevel.
            stampObject.tickZoomLevel.set(this.tickZoomLevel != null ? this.tickZoomLevel : stampObject.zoomLevel);

            Matrix originReverseScaleMatrix = new Matrix();
            // The centre arrives in view coordinates, and inverting the screen matrix puts it in
            // stamp space. If scaleMatrix cannot be inverted, the fresh identity matrix is used
            // and the centre stays as given.
            scaleMatrix.invert(originReverseScaleMatrix);

            float[] center = new float[]{stampObject.center.x, stampObject.center.y};
            originReverseScaleMatrix.mapPoints(center);

            stampObject.center.set(center[0], center[1]);

            Matrix matrix = stampObject.stampMatrix;
            // Example: a 200x100 image with zoom 0.5 and centre (300, 400) translates to (249.5,
            // 374.5), and the result is then rotated about the centre.
            matrix.postScale(stampObject.zoomLevel.x, stampObject.zoomLevel.y);
            matrix.postTranslate(stampObject.center.x - (stampObject.imageWidth * stampObject.zoomLevel.x * 0.5f + 0.5f), stampObject.center.y - (stampObject.imageHeight * stampObject.zoomLevel.y * 0.5f + 0.5f));
            matrix.postRotate(stampObject.absRotateAngle, stampObject.center.x, stampObject.center.y);

            stampObject.stampMatrix.set(matrix);
            stampObject.updateDrawing();

            stampObject.isManualEditStamp = savedIsManualEditStamp;

            stampObject.originalImgUrl = savedStampItem.getImageUrl();

            // The saved imageUri is used only for manual edit stamps whose value is not blank;
            // otherwise the stamp item's URL is used.
            setImgUrl(stampObject, this.savedIsManualEditStamp && !StringUtils.isBlank(this.savedImgUrl));
            stampObject.detailProperties = savedDecoImageProperties;
            if (stampObject.stampItem.stampType == StampType.ANIMATED && savedDecoImageProperties != null) {
                if (savedDecoImageProperties.isBHSTChanged()) {
                    // gif stamp만 사용되는 동작. BHST는 애니메이션에서만 사용.
                    float transparency = savedDecoImageProperties.getTransparency();
                    // Applied only to ANIMATED stamps; a transparency of 51 gives an alpha of 0.8.
                    float alpha = 1 - (transparency / 255f); // 0이 완전검정, 255가 완전투명. 따라서 alpha는 그 반대임.
                    stampObject.stampImageView.setAlpha(alpha);
                }
            }
            loadBitmap(stampObject);

            stampObject.textInfo = savedtextInfo; //재스탬프 추가
            stampObject.generatedTime = savedGeneratedTime;

            // Preview settings from the builder reach the object only here, after loading has
            // already started.
            if (this.previewMode) {
                stampObject.setPlayCount(playCount);
                stampObject.setPreviewMode(true);
                stampObject.stampImageView.setDrawBackground(true);
                stampObject.setBitmapAnimationListener(bitmapAnimationListener);
                if (previewBackgroundColor != 0) {
                    stampObject.stampImageView.setBgColor(previewBackgroundColor);
                }
                stampObject.stampImageView.invalidate();
            }

            return stampObject;
        }

        /**
         * Hook for subclasses; the object is constructed from this builder.
         */
        protected StampObject constructStampObject(Builder builder) {
            return new StampObject(this);
        }

        private void loadBitmap(StampObject stampObject) {
            // BEAUTY_FACE stamps start no load here; any image comes later through setDrawable or
            // setStampBitmap.
            if (this.savedType == EditType.BEAUTY_FACE) {
                // skip
            } else {
                stampObject.startDownload();
            }
        }

        private void setImgUrl(StampObject stampObject, boolean condition) {
            if (condition) {
                stampObject.imgUrl = this.savedImgUrl;
            } else {
                stampObject.imgUrl = this.savedStampItem.getImageUrl();
            }
        }

        private boolean previewMode;
        private int previewBackgroundColor;
        private BitmapAnimationListener bitmapAnimationListener;

        public Builder previewMode(boolean previewMode) {
            this.previewMode = previewMode;
            return this;
        }

        public Builder previewBackgroundColor(int previewBackgroundColor) {
            this.previewBackgroundColor = previewBackgroundColor;
            return this;
        }

        public Builder bitmapAnimationListener(BitmapAnimationListener bitmapAnimationListener) {
            this.bitmapAnimationListener = bitmapAnimationListener;
            return this;
        }

        public Builder replayCount(int count) {
            this.playCount = count;
            return this;
        }

        public Builder onErrorListener(OnErrorListener onErrorListener) {
            // A null argument becomes the no-op NULL listener.
            this.onErrorListener = onErrorListener == null ? OnErrorListener.NULL : onErrorListener;
            return this;
        }
    }


    /**
     * Unscaled image size in pixels, taken from the stamp item in the constructor and from new
     * images in updateStampForm.
     */
    private int imageWidth;
    private int imageHeight;

    /**
     * Non-null only for ANIMATED stamps; drawFrame reads and advances it.
     */
    public BitmapHolderDrawable.AnimationDrawingInfo drawingInfo; // stamp Animation 용으로 사용됨
}
