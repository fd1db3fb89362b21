/*
 * Writes a copy of a recorded video with an animated watermark drawn into its bottom-right corner,
 * then passes the output path to a callback. The MediaCodec route hands the whole job to
 * MovieResampler and blocks until it finishes. The FFmpeg route decodes frames on one
 * single-thread executor and renders watermark images on another, using two bitmaps as a double
 * buffer indexed by pts parity. For each pts both sides report readiness to the AtomicInteger for
 * that parity; the second report queues drawing and encoding of the frame, which then starts work
 * on the next pts. When decoding ends, the decoder is closed, the encoder is finished and the
 * callback receives the output path.
 */
package com.welsatra.camera.open.shooting.record.video.encoder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;

import com.welsatra.camera.open.CameraApplication;
import com.welsatra.camera.open.shooting.record.model.Const;
import com.welsatra.camera.open.shooting.record.model.WatermarkAnimationType;
import com.welsatra.camera.open.shooting.record.resampler.MovieResampler;
import com.welsatra.camera.open.shooting.record.utils.BitrateUtil;
import com.linecorp.b612.android.ffmpeg.FFmpegHandler;
import com.linecorp.b612.android.filter.oasis.utils.Size;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import jp.naver.android.commons.lang.LogObject;

import rx.functions.Action1;

public class ApplyVideoWatermark {

    private static final LogObject LOG = new LogObject("LCVideo (WM)");

    private static final String TAG = ApplyVideoWatermark.class.getSimpleName();

    /**
     * Synchronous for MediaCodec, asynchronous for FFmpeg: on that route apply returns once the
     * first task is queued, and the subscriber runs later from the encoder's end callback.
     */
    public static void apply(String outputPath, final String filePath, final Size videoSize, final WatermarkAnimationType watermarkType, final long videoTime, final boolean isFfmpeg, final int rotateDegrees, final Action1<String> subscriber) {

        LOG.debug("apply watermark with " + (isFfmpeg ? "FFMPEG" : "MediaCodec"));
        LOG.debug("files from: " + filePath + ", to: " + outputPath);

        if (isFfmpeg) {
            saveVideoWithFFmpeg(outputPath, filePath, videoSize, watermarkType, videoTime, rotateDegrees, subscriber);
        } else {
            int recodingFps = Const.DEFAULT_RECODING_FPS;
            MovieResampler resampler = new MovieResampler(
                    videoSize.width,
                    videoSize.height,
                    recodingFps,
                    videoTime,
                    outputPath,
                    filePath,
                    watermarkType,
                    false);

            // Any throwable from starting or joining the resampler is reported as a null path
            // instead of being thrown.
            try {
                resampler.start().join();
                subscriber.call(resampler.isSuccess() ? outputPath : null);
            } catch (Throwable e) {
                e.printStackTrace();
                subscriber.call(null);
            }
        }
    }

    /**
     * The type Thread task info.
     */
    private static class ThreadTaskInfo {
        /**
         * The Ffmpeg service.
         */
        public final ExecutorService ffmpegService;
        /**
         * The Watermark load service.
         */
        public final ExecutorService watermarkLoadService;
        /**
         * The Ready job counts.
         */
        public final AtomicInteger[] readyJobCounts;
        /**
         * The Ffmpeg handler.
         */
        public final FFmpegHandler ffmpegHandler;
        /**
         * The Ffmpeg watermark encoder.
         */
        public final FFMpegWatermarkEncoder ffmpegWatermarkEncoder;
        /**
         * The Decoder.
         */
        public final long decoder;
        /**
         * The Subscriber.
         */
        public final Action1<? super String> subscriber;
        /**
         * The Save file name.
         */
        public final String saveFileName;
        /**
         * The End of pts.
         */
        public final long endOfPts;
        /**
         * The Watermark info.
         */
        public final WatermarkInfo watermarkInfo;
        /**
         * The Frame infos.
         */
        public final FrameInfo frameInfos;
        /**
         * The Watermark type.
         */
        public final WatermarkAnimationType watermarkType;
        /**
         * The Video size.
         */
        public final Size videoSize;
        /**
         * The Loaded watermark hash map.
         */
        public final HashMap<Integer, Boolean> loadedWatermarkHashMap = new HashMap<>();
        /**
         * The Fps.
         */
        public final int fps;
        /**
         * The Video time.
         */
        public final long videoTime;

