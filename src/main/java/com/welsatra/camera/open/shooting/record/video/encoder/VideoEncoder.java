package com.welsatra.camera.open.shooting.record.video.encoder;

import com.welsatra.camera.open.shooting.record.utils.ThreadUtil;

/**
 * Drains a VideoEncoderCore on its own thread: each frameAvailableSoon() asks for one drain, and
 * stopRecording() drains to the end of stream and releases the encoder.
 */
public class VideoEncoder {
    private final VideoEncoderCore core;
    private final Thread thread;
    private final Object lock = new Object();
    private int pendingFrames = 0;
    private boolean stopRequested = false;

    public VideoEncoder(VideoEncoderCore core) {
        this.core = core;
        thread = ThreadUtil.startThread("VideoEncoder", new Runnable() {
            public void run() {
                loop();
            }
        });
    }

    private void loop() {
        try {
            while (true) {
                boolean stop;
                synchronized (lock) {
                    while (pendingFrames == 0 && !stopRequested) {
                        lock.wait();
                    }
                    stop = stopRequested;
                    pendingFrames = 0;
                }
                if (stop) {
                    core.drainEncoder(true);
                    break;
                }
                core.drainEncoder(false);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            core.release();
        }
    }

    public void frameAvailableSoon() {
        synchronized (lock) {
            pendingFrames++;
            lock.notifyAll();
        }
    }

    public void stopRecording() {
        synchronized (lock) {
            stopRequested = true;
            lock.notifyAll();
        }
    }

    public void join() {
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
