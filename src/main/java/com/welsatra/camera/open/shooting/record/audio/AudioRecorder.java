/*
 * Captures microphone audio for one clip as raw PCM, with no header or encoding, written straight
 * to the model's audio temp file. init() must run first: it builds the AudioRecord, and if the
 * device refuses it, init() marks audio disabled in the model so later steps treat the clip as
 * silent. start() launches the reader thread, stop() ends it and waits briefly for it, and
 * release() frees the native recorder.
 */
package com.welsatra.camera.open.shooting.record.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.welsatra.camera.open.shooting.record.model.VideoModel;
import com.welsatra.camera.open.shooting.record.utils.ThreadUtil;

import java.io.FileOutputStream;
import java.io.IOException;

import jp.naver.android.commons.lang.LogObject;

/**
 * Records the microphone as 16-bit mono PCM at SAMPLE_RATE into the current clip's audio temp file,
 * on its own thread between start() and stop(). With audio disabled nothing is recorded and the
 * recorder counts as ready at once.
 */
public class AudioRecorder {
    private static final LogObject LOG = new LogObject("LCVideo");

    /**
     * At 16-bit mono this is 44100 × 2 × 1 = 88200 bytes of PCM per second.
     */
    public static final int SAMPLE_RATE = 44100;
    public static final int CHANNEL_COUNT = 1;
    private static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
    private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;

    private final VideoModel videoModel;
    private AudioRecord audioRecord;
    private int bufferSize;
    private Thread thread;
    /**
     * Volatile because the reader thread polls it in its loop while stop() clears it from another
     * thread.
     */
    private volatile boolean recording = false;
    private volatile boolean ready = false;

    public AudioRecorder(VideoModel videoModel) {
        this.videoModel = videoModel;
    }

    public void init() {
        if (videoModel.isDisableAudio()) {
            ready = true;
            return;
        }
        // getMinBufferSize returns a negative error code for an unsupported format, and the floor
        // of 4096 also covers that case; 4096 bytes hold 2048 samples, about 46 ms at 44100 Hz.
        bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT), 4096);
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT,
                    bufferSize);
            // A constructor that does not throw can still leave the recorder uninitialized, so the
            // state is checked rather than assumed.
            ready = audioRecord.getState() == AudioRecord.STATE_INITIALIZED;
        } catch (RuntimeException e) {
            LOG.warn("AudioRecord init failed", e);
            audioRecord = null;
        }
        if (!ready) {
            // Recording goes on silent rather than failing.
            videoModel.setDisableAudio(true);
            ready = true;
        }
    }

    public boolean isReady() {
        return ready;
    }

    public synchronized void start() {
        // Repeated calls, a failed init and disabled audio all return here without touching the
        // recorder.
        if (audioRecord == null || recording || videoModel.isDisableAudio()) {
            return;
        }
        // Set before the thread exists so its loop does not see false and end at once.
        recording = true;
        audioRecord.startRecording();
        thread = ThreadUtil.startThread("AudioRecorder", new Runnable() {
            public void run() {
                record();
            }
        });
    }

    private void record() {
        byte[] buffer = new byte[bufferSize];
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(videoModel.getTempAudioClipFile());
            while (recording) {
                int read = audioRecord.read(buffer, 0, buffer.length);
                // A zero read just loops again; a negative value is an error code and ends the
                // recording.
                if (read > 0) {
                    out.write(buffer, 0, read);
                } else if (read < 0) {
                    break;
                }
            }
        } catch (IOException e) {
            LOG.warn("audio write failed", e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    public synchronized void stop() {
        if (!recording) {
            return;
        }
        recording = false;
        try {
            audioRecord.stop();
        } catch (IllegalStateException e) {
            LOG.warn(e);
        }
        if (thread != null) {
            try {
                // Waits at most 1000 ms; the reference is dropped whether or not the thread has
                // finished.
                thread.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            thread = null;
        }
    }

    public synchronized void release() {
        // Stopping first keeps the reader thread off the recorder that is released next.
        stop();
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
    }
}
