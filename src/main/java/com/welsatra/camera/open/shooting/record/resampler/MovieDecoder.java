/*
 * Plays a movie's first video track into a Surface one frame at a time, so another thread can
 * consume each frame before the next appears. The decode thread feeds compressed samples to
 * MediaCodec. For each output buffer it tells the listener the frame's time, renders the frame to
 * the surface, then blocks inside the listener. setRenderer must be called before start(), because
 * the thread's finally block always calls the listener; the surface may arrive later and is polled
 * for.
 */
package com.welsatra.camera.open.shooting.record.resampler;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.view.Surface;

import com.welsatra.camera.open.shooting.record.utils.ThreadUtil;

import java.io.IOException;

/**
 * Decodes the video track of a movie file onto an output surface on its own thread. Before each
 * frame is rendered the listener gets its time, and after it the decoder waits until the listener
 * wants the next frame; the end of the stream is reported through setIsDecodingDone.
 */
public class MovieDecoder {

    public interface DecodeStateListener {
        void setNextFrameTimeStamp(long timestampUs);

        void waitUntilNextFrame();

        void setIsDecodingDone(boolean isDone);
    }

    /**
     * 10 ms, the longest each dequeue call waits for a codec buffer.
     */
    private static final long TIMEOUT_US = 10000;

    private final String path;
    private Surface outputSurface;
    private DecodeStateListener listener;
    private Thread thread;
    /**
     * Volatile because it is set on the decode thread and read by others through hasError().
     */
    private volatile boolean error = false;

    public MovieDecoder(String path) {
        this.path = path;
    }

    public void setOutputSurface(Surface surface) {
        this.outputSurface = surface;
    }

    public void setRenderer(DecodeStateListener listener) {
        this.listener = listener;
    }

    public boolean hasError() {
        return error;
    }

    public void start() {
        thread = ThreadUtil.startThread("MovieDecoder", new Runnable() {
            public void run() {
                try {
                    decode();
                } catch (Exception e) {
                    error = true;
                } finally {
                    // Runs after success and failure alike, so the consumer is not left waiting
                    // for frames that will never come.
                    listener.setIsDecodingDone(true);
                }
            }
        });
    }

    /** Index of the first video track, or -1. */
    static int selectVideoTrack(MediaExtractor extractor) {
        // For example, a file with audio as track 0 and video as track 1 gives 1; when there are
        // several video tracks, the first one wins.
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith("video/")) {
                return i;
            }
        }
        return -1;
    }

    private void decode() throws IOException {
        // The output surface is made on the render thread, which may still be starting.
        for (int i = 0; outputSurface == null && i < 500; i++) {
            android.os.SystemClock.sleep(10);
        }
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec decoder = null;
        try {
            extractor.setDataSource(path);
            int track = selectVideoTrack(extractor);
            if (track < 0) {
                // Thrown inside the try, so the finally block still releases the extractor.
                throw new IOException("no video track in " + path);
            }
            extractor.selectTrack(track);
            MediaFormat format = extractor.getTrackFormat(track);
            decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            decoder.configure(format, outputSurface, null, 0);
            decoder.start();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            while (true) {
                if (!inputDone) {
                    int inIndex = decoder.dequeueInputBuffer(TIMEOUT_US);
                    if (inIndex >= 0) {
                        // A negative size means the extractor has no samples left; this is passed
                        // on as an empty end-of-stream buffer and input stops.
                        int size = extractor.readSampleData(decoder.getInputBuffer(inIndex), 0);
                        if (size < 0) {
                            decoder.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            // The sample's own time becomes the presentation time and comes back
                            // in info.presentationTimeUs on output.
                            decoder.queueInputBuffer(inIndex, 0, size, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
                int outIndex = decoder.dequeueOutputBuffer(info, TIMEOUT_US);
                if (outIndex >= 0) {
                    // Buffers with no data, such as a bare end-of-stream marker, are released
                    // without rendering.
                    boolean render = info.size != 0;
                    if (render) {
                        // Reported before the release so the listener knows the time of the frame
                        // about to reach the surface.
                        listener.setNextFrameTimeStamp(info.presentationTimeUs);
                    }
                    decoder.releaseOutputBuffer(outIndex, render);
                    if (render) {
                        // Blocks the decode thread inside the listener before any further input or
                        // output is handled.
                        listener.waitUntilNextFrame();
                    }
                    // Checked after the wait, so a final buffer that carries data is still
                    // rendered and consumed before the loop ends.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                }
            }
        } finally {
            if (decoder != null) {
                // Stopped and released whether decoding ended normally or through an exception.
                decoder.stop();
                decoder.release();
            }
            extractor.release();
        }
    }
}
