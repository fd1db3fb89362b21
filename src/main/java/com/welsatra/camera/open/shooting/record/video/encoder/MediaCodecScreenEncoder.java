/*
 * Records the rendered preview through a hardware encoder. startVideoEncoding builds a
 * VideoEncoderCore writing to the temp clip file, plus a WindowSurface over its input surface on
 * the display surface's EglCore. Each processVideoEncoding draws the input texture onto that
 * surface, stamps the presentation time and swaps buffers, then makes the display surface current
 * again. endVideoEncoding stops and joins the encoder and releases the encode surface.
 * mEncodingCount counts the frames that swapped successfully, for the closing log line.
 */
package com.welsatra.camera.open.shooting.record.video.encoder;

import android.annotation.TargetApi;

import com.welsatra.camera.open.shooting.record.model.Const;
import com.welsatra.camera.open.shooting.record.model.VideoModel;
import com.welsatra.camera.open.shooting.record.utils.BitrateUtil;
import com.linecorp.b612.android.filter.oasis.filter.FilterOasisScreenDisplayFilter;

import java.io.IOException;
import java.nio.FloatBuffer;

import jp.naver.android.commons.lang.LogObject;

@TargetApi(18)
public class MediaCodecScreenEncoder implements ScreenEncoder {

    private static final LogObject LOG = new LogObject("LCVideo (MediaCodec)");
    /**
     * The frame rate and I-frame interval are passed to VideoEncoderCore, and the frame rate is
     * also used for the bitrate.
     */
    public static int TEMP_MOVIE_FILE_FPS = Const.DEFAULT_RECODING_FPS;
    public static int TEMP_MOVIE_FILE_IFI = 1; // 1 Sec
    private int videoStrideWidth;
    private int videoStrideHeight;


    //////////////////////////
    // Video encoder
    //////////////////////////


    private String mOutputFileName = "";
    private long mEncodingCount = 0;

    //////////////////////////
    // Recording
    //////////////////////////

    private WindowSurface mDisplaySurface = null;
    private WindowSurface mEncodeSurface = null;

    private VideoEncoder mVideoEncoder = null;


    public MediaCodecScreenEncoder(VideoModel videoModel) {

        mOutputFileName = videoModel.getTempVideoClipFile().getAbsolutePath();
    }

    public void startVideoEncoding(WindowSurface displaySurface, int videoStrideWidth, int videoStrideHeight) {
        LOG.debug("create encoding video file: " + mOutputFileName);
        LOG.debug("start video encoding (" + videoStrideWidth + " x " + videoStrideHeight + ")");
        this.mDisplaySurface = displaySurface;
        this.videoStrideWidth = videoStrideWidth;
        this.videoStrideHeight = videoStrideHeight;


        // Uses the MediaCodec-specific bitrate calculation, based on the stride size and
        // TEMP_MOVIE_FILE_FPS.
        int bitrate = BitrateUtil.getBitrateForMediaCodec(videoStrideWidth, videoStrideHeight, TEMP_MOVIE_FILE_FPS);

        VideoEncoderCore videoEncoderCore;
        try {
            videoEncoderCore = new VideoEncoderCore(videoStrideWidth, videoStrideHeight, TEMP_MOVIE_FILE_FPS, bitrate, TEMP_MOVIE_FILE_IFI, mOutputFileName);
        } catch (IOException ioe) {
            // Rethrown unchecked, so a failure to create the encoder surfaces to the caller of
            // startVideoEncoding.
            throw new RuntimeException(ioe);
        }
        mEncodeSurface = new WindowSurface(mDisplaySurface.getEglCore(), videoEncoderCore.getInputSurface(), true);

        mVideoEncoder = new VideoEncoder(videoEncoderCore);

        mEncodingCount = 0;
    }

    public void processVideoEncoding(int inputTextureID, FilterOasisScreenDisplayFilter screenDisplayFilter, FloatBuffer mGLCubeBuffer, FloatBuffer mGLTextureFlipBuffer, long timestampMs) {
        try {
            // The encoder is notified before the frame is drawn and swapped onto its input
            // surface.
            mVideoEncoder.frameAvailableSoon();
            mEncodeSurface.makeCurrent();
            screenDisplayFilter.draw(inputTextureID, mGLCubeBuffer, mGLTextureFlipBuffer, videoStrideWidth, videoStrideHeight);
            // Converts milliseconds to nanoseconds. For example, 33 ms becomes 33,000,000 ns.
            long presentationTimeNs = timestampMs * 1000000L;
            mEncodeSurface.setPresentationTime(presentationTimeNs);
            if (mEncodeSurface.swapBuffers()) {
                mEncodingCount++;
            } else {
                LOG.error("render frame to encoder surface failed " + presentationTimeNs);
            }
            // The display surface is made current again so later drawing goes to the screen, not
            // the encoder. An exception earlier in the block skips this step.
            mDisplaySurface.makeCurrent();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void endVideoEncoding() {

        // stopRecording and join both happen before the encode surface is released. The null
        // checks and resets make a repeated call do nothing.
        if (mVideoEncoder != null) {
            mVideoEncoder.stopRecording();
            mVideoEncoder.join();
            mVideoEncoder = null;
        }

        if (mEncodeSurface != null) {
            mEncodeSurface.release();
            mEncodeSurface = null;
        }

        LOG.debug("end video encoding, encoding count is " + mEncodingCount);

        mEncodingCount = 0;
    }
}
