/*
 * Seeds the Robolectric media store with two gray photos, opens the gallery activity in album or
 * collage mode, and drives selection by long presses and cell taps. In album mode it checks the
 * delete button and the selection marks; in collage mode it checks the collage model's count. The
 * opening and tapping helpers are shared with GalleryJobsTest. setUp clears GalleryModel's static
 * INSTANCE so each test's activity builds its model from the rows that test added.
 */
package com.welsatra.camera.open.gallery;

import static com.welsatra.camera.open.gallery.GalleryJobsTest.jpeg;
import static com.welsatra.camera.open.gallery.GalleryJobsTest.lay;
import static com.welsatra.camera.open.gallery.GalleryJobsTest.openFolder;
import static com.welsatra.camera.open.gallery.GalleryJobsTest.tapCell;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.welsatra.camera.open.Device;
import com.welsatra.camera.open.Device.MediaStoreProvider;
import com.welsatra.camera.open.Permissions;
import com.welsatra.camera.open.R;
import com.welsatra.camera.open.activity.LineGalleryActivity;
import com.welsatra.camera.open.gallery.enums.GalleryType;
import com.welsatra.camera.open.gallery.model.CollageGalleryModel;
import com.welsatra.camera.open.gallery.model.GalleryModel;
import com.welsatra.camera.open.gallery.util.GalleryIntentBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/**
 * Selection in the album and the collage gallery. Apart from the rules test: every test here starts
 * an activity, so the app's first-start loads run for one application only.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GallerySelectionTest {
    static {
        // The shop loads that the app's first start runs go to loopback, where nothing answers.
        System.setProperty("camera.server", "LOCAL");
        // Set in the static initializer so both properties hold before the lazily loaded
        // application first reads them.
        System.setProperty("camera.server.port", "9");
    }

    private final File root = Environment.getExternalStorageDirectory();
    private Context context;

    @Before
    public void setUp() throws Exception {
        Permissions.grantManifestPermissions();
        Device.setUp();
        context = RuntimeEnvironment.getApplication();
        // Must run before the activity opens; otherwise a model kept from an earlier test, with
        // that test's folders, would be reused.
        ReflectionHelpers.setStaticField(GalleryModel.class, "INSTANCE", null);
    }

    /**
     * Chooses MIME type and table by extension: ".mp4" goes to the video table as "video/mp4",
     * anything else to the images table as "image/jpeg"; the stored bytes are always a gray JPEG
     * and seconds is passed as the row's time, e.g. add("DCIM/Camera/a.jpg", 100) makes an image
     * row with time 100.
     */
    private Uri add(String path, long seconds) throws Exception {
        String mime = path.endsWith(".mp4") ? "video/mp4" : "image/jpeg";
        Uri table = path.endsWith(".mp4") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        return MediaStoreProvider.add(table, new File(root, path), jpeg(Color.GRAY), mime, seconds);
    }

    /** All photos on top, LINECamera over Camera, then the rest by name whatever the case. */
    /** Long press starts selecting, taps toggle, delete needs a mark, cancel drops the marks. */
    @Test
    public void albumSelection() throws Exception {
        add("DCIM/Camera/a.jpg", 100);
        add("DCIM/Camera/b.jpg", 200);
        LineGalleryActivity gallery = GalleryJobsTest.open(new GalleryIntentBuilder.Builder(context, GalleryType.ALBUM).build());
        RecyclerView grid = openFolder(gallery, 1);
        View delete = gallery.findViewById(R.id.delete_btn);
        // Delete stays hidden until selection mode starts.
        assertEquals(View.GONE, delete.getVisibility());

        // A long press both enters selection mode and marks cell 0, so delete is at once visible
        // and enabled.
        lay(grid).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image_layout).performLongClick();
        assertEquals(View.VISIBLE, delete.getVisibility());
        assertTrue(delete.isEnabled());
        // Tapping the only marked cell unmarks it; with no mark left, delete is disabled though
        // still shown.
        tapCell(grid, 0);
        assertFalse(delete.isEnabled());
        tapCell(grid, 1);
        assertEquals(View.VISIBLE, lay(grid).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.image_select).getVisibility());
        // The title's right button cancels: it leaves selection mode, hides delete and clears the
        // mark on cell 1.
        gallery.findViewById(R.id.title_right_button).performClick();
        assertEquals(View.GONE, delete.getVisibility());
        assertEquals(View.GONE, lay(grid).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.image_select).getVisibility());
    }

    /** In the collage gallery a tap picks a photo and a second tap drops it; the bar counts them. */
    @Test
    public void collageSelection() throws Exception {
        add("DCIM/Camera/a.jpg", 100);
        add("DCIM/Camera/b.jpg", 200);
        // The collage model is a singleton that setUp does not reset, so picks from an earlier
        // test would offset the counts below.
        CollageGalleryModel.getInstance().clear();
        // A limit of 3 leaves room for both picks, so neither tap is refused.
        LineGalleryActivity gallery = GalleryJobsTest.open(new GalleryIntentBuilder.Builder(context, GalleryType.COLLAGE).collageCount(3).build());
        RecyclerView grid = openFolder(gallery, 1);
        tapCell(grid, 0);
        tapCell(grid, 1);
        assertEquals(2, CollageGalleryModel.getInstance().selectedCount());
        // A second tap on cell 0 drops it: the count goes from 2 to 1.
        tapCell(grid, 0);
        assertEquals(1, CollageGalleryModel.getInstance().selectedCount());
        // startsWith allows text after the formatted count in the bar.
        assertTrue(((TextView) gallery.findViewById(R.id.bottom_detail_selected_photo_text)).getText().toString()
                .startsWith(context.getString(R.string.selected_photo, 1)));
    }
}
