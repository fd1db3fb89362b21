// Stand-in for the maker's native GL filter renderer (not served): keeps the app's settings and passes images through unfiltered.
package com.nhn.android.common.image.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.linecorp.b612.android.filter.oasis.FilterOasisList;
import com.welsatra.camera.open.shooting.controller.CameraPictureCallback;

/**
 * The real view renders the camera preview and edited photos through native GL filters. This one
 * records what the app hands it (controller, filter, sticker, video controller), returns the
 * images it is given unchanged, and runs queued GL tasks and frame callbacks at once on the
 * calling thread.
 */
public class FilterOasisRenderer extends GLSurfaceView {
    private Object tc;
    private FilterOasisList.FilterType filterType = FilterOasisList.FilterType._FILTER_None;
    private Object loadedSticker;
    private Object videoCtrl;
    private boolean renderPaused;

    public FilterOasisRenderer(Context context) {
        super(context);
    }

    public FilterOasisRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * tc: the TakeCtrl of the camera screen.
     */
    public void setTc(Object tc) {
        this.tc = tc;
    }

    public void open() {
    }

    public void setFilter(FilterOasisList.FilterType type) {
        this.filterType = type;
    }

    /**
     * loadedSticker: a StickerOverviewBo.LoadedSticker whose chain the real renderer draws.
     */
    public void setSticker(Object loadedSticker) {
        this.loadedSticker = loadedSticker;
    }

    /**
     * The real renderer copies the tracked faces (a FaceModel) for the sticker pass of the next
     * frame.
     */
    public void buildFace(Object faceModel, Object tc) {
    }

    public void setVideoCtrl(Object videoCtrl) {
        this.videoCtrl = videoCtrl;
    }

    public void setRenderPaused(boolean paused) {
        this.renderPaused = paused;
    }

    public void runOnDraw(Runnable runnable) {
        runnable.run();
    }

    public void onPreviewFrame(Runnable onFinish) {
        onFinish.run();
    }

    /**
     * callback: a CameraPictureCallback; its decoded picture is handed back unfiltered.
     */
    public void takePicture(Object callback) {
        CameraPictureCallback cb = (CameraPictureCallback) callback;
        cb.putFilteredImage(cb.req.highBitmap);
        cb.onPictureReady();
    }

    /**
     * Returns the bitmap unchanged.
     */
    public Bitmap applyFilter(Bitmap bitmap) {
        return bitmap;
    }

    public Bitmap applyBHSTFilter(Bitmap bitmap, int brightness, int tint, int hue, int saturation) {
        return bitmap;
    }

    public Bitmap applyBlurAndBrightnessFilter(Bitmap bitmap, int blurSize, int brightnessPercent) {
        return bitmap;
    }
}
