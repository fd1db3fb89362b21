/*
 * Switches the camera screen to video, records and pauses a clip, finishes it with the save button
 * and saves it from the save screen's first entry. The test waits for the two executors in turn,
 * then checks that exactly one _video.mp4 is saved and that a toast with the saved text is shown.
 */
package com.welsatra.camera.open.shooting;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.util.CameraBitmapSaver;
import com.welsatra.camera.open.share.fragment.VideoSaveFragment;
import com.welsatra.camera.open.shooting.record.model.RecordStatus;
import com.welsatra.common.android.utils.helper.ThreadingPolicy;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Video: the record button starts and pauses a clip, the save button opens the save screen, its save entry saves the video. */
public class VideoRecordJobTest extends CameraScreenTest {
    @Test
    public void recordsClipAndSavesIt() throws Exception {
        tap(R.id.bottom_switch_btn);
        // The bottom switch must put the mode into video before the record button is used.
        assertTrue(tc().vm.getCameraMode().isVideo());
        tap(R.id.video_record_button);
        // The renderer's next frames open the clip's encoder and hand it their frames.
        assertEquals(RecordStatus.RECODING, tc().videoModel.getRecordStatus());
        File clip = tc().videoModel.getTempVideoClipFile();
        tap(R.id.video_record_button);
        assertEquals(RecordStatus.PAUSED, tc().videoModel.getRecordStatus());
        // Once paused, both the temporary video clip and the temporary audio clip must hold data.
        assertTrue(clip.length() > 0 && tc().videoModel.getTempAudioClipFile().length() > 0);
        tap(R.id.video_save_btn_layout);
        // The save button ends recording and must open a resumed VideoSaveFragment under the tag
        // "VideoShare".
        assertEquals(RecordStatus.FINISH, tc().videoModel.getRecordStatus());
        android.support.v4.app.Fragment saveScreen = activity.getSupportFragmentManager().findFragmentByTag("VideoShare");
        assertTrue(saveScreen instanceof VideoSaveFragment && saveScreen.isResumed());
        // The save entry waits for the mux of clip and sound, then copies the result to the gallery.
        touch(((RecyclerView) activity.findViewById(R.id.share_app_list)).getChildAt(0));
        // An empty task is awaited for up to two minutes so that the mux queued on this executor
        // has time to finish; the settles then run the main thread step that queues the copy on
        // FILE_IO_EXECUTOR, which is awaited the same way.
        ThreadingPolicy.VIDEO_ENCORDING_EXECUTOR.submit(() -> { }).get(2, TimeUnit.MINUTES);
        for (int i = 0; i < 5; i++) settle();
        ThreadingPolicy.FILE_IO_EXECUTOR.submit(() -> { }).get(2, TimeUnit.MINUTES);
        for (int i = 0; i < 5; i++) settle();
        File[] saved = CameraBitmapSaver.getSaveDirectoryANRSafely().listFiles((dir, name) -> name.endsWith("_video.mp4"));
        // Exactly one non-empty _video.mp4 must be in the save directory.
        assertTrue(saved.length == 1 && saved[0].length() > 0);
        ArrayList<View> toast = new ArrayList<>();
        // The latest toast's view must contain the alert_saved text exactly once.
        ShadowToast.getLatestToast().getView().findViewsWithText(toast, activity.getString(R.string.alert_saved), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, toast.size());
    }
}
