// Stand-in for the maker's native GL filter renderer (not served): keeps the app's settings, passes images through unfiltered and draws a frame per preview frame time.
package com.nhn.android.common.image.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.Surface;

import com.linecorp.b612.android.filter.oasis.FilterOasisList;
import com.linecorp.b612.android.filter.oasis.filter.FilterOasisScreenDisplayFilter;
import com.linecorp.b612.android.filter.oasis.utils.Size;
import com.linecorp.b612.android.filter.gpuimage.OpenGlUtils;
import com.linecorp.b612.android.filter.gpuimage.util.TextureRotationUtil;
import com.welsatra.camera.open.shooting.controller.CameraPictureCallback;
import com.welsatra.camera.open.shooting.controller.TakeCtrl;
import com.welsatra.camera.open.shooting.record.model.Const;
import com.welsatra.camera.open.shooting.record.model.RecordStatus;
import com.welsatra.camera.open.shooting.record.model.VideoModel;
import com.welsatra.camera.open.shooting.record.video.VideoCtrl;
import com.welsatra.camera.open.shooting.record.video.encoder.EglCore;
import com.welsatra.camera.open.shooting.record.video.encoder.WindowSurface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * The real view renders the camera preview and edited photos through native GL filters. This one
 * records what the app hands it (controller, filter, sticker, video controller), returns the
 * images it is given unchanged, and runs queued GL tasks and frame callbacks at once on the
 * calling thread. Once opened it draws a frame at the recording frame rate on the main thread
 * (no camera frames reach it), and each frame drives the video controller's recording states.
 */
public class FilterOasisRenderer extends GLSurfaceView {
    private Object tc;
    private FilterOasisList.FilterType filterType = FilterOasisList.FilterType._FILTER_None;
    private Object loadedSticker;
    private Object videoCtrl;
    private boolean renderPaused;
    private WindowSurface displaySurface;
    private FilterOasisScreenDisplayFilter displayFilter;
    private boolean encoding;
    private Thread glThread;
    private volatile boolean framePending;
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            framePending = false;
            if (!renderPaused) {
                drawFrame();
            }
        }
    };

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

    /**
     * Starts the frame clock: a thread that asks the main thread for a frame at the recording
     * frame rate, skipping a tick while the last frame is still waiting.
     */
    public synchronized void open() {
        if (glThread != null) {
            return;
        }
        glThread = new Thread("GLThread") {
            @Override
            public void run() {
                try {
                    while (!isInterrupted()) {
                        if (!framePending) {
                            framePending = true;
                            post(frame);
                        }
                        Thread.sleep(1000 / Const.DEFAULT_RECODING_FPS);
                    }
                } catch (InterruptedException e) {
                    // detached
                }
            }
        };
        glThread.setDaemon(true);
        glThread.start();
    }

    @Override
    protected synchronized void onDetachedFromWindow() {
        if (glThread != null) {
            glThread.interrupt();
            glThread = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * One frame of the recording: opens the clip's encoder when a clip starts, hands the frame to
     * it while recording, and closes the clip on pause, save or cancel.
     */
    private void drawFrame() {
        if (!(videoCtrl instanceof VideoCtrl)) {
            return;
        }
        VideoCtrl vc = (VideoCtrl) videoCtrl;
        VideoModel model = vc.getVideoModel();
        switch (model.getRecordStatus()) {
            case START:
            case PREPARE:
                if (encoding || !vc.isReady()) {
                    return;
                }
                Size size = ((TakeCtrl) tc).tm.videoMode.getAspectRatioType().videoSize.getVideoSize();
                model.setVideoSize(size);
                if (displaySurface == null) {
                    // The host gives this view no window surface; one on a texture of its own stands in.
                    Surface window = getHolder().getSurface();
                    displaySurface = new WindowSurface(new EglCore(),
                            window != null ? window : new Surface(new SurfaceTexture(0)), false);
                    displayFilter = new FilterOasisScreenDisplayFilter();
                    displayFilter.init();
                }
                vc.startVideoEncoding(displaySurface, size.width, size.height);
                encoding = true;
                vc.start();
                return;
            case READY:
                vc.setStatus(RecordStatus.RECODING);
                // fall through: the first frame of the clip
            case RECODING:
                vc.processVideoEncoding(0, displayFilter, buffer(OpenGlUtils.CUBE8),
                        buffer(TextureRotationUtil.TEXTURE_NO_ROTATION), System.currentTimeMillis() - model.getBeginTime());
                return;
            case PAUSE_REQUEST:
                endClip(vc);
                vc.setStatus(RecordStatus.PAUSED);
                return;
            case SAVE:
            case AUTO_SAVE:
                endClip(vc);
                vc.setStatus(RecordStatus.FINISH);
                return;
            case CANCEL:
                endClip(vc);
                vc.setStatus(RecordStatus.IDLE);
                return;
        }
    }

    private void endClip(VideoCtrl vc) {
        if (encoding) {
            encoding = false;
            vc.endVideoEncoding();
            vc.stop(System.currentTimeMillis());
        }
    }

    private static FloatBuffer buffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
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
