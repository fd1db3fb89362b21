/*
 * Combines the frames of one or more MovieDecoder instances into one video on the GL thread,
 * optionally adds a watermark, and passes each output frame to a video encoder or a PNG writer.
 * Each decoder renders into its own external-OES SurfaceTexture. onFrameAvailable queues that
 * texture and counts down mNotUpdatedTextureNum, which draw polls before it latches the textures.
 * draw composites every decoder texture into an offscreen buffer, then copies it out once per
 * output slot at the fixed fps, so decoded frames are skipped or repeated to match. After each
 * composite, draw signals through mWaitForNextFrameNum so that a decoder blocked in
 * waitUntilNextFrame may deliver its next frame.
 */
package com.welsatra.camera.open.shooting.record.resampler;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.os.SystemClock;
import android.view.Surface;

import com.welsatra.camera.open.shooting.record.model.WatermarkAnimationType;
import com.welsatra.camera.open.shooting.record.video.encoder.ApplyVideoWatermark;
import com.linecorp.b612.android.filter.gpuimage.util.GLES20Ex;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Listens for frames on every decoder texture and is passed to each decoder with setRenderer, so
 * the decoders report timestamps and the end of decoding to it.
 */
public class MovieCollager extends SurfaceRenderer implements SurfaceTexture.OnFrameAvailableListener, MovieDecoder.DecodeStateListener {
    private static final String TAG = "MovieCollager";
    ///////////////////////////////////////////////////////////////////////////
    // input
    private MovieDecoder[] mDecoders;
    private MovieEncoder mEncoder;
    /**
     * True when the video is shorter than 2000 ms; a static watermark is then drawn on every frame
     * instead of the animation in the last two seconds.
     */
    private final boolean isSingleWatermark;
    private boolean isPngMode = false;


