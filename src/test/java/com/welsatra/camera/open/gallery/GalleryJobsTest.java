/*
 * Drives the album screens end to end under Robolectric: each test opens the album as Home does,
 * taps folders, grid cells and viewer buttons, then checks views, files on disk and started
 * intents. setUp drains the workers, clears the GalleryModel singleton and fills the media store
 * with four items whose timestamps fix their order. The static helpers are shared by every test:
 * settle runs the main looper until every worker pool is idle and follows each tap, lay sizes the
 * grid so its cells exist, and GalleryRulesTest reuses jpeg.
 */
package com.welsatra.camera.open.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.StoppableViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welsatra.camera.open.Device;
import com.welsatra.camera.open.Device.MediaStoreProvider;
import com.welsatra.camera.open.Host;
import com.welsatra.camera.open.Permissions;
import com.welsatra.camera.open.R;
import com.welsatra.camera.open.activity.EditActivity;
import com.welsatra.camera.open.activity.LineGalleryActivity;
import com.welsatra.camera.open.common.helper.SimpleGalleryStater;
import com.welsatra.camera.open.gallery.animation.ZoomAnimationCtrl;
import com.welsatra.camera.open.gallery.enums.GalleryType;
import com.welsatra.camera.open.gallery.fragment.PhotoPagerFragment;
import com.welsatra.camera.open.gallery.fragment.VideoEndFragment;
import com.welsatra.camera.open.gallery.model.GalleryModel;
import com.welsatra.camera.open.gallery.util.GalleryIntentBuilder;
import com.welsatra.camera.open.resource.bo.SectionOverallBo;
import com.welsatra.camera.open.share.activity.InstagramCropActivity;
import com.welsatra.camera.open.share.crop.ShareCropImageHelper;
import com.welsatra.camera.open.share.helper.ShareAppLoader;
import com.welsatra.camera.open.share.model.ShareItem;
import com.welsatra.common.android.utils.helper.ThreadingPolicy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/** The album's jobs, on two photos and a video in DCIM/Camera and a photo in Pictures/Trip. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = Host.SleepingClock.class)
public class GalleryJobsTest {
    static {
        // The shop loads that each app start runs go to loopback, where nothing answers, so they end at once.
        System.setProperty("camera.server", "LOCAL");
        System.setProperty("camera.server.port", "9");
    }

    /**
     * The camera folder on external storage; tests check whether files here still exist to see
     * whether a delete reached the disk.
     */
    private final File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
    /**
     * Media store uri of a.jpg, set in setUp and opened directly by the Instagram crop test.
     */
    private Uri photo;

    @Before
    public void setUp() throws Exception {
        // Draining first stops work queued by an earlier test from running against this test's
        // fresh model and media.
        settle();
        Permissions.grantManifestPermissions();
        // Clearing the singleton makes the next getInstance build a model from the media added
        // below instead of reusing the previous test's model.
        ReflectionHelpers.setStaticField(GalleryModel.class, "INSTANCE", null);
        Device.setUp();
        // The last argument orders the items: c.mp4 (3000) is newest, then b.jpg (2000), d.jpg
        // (1500) and a.jpg (1000), so the Camera grid shows c, b and a at positions 0, 1 and 2.
        photo = MediaStoreProvider.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new File(dcim, "a.jpg"), jpeg(Color.RED), "image/jpeg", 1000);
        MediaStoreProvider.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new File(dcim, "b.jpg"), jpeg(Color.BLUE), "image/jpeg", 2000);
        MediaStoreProvider.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new File(dcim, "c.mp4"), new byte[64], "video/mp4", 3000);
        MediaStoreProvider.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new File(Environment.getExternalStorageDirectory(), "Pictures/Trip/d.jpg"), jpeg(Color.GREEN), "image/jpeg", 1500);
    }

    /**
     * A 40 by 30 solid-colour JPEG at quality 90; the info test reads these sizes back as 40*30.
     */
    static byte[] jpeg(int color) {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Runs the main looper until the app's workers (the shop loads of an earlier test too) are idle. */
    static void settle() throws InterruptedException {
        // Runs at most 400 rounds of 25 ms, about ten seconds, and then returns whether or not the
        // workers went idle.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The pools are checked after the looper has run, since main-thread work can queue
            // worker tasks and finished tasks can post back to the looper; the SectionOverallBo
            // pool is read by reflection from its static field executor.
            if (idle(ThreadingPolicy.GALLERY_EXECUTOR) && idle(ThreadingPolicy.DB_IO_EXECUTOR) && idle(ThreadingPolicy.FILE_IO_EXECUTOR)
                    && idle(android.os.AsyncTask.THREAD_POOL_EXECUTOR) && idle(ReflectionHelpers.getStaticField(SectionOverallBo.class, "executor"))
                    && shadowOf(Looper.getMainLooper()).isIdle()) break;
            Thread.sleep(25);
        }
        // One last pass runs anything a worker posted between the check and the break.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper and workers until the condition holds (a minute at most, for a loaded machine). */
    static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // The condition is tested before each round, so one that already holds costs nothing; on
        // timeout the loop simply ends and the caller's next assertion fails.
        for (long end = System.currentTimeMillis() + 60000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            settle();
            Thread.sleep(10);
        }
    }

    private static boolean idle(Object executor) {
        // The cast throws ClassCastException for any other kind of pool; idle means no running
        // task and an empty queue.
        ThreadPoolExecutor worker = (ThreadPoolExecutor) executor;
        return worker.getActiveCount() == 0 && worker.getQueue().isEmpty();
    }

    /** Opens the album as Home's album button does. */
    static LineGalleryActivity openAlbum() throws Exception {
        // The starter needs an activity to launch from; the gallery intent it starts is read back
        // from that activity's shadow and then opened.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        new SimpleGalleryStater(home).start(SimpleGalleryStater.AnimationType.Normal);
        return open(shadowOf(home).getNextStartedActivity());
    }

    static LineGalleryActivity open(Intent intent) throws Exception {
        // setup runs create, start and resume, and settle lets the folder load finish before the
        // caller reads the list.
        LineGalleryActivity gallery = Robolectric.buildActivity(LineGalleryActivity.class, intent).setup().get();
        settle();
        return gallery;
    }

    /** Taps the folder row at position and returns the photo grid. */
    static RecyclerView openFolder(LineGalleryActivity gallery, int position) throws Exception {
        ListView folders = (ListView) gallery.findViewById(R.id.listView);
        // Position 0 is the all-photos row, 1 is Camera and 2 is Trip; the position also serves as
        // the id.
        folders.performItemClick(folders.getChildAt(position), position, position);
        settle();
        // The grid is laid out before it is returned, because a RecyclerView without a layout pass
        // has no view holders.
        return lay((RecyclerView) gallery.findViewById(R.id.list_container));
    }

    static RecyclerView lay(RecyclerView grid) {
        // An exact 480 by 800 size and a layout pass make the RecyclerView bind its visible cells;
        // without them findViewHolderForAdapterPosition returns null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        return grid;
    }

    /** Taps a grid cell; a photo opens in the pager, whose bars show once its open has run. */
    static void tapCell(RecyclerView grid, int position) throws Exception {
        // The grid is laid out again so the cell's holder exists even when the adapter changed
        // after the last layout.
        lay(grid);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
        // Advancing the clock by the zoom animation's length ends the open animation; the second
        // settle runs what its end posted, such as showing the bars.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ZoomAnimationCtrl.ANIMATION_DURATION));
        settle();
    }

    /** A tap on a control the user sees: shown, with a size. */
    static void tap(View view) throws Exception {
        // A hidden or zero-size control fails the assertion instead of being clicked, since a user
        // could not tap it.
        assertTrue(view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        view.performClick();
        settle();
    }

    /** A finger's tap at the view's centre, through the window. */
    static void touch(View view) throws Exception {
        assertTrue(view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Both events share this down time, so the view sees them as one gesture.
        long down = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // The point is the view's centre in window coordinates, which is what the root view
            // uses to route the event to its children.
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0);
            // Dispatching at the root lets every parent's touch handling, such as the pager's, see
            // the event as it would see a finger, unlike performClick.
            view.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }
        settle();
    }

    static PhotoPagerFragment pager(LineGalleryActivity gallery) {
        // The pager fragment is looked up by its tag; the cast fails if that tag holds another
        // fragment type.
        return (PhotoPagerFragment) gallery.getSupportFragmentManager().findFragmentByTag(LineGalleryActivity.TAG_PHOTO_END);
    }

    static void tapText(View view, String text) {
        ArrayList<View> found = new ArrayList<View>();
        // This search also returns views whose text only contains the string, so the loop clicks
        // exact matches alone, and it clicks every one of them.
        view.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View each : found) {
            if (((TextView) each).getText().toString().equals(text)) each.performClick();
        }
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void albumListsFoldersAndPhotos() throws Exception {
        LineGalleryActivity gallery = openAlbum();
        ListView folders = (ListView) gallery.findViewById(R.id.listView);
        // Three rows: all photos, Camera and Trip.
        assertEquals(3, folders.getCount());
        // The all-photos row counts all four items, the video included.
        assertEquals("4", ((TextView) folders.getChildAt(0).findViewById(R.id.folder_image_count)).getText());
        assertEquals("Trip", ((TextView) folders.getChildAt(2).findViewById(R.id.folder_name)).getText());

        // Row 1 is Camera, which holds a.jpg, b.jpg and c.mp4.
        RecyclerView grid = openFolder(gallery, 1);
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals("Camera", text(gallery, R.id.title_text));
        // Position 0 is c.mp4, the newest item, so it carries the video mark.
        View video = grid.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.VISIBLE, video.findViewById(R.id.video_mark).getVisibility());
    }

    @Test
    public void photoOpensInPagerAndSwipesToNext() throws Exception {
        LineGalleryActivity gallery = openAlbum();
        tapCell(openFolder(gallery, 1), 1);
        StoppableViewPager viewPager = (StoppableViewPager) gallery.findViewById(R.id.view_pager);
        // Cell 1 is b.jpg; the pager opens on the same index, and the index text counts from 1.
        assertEquals(1, viewPager.getCurrentItem());
        assertEquals("2", text(gallery, R.id.infobar_top_index_textview));

        viewPager.setCurrentItem(2);
        settle();
        assertEquals("3", text(gallery, R.id.infobar_top_index_textview));
        // Index 2 is a.jpg, whose content is a uri in the images table.
        assertTrue(pager(gallery).getContent(2).toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
    }

    @Test
    public void videoOpensInVideoEndView() throws Exception {
        LineGalleryActivity gallery = openAlbum();
        // Cell 0 is the video, which opens in a VideoEndFragment with no action button.
        tapCell(openFolder(gallery, 1), 0);
        assertTrue(pager(gallery).getCurrentFragment() instanceof VideoEndFragment);
        assertEquals(View.GONE, gallery.findViewById(R.id.btn_action).getVisibility());
    }

    @Test
    public void viewerBarsShowOnOpenAndATapOnThePhotoHidesThem() throws Exception {
        LineGalleryActivity gallery = openAlbum();
        tapCell(openFolder(gallery, 1), 1);
        View bottomBar = gallery.findViewById(R.id.infobar_bottom_layout);
        assertTrue(bottomBar.isShown());

        // The finger goes to the zoomable image inside the current page's view.
        touch(pager(gallery).getCurrentFragment() instanceof Fragment
                ? ((Fragment) pager(gallery).getCurrentFragment()).getView().findViewById(R.id.zoom_image_view) : null);
        // The tap is a single one once the double-tap time has passed; then the bars fade out as they are drawn.
        View window = gallery.getWindow().getDecorView();
        // Ten steps of 100 ms give one second of looper time, with a full window draw after each
        // step so running animations advance.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        }
        assertFalse(bottomBar.isShown());
    }

    @Test
    public void infoShowsTheShownPhotosNameAndResolution() throws Exception {
        LineGalleryActivity gallery = openAlbum();
        // Cell 2 is a.jpg, the oldest photo in Camera.
        tapCell(openFolder(gallery, 1), 2);
        tap(gallery.findViewById(R.id.btn_info));
        assertEquals("a.jpg", text(gallery, R.id.image_name));
        assertEquals("40*30", text(gallery, R.id.image_resolution));
    }

    @Test
    public void viewerDeleteRemovesTheShownPhotoOnceConfirmed() throws Exception {
        LineGalleryActivity gallery = openAlbum();
        tapCell(openFolder(gallery, 1), 2);
        // Delete asks first; the dialog's delete button is found by its text.
        tap(gallery.findViewById(R.id.btn_del));
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), gallery.getString(R.string.btn_delete));
        settle();

        assertFalse(new File(dcim, "a.jpg").exists());
        assertTrue(new File(dcim, "b.jpg").exists());
        // Camera's total falls from 3 to 2 once a.jpg is gone.
        assertEquals("2", text(gallery, R.id.infobar_top_total_count_textview));
    }

    @Test
    public void multiSelectAndDeleteRemoveFiles() throws Exception {
        LineGalleryActivity gallery = openAlbum();
        RecyclerView grid = openFolder(gallery, 1);
        // The title's right button switches the grid to selection, so the next cell taps select
        // b.jpg and a.jpg instead of opening them.
        tap(gallery.findViewById(R.id.title_right_button));
        tapCell(grid, 1);
        tapCell(grid, 2);
        tap(gallery.findViewById(R.id.delete_btn));
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), gallery.getString(R.string.btn_delete));
        settle();

        assertFalse(new File(dcim, "a.jpg").exists());
        assertFalse(new File(dcim, "b.jpg").exists());
        assertTrue(new File(dcim, "c.mp4").exists());
        // Set 0 keeps c.mp4 and d.jpg, 2 of the original 4, and the Camera grid keeps only the
        // video.
        assertEquals(2, GalleryModel.getInstance().getMediaSet(0, false).size());
        assertEquals(1, grid.getAdapter().getItemCount());
    }

    @Test
    public void photoGoesToEditorOrBackToItsCaller() throws Exception {
        LineGalleryActivity gallery = openAlbum();
        tapCell(openFolder(gallery, 1), 1);
        // Opened from the album, the action button starts the editor.
        tap(gallery.findViewById(R.id.btn_action));
        Intent edit = shadowOf(gallery).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());

        // Opened with an ALBUM-type intent, the gallery acts as a picker: the same button ends it
        // with RESULT_OK and the shown photo's content uri as the result data.
        LineGalleryActivity picker = open(new GalleryIntentBuilder.Builder(gallery, GalleryType.ALBUM).build());
        tapCell(openFolder(picker, 1), 1);
        tap(picker.findViewById(R.id.btn_action));
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(pager(picker).getContent(1), shadowOf(picker).getResultIntent().getDataString());
    }

    @Test
    public void shareListsImageAppsAndSendsToInstagramCrop() throws Exception {
        // An activity that resolves image sends, carrying the Instagram package and label, is
        // registered with the shadow package manager.
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.instagram.android";
        app.activityInfo.name = "com.instagram.android.Share";
        app.activityInfo.applicationInfo = new ApplicationInfo();
        app.activityInfo.applicationInfo.packageName = app.activityInfo.packageName;
        app.activityInfo.applicationInfo.nonLocalizedLabel = "Instagram";
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), app);

        LineGalleryActivity gallery = openAlbum();
        // The refresh runs after the package manager knows the app, so the loader's app map
        // includes it.
        ShareAppLoader.instance().refreshMapForAppIdAndInfo();
        tapCell(openFolder(gallery, 1), 1);
        tap(gallery.findViewById(R.id.btn_share));
        RecyclerView apps = lay((RecyclerView) gallery.findViewById(R.id.share_app_list));
        // The adapter's items are read by reflection to find Instagram's index; items without app
        // info are skipped, and if Instagram is missing the loop runs past the end and fails the
        // test.
        List<ShareItem> items = ReflectionHelpers.getField(apps.getAdapter(), "shareItems");
        int chosen = 0;
        while (items.get(chosen).getAppInfo() == null || !"com.instagram.android".equals(items.get(chosen).getAppInfo().packageName)) chosen++;
        assertEquals("Instagram", items.get(chosen).getAppInfo().label);

        tap(apps.findViewHolderForAdapterPosition(chosen).itemView.findViewById(R.id.share_item_icon));
        // Choosing Instagram opens a dialog, and its edit option starts the crop screen for the
        // shown photo.
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), gallery.getString(R.string.instagram_edit));
        Intent crop = shadowOf(gallery).getNextStartedActivity();
        assertEquals(pager(gallery).getContent(1), crop.getDataString());
        assertEquals(".share.activity.InstagramCropActivity", crop.getComponent().getShortClassName());
    }

    @Test
    public void instagramCropWritesASquareJpegAndSendsIt() throws Exception {
        // Started directly with a.jpg's uri, a 40 by 30 image, so a square output shows that the
        // crop changed its shape.
        InstagramCropActivity crop = Robolectric.buildActivity(InstagramCropActivity.class, new Intent().setData(photo)).setup().get();
        // The send button is enabled once the image has loaded; the crop is saved on a worker, then the screen sends and closes.
        waitFor(() -> crop.findViewById(R.id.share_instagram_button_send).isEnabled());
        crop.findViewById(R.id.share_instagram_button_send).performClick();
        waitFor(crop::isFinishing);

        // The helper, read by reflection, holds the file the crop was saved to.
        File square = ((ShareCropImageHelper) ReflectionHelpers.getField(crop, "shareCropImageHelper")).getFile();
        Bitmap written = BitmapFactory.decodeFile(square.getPath());
        assertEquals(written.getWidth(), written.getHeight());
        // The started intent wraps the send intent in EXTRA_INTENT; that send intent targets
        // Instagram and streams the saved file.
        Intent send = shadowOf(crop).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(InstagramCropActivity.INSTAGRAM_PACKAGE_NAME, send.getPackage());
        assertEquals(square.getName(), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
        assertTrue(crop.isFinishing());
    }
}
