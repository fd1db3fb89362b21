/*
 * Renders the home-screen background into one fixed-size ARGB bitmap that is shown in an
 * ImageView. The background can be a skin color, a plain color, a tiled or clamped pattern, a
 * cropped resource, a theme bar, or the user's photo. The public draw entry point picks the target
 * canvas, renders the selected item, and then, only when blur or brightness differ from their
 * defaults, runs a filter pass on a single worker thread. The result is copied back into the view
 * bitmap and the listener runs on the handler's thread. One Canvas object is shared by all paths
 * and doubles as the lock, and an atomic flag lets only one draw run at a time.
 */
package com.welsatra.camera.open.common.home.background;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.widget.ImageView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.helper.CustomToastHelper;
import com.welsatra.camera.open.common.skin.SkinController;
import com.welsatra.camera.open.common.skin.SkinStyleHelper;
import com.welsatra.camera.open.common.skin.SkinType;
import com.welsatra.camera.open.common.util.CameraBitmapDecoder;
import com.welsatra.camera.open.edit.filter.HandyFilter;
import com.welsatra.camera.open.edit.filter.HandyFilterImpl;
import com.welsatra.camera.open.edit.helper.EditImageCacheHelper;
import com.welsatra.camera.open.edit.model.Size;
import com.welsatra.camera.open.home.model.MenuType;
import com.welsatra.common.android.image.PlatformUtils;
import com.welsatra.common.android.image.SafeBitmap;
import com.welsatra.common.android.utils.helper.ImageCacheHelper;
import com.welsatra.common.android.utils.helper.ViewHelper;
import com.welsatra.common.android.utils.util.BitmapEx;
import com.welsatra.common.android.utils.util.BitmapFactoryEx;
import com.nhn.android.common.image.filter.FilterOasisRenderer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Owns viewBitmap and the Canvas aimed at it; after an allocation failure in the constructor the
 * instance stays inert, because the executor and handler are never created.
 */
public class HomeBgBitmapMaker {
    /**
     * Created on the constructing thread, so worker results are posted back to that thread's
     * looper.
     */
    private Handler handler;
    /**
     * Single-threaded, so photo loads and filter passes run one after another in submission order.
     */
    private ExecutorService bgExecutor;

    /**
     * Shared render target and monitor; a filter pass may point it at a temporary bitmap until the
     * worker points it back at viewBitmap.
     */
    private Canvas canvas = new Canvas();
    private Bitmap viewBitmap;
    private final Size bitmapSize;
    private final ImageView bgImageView;

    private Context owner;
    private final Resources res;
    /**
     * Set at the start of the public draw and cleared on every finishing or abandoning path, so a
     * draw requested while one is in flight is dropped rather than queued.
     */
    private AtomicBoolean running = new AtomicBoolean();
    /**
     * Chooses which cache key getPhotoBitmap reads; it is set by setCroppedPhotoBitmap and never
     * cleared.
     */
    private boolean hasCroppedPhoto;
    private boolean isReleased;
    /**
     * Checked first by init, the public draw and makeThumb, since the executor and handler are
     * null when this is set.
     */
    private boolean hasOutOfMemory;
    private HomeBgControllerImpl.OnBgDrawnListener onBgDrawnListener;
    private HandyFilter handyFilter;

    private static final int CONST_PATTERN_SCALE_WEIGHT = 2;
    private static final int CONST_PATTER_WIDTH = 1280;

    public HomeBgBitmapMaker(Activity owner, ImageView bgImageView, Size bitmapSize, HomeBgControllerImpl.OnBgDrawnListener onBgDrawnListener) {
        this.owner = owner;

        this.bgImageView = bgImageView;
        this.bitmapSize = bitmapSize;
        this.onBgDrawnListener = onBgDrawnListener;

        FilterOasisRenderer renderer = (FilterOasisRenderer) owner.findViewById(R.id.renderer);
        handyFilter = new HandyFilterImpl(renderer);

        res = bgImageView.getResources();
        ViewHelper.setLayerTypeToSoftware(bgImageView);

        // Without a preview bitmap nothing can be drawn, so construction stops here and the
        // executor and handler stay null.
        if (!initPreviewBitmap()) {
            hasOutOfMemory = true;
            return;
        }

        bgExecutor = Executors.newSingleThreadExecutor();
        handler = new Handler();
    }