        /**
         * Instantiates a new Thread task info.
         *
         * @param ffmpegService          the ffmpeg service
         * @param watermarkLoadService   the watermark load service
         * @param readyJobCounts         the ready job counts
         * @param ffmpegHandler          the ffmpeg handler
         * @param ffmpegWatermarkEncoder the ffmpeg watermark encoder
         * @param decoder                the decoder
         * @param subscriber             the subscriber
         * @param saveFileName           the save file name
         * @param endOfPts               the end of pts
         * @param frameInfos             the frame infos
         * @param watermarkInfo          the watermark info
         * @param watermarkType          the watermark type
         * @param fps                    the fps
         * @param videoSize              the video size
         * @param videoTime              the video time
         */
        public ThreadTaskInfo(
                ExecutorService ffmpegService,
                ExecutorService watermarkLoadService,
                AtomicInteger[] readyJobCounts,
                FFmpegHandler ffmpegHandler,
                FFMpegWatermarkEncoder ffmpegWatermarkEncoder,
                long decoder,
                Action1<? super String> subscriber,
                String saveFileName,
                long endOfPts,
                FrameInfo frameInfos,
                WatermarkInfo watermarkInfo,
                WatermarkAnimationType watermarkType,
                int fps,
                Size videoSize,
                long videoTime
        ) {
            // Bundles the state shared by every task of the FFmpeg route, so both executors work
            // on the same counters, frame state and watermark buffers.
            this.ffmpegService = ffmpegService;
            this.watermarkLoadService = watermarkLoadService;
            this.readyJobCounts = readyJobCounts;
            this.ffmpegHandler = ffmpegHandler;
            this.ffmpegWatermarkEncoder = ffmpegWatermarkEncoder;
            this.decoder = decoder;
            this.subscriber = subscriber;
            this.saveFileName = saveFileName;
            this.endOfPts = endOfPts;
            this.watermarkInfo = watermarkInfo;
            this.frameInfos = frameInfos;
            this.watermarkType = watermarkType;
            this.videoSize = videoSize;
            this.fps = fps;
            this.videoTime = videoTime;
        }
    }

    /**
     * The two scaled bitmaps form a double buffer: while the frame for pts n uses slot n&1, the
     * loader draws pts n+1 into the other slot. With NONE no bitmaps are created, so both slots
     * stay null and applyWaterMarkOnFrame skips drawing.
     */
    private static class WatermarkInfo {
        public final Bitmap[] watermarkScaledBitmap = new Bitmap[2];
        public final float scale;
        public final Paint paint;
        public final Bitmap stripeWatermark;
        public final int margin;

        public WatermarkInfo(WatermarkAnimationType watermarkType, float scale) {
            if (watermarkType == WatermarkAnimationType.NONE) {
                this.scale = 0;
                this.paint = null;
                this.stripeWatermark = null;
                this.margin = 0;
                return;
            }

            this.scale = scale;
            // Example: a scale of 1.5 gives a margin of 30 pixels from the right and bottom edges.
            this.margin = Math.round(20 * scale);
            this.paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);

            // The buffers take the watermark type's size times the scale, rounded, so they match
            // the margin's scale.
            int scaledWatermarkWidth = Math.round(watermarkType.getWidth() * scale);
            int scaledWatermarkHeight = Math.round(watermarkType.getHeight() * scale);

