package com.welsatra.camera.open.shooting;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.shooting.record.model.RecordStatus;
import org.junit.Test;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Video: the record button starts a recording. */
public class VideoRecordJobTest extends CameraScreenTest {
    @Test
    public void startsVideoRecording() throws Exception {
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        tap(R.id.bottom_switch_btn);
        assertTrue(tc().vm.getCameraMode().isVideo());
        tap(R.id.video_record_button);
        // Encoding starts on the renderer's next frame; the renderer stand-in draws none, so it stops here.
        assertEquals(RecordStatus.START, tc().videoModel.getRecordStatus());
        assertTrue(tc().videoModel.getTempVideoClipFile().getPath().endsWith(".mp4"));
    }
}