    /**
     * Returns false without drawing for a null item or after an allocation failure; otherwise it
     * starts an asynchronous draw and returns true before it finishes.
     */
    public boolean init(HomeBgGridItem selectedItem, int blurProgress, int brightnessProgress) {
        if (selectedItem == null || hasOutOfMemory) {
            return false;
        }
        isReleased = false;
        // A ColorDrawable means the view no longer shows viewBitmap, for example after release
        // cleared it, so the bitmap is reattached before drawing.
        if (bgImageView.getDrawable() instanceof ColorDrawable) {
            bgImageView.setImageBitmap(viewBitmap);
        }
        draw(selectedItem, blurProgress, brightnessProgress, new BitmapDrawListener() {
            @Override
            public void onDrawBitmapFinished() {
                // The draw may finish after release, so the view is left untouched in that case.
                if (isReleased) {
                    return;
                }
                bgImageView.setImageBitmap(viewBitmap);
                onBgDrawnListener.onBgDrawn();
                bgImageView.invalidate();
            }
        });

        return true;
    }

    /**
     * Shutting down the executor lets queued tasks finish; those tasks check isReleased under the
     * canvas lock and abandon their drawing.
     */
    public void release() {
        isReleased = true;
        if (bgExecutor != null) {
            bgExecutor.shutdown();
        }

        if (viewBitmap == null) {
            return;
        }
        synchronized (canvas) {
            // Aiming the canvas at a throwaway 1x1 bitmap under the lock means any later draw hits
            // that bitmap instead of the image being released from the view.
            canvas.setBitmap(BitmapEx.createBitmap(1, 1, Bitmap.Config.ALPHA_8));
            ImageCacheHelper.releaseBitmapInImageView(bgImageView);
        }
        bgImageView.setImageDrawable(null);
    }

    /**
     * On a repeat call only the canvas is re-aimed; the first call allocates a bitmap of
     * bitmapSize and attaches it to the view, returning false and warning the user if memory runs
     * out.
     */
    private boolean initPreviewBitmap() {
        if (viewBitmap != null) {
            canvas.setBitmap(viewBitmap);
            return true;
        }
        try {
            viewBitmap = BitmapEx.createBitmap(bitmapSize.width, bitmapSize.height, Bitmap.Config.ARGB_8888);
        }
        catch (OutOfMemoryError e) {
            CustomToastHelper.showWarn(owner, R.string.exception_out_of_memory);
            return false;
        }
        canvas.setBitmap(viewBitmap);
        bgImageView.setImageBitmap(viewBitmap);

        return true;
    }


    public void draw(int color) {
        drawColor(color);
    }

    /**
     * Two-stage draw: when a filter is needed, the item is first rendered into a temporary bitmap
     * of the same size, and drawFilter then writes the filtered copy into viewBitmap.
     */
    public void draw(final HomeBgGridItem selectedItem, final int blur, final int brightness, final BitmapDrawListener listener) {
        if (hasOutOfMemory) {
            return;
        }
        if (running.get()) {
            return;
        }
        running.set(true);
        Bitmap tempBitmap = null;
        // With blur 0 and brightness 0 (both defaults) no temporary bitmap is made, so the item is
        // rendered straight into viewBitmap.
        if (needFilter(blur, brightness)) {
            try {
                tempBitmap = BitmapEx.createBitmap(bitmapSize.width, bitmapSize.height, Bitmap.Config.ARGB_8888);
                canvas.setBitmap(tempBitmap);
            }
            catch (OutOfMemoryError e) {
                CustomToastHelper.showWarn(owner, R.string.exception_out_of_memory);
                running.set(false);
                return;
            }
        }

        final Bitmap finalTempBitmap = tempBitmap;
        draw(selectedItem, new BitmapDrawListener() {
            @Override
            public void onDrawBitmapFinished() {
                // The callback reaches the caller's listener either here, synchronously, or later
                // from drawFilter on the handler thread.
                if (!needFilter(blur, brightness)) {
                    listener.onDrawBitmapFinished();
                    running.set(false);
                    return;
                }
                drawFilter(finalTempBitmap, blur, brightness, listener);
            }
        });
    }

