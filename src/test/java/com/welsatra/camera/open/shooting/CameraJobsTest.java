/*
 * Drives the camera screen set up by CameraScreenTest through real taps. It switches the camera,
 * changes flash, timer and picture ratio from the top settings popup and the section layout, and
 * takes a photo. Assertions read back preferences, saved files and the media store rather than
 * view state, so each tap must reach the app's handlers.
 */
package com.welsatra.camera.open.shooting;

import android.database.Cursor;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import com.welsatra.camera.open.R;
import com.welsatra.camera.open.activity.LineGalleryActivity;
import com.welsatra.camera.open.common.preference.CameraPreferenceAsyncImpl;
import com.welsatra.camera.open.common.preference.CameraStatePreferenceAsyncImpl;
import org.junit.Test;
import org.robolectric.shadows.ShadowCamera;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The camera screen: switch camera, top settings and a photo shot. */
public class CameraJobsTest extends CameraScreenTest {
    @Test
    public void switchesCameraAndChangesTopSettings() throws Exception {
        // The base setup opens camera 0; the switch button must reopen the camera with id 1.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        tap(R.id.switch_btn);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        tap(R.id.top_more_btn);
        ViewGroup holder = activity.findViewById(R.id.top_settings_popup_holder);
        assertTrue(holder.getChildCount() > 1);
        Object flash = CameraPreferenceAsyncImpl.instance().getFlashType();
        Object timer = CameraStatePreferenceAsyncImpl.instance().getTimerType();
        // The first two popup children are taken as the flash and timer controls; each tap must
        // move its preference away from the value recorded before.
        tap(holder.getChildAt(0));
        tap(holder.getChildAt(1));
        assertNotEquals(flash, CameraPreferenceAsyncImpl.instance().getFlashType());
        assertNotEquals(timer, CameraStatePreferenceAsyncImpl.instance().getTimerType());

        Object ratio = CameraPreferenceAsyncImpl.instance().getPictureAspectRatioType();
        tap(R.id.section_layout);
        tap(R.id.take_section_ratio_1_1);
        // Picking the 1:1 entry in the section layout must change the stored picture aspect ratio.
        assertNotEquals(ratio, CameraPreferenceAsyncImpl.instance().getPictureAspectRatioType());
    }

    @Test
    public void takesPhotoIntoSavePathAndMediaStore() throws Exception {
        android.widget.ImageView thumb = activity.findViewById(R.id.preview_thumbnail);
        assertEquals(android.view.View.GONE, thumb.getVisibility());
        tap(R.id.shutter_btn);
        // awaitSaved returns an empty array on timeout, so a missing photo fails here on the
        // count.
        assertEquals(1, awaitSaved().length);
        int rows = 0;
        // The media store row can appear after the file, so the query is retried for up to 40
        // settle rounds and stops at the first non-empty result.
        for (int i = 0; i < 40 && rows == 0; i++, settle()) {
            try (Cursor c = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
                rows = c.getCount();
            }
        }
        assertEquals(1, rows);
        // The album thumbnail, hidden while the album was empty, shows the taken photo.
        for (int i = 0; i < 40 && thumb.getDrawable() == null; i++) settle();
        assertEquals(android.view.View.VISIBLE, thumb.getVisibility());
        // The cast fails if the thumbnail is set as any drawable other than a
        // RoundedBitmapDrawable.
        assertTrue(((RoundedBitmapDrawable) thumb.getDrawable()).getBitmap() != null);
        tap(thumb);
        // A tap on the thumbnail must start LineGalleryActivity.
        assertEquals(LineGalleryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
