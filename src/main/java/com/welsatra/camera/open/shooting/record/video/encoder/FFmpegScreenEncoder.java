/*
 * Captures rendered GL frames and feeds them to an FFMpegEncoder. startVideoEncoding sets up
 * rgb2yuv, an offscreen frame buffer, coordinate buffers and the encoder. processVideoEncoding is
 * called per rendered frame: rgb2yuv draws the input texture, screenDisplayFilter draws rgb2yuv's
 * texture into the frame buffer, and the pixels are read into a native buffer that is handed to
 * the encoder. endVideoEncoding destroys the GL objects and queues the encoder's finish. Native
 * buffers circulate through reusableMemoryBuffers: taken here, returned by the encoder thread
 * after encoding, and freed at the end.
 */
package com.welsatra.camera.open.shooting.record.video.encoder;

import android.graphics.Rect;
import android.opengl.GLES20;

import com.welsatra.camera.open.shooting.record.model.Const;
import com.welsatra.camera.open.shooting.record.model.VideoModel;
import com.welsatra.camera.open.shooting.record.utils.BitrateUtil;
import com.linecorp.b612.android.filter.gpuimage.OpenGlUtils;
import com.linecorp.b612.android.filter.gpuimage.Rotation;
import com.linecorp.b612.android.filter.gpuimage.util.FrameBufferUtil;
import com.linecorp.b612.android.filter.gpuimage.util.RGB2YUV;
import com.linecorp.b612.android.filter.gpuimage.util.TextureRotationUtil;
import com.linecorp.b612.android.filter.oasis.filter.FilterOasisScreenDisplayFilter;
import com.linecorp.b612.android.gl.GlNativeHelper;
import com.linecorp.b612.android.utils.MemoryUtil;

import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import jp.naver.android.commons.lang.LogObject;

public class FFmpegScreenEncoder implements ScreenEncoder {

    private static final LogObject LOG = new LogObject("LCVideo (FFMpeg)");


    //////////////////////////
    // Video encoder
    //////////////////////////


    private File tempVideo;

    public FFmpegScreenEncoder(VideoModel videoModel) {

        tempVideo = videoModel.getTempVideoClipFile();
    }

    /**
     * A pool of native buffer addresses shared with the encoder's worker thread. Code that
     * iterates or frees it locks on the queue itself.
     */
    private final BlockingQueue<Long> reusableMemoryBuffers = new LinkedBlockingQueue<>();

    //////////////////////////
    // Recording
    //////////////////////////

    static class WriteInfo {
        FFMpegEncoder ffmpegEncoder;
    }

    /**
     * Null until startVideoEncoding runs. Both processVideoEncoding and endVideoEncoding return
     * early while it is null.
     */
    private WriteInfo writeInfo = null;

    private FrameBufferUtil frameBufferUtil = new FrameBufferUtil();
    /**
     * Together with fps, it drops frames whose timestamps fall into the same pts slot.
     */
    private long lastPts = 0;
    private int fps = 0;
    private RGB2YUV rgb2yuv = new RGB2YUV();
    private GlNativeHelper glNativeHelper = new GlNativeHelper();