    /**
     * Renders the item into whatever bitmap the canvas targets; every branch except USER_PHOTO
     * calls the listener synchronously, while USER_PHOTO calls it from the handler after a
     * worker-thread load.
     */
    private void draw(final HomeBgGridItem selectedItem, BitmapDrawListener listener) {
        switch (selectedItem.type) {
            case SKIN :
                boolean classicMenu = SkinController.INSTANCE.getMenuType(true) == MenuType.ICON;
                int linecameraSkinBgColor = (classicMenu)
                        ? SkinType.LINECAMERA_BG
                        : SkinStyleHelper.getThemeColor(R.attr.color_bg01_01);
                drawColor(linecameraSkinBgColor);
                listener.onDrawBitmapFinished();
                break;
            case PATTERN:
                // orgResParam2 is used as an ordinal into PatternType, so it must be within that
                // enum's range.
                drawPattern(selectedItem.orgResParam1, HomeBgGridItem.PatternType.values()[selectedItem.orgResParam2]);
                listener.onDrawBitmapFinished();
                break;
            case COLOR:
                drawColor(selectedItem.orgResParam1);
                listener.onDrawBitmapFinished();
                break;
            case USER_PHOTO:
                drawPhoto(listener);
                break;
            case CROP:
                drawCrop(selectedItem.orgResParam1);
                listener.onDrawBitmapFinished();
                break;
            case THEME:
                drawTheme(selectedItem.orgResParam1, selectedItem.orgResParam2);
                listener.onDrawBitmapFinished();
                break;
        }
    }

