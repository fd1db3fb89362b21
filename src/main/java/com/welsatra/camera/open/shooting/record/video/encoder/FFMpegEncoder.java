/*
 * Encodes raw frames held in native memory into a video file through FFmpegHandler, on one
 * background worker thread that runs queued tasks in order. startEncoding queues the encoder setup
 * and starts the worker, onFrame queues one encode task per frame, and onEndEncoding queues the
 * flush and teardown, which sets isClosed so the worker exits. Every native call runs on that
 * worker in queue order, so when startEncoding is called first, setup comes before any frame and
 * frames come before teardown. Each frame buffer goes back to the caller's reusableMemoryBuffers
 * after encoding, or is freed if the encoder is already closed.
 */
package com.welsatra.camera.open.shooting.record.video.encoder;

import com.welsatra.camera.open.shooting.record.model.Const;
import com.linecorp.b612.android.ffmpeg.FFmpegHandler;
import com.linecorp.b612.android.utils.MemoryUtil;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

public class FFMpegEncoder {
    private final EncodingInfo encodingInfo = new EncodingInfo();
    private final LinkedBlockingQueue<Action1<Integer>> encoderThreadTasks = new LinkedBlockingQueue<>();
    private File videoTemp;
    private volatile boolean isClosed = false;

    public FFMpegEncoder(File videoTemp) {
        this.videoTemp = videoTemp;
    }

    public void startEncoding(final int videoStrideWidth, final int videoStrideHeight, final int bitrate) {
        if (isClosed) {
            // Tasks left over from the previous session run now, while closed, so they only free
            // their buffers.
            Action1<Integer> stale;
            while ((stale = encoderThreadTasks.poll()) != null) {
                stale.call(0);
            }
        }
        // The setup task is queued before the worker starts. After any stale tasks are drained, it
        // is the first task the new worker runs.
        encoderThreadTasks.add(new Action1<Integer>() {
            @Override
            public void call(Integer threadId) {
                initEncoder(videoStrideWidth, videoStrideHeight, bitrate);
            }
        });
        // The flag must be cleared before the worker starts, because the worker's loop returns as
        // soon as it sees isClosed set.
        isClosed = false;
        startWorker(encoderThreadTasks, "encoderThread", 0);
    }

    /**
     * The worker polls with a one-minute timeout, so an idle worker rechecks the interrupt state
     * and isClosed at least once a minute. It returns when isClosed is seen between tasks. Tasks
     * queued after that stay in the queue until the next startEncoding drains them.
     */
    private void startWorker(final LinkedBlockingQueue<Action1<Integer>> tasks, String threadName, final Integer threadId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Thread thread = Thread.currentThread();
                while (!thread.isInterrupted()) {
                    if (isClosed) {
                        return;
                    }
                    try {
                        Action1<Integer> task = tasks.poll(1, TimeUnit.MINUTES);
                        if (task != null) {
                            task.call(threadId);
                        }
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        }, threadName).start();
    }

    /**
     * Opens the codec at Const.DEFAULT_RECODING_FPS, a muxer writing to videoTemp and one packet
     * reused for every frame. The stride sizes are kept because every later frame task builds its
     * frame from them.
     */
    private void initEncoder(int videoStrideWidth, int videoStrideHeight, int bitrate) {
        int fps = Const.DEFAULT_RECODING_FPS;
        encodingInfo.ffmpegHandler = new FFmpegHandler();
        encodingInfo.codec = encodingInfo.ffmpegHandler.initEncoder(videoStrideWidth, videoStrideHeight, bitrate, fps);
        encodingInfo.muxer = encodingInfo.ffmpegHandler.allocMuxer(videoTemp.getAbsolutePath(),
                encodingInfo.codec, fps);
        encodingInfo.pkt = encodingInfo.ffmpegHandler.allocPkt();
        encodingInfo.videoStrideWidth = videoStrideWidth;
        encodingInfo.videoStrideHeight = videoStrideHeight;
    }

    /**
     * The caller hands ownership of buf to this method. It is then freed here, freed by the queued
     * task, or returned to reusableMemoryBuffers.
     */
    public void onFrame(final long buf, final BlockingQueue<Long> reusableMemoryBuffers, final int pts) {
        if (isClosed) {
            MemoryUtil.free(buf);
            return;
        }

        encoderThreadTasks.add(new Action1<Integer>() {
            @Override
            public void call(Integer threadId) {
                // The check is repeated because teardown can run between queuing this task and
                // running it.
                if (isClosed) {
                    MemoryUtil.free(buf);
                    return;
                }

                long avFrame = encodingInfo.ffmpegHandler.allocFrameWithBuffer(encodingInfo.videoStrideWidth, encodingInfo.videoStrideHeight, 0, pts, buf);
                long gotPacket = encodingInfo.ffmpegHandler.writeCodec(encodingInfo.codec, avFrame, encodingInfo.pkt);

                // A zero result means the codec produced no packet for this frame yet, so nothing
                // is muxed. The held-back packets come out during the flush in onEndEncoding.
                if (0 != gotPacket) {
                    encodingInfo.ffmpegHandler.writeFrameIntoMuxer(encodingInfo.muxer, encodingInfo.pkt);
                }
                // The lock is needed because the recording thread polls this pool and
                // endVideoEncoding iterates and frees it.
                synchronized (reusableMemoryBuffers) {
                    reusableMemoryBuffers.add(buf);
                }
                encodingInfo.ffmpegHandler.freeFrameWithoutBuffer(avFrame);
            }
        });
    }

    /**
     * Passing 0 as the frame asks the codec for buffered packets, and they are muxed until none
     * remain. Then the packet, muxer and codec are released, and the pooled buffers are freed.
     */
    public void onEndEncoding(final BlockingQueue<Long> reusableMemoryBuffers) {
        encoderThreadTasks.add(new Action1<Integer>() {
            @Override
            public void call(Integer threadId) {
                long gotPacket = encodingInfo.ffmpegHandler.writeCodec(encodingInfo.codec, 0, encodingInfo.pkt);
                while (0 != gotPacket) {
                    encodingInfo.ffmpegHandler.writeFrameIntoMuxer(encodingInfo.muxer, encodingInfo.pkt);
                    gotPacket = encodingInfo.ffmpegHandler.writeCodec(encodingInfo.codec, 0, encodingInfo.pkt);
                }
                encodingInfo.ffmpegHandler.freePkt(encodingInfo.pkt);
                encodingInfo.ffmpegHandler.closeAndFreeMuxer(encodingInfo.muxer);
                encodingInfo.ffmpegHandler.closeCodec(encodingInfo.codec);

                synchronized (reusableMemoryBuffers) {
                    for (long memoryBuffer : reusableMemoryBuffers) {
                        MemoryUtil.free(memoryBuffer);
                    }
                    reusableMemoryBuffers.clear();
                }
                // Set last, so the worker sees it before its next poll and stops after this task.
                isClosed = true;
            }
        });
    }

    /**
     * Holds native handles as longs. initEncoder writes them on the worker thread, and later tasks
     * on the same thread read them.
     */
    static class EncodingInfo {
        public FFmpegHandler ffmpegHandler;
        public long codec;
        public long muxer;
        public long pkt;
        public int videoStrideWidth;
        public int videoStrideHeight;
    }
}