    /**
     * Output frame rate; output slot n starts at n * 1000000 / mFps microseconds.
     */
    private final int mFps;
    ///////////////////////////////////////////////////////////////////////////
    // output
    private int[] mOutputTextureIds = null;
    /**
     * Shared by all decoder textures: each getTransformMatrix call overwrites it, so draw uses the
     * matrix of the last texture latched.
     */
    private float[] mOutputTextureTransformMatrix = new float[16];
    private float[] mIdentityMatrix = new float[]{1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
    private float[] mIdentityMatrix3x3 = new float[]{1, 0, 0, 0, 1, 0, 0, 0, 1};
    /**
     * Column-major 3x3 matrix that maps y to 1 - y; used for the watermark outside PNG mode.
     */
    private float[] myFlipMatrixT3x3 = new float[]{1, 0, 0, 0, -1, 0, 0, 1, 1};


    /**
     * Column-major 4x4 matrix that maps texture y to 1 - y; used when the composite is copied in
     * PNG mode.
     */
    private float[] myFlipMatrixT = new float[]{1, 0, 0, 0, 0, -1, 0, 0, 0, 0, 1, 0, 0, 1, 0, 1};
    private SurfaceTexture[] mOutputSurfaceTextures = null;
    /**
     * Textures reported by onFrameAvailable since the last draw. Access is locked on the list
     * because the callback arrives on another thread.
     */
    private final ArrayList<SurfaceTexture> mUpdatedSurfaceTextures = new ArrayList<SurfaceTexture>();
    /**
     * Frame notifications still awaited before draw may go on. Starts at the decoder count and is
     * set back to one by waitUntilDecodeFrames.
     */
    private AtomicInteger mNotUpdatedTextureNum = new AtomicInteger(0);
    /**
     * Handshake with the decoders: 1 means blocked, signalForDecoders drops it to 0, and
     * waitUntilNextFrame swaps it back to 1 as it passes.
     */
    private AtomicInteger mWaitForNextFrameNum = new AtomicInteger(1);

    ///////////////////////////////////////////////////////////////////////////
    // others
    private int mSurfaceWidth;
    private int mSurfaceHeight;
    /**
     * Total length in milliseconds, compared with the frame time to place the watermark animation.
     */
    private long mVideoTime;

    ////////////////////////////////////////////////////////////////////////////

    private RendererInterface mRenderToEncoder;
    private RenderCopy mRenderToFrameBuf;
    private RenderToFrameBuffer mRenderToFrameBufSrc;
    private RenderWaterMark mRenderWaterMark;
    private Bitmap stripeWatermark;
    /**
     * Frames handed to mRenderToEncoder; this count also sets the start of the next output slot.
     */
    private long mEncodedFrameCount = 0;
    private StopWatch mStopWatch = new StopWatch();
    private boolean mIsDecodingDone = false;
    /**
     * Cleared by the first timeout, so the completion or error callback runs at most once.
     */
    private boolean mIsEncoding = true;
    private Runnable mOnComplete;
    private Runnable mOnError;
    private static final int AWAIT_SPIN_MS = 1;
    /**
     * Together these limit waitUntilDecodeFrames to about 100 sleeps of 1 ms before it gives up.
     */
    private static final int AWAIT_TIME_COUNT = 100;
    private WatermarkAnimationType watermarkType = WatermarkAnimationType.NONE;
    private Canvas canvas;
    private Rect rect = new Rect();
    /**
     * Microsecond timestamp from setNextFrameTimeStamp, which draw reads as the presentation time.
     */
    private long frameTime = 0;
    private float scale;
    private int margin;
    private Bitmap mWatermarkScaledBitmap = null;
    private Paint paint = new Paint();


    public MovieCollager(SurfaceTexture surfaceTexture, int width, int height, final int fps, final long videoTime, MovieDecoder[] decoders, MovieEncoder encoder, final WatermarkAnimationType watermarkType, final boolean isPngMode) {
        super(surfaceTexture, width, height, -1, MovieCollager.class.getSimpleName());
        mSurfaceWidth = width;
        mSurfaceHeight = height;
        mVideoTime = videoTime;
        mFps = fps;
        mDecoders = decoders;
        mEncoder = encoder;
        this.watermarkType = watermarkType;
        mNotUpdatedTextureNum.set(decoders.length);
        rect.set(0, 0, width, height);
        this.isPngMode = isPngMode;
        isSingleWatermark = mVideoTime - 2000L < 0;
        // Ratio of the shorter side to 720; for example, 1080x1920 gives 1.5.
        scale = Math.min(mSurfaceWidth, mSurfaceHeight) / 720.0f;
    }

    public void initWatermark() {
        if (watermarkType == WatermarkAnimationType.NONE) {
            return;
        }
        // The watermark size scales with the surface: at scale 1.5 a 200-pixel width becomes 300,
        // and the margin of 20 becomes 30.
        int scaleWidth = Math.round((watermarkType.getWidth() * scale));
        int scaleHeight = Math.round((watermarkType.getHeight() * scale));
        margin = Math.round(20 * scale);
        stripeWatermark = ApplyVideoWatermark.decodeWatermarkBitmap(watermarkType);
        // Each frame the source bitmap is drawn into this fixed-size buffer through a Matrix, and
        // this buffer is what gets uploaded as a texture.
        mWatermarkScaledBitmap = Bitmap.createBitmap(scaleWidth, scaleHeight, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(mWatermarkScaledBitmap);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
    }

    @Override
    protected void initGl() {
        initWatermark();
        if (mDecoders.length <= 0)
            throw new RuntimeException("Decoder is not allocate");

        //////////////////////////////////////////////////////////////////
        // input texture
        mOutputTextureIds = new int[mDecoders.length];
        mOutputSurfaceTextures = new SurfaceTexture[mDecoders.length];
        GlesUtils.checkGlError(TAG, new Throwable().getStackTrace()[0].getLineNumber());

        for (int i = 0; i < mDecoders.length; i++) {
            // One external OES texture per decoder. The decoder writes to a Surface over its
            // SurfaceTexture, and this class is called on each new frame.
            mOutputTextureIds[i] = GlesUtils.createTextureObject(this, GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
            mOutputSurfaceTextures[i] = new SurfaceTexture(mOutputTextureIds[i]);
            mOutputSurfaceTextures[i].setOnFrameAvailableListener(this);
            mDecoders[i].setOutputSurface(new Surface(mOutputSurfaceTextures[i]));
            mDecoders[i].setRenderer(this);
        }
        GlesUtils.checkGlError(TAG, new Throwable().getStackTrace()[0].getLineNumber());

        ///////////////////////////////////////////////////////////////
        mRenderToFrameBuf = new RenderCopy(mSurfaceWidth, mSurfaceHeight);
        mRenderToFrameBufSrc = new RenderToFrameBuffer(mSurfaceWidth, mSurfaceHeight);
        if (isPngMode) {
            mRenderToEncoder = new PngEncoder(mSurfaceWidth, mSurfaceHeight);
        } else {
            mRenderToEncoder = new RenderToEncoder(mEncoder);
        }
    }

    @Override
    protected void deinitGl() {
        // Made current first because every release below issues GL calls.
        makeCurrent();

        GlesUtils.checkGlError(TAG, new Throwable().getStackTrace()[0].getLineNumber());
        if (mRenderWaterMark != null) {
            mRenderWaterMark.release();
            mRenderWaterMark = null;
        }
        if (mRenderToEncoder != null) {
            mRenderToEncoder.stop();
            mRenderToEncoder = null;
        }
        if (mRenderToFrameBuf != null) {
            mRenderToFrameBuf.release();
            mRenderToFrameBuf = null;
        }
        if (mRenderToFrameBufSrc != null) {
            mRenderToFrameBufSrc.release();
            mRenderToFrameBufSrc = null;
        }

        GLES20Ex.glDeleteTextures(this, mDecoders.length, mOutputTextureIds, 0);
        for (int i = 0; i < mDecoders.length; i++) {
            mOutputSurfaceTextures[i].setOnFrameAvailableListener(null);
            mOutputSurfaceTextures[i].release();
            mOutputSurfaceTextures[i] = null;
        }
        mOutputSurfaceTextures = null;
        mUpdatedSurfaceTextures.clear();
        GlesUtils.checkGlError(TAG, new Throwable().getStackTrace()[0].getLineNumber());
    }

    @Override
    protected void onError() {
        mOnError.run();
    }

    public void setOnComplete(Runnable onComplete) {
        mOnComplete = onComplete;
    }

    public void setOnError(Runnable onError) {
        mOnError = onError;
    }

    public void start() {
        // Resets the frame count so slot timing starts again at zero before the decoders produce
        // frames.
        mStopWatch.reset();
        mEncodedFrameCount = 0;
        for (int i = 0; i < mDecoders.length; i++) {
            mDecoders[i].start();
        }

        waitForQuit();
    }

    @Override
    public void stop() {
        super.stop();
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        synchronized (this) {
            synchronized (mUpdatedSurfaceTextures) {
                // The texture is queued before the counter drops, so when draw sees the drop, the
                // texture is already in the list.
                mUpdatedSurfaceTextures.add(surfaceTexture);
            }
            synchronized (this) {
                mNotUpdatedTextureNum.decrementAndGet();
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void setNextFrameTimeStamp(long timestampUs) {
        frameTime = timestampUs;
    }

    @Override
    public void waitUntilNextFrame() {
        try {
            // Returns only after draw has signalled. The swap back to 1 blocks the next call until
            // the next signal.
            while (!mWaitForNextFrameNum.compareAndSet(0, 1)) {
                SystemClock.sleep(AWAIT_SPIN_MS);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void setIsDecodingDone(final boolean isDoning) {
        mIsDecodingDone = isDoning;
    }

    @Override
    protected boolean draw() {
        try {
            waitUntilDecodeFrames();
            // Read once, so the slot loop below compares against a stable value.
            long presentationTimeUs = frameTime;
            synchronized (mUpdatedSurfaceTextures) {
                for (SurfaceTexture st : mUpdatedSurfaceTextures) {
                    // Makes the newest decoded image current in that texture; this runs on the GL
                    // thread that owns the texture.
                    st.updateTexImage();
                    st.getTransformMatrix(mOutputTextureTransformMatrix);
                }
                mUpdatedSurfaceTextures.clear();
            }
            // Start of the next output slot; at 30 fps with 3 frames encoded it is 100000 us.
            long videoStartUs = (mEncodedFrameCount * 1000000) / mFps;
            // A decoded frame earlier than the next slot is dropped, but the decoders are still
            // released to produce the next one.
            if (presentationTimeUs < videoStartUs) {
                signalForDecoders();
                return true;
            }
            // draw decoded frames
            mRenderToFrameBufSrc.bind(true);

            for (int i = 0; i < mDecoders.length; i++) {
                // Every decoder texture is drawn into the same full-surface rect.
                mRenderToFrameBufSrc.draw(mOutputTextureIds[i], mOutputTextureTransformMatrix, rect);
            }

            mRenderToFrameBufSrc.unbind();

            // Signalled before encoding, so decoders can work while this frame is written out.
            signalForDecoders();

            // encode frame (if needed)
            while (presentationTimeUs >= videoStartUs) {
                mRenderToFrameBuf.bind(false);
                mRenderToFrameBuf.draw(mRenderToFrameBufSrc.getTextureId(), isPngMode ? myFlipMatrixT : mIdentityMatrix, rect);
                mRenderToFrameBuf.unbind();

                long currentFrameMs = videoStartUs / 1000;
                //设置贴图
                if (watermarkType != WatermarkAnimationType.NONE) {
                    // Clears the last frame's watermark pixels before drawing again.
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    if (isSingleWatermark) {
                        Matrix matrix = watermarkType.getSingleWatermarkMatrix(scale);
                        canvas.drawBitmap(stripeWatermark, matrix, paint);
                        drawWatermark();
                    } else {
                        long startTime = mVideoTime - 2000L;
                        // The animation runs only in the last 2000 ms. For a 5000 ms video, a
                        // frame at 3500 ms gives animation time 500.
                        if (startTime <= currentFrameMs) {
                            Matrix matrix = watermarkType.getMatrixAtTime(currentFrameMs - startTime, scale);
                            canvas.drawBitmap(stripeWatermark, matrix, paint);
                            drawWatermark();
                        }
                    }
                }

                mRenderToEncoder.draw(mRenderToFrameBuf, currentFrameMs);
                mEncodedFrameCount++;
                videoStartUs = (mEncodedFrameCount * 1000000) / mFps;
            }
        } catch (InterruptedException e) {
            // A timeout after decoding has finished stops the output and reports completion. A
            // timeout before that reports an error.
            if (mIsEncoding && mIsDecodingDone) {
                mRenderToEncoder.stop();
                mIsEncoding = false;
                if (mOnComplete != null) {
                    mOnComplete.run();
                }
            } else if (mIsEncoding) {
                mIsEncoding = false;
                if (mOnError != null) {
                    mOnError.run();
                }
            }
            return false;
        }
        return true;
    }

    private void drawWatermark() {
        int watermarkTexId = -1;
        if (mWatermarkScaledBitmap != null) {
            // A new texture is uploaded for every watermarked frame and deleted at the end of this
            // method.
            watermarkTexId = GlesUtils.createImageTexture(this, mWatermarkScaledBitmap);
            // Created once, sized to the scaled bitmap.
            if (mRenderWaterMark == null)
                mRenderWaterMark = new RenderWaterMark(mWatermarkScaledBitmap.getWidth(), mWatermarkScaledBitmap.getHeight());
        }
        if (watermarkTexId != -1) {
            mRenderToFrameBuf.bind(false);
            if (isPngMode) {
                // Placed margin pixels from the right edge. In PNG mode y is height minus bitmap
                // height minus margin; otherwise y is margin and the flip matrix is used.
                mRenderWaterMark.draw(watermarkTexId, mIdentityMatrix3x3, mSurfaceWidth - mWatermarkScaledBitmap.getWidth() - margin, mSurfaceHeight - mWatermarkScaledBitmap.getHeight() - margin, mWatermarkScaledBitmap.getWidth(), mWatermarkScaledBitmap.getHeight());
            } else {
                mRenderWaterMark.draw(watermarkTexId, myFlipMatrixT3x3, mSurfaceWidth - mWatermarkScaledBitmap.getWidth() - margin, margin, mWatermarkScaledBitmap.getWidth(), mWatermarkScaledBitmap.getHeight());
            }
            mRenderToFrameBuf.unbind();
        }
        GLES20Ex.glDeleteTextures(this, 1, new int[]{watermarkTexId}, 0);
    }

    private void signalForDecoders() {
        // Drops the handshake counter to 0, which lets one waitUntilNextFrame call pass.
        mWaitForNextFrameNum.decrementAndGet();
    }

    private void waitUntilDecodeFrames() throws InterruptedException {
        for (int i = 0; i < AWAIT_TIME_COUNT; i++) {
            if (mNotUpdatedTextureNum.get() == 0) {
                // Set back to one, so the next draw waits for a further onFrameAvailable.
                mNotUpdatedTextureNum.incrementAndGet();
                return;
            }
            SystemClock.sleep(AWAIT_SPIN_MS);
        }
        // Thrown after about AWAIT_TIME_COUNT * AWAIT_SPIN_MS ms with no new frame; draw treats it
        // as either the end or a failure.
        throw new InterruptedException();
    }
}
