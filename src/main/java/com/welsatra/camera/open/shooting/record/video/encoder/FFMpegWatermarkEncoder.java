/*
 * Encodes already-allocated native frames into a video file at saveFile through FFmpegHandler, on
 * one background worker that runs queued tasks in order. startEncoding queues the setup and starts
 * the worker. onFrame queues one task per frame, which stamps a running frame index as the pts.
 * onEndEncoding queues the flush and teardown, then runs the caller's callback on the worker
 * thread. Each frame is freed right after it is encoded rather than pooled, and stale tasks are
 * not drained on restart.
 */
package com.welsatra.camera.open.shooting.record.video.encoder;

import com.welsatra.camera.open.shooting.record.model.Const;
import com.linecorp.b612.android.ffmpeg.FFmpegHandler;
import com.linecorp.b612.android.filter.oasis.utils.Size;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class FFMpegWatermarkEncoder {
    private final EncodingInfo encodingInfo = new EncodingInfo();
    private final LinkedBlockingQueue<Runnable> encoderThreadTasks = new LinkedBlockingQueue<>();
    /**
     * Set by the teardown task. The worker returns once it sees the flag between tasks, leaving
     * anything queued later unrun.
     */
    private volatile boolean isClosed = false;

    public void startEncoding(final String saveFile, final Size videoSize, final int videoStrideWidth,
                              final int videoStrideHeight, final int bitrate, final int downloadFps) {
        encoderThreadTasks.add(new Runnable() {
            @Override
            public void run() {
                initEncoder(saveFile, videoSize, videoStrideWidth, videoStrideHeight, bitrate, downloadFps);
            }
        });
        // The flag is cleared before the worker starts, or the worker's first check would make it
        // return at once.
        isClosed = false;
        startWorker(encoderThreadTasks, "encoderThread");
    }

    /**
     * The one-minute poll timeout lets an idle worker recheck isClosed and its interrupt state
     * periodically.
     */
    private void startWorker(final LinkedBlockingQueue<Runnable> tasks, String threadName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Thread thread = Thread.currentThread();
                while (!thread.isInterrupted()) {
                    if (isClosed) {
                        return;
                    }
                    try {
                        Runnable task = tasks.poll(1, TimeUnit.MINUTES);
                        if (task != null) {
                            task.run();
                        }
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        }, threadName).start();
    }

    /**
     * The codec and muxer use Const.DEFAULT_RECODING_FPS. frameIndex is reset so each session's
     * pts starts at 0.
     */
    private void initEncoder(String saveFile, Size videoSize, int videoStrideWidth, int videoStrideHeight,
                             int bitrate, int downloadFps) {
        int fps = Const.DEFAULT_RECODING_FPS;
        File videoTemp = new File(saveFile);
        encodingInfo.ffmpegHandler = new FFmpegHandler();
        encodingInfo.videoSize = videoSize;
        encodingInfo.codec = encodingInfo.ffmpegHandler.initEncoder(videoStrideWidth, videoStrideHeight, bitrate, fps);
        encodingInfo.muxer = encodingInfo.ffmpegHandler.allocMuxer(videoTemp.getAbsolutePath(),
                encodingInfo.codec, fps);
        encodingInfo.pkt = encodingInfo.ffmpegHandler.allocPkt();
        encodingInfo.filePath = videoTemp.getAbsolutePath();
        encodingInfo.videoStrideWidth = videoStrideWidth;
        encodingInfo.videoStrideHeight = videoStrideHeight;
        // This scaling context is sized to the stride dimensions and freed in the teardown task.
        encodingInfo.swsContext = encodingInfo.ffmpegHandler.allocRGBAToYUV420PSwsContext(videoStrideWidth, videoStrideHeight);
        encodingInfo.frameIndex = 0;
    }

    /**
     * Ownership of frame passes to the queued task, which frees it. Unlike FFMpegEncoder there is
     * no isClosed check here.
     */
    public void onFrame(final long frame) {
        encoderThreadTasks.add(new Runnable() {
            @Override
            public void run() {
                // The pts is the arrival order, not a timestamp. For example, the third frame
                // queued gets pts 2 whatever its capture time was.
                encodingInfo.ffmpegHandler.updateFramePts(frame, encodingInfo.frameIndex);
                encodingInfo.frameIndex++;
                long gotPacket = encodingInfo.ffmpegHandler.writeCodec(encodingInfo.codec, frame, encodingInfo.pkt);
                // The frame can be freed before muxing because the encoded output is held in
                // encodingInfo.pkt.
                encodingInfo.ffmpegHandler.freeFrame(frame);
                if (0 != gotPacket) {
                    encodingInfo.ffmpegHandler.writeFrameIntoMuxer(encodingInfo.muxer, encodingInfo.pkt);
                }
            }
        });
    }

    /**
     * The callback runs on the worker thread, after the muxer and codec have been closed.
     */
    public void onEndEncoding(final Runnable callback) {
        encoderThreadTasks.add(new Runnable() {
            @Override
            public void run() {
                long gotPacket = encodingInfo.ffmpegHandler.writeCodec(encodingInfo.codec, 0, encodingInfo.pkt);
                while (0 != gotPacket) {
                    encodingInfo.ffmpegHandler.writeFrameIntoMuxer(encodingInfo.muxer, encodingInfo.pkt);
                    gotPacket = encodingInfo.ffmpegHandler.writeCodec(encodingInfo.codec, 0, encodingInfo.pkt);
                }

                encodingInfo.ffmpegHandler.freePkt(encodingInfo.pkt);
                encodingInfo.ffmpegHandler.closeAndFreeMuxer(encodingInfo.muxer);
                encodingInfo.ffmpegHandler.closeCodec(encodingInfo.codec);
                encodingInfo.ffmpegHandler.freeSwsContext(encodingInfo.swsContext);

                // Set before the callback so the worker stops after this task, even if the
                // callback starts a new session.
                isClosed = true;
                callback.run();
            }
        });
    }

    static class EncodingInfo {
        public FFmpegHandler ffmpegHandler;
        public long codec;
        public long muxer;
        public long pkt;
        public long swsContext;
        public String filePath;
        public int videoStrideWidth;
        public int videoStrideHeight;
        public int frameIndex;
        public Size videoSize;
    }
}
