/*
 * Wires one MovieDecoder into a MovieCollager whose output is a MovieEncoder or, in PNG mode, no
 * encoder at all. All the work happens in resample() on the thread that start() returns, so a
 * caller joins that thread before reading isSuccess(). The result is true only when the collager's
 * completion callback ran and the decoder recorded no error.
 */
package com.welsatra.camera.open.shooting.record.resampler;

import com.welsatra.camera.open.shooting.record.model.Const;
import com.welsatra.camera.open.shooting.record.model.WatermarkAnimationType;
import com.welsatra.camera.open.shooting.record.utils.BitrateUtil;
import com.welsatra.camera.open.shooting.record.utils.ThreadUtil;

/**
 * Re-encodes a movie at a fixed frame rate with its watermark: one decoder, the collager and an
 * encoder, run on a thread that start() returns; isSuccess() tells the outcome once it ends.
 */
public class MovieResampler {
    private final int width;
    private final int height;
    private final int fps;
    private final long videoTime;
    private final String outputPath;
    private final String inputPath;
    private final WatermarkAnimationType watermarkType;
    private final boolean isPngMode;
    /**
     * Volatile because it is written on the resampling thread and read by the caller.
     */
    private volatile boolean success = false;

    public MovieResampler(int width, int height, int fps, long videoTime, String outputPath, String inputPath,
                          WatermarkAnimationType watermarkType, boolean isPngMode) {
        this.width = width;
        this.height = height;
        this.fps = fps;
        this.videoTime = videoTime;
        this.outputPath = outputPath;
        this.inputPath = inputPath;
        this.watermarkType = watermarkType;
        this.isPngMode = isPngMode;
    }

    public Thread start() {
        return ThreadUtil.startThread("MovieResampler", new Runnable() {
            public void run() {
                resample();
            }
        });
    }

    private void resample() {
        try {
            // In PNG mode no encoder is built, and null is passed on to the collager.
            MovieEncoder encoder = isPngMode ? null : new MovieEncoder(width, height, fps,
                    BitrateUtil.getBitrateForMediaCodec(width, height, fps), Const.I_FRAME_INTERVAL, outputPath);
            MovieDecoder decoder = new MovieDecoder(inputPath);
            MovieCollager collager = new MovieCollager(null, width, height, fps, videoTime,
                    new MovieDecoder[]{decoder}, encoder, watermarkType, isPngMode);
            // A one-element array so the anonymous callbacks can change it; an error reported
            // after completion sets it back to false.
            final boolean[] completed = {false};
            collager.setOnComplete(new Runnable() {
                public void run() {
                    completed[0] = true;
                }
            });
            collager.setOnError(new Runnable() {
                public void run() {
                    completed[0] = false;
                }
            });
            collager.startRendering();
            collager.start();
            // Reads the flag as it stands once collager.start() has returned.
            success = completed[0] && !decoder.hasError();
        } catch (Exception e) {
            // Any exception, including a failure to create the encoder, leaves the result false.
            success = false;
        }
    }

    public boolean isSuccess() {
        return success;
    }
}
