package com.welsatra.camera.open.shooting;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.view.Surface;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.share.fragment.VideoSaveFragment;
import com.welsatra.camera.open.shooting.record.model.RecordStatus;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEGL14;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.File;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Video: the record button starts and pauses a clip, the save button ends on the save screen. */
@Config(shadows = {VideoRecordJobTest.FrameEgl.class, VideoRecordJobTest.InputSurfaceCodec.class})
public class VideoRecordJobTest extends CameraScreenTest {
    /** The device's GPU hands each frame swapped on a codec's input surface to that codec; with no GPU here it is blank. */
    @Implements(EGL14.class)
    public static class FrameEgl extends ShadowEGL14 {
        static final Map<EGLSurface, Object> windows = Collections.synchronizedMap(new IdentityHashMap<>());

        @Implementation
        protected static EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window, int[] attribs, int offset) {
            EGLSurface surface = ShadowEGL14.eglCreateWindowSurface(display, config, window, attribs, offset);
            windows.put(surface, window);
            return surface;
        }

        @Implementation
        protected static boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
            MediaCodec codec = InputSurfaceCodec.inputs.get(windows.get(surface));
            if (codec != null) InputSurfaceCodec.queue(codec, 0);
            return true;
        }
    }

    /** Robolectric's codec takes input buffers only; the device's also takes frames through an input surface. */
    @Implements(MediaCodec.class)
    public static class InputSurfaceCodec extends ShadowMediaCodec {
        static final Map<Object, MediaCodec> inputs = Collections.synchronizedMap(new IdentityHashMap<>());
        @RealObject private MediaCodec codec;

        @Implementation
        protected Surface createInputSurface() {
            Surface surface = new Surface(new SurfaceTexture(0));
            inputs.put(surface, codec);
            return surface;
        }

        @Implementation
        protected void signalEndOfInputStream() {
            queue(codec, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }

        static void queue(MediaCodec codec, int flags) {
            int index = codec.dequeueInputBuffer(100_000);
            if (index >= 0) codec.queueInputBuffer(index, 0, flags == 0 ? codec.getInputBuffer(index).capacity() : 0, 0, flags);
        }
    }

    @Test
    public void recordsClipAndShowsSaveScreen() throws Exception {
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        // The microphone gives its 16-bit 44.1 kHz mono samples in real time.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int length, boolean blocking) {
                LockSupport.parkNanos(length * 1_000_000_000L / 88_200);
                return length;
            }
        });
        tap(R.id.bottom_switch_btn);
        assertTrue(tc().vm.getCameraMode().isVideo());
        tap(R.id.video_record_button);
        // The renderer's next frames open the clip's encoder and hand it their frames.
        assertEquals(RecordStatus.RECODING, tc().videoModel.getRecordStatus());
        File clip = tc().videoModel.getTempVideoClipFile();
        tap(R.id.video_record_button);
        assertEquals(RecordStatus.PAUSED, tc().videoModel.getRecordStatus());
        assertTrue(clip.length() > 0 && tc().videoModel.getTempAudioClipFile().length() > 0);
        tap(R.id.video_save_btn_layout);
        assertEquals(RecordStatus.FINISH, tc().videoModel.getRecordStatus());
        android.support.v4.app.Fragment saveScreen = activity.getSupportFragmentManager().findFragmentByTag("VideoShare");
        assertTrue(saveScreen instanceof VideoSaveFragment && saveScreen.isResumed());
    }
}