            this.watermarkScaledBitmap[0] = Bitmap.createBitmap(scaledWatermarkWidth, scaledWatermarkHeight, Bitmap.Config.ARGB_8888);
            this.watermarkScaledBitmap[1] = Bitmap.createBitmap(scaledWatermarkWidth, scaledWatermarkHeight, Bitmap.Config.ARGB_8888);
            this.stripeWatermark = decodeWatermarkBitmap(watermarkType);
        }
    }

    /**
     * Holds the latest decoded frame handle, its pts and the end flag. These are written on the
     * FFmpeg thread and read when a pts is checked and drawn; at end of stream, frame keeps the
     * last decoded handle.
     */
    private static class FrameInfo {
        public long frame = 0;
        public long framePts = 0;
        public boolean isEnd = false;
    }

    // MARK: FFMpeg Dependent
    private static void saveVideoWithFFmpeg(String outputPath, final String filePath, final Size videoSize, final WatermarkAnimationType watermarkType, final long videoTime, final int rotateDegrees, final Action1<String> subscriber) {

        final int fps = Const.DEFAULT_RECODING_FPS;

        // watermark loading runs on its own thread, separate from the ffmpeg thread
        ExecutorService watermarkLoadService = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                return new Thread(runnable, "watermarkLoadService");
            }
        });
        final ExecutorService ffmpegService = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                return new Thread(runnable, "ffmpegWatermarkService");
            }
        });
        // One counter per pts parity, matching the two watermark buffer slots; a pts is ready when
        // its counter reaches 2.
        final AtomicInteger[] readyJobCounts = new AtomicInteger[]{new AtomicInteger(0), new AtomicInteger(0)};
        final FFmpegHandler ffmpegHandler = new FFmpegHandler();

        final long decoder = ffmpegHandler.initDecoder(filePath);
        // A zero handle means the decoder did not open; the exception goes to apply's caller and
        // the subscriber is not called.
        if (0 == decoder) {
            throw new IllegalStateException("Can't Init Decoder");
        }

        final FFMpegWatermarkEncoder ffmpegWatermarkEncoder = new FFMpegWatermarkEncoder();
        {
            final int bitrate = BitrateUtil.getBitrate(videoSize.width, videoSize.height, fps);
            ffmpegWatermarkEncoder.startEncoding(outputPath, videoSize, videoSize.width, videoSize.height, bitrate, fps);
        }

        // Done: init
        final long endOfPts = fps * videoTime / 1000L;
        // The scale is relative to a 720-pixel shorter side; for example, 1080x1920 gives 1.5 and
        // 480x640 gives about 0.67.
        final float scale = (float) Math.min(videoSize.width, videoSize.height) / 720;
        final WatermarkInfo watermarkInfo = new WatermarkInfo(watermarkType, scale);
        final FrameInfo frameInfos = new FrameInfo();

        final ThreadTaskInfo threadTaskInfo = new ThreadTaskInfo(
                ffmpegService,
                watermarkLoadService,
                readyJobCounts,
                ffmpegHandler,
                ffmpegWatermarkEncoder,
                decoder,
                subscriber,
                outputPath,
                endOfPts,
                frameInfos,
                watermarkInfo,
                watermarkType,
                fps,
                videoSize,
                videoTime
        );

        applyWatermarkAtAFrameOnFFmpegThread(threadTaskInfo, 0);
    }

    /**
     * On the FFmpeg thread, reads the next decoded frame and passes it to the subroutine; once end
     * of stream has been recorded, it instead finishes the output.
     */
    private static void applyWatermarkAtAFrameOnFFmpegThread(final ThreadTaskInfo threadTaskInfo, final int pts) {
        threadTaskInfo.ffmpegService.submit(new Runnable() {
            @Override
            public void run() {

                if (threadTaskInfo.frameInfos.isEnd) {

                    // Done: close decoder
                    threadTaskInfo.ffmpegHandler.closeDecoder(threadTaskInfo.decoder);

                    // Done: make encode finish
                    threadTaskInfo.ffmpegWatermarkEncoder.onEndEncoding(new Runnable() {
                        @Override
                        public void run() {
                            // Done: call subscriber
                            threadTaskInfo.subscriber.call(threadTaskInfo.saveFileName);
                        }
                    });

                    // Done: clean loaders
                    threadTaskInfo.ffmpegService.shutdown();
                    threadTaskInfo.watermarkLoadService.shutdown();
                    return;
                }

                long frame = 0;
                boolean isEnd = false;
                // A result of -1 marks end of stream, and the last decoded frame is then reused so
                // the remaining pts up to endOfPts still get a picture. A zero handle before the
                // end is skipped and reading continues; at the end with no earlier frame, frame
                // stays zero and the loop exits.
                while (!isEnd) {
                    // Done: fetch a new frame
                    frame = threadTaskInfo.ffmpegHandler.readFromDecoder(threadTaskInfo.decoder);
                    if (-1 == frame) {
                        isEnd = true;
                    } else {
                        isEnd = false;
                    }

                    // Done: handle is null or end
                    if (isEnd) frame = threadTaskInfo.frameInfos.frame;
                    if (0 == frame) continue;

                    // Done: get framePts
                    final long framePts = threadTaskInfo.ffmpegHandler.getFramePts(frame);

                    // Done: change pts if needed
                    threadTaskInfo.frameInfos.framePts = framePts;
                    threadTaskInfo.frameInfos.frame = frame;
                    threadTaskInfo.frameInfos.isEnd = isEnd;

                    // Done: go to next step
                    applyWatermarkAtAFrameOnFFmpegThreadSubroutine(threadTaskInfo, pts);

                    break;
                }

                // At end of stream with no earlier frame, the end is recorded so the resubmitted
                // task finishes.
                if (isEnd && 0 == frame) {
                    threadTaskInfo.frameInfos.isEnd = true;
                    applyWatermarkAtAFrameOnFFmpegThread(threadTaskInfo, pts);
                }
            }
        });
    }

    /**
     * When the decoded frame has not yet reached pts, another frame is read. Otherwise this side
     * reports readiness for pts and queues the watermark for pts+1. Once pts reaches endOfPts,
     * frames are read and discarded until end of stream, which then leads to teardown.
     */
    private static void applyWatermarkAtAFrameOnFFmpegThreadSubroutine(final ThreadTaskInfo threadTaskInfo, final int pts) {
        if (!isAddNewFrameAvailable(threadTaskInfo, pts)) {
            // Done: next step
            applyWatermarkAtAFrameOnFFmpegThread(threadTaskInfo, pts);
            return;
        }

        // Nothing loaded pts 0 in advance, so its watermark is drawn here, and this call plus the
        // one at the end of the method supply both readiness reports for pts 0. For later pts, the
        // loader task queued during the previous pts gives one report.
        if (pts == 0) {
            synchronized (threadTaskInfo.loadedWatermarkHashMap) {
                threadTaskInfo.loadedWatermarkHashMap.put(0, true);
            }
            // load initial watermark and then go to next step
            final long time = pts * 1000 / threadTaskInfo.fps;
            updateWatermark(threadTaskInfo.watermarkInfo, 0, time, threadTaskInfo.watermarkType, threadTaskInfo.videoSize, threadTaskInfo.videoTime);
            checkAllTaskReadyAndRunNextTask(threadTaskInfo, pts);
        }

        final int nextPts = pts + 1;
        threadTaskInfo.watermarkLoadService.submit(new Runnable() {
            @Override
            public void run() {

                try {
                    // Done: load watermark bitmap with copy
                    if (nextPts <= threadTaskInfo.endOfPts) {

                        // The map lets each pts's watermark be drawn at most once; a repeated
                        // request returns here without a readiness report.
                        synchronized (threadTaskInfo.loadedWatermarkHashMap) {
                            if (threadTaskInfo.loadedWatermarkHashMap.containsKey(nextPts)) {
                                return;
                            }
                            threadTaskInfo.loadedWatermarkHashMap.put(nextPts, true);
                        }

                        // Example: at 30 fps, nextPts 45 gives 45 * 1000 / 30 = 1500 ms.
                        final long nextTime = nextPts * 1000 / threadTaskInfo.fps;
                        updateWatermark(threadTaskInfo.watermarkInfo, nextPts & 1, nextTime, threadTaskInfo.watermarkType, threadTaskInfo.videoSize, threadTaskInfo.videoTime);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Done: check if all task is finished for this pts
                checkAllTaskReadyAndRunNextTask(threadTaskInfo, nextPts);
            }
        });

        // Done: check if all task is finished for this pts
        checkAllTaskReadyAndRunNextTask(threadTaskInfo, pts);
    }

    /**
     * True when the decoded frame's pts is at or past the wanted pts, or the stream has ended, and
     * pts is below endOfPts. Example: with framePts 3, pts 4 needs another read; if that frame has
     * framePts 6, the same frame then serves pts 4, 5 and 6, and pts 7 reads again.
     */
    private static boolean isAddNewFrameAvailable(ThreadTaskInfo threadTaskInfo, int pts) {
        long framePts = pts;
        return (framePts <= threadTaskInfo.frameInfos.framePts || threadTaskInfo.frameInfos.isEnd) && framePts < threadTaskInfo.endOfPts;
    }

    private static void checkAllTaskReadyAndRunNextTask(final ThreadTaskInfo threadTaskInfo, final int pts) {
        // Only the second of the two reports for a parity continues; the first returns here.
        if (2 != threadTaskInfo.readyJobCounts[pts & 1].incrementAndGet()) {
            return;
        }

        // all job is done. doing next step.
        threadTaskInfo.readyJobCounts[pts & 1].set(0);

        threadTaskInfo.ffmpegService.submit(new Runnable() {
            @Override
            public void run() {

                try {
                    // Done: update on frame
                    applyWaterMarkOnFrame(
                            threadTaskInfo.watermarkInfo.watermarkScaledBitmap[pts & 1],
                            threadTaskInfo.watermarkInfo.margin,
                            threadTaskInfo.ffmpegHandler,
                            threadTaskInfo.ffmpegWatermarkEncoder,
                            threadTaskInfo.videoSize,
                            threadTaskInfo
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Done: go to next step
                applyWatermarkAtAFrameOnFFmpegThreadSubroutine(threadTaskInfo, pts + 1);
            }
        });
    }

    /**
     * Copies the decoded frame into a newly allocated frame and draws the watermark on the copy,
     * so the decoded frame stays clean for reuse by later pts. Example: with width 1080, a
     * 300-pixel bitmap and margin 30, x = 1080 - 300 - 1 - 30 = 749.
     */
    private static void applyWaterMarkOnFrame(final Bitmap watermarkBitmap, int margin, FFmpegHandler ffmpegHandler, FFMpegWatermarkEncoder ffmpegWatermarkEncoder, Size videoSize, ThreadTaskInfo threadTaskInfo) {
        long copiedEffectedFrame = ffmpegHandler.allocFrame(videoSize.width, videoSize.height, 0, 0);
        ffmpegHandler.copyFrame(copiedEffectedFrame, threadTaskInfo.frameInfos.frame, videoSize.width, videoSize.height);
        if (watermarkBitmap != null) {
            ffmpegHandler.drawBitmap(copiedEffectedFrame, videoSize.width - watermarkBitmap.getWidth() - 1 - margin, videoSize.height - watermarkBitmap.getHeight() - 1 - margin, watermarkBitmap);
        }
        ffmpegWatermarkEncoder.onFrame(copiedEffectedFrame);
    }

    // MARK: Decode
    public static Bitmap decodeWatermarkBitmap(WatermarkAnimationType type) {
        // Adds a soft shadow to the sprite: extractAlpha returns a blurred alpha mask and its
        // offset from the sprite. The mask is drawn at the origin with alpha 90, and the sprite is
        // drawn shifted by the negated offset so it lines up with its shadow. The result keeps the
        // sprite's original size.
        Bitmap oribmp = BitmapFactory.decodeResource(CameraApplication.getContext().getResources(), type.getSpriteResId());

        Bitmap dstbmp;
        int[] offset = new int[2];

        Paint spritePaint = new Paint();
        spritePaint.setAntiAlias(true);
        spritePaint.setFilterBitmap(true);
        spritePaint.setDither(true);

        Paint shadowPaint = new Paint();
        shadowPaint.setAntiAlias(true);
        shadowPaint.setFilterBitmap(true);
        shadowPaint.setDither(true);
        shadowPaint.setAlpha(90);
        shadowPaint.setMaskFilter(new BlurMaskFilter(1, BlurMaskFilter.Blur.NORMAL));
        Bitmap shadowBmp = oribmp.extractAlpha(shadowPaint, offset);

        dstbmp = Bitmap.createBitmap(oribmp.getWidth(), oribmp.getHeight(), oribmp.getConfig());

        Canvas canvas = new Canvas(dstbmp);
        canvas.drawBitmap(shadowBmp, 0, 0, shadowPaint);
        canvas.drawBitmap(oribmp, -offset[0], -offset[1], spritePaint);

        return dstbmp;
    }



    // Draw
    private static void updateWatermark(WatermarkInfo watermarkInfo, int bufferIndex, long time, WatermarkAnimationType watermarkType, Size videoSize, long videoLength) {
        // Redraws one buffer slot for the given time in milliseconds.
        if (watermarkType == WatermarkAnimationType.NONE) {
            return;
        }

        // the animation covers the last 2 seconds of the video
        long timeFrom = videoLength - 2000L;

        // Videos shorter than 2000 ms show the static single watermark on every frame. Example:
        // with a length of 10000, timeFrom is 8000; time 7000 leaves the slot empty, and time 8500
        // uses the animation matrix at 500.
        boolean isOnEnter = timeFrom < 0;

        Canvas canvas = new Canvas(watermarkInfo.watermarkScaledBitmap[bufferIndex]);
        // Clearing first removes the drawing left from the pts that used this slot two frames
        // earlier.
        canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);

        if (isOnEnter) {
            canvas.drawBitmap(watermarkInfo.stripeWatermark, watermarkType.getSingleWatermarkMatrix(watermarkInfo.scale), watermarkInfo.paint);
        } else if (timeFrom <= time) {
            Matrix matrix = watermarkType.getMatrixAtTime(time - timeFrom, watermarkInfo.scale);

            canvas.drawBitmap(watermarkInfo.stripeWatermark, matrix, watermarkInfo.paint);
        }
    }
}
