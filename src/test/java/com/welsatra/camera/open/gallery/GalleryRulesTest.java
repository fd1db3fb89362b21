/*
 * Robolectric tests of ImageFacade's MediaStore queries and folder ordering, MediaItem refilling
 * and PluralUtil's plural strings. Before each test, setUp clears GalleryModel's static INSTANCE.
 * Rows are added through add, which picks the video or image table and the mime type by the .mp4
 * suffix and passes GalleryJobsTest.jpeg's gray content and the given seconds to
 * MediaStoreProvider.add. The queries then read those rows back through the application context's
 * content resolver.
 */
package com.welsatra.camera.open.gallery;

import static com.welsatra.camera.open.gallery.GalleryJobsTest.jpeg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.welsatra.camera.open.Device;
import com.welsatra.camera.open.Device.MediaStoreProvider;
import com.welsatra.camera.open.Permissions;
import com.welsatra.camera.open.R;
import com.welsatra.camera.open.gallery.enums.SortType;
import com.welsatra.camera.open.gallery.media.ImageFacade;
import com.welsatra.camera.open.gallery.media.MediaItem;
import com.welsatra.camera.open.gallery.media.MediaSet;
import com.welsatra.camera.open.gallery.media.SimpleMediaSet;
import com.welsatra.camera.open.gallery.model.GalleryModel;
import com.welsatra.camera.open.gallery.util.PluralUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The media store queries and their ordering, and plural texts. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GalleryRulesTest {
    private final File root = Environment.getExternalStorageDirectory();
    private Context context;

    @Before
    public void setUp() throws Exception {
        Permissions.grantManifestPermissions();
        Device.setUp();
        context = RuntimeEnvironment.getApplication();
        // Clears the singleton by reflection, so a model left by an earlier test does not leak
        // into this one.
        ReflectionHelpers.setStaticField(GalleryModel.class, "INSTANCE", null);
    }

    /**
     * Videos are given the same JPEG content; only the table and the mime type depend on the .mp4
     * suffix.
     */
    private Uri add(String path, long seconds) throws Exception {
        String mime = path.endsWith(".mp4") ? "video/mp4" : "image/jpeg";
        Uri table = path.endsWith(".mp4") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        return MediaStoreProvider.add(table, new File(root, path), jpeg(Color.GRAY), mime, seconds);
    }

    /** All photos on top, LINECamera over Camera, then the rest by name whatever the case. */
    @Test
    public void foldersOrderCoverAndCount() throws Exception {
        // Seven rows: six images and one video, with the video newest at 700. The all-photos set
        // therefore counts 7 items and 6 images, and the Camera folder holds c1, c2 and v.mp4, 3
        // items and 2 images.
        add("zoo/z.jpg", 100);
        add("Apple/a.jpg", 200);
        add("DCIM/Camera/c1.jpg", 300);
        add("DCIM/Camera/c2.jpg", 600);
        add("DCIM/Camera/v.mp4", 700);
        add("LINECamera/l.jpg", 400);
        add("banana/b.jpg", 500);

        List<SimpleMediaSet> folders = ImageFacade.loadAllPhotosByFolder(context, SortType.TAKEN);
        List<String> names = new ArrayList<String>();
        for (SimpleMediaSet folder : folders) names.add(folder.mName);
        // The expected order is the all-photos entry, LINECamera, the Camera folder under its
        // string resource, then the remaining folders by name.
        assertEquals("[" + context.getString(R.string.gallery_entire_photos) + ", LINECamera, "
                + context.getString(R.string.gallery_camera) + ", Apple, banana, zoo]", names.toString());
        assertEquals(7, folders.get(0).mCount);
        assertEquals(6, folders.get(0).mImageCount);
        assertEquals(3, folders.get(2).mCount);
        assertEquals(2, folders.get(2).mImageCount);
        // The cover is the newest item: v.mp4 at 700 outranks c2 at 600 in both the Camera folder
        // and the all-photos set.
        assertTrue(folders.get(2).mItem.isVideo());
        assertTrue(folders.get(0).mItem.mFilePath.endsWith("v.mp4"));
    }

    /** Items come newest first by date taken or by date added; the uri follows the media type. */
    @Test
    public void itemsSortByTakenOrAdded() throws Exception {
        // early is taken at 100 but its DATE_ADDED is raised to 900. TAKEN order therefore puts
        // the video (200) first and early second, while ADDED order puts early first.
        Uri early = add("DCIM/Camera/early.jpg", 100);
        add("DCIM/Camera/late.mp4", 200);
        ContentValues added = new ContentValues();
        added.put(MediaStore.MediaColumns.DATE_ADDED, 900);
        context.getContentResolver().update(early, added, null, null);

        MediaSet taken = ImageFacade.loadFolderImagesWithCursor(context, 0, SortType.TAKEN);
        MediaSet byAdded = ImageFacade.loadFolderImagesWithCursor(context, 0, SortType.ADDED);
        assertTrue(taken.getItem(0).mContentUri.startsWith(ImageFacade.BASE_CONTENT_STRING_VIDEOS));
        assertEquals(early.toString(), taken.getItem(1).mContentUri);
        assertEquals(early.toString(), byAdded.getItem(0).mContentUri);
        assertEquals(1, taken.getMediaSetByBucketId(0, true).size());
    }

    /** An item filled again from another row hands out that row's uri. */
    @Test
    public void refilledItemTakesTheNewUri() throws Exception {
        Uri first = add("DCIM/Camera/first.jpg", 100);
        Uri second = add("DCIM/Camera/second.jpg", 200);
        // getItem reads the row for the first uri. set copies the second item in, and getUri must
        // then follow the copied row rather than the uri it had before.
        MediaItem item = ImageFacade.getItem(context, first);
        assertEquals(first, item.getUri());
        item.set(ImageFacade.getItem(context, second));
        assertEquals(second, item.getUri());
    }

    @Test
    public void pluralTextsFollowTheCount() {
        // The count picks the plural form (1 the singular, 3 the plural text) and the next
        // argument fills the number in the message.
        assertEquals("Share 1 more time to get the frame.",
                PluralUtil.INSTANCE.getQuantityString(R.plurals.mustpresent_frame_mission_count_message, 1, 1));
        assertEquals("Share 3 more times to get the frame.",
                PluralUtil.INSTANCE.getQuantityString(R.plurals.mustpresent_frame_mission_count_message, 3, 3));
    }
}
