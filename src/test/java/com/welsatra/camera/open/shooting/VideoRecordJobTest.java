package com.welsatra.camera.open.shooting;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.share.fragment.VideoSaveFragment;
import com.welsatra.camera.open.shooting.record.model.RecordStatus;
import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Video: the record button starts and pauses a clip, the save button ends on the save screen. */
public class VideoRecordJobTest extends CameraScreenTest {
    @Test
    public void recordsClipAndShowsSaveScreen() throws Exception {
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