    /**
     * Runs the filter off the main thread, then swaps the canvas back to viewBitmap under the lock
     * before copying the result in, so the main thread never sees the canvas aimed at the
     * temporary bitmap after the pass.
     */
    private void drawFilter(final Bitmap tempBitmap, final int blur, final int brightness, final BitmapDrawListener listener) {
        bgExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap filterBitmap = handyFilter.adjustBlurAndBrightness(tempBitmap, blur, brightness);
                synchronized (canvas) {
                    // After release, viewBitmap may no longer be shown, so the result is dropped
                    // and only the running flag is cleared.
                    if (isReleased) {
                        running.set(false);
                        return;
                    }
                    canvas.setBitmap(viewBitmap);
                    if (filterBitmap == null) {
                        // When the filter returns null, the listener is never called; the canvas is
                        // pointed back at viewBitmap and the running flag is cleared.
                        running.set(false);
                        return;
                    }
                    canvas.drawBitmap(filterBitmap, 0, 0, getPaint());
                }

                // The listener is posted to the handler thread, and running is cleared there only
                // after the listener has returned.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDrawBitmapFinished();
                        running.set(false);
                    }
                });

            }
        });
    }

    private void drawColor(int colorId) {
        synchronized (canvas) {
            canvas.drawColor(colorId);
        }
    }

    /**
     * Returns silently when the resource has no bitmap; the tile mode is REPEAT horizontally and,
     * for TILE, vertically as well, otherwise the last row is stretched downward.
     */
    private void drawPattern(int patternResId, HomeBgGridItem.PatternType patternType) {
        BitmapDrawable bitmapDrawable = (BitmapDrawable) res.getDrawable(patternResId);
        if (bitmapDrawable == null || bitmapDrawable.getBitmap() == null) {
            return;
        }

        Bitmap patternBitmap = getScaledPatternBitmap(res, bitmapDrawable.getBitmap());
        Paint paint = getPaint();
        paint.setShader(new BitmapShader(patternBitmap, Shader.TileMode.REPEAT,
                patternType == HomeBgGridItem.PatternType.TILE ? Shader.TileMode.REPEAT : Shader.TileMode.CLAMP));

        canvas.drawPaint(paint);
        // Only a scaled copy is recycled; the drawable's own bitmap belongs to the resource.
        if (patternBitmap != bitmapDrawable.getBitmap()) {
            patternBitmap.recycle();
        }
    }

    /**
     * 패턴 배경 이미지 크기 조정.
     * 기준 화면 넓이 대비 현재 화면 넓이 비율로 이미지를 확대/축소한다.
     * */
    public static Bitmap getScaledPatternBitmap(Resources res, Bitmap srcBitmap) {
        try {
            // Example: on a 720-pixel-wide display ratio = 720/1280 = 0.5625, so a 200x100 source
            // becomes 200*2*0.5625 = 225 by (int)112.5 = 112.
            int prevWidth = CONST_PATTER_WIDTH; // 기준 화면 넓이 픽셀.
            int currWidth = res.getDisplayMetrics().widthPixels;
            float ratio = (float) currWidth / prevWidth;

            // 사이즈를 조금 크게 만든다.
            int convertedWidth = (int) (srcBitmap.getWidth() * CONST_PATTERN_SCALE_WEIGHT * ratio);
            int convertedHeight = (int) (srcBitmap.getHeight() * CONST_PATTERN_SCALE_WEIGHT * ratio);

            return BitmapEx.createScaledBitmap(srcBitmap, convertedWidth, convertedHeight, true);

        } catch (Exception e) {
            e.printStackTrace();
            // On failure the unscaled source is returned, which the caller must not recycle.
            return srcBitmap;
        }
    }

    /**
     * Center-crops the decoded resource to the preview's aspect ratio, then stretches it over the
     * whole preview.
     */
    private void drawCrop(int srcResId) {
        Bitmap srcBitmap = null;
        try {
            srcBitmap = BitmapFactoryEx.decodeResource(res, srcResId);
        } catch (OutOfMemoryError e) {
            CustomToastHelper.showWarn(owner, R.string.exception_out_of_memory);
            return;
        }
        Rect srcRect;
        float ratio = (float) bitmapSize.width / (float) bitmapSize.height;
        // Example for a portrait preview of 720x1280 (ratio 0.5625) and a 1000x1000 source:
        // leftTop = (1000 - 562.5)/2 = 218, giving srcRect (218, 0, 782, 1000).
        if (ratio < 1) {
            int leftTop = (int) ((srcBitmap.getWidth() - srcBitmap.getWidth() * ratio) / 2.0F);
            srcRect = new Rect(leftTop, 0, srcBitmap.getWidth() - leftTop, srcBitmap.getHeight());
        }
        else if (ratio > 1) {
            // A landscape preview trims top and bottom in the same way, using height/ratio as the
            // kept height.
            int leftTop = (int) ((srcBitmap.getHeight() - srcBitmap.getHeight() / ratio) / 2.0F);
            srcRect = new Rect(0, leftTop, srcBitmap.getWidth(), srcBitmap.getHeight() - leftTop);
        }
        else {
            srcRect = new Rect(0, 0, srcBitmap.getWidth(), srcBitmap.getHeight());
        }
        Rect destRect = new Rect(0, 0, viewBitmap.getWidth(), viewBitmap.getHeight());

        canvas.drawBitmap(srcBitmap, srcRect, destRect, getPaint());
        srcBitmap.recycle();
    }

    /**
     * Fills the canvas with the second argument as a color, then draws the resource scaled to the
     * full preview width and pinned to the bottom edge; a resource id of 0 skips the image.
     */
    private void drawTheme(int bottomBarResId, int bottomBarHeight) {
        canvas.drawColor(bottomBarHeight);

        if (bottomBarResId == 0) {
            return;
        }
        Bitmap srcBitmap = null;
        try {
            srcBitmap = BitmapFactoryEx.decodeResource(res, bottomBarResId);
        } catch (OutOfMemoryError e) {
            CustomToastHelper.showWarn(owner, R.string.exception_out_of_memory);
            return;
        }

        float ratio = (float) bitmapSize.width / (float) srcBitmap.getWidth();
        Rect srcRect = new Rect(0, 0, srcBitmap.getWidth(), srcBitmap.getHeight());
        // Example: a 720-wide preview and a 1080x150 source give ratio 0.667, so the image
        // occupies the bottom 100 rows.
        Rect destRect = new Rect(0, bitmapSize.height - (int) (srcBitmap.getHeight() * ratio), bitmapSize.width, bitmapSize.height);

        canvas.drawBitmap(srcBitmap, srcRect, destRect, getPaint());
        srcBitmap.recycle();
    }

    /**
     * 잘라낸 사진 비트맵을 직접 넘겨 받아 배경에 그린다.
     * */
    public void setCroppedPhotoBitmap(Bitmap croppedBitmap) {
        // Stretches the whole cropped bitmap over the current canvas target without preserving
        // aspect ratio.
        Rect srcRect = new Rect(0, 0, croppedBitmap.getWidth(), croppedBitmap.getHeight());
        Rect destRect = new Rect(0, 0, bitmapSize.width, bitmapSize.height);

        synchronized (canvas) {
            canvas.drawBitmap(croppedBitmap, srcRect, destRect, getPaint());
        }
        hasCroppedPhoto = true; // 이후 호출되는 getPhotoBitmap()는 이 값에 따라 load분기가 됨.
    }

    /**
     * 사진 배경을 EditImageCacheHelper에서 가져와 백그라운드 스레드에서 그린다.
     * */
    private void drawPhoto(final BitmapDrawListener listener) {
        // The photo may come from a file decode, so loading is moved to the worker thread; on
        // success the listener runs on the handler thread.
        bgExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap photoBitmap = getPhotoBitmap();
                // On a null photo the listener is not called; the canvas is pointed back at
                // viewBitmap, in case a filter had retargeted it, and the running flag is cleared.
                if (photoBitmap == null) {
                    synchronized (canvas) {
                        if (!isReleased) {
                            canvas.setBitmap(viewBitmap);
                        }
                    }
                    running.set(false);
                    return;
                }
                Rect srcRect = new Rect(0, 0, photoBitmap.getWidth(), photoBitmap.getHeight());
                Rect destRect = new Rect(0, 0, bitmapSize.width, bitmapSize.height);

                synchronized (canvas) {
                    if (isReleased) {
                        running.set(false);
                        return;
                    }
                    canvas.drawBitmap(photoBitmap, srcRect, destRect, getPaint());
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onDrawBitmapFinished();
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns null when neither cache nor decode yields a bitmap; in the cropped case a file
     * decode result is also added to the memory cache for later calls.
     */
    private Bitmap getPhotoBitmap() {
        SafeBitmap safeBitmap = null;
        if (!hasCroppedPhoto) {
            safeBitmap = EditImageCacheHelper.get("bigImageMemoryCacher", "genericResourceImageFileCacher", "homeBgMyPhotoURI");
        }
        else {
            safeBitmap = EditImageCacheHelper.get("bigImageMemoryCacher", null, "homeBgCropPhotoURI");
            if (safeBitmap == null) {
                String filename = PlatformUtils.getInternalFilesDir() + "/" + "homeBgCropPhotoURI";
                safeBitmap = CameraBitmapDecoder.decodeFile(filename, "homeBgCropPhotoURI", 3);
                EditImageCacheHelper.add("bigImageMemoryCacher", null, safeBitmap, "homeBgCropPhotoURI");
            }
        }

        return SafeBitmap.getBitmapSafely(safeBitmap);
    }

    /**
     * A new Paint is built per call so that shader state set in drawPattern never leaks into other
     * draws.
     */
    private Paint getPaint() {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        return paint;
    }

    /**
     * 현재 배경으로 둥근 모서리 썸네일을 만든다.
     */
    public Bitmap makeThumb() {
        if (hasOutOfMemory) {
            return null;
        }
        Matrix matrix = new Matrix();
        int bitmapMinSize = bitmapSize.min();

        final Size thumbSize =
                new Size(res.getDimensionPixelSize(R.dimen.theme_bg_grid_photo_thumb_width), res.getDimensionPixelSize(R.dimen.theme_bg_grid_photo_thumb_height));

        // Example: a 720x1280 preview and a 100x150 thumbnail give ratio 100/720 = 0.139, scaling
        // the preview to 100x177, so only the height branch below applies.
        float ratio = (float) thumbSize.min() / bitmapMinSize;
        // A. Matrix Setting (Resizing)
        matrix.postScale(ratio, ratio);

        int bitmapWidthScale = (int) (bitmapSize.width * ratio);
        int bitmapHeightScale = (int) (bitmapSize.height * ratio);

        if (bitmapWidthScale > thumbSize.width) {
            // center_crop
            matrix.postTranslate((bitmapWidthScale - thumbSize.width) / 2, 0);
        }
        if (bitmapHeightScale > thumbSize.height) {
            // center_crop
            matrix.postTranslate(0, (bitmapHeightScale - thumbSize.height) / 2);
        }

        // B. Resizing
        Bitmap srcBitmap = BitmapEx.createBitmap(viewBitmap, 0, 0, bitmapSize.width, bitmapSize.height, matrix, true);
        Canvas canvas = new Canvas();
        Paint paint;

        // C. Drawing on rounded rectangle
        Bitmap roundedBitmap = BitmapEx.createBitmap(thumbSize.width, thumbSize.height, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(roundedBitmap);

        BitmapShader shader = new BitmapShader(srcBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(shader);
        canvas.drawRoundRect(new RectF(0, 0, thumbSize.width, thumbSize.height), 7, 7, paint);

        srcBitmap.recycle();
        return roundedBitmap;
    }

    public Bitmap getPreviewBitmap() {
        return viewBitmap;
    }

    /**
     * Any progress other than the default of 0 on either seekbar requires the worker filter pass.
     */
    private static boolean needFilter(int blurProgress, int brightnessProgress) {
        return blurProgress != HomeBgController.BLUR_DEFAULT_PROGRESS
                || brightnessProgress != HomeBgController.BRIGHTNESS_DEFAULT_PROGRESS;
    }

    // ** Interface **
    public interface BitmapDrawListener {
        public void onDrawBitmapFinished();
    }
}