    /**
     * The bitrate comes from the stride size at the default recording fps. The frame buffer is
     * sized to rgb2yuv's bitmap, and pixels are later read back at that size.
     */
    public void startVideoEncoding(WindowSurface windowSurface, int videoStrideWidth, int videoStrideHeight) {
        LOG.debug("start video encoding (" + videoStrideWidth + " x " + videoStrideHeight + ")");
        rgb2yuv.init();
        rgb2yuv.createFrameBuffer(videoStrideWidth, videoStrideHeight);
        int bitrate = BitrateUtil.getBitrate(videoStrideWidth, videoStrideHeight, Const.DEFAULT_RECODING_FPS);
        FFMpegEncoder encoder = new FFMpegEncoder(tempVideo);
        encoder.startEncoding(videoStrideWidth, videoStrideHeight, bitrate);
        writeInfo = new WriteInfo();
        writeInfo.ffmpegEncoder = encoder;

        // Starting at -1 means the first frame, whose pts is at least 0, is never skipped.
        lastPts = -1;
        fps = Const.DEFAULT_RECODING_FPS;
        frameBufferUtil.createFrameBuffer(rgb2yuv.getBitmapWidth(), rgb2yuv.getBitmapHeight(), 0, true);
        // GL reads vertex data from direct, native-order float buffers. The position is reset to 0
        // after put so reads start at the first element.
        mGLCubeBuffer = ByteBuffer.allocateDirect(CUBE.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        ((Buffer) mGLCubeBuffer.put(CUBE)).position(0);
        mGLTextureBuffer = ByteBuffer.allocateDirect(TextureRotationUtil.TEXTURE_NO_ROTATION.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        ((Buffer) mGLTextureBuffer.put(TextureRotationUtil.TEXTURE_NO_ROTATION)).position(0);

        float[] flipTexture = TextureRotationUtil.getRotation(Rotation.NORMAL, false, true);
        mGLTextureFlipBuffer = ByteBuffer.allocateDirect(flipTexture.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        ((Buffer) mGLTextureFlipBuffer.put(flipTexture)).position(0);

    }

    public void processVideoEncoding(int inputTextureID, FilterOasisScreenDisplayFilter screenDisplayFilter, FloatBuffer cubeBuffer, FloatBuffer textureFlipBuffer, long timestampMs) {
        WriteInfo writeInfo = this.writeInfo;
        if(writeInfo == null)
            return;

        // Negative timestamps are clamped to 0.
        if(timestampMs < 0) timestampMs = 0;
        // Integer division truncates. For example, if fps were 30, timestamps of 1000 ms and 1020
        // ms both give pts 30, so the second frame is dropped.
        long pts = timestampMs * fps / 1000;
        // Only an exact repeat of the previous pts is skipped, so a timestamp that goes backwards
        // still encodes.
        if(lastPts == pts) {
            return;
        }
        lastPts = pts;

        rgb2yuv.draw(inputTextureID);
        frameBufferUtil.bindFrameBuffer();
        screenDisplayFilter.setScreenDisplayRect(new Rect(0, 0, rgb2yuv.getBitmapWidth(), rgb2yuv.getBitmapHeight()));
        screenDisplayFilter.onDraw(rgb2yuv.getTextureId(), mGLCubeBuffer, mGLTextureBuffer);

        // RGBA uses 4 bytes per pixel. For example, a 720x1280 bitmap needs 3,686,400 bytes.
        int bytesPerPixel = 4;
        int length = rgb2yuv.getBitmapWidth() * rgb2yuv.getBitmapHeight() * bytesPerPixel;
        long byteBuffer = 0;
        // A buffer the encoder has returned is reused. When none is pooled, a new one of length
        // bytes is allocated.
        if (reusableMemoryBuffers.size() > 0) {
            byteBuffer = reusableMemoryBuffers.poll();
        }
        if(0 == byteBuffer) {
            byteBuffer = MemoryUtil.alloc(length);
        }

        // Pixels are read while the frame buffer is still bound, so the read gets what
        // screenDisplayFilter just drew into it.
        glNativeHelper.glReadPixels(0, 0, rgb2yuv.getBitmapWidth(), rgb2yuv.getBitmapHeight(), GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, byteBuffer);
        frameBufferUtil.unbindFrameBuffer();
        // From here the encoder owns the buffer. It returns the buffer to the pool or frees it.
        writeInfo.ffmpegEncoder.onFrame(byteBuffer, reusableMemoryBuffers, (int) pts);
    }

    /**
     * The GL objects are destroyed on the calling thread. The encoder's finish is only queued and
     * runs later on its worker.
     */
    public void endVideoEncoding() {
        WriteInfo writeInfo = this.writeInfo;
        if(writeInfo == null)
            return;

        rgb2yuv.destroy();
        frameBufferUtil.destroyFramebuffer();
        writeInfo.ffmpegEncoder.onEndEncoding(reusableMemoryBuffers);

        // This frees only the buffers already returned. Buffers still in queued frame tasks go
        // back to the pool afterwards, and the encoder's end task frees them.
        synchronized (reusableMemoryBuffers) {
            for (long memoryBuffer : reusableMemoryBuffers) {
                MemoryUtil.free(memoryBuffer);
            }
            reusableMemoryBuffers.clear();
        }
        LOG.debug("end video encoding");
    }
    public static final float CUBE[] = OpenGlUtils.CUBE8;
    private FloatBuffer mGLCubeBuffer;
    private FloatBuffer mGLTextureBuffer;
    private FloatBuffer mGLTextureFlipBuffer;


}
