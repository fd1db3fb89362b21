/*
 * Drives the editor's frame, crop and collage features under Robolectric with native graphics. It
 * reuses EditJobsTest for setup, opening the editor, tapping, touching and settling the main
 * looper. The static block sets the server type to LOCAL and stores a free port in a system
 * property before any test runs. The frame tests start a content server on that port and download
 * frame section 201 from it, then pick its first frame. saved presses Next, waits for the share
 * fragment and decodes the photo the editor wrote, so tests can check its pixels. Other tests
 * check CropImageActivity's output, CropRatioUtil's ratio choice, parsing of shapes and collage
 * layouts from raw resources, and the collage cell's tap menu.
 */
package com.welsatra.camera.open.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Canvas;
import android.widget.Button;
import com.welsatra.camera.open.edit.collage.widget.CollageFrameView;
import com.welsatra.camera.open.edit.frame.FrameController;
import com.welsatra.camera.open.resource.model.frame.Frame;
import com.welsatra.camera.open.edit.collage.widget.CollageTapMenuDialog;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.activity.param.CropParam;
import com.welsatra.camera.open.crop.CropImageActivity;
import com.welsatra.camera.open.crop.helper.CropRatioUtil;
import com.welsatra.camera.open.crop.model.CropRatio;
import com.welsatra.camera.open.crop.resource.PathItem;
import com.welsatra.camera.open.crop.resource.ShapeItem;
import com.welsatra.camera.open.crop.resource.ShapeResourceParserImpl;
import com.welsatra.camera.open.edit.collage.controller.CollageLayoutModelBuilder;
import com.welsatra.camera.open.edit.collage.model.CollageLayoutModel;
import com.welsatra.camera.open.edit.collage.model.CollageLayoutType;
import com.welsatra.camera.open.edit.model.Size;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.welsatra.camera.open.activity.EditActivity;
import com.welsatra.camera.open.common.util.PhotoBitmapOperator;
import com.welsatra.camera.open.resource.bo.FrameSectionDetailBo;
import com.welsatra.camera.open.resource.helper.ServerType;
import com.welsatra.camera.open.resource.helper.ServerTypeHelper;
import com.welsatra.camera.open.resource.model.frame.FrameOverallContainer;
import com.welsatra.camera.open.resource.model.frame.FrameSectionDetail;
import com.welsatra.camera.open.resource.service.FrameDownloadService;
import com.welsatra.camera.open.resource.service.SectionDownloadService;
import com.welsatra.standin.content.ContentServerStandIn;
import org.robolectric.util.ReflectionHelpers;
import rx.subjects.PublishSubject;
import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.welsatra.camera.open.activity.param.CameraParam;
import com.welsatra.camera.open.activity.param.EditParam;
import com.welsatra.camera.open.common.model.EditMode;
import com.welsatra.camera.open.edit.collage.controller.CollageCtrl;
import com.welsatra.camera.open.edit.collage.controller.CollageCtrlImpl;
import com.welsatra.camera.open.edit.model.PhotoInputType;
import java.util.ArrayList;
import java.util.Arrays;

import com.welsatra.camera.open.edit.collage.model.ColorPaletteUiType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import android.provider.MediaStore;
import com.welsatra.camera.open.Device.MediaStoreProvider;
import java.util.List;

/** Frames, crop and collage jobs of the editor, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class EditFrameCropCollageJobsTest {
    static {
        // Set in the static initialiser, so LOCAL is in place before setUp or any test touches
        // ServerTypeHelper.
        System.setProperty(ServerTypeHelper.SERVER_TYPE_PROPERTY, "LOCAL");
        // Binding port 0 asks the system for a free port, and try-with-resources closes the socket
        // again; only the number is kept for the frame tests' server.
        try (ServerSocket free = new ServerSocket(0)) {
            System.setProperty(ServerType.LOCAL_PORT_PROPERTY, String.valueOf(free.getLocalPort()));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Its setUp runs from this class's setUp, and its openEditor and static helpers are shared by
     * the tests here.
     */
    private final EditJobsTest jobs = new EditJobsTest();
    /**
     * The JPEG that the crop and collage tests read, and whose folder receives their outputs.
     */
    private final File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/in.jpg");

    @Before
    public void setUp() throws Exception {
        jobs.setUp();
    }

    /** Waits for the share screen and returns the saved photo. */
    static Bitmap saved(EditActivity activity) throws Exception {
        // Waits at most 50 times 100 ms, about 5 s, settling the looper each time. The saved URI
        // is then read from the private photoBitmapOperator field, because only that operator
        // holds it.
        EditJobsTest.tap(activity, R.id.next_btn);
        for (int i = 0; i < 50 && activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_SHARE") == null; i++) { Thread.sleep(100); EditJobsTest.settle(); }
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_SHARE"));
        PhotoBitmapOperator operator = ReflectionHelpers.getField(activity, "photoBitmapOperator");
        return BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(operator.getSavedUri()));
    }

    /** Downloads frame section 201 from the running stand-in, opens the editor and touches the section's first frame. */
    private EditActivity pickFirstFrameOfADownloadedSection() throws Exception {
        // The section's detail is loaded and populated before download, which reports progress
        // through the subject.
        FrameSectionDetail detail = new FrameSectionDetailBo(FrameOverallContainer.instance()).load(201);
        detail.populate();
        CountDownLatch done = new CountDownLatch(1);
        PublishSubject<SectionDownloadService.DownloadProgress> progress = PublishSubject.create();
        // Both the error and the completion callbacks count the latch down, so the 20 s wait below
        // shows only that the download ended, not that it succeeded.
        progress.subscribe(p -> { }, e -> done.countDown(), done::countDown);
        FrameDownloadService.instance().download(detail, progress, true);
        assertTrue(done.await(20, TimeUnit.SECONDS));

        EditActivity activity = jobs.openEditor();
        EditJobsTest.tap(activity, R.id.frame_btn);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.frame_pager);
        // The pager is measured and laid out by hand at 480x200 so its current page gets children.
        // The list is then laid out at the same size so position 0 has a view holder to touch.
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 480, 200);
        RecyclerView list = (RecyclerView) ((ViewGroup) pager.getChildAt(pager.getCurrentItem())).getChildAt(0);
        list.layout(0, 0, 480, 200);
        View item = list.findViewHolderForAdapterPosition(0).itemView;
        // Touches the centre of the first item in the list's own coordinates.
        EditJobsTest.touch(list, item.getLeft() + item.getWidth() / 2f, item.getTop() + item.getHeight() / 2f);
        EditJobsTest.settle();
        return activity;
    }

    @Test
    public void frameFromADownloadedSectionIsAppliedAndSaved() throws Exception {
        ContentServerStandIn server = new ContentServerStandIn(ContentServerStandIn.defaultDataDir());
        server.start(Integer.parseInt(System.getProperty(ServerType.LOCAL_PORT_PROPERTY)));
        try {
            EditActivity activity = pickFirstFrameOfADownloadedSection();
            // The first frame of section 201 is expected to be named "f1" and applied before
            // saving.
            assertEquals("f1", activity.getEditFragment().getFrameCtrl().getSelectedFrame().getName());
            assertNotNull(saved(activity));
        } finally {
            server.stop();
        }
    }

    /** Long-pressing a frame while none is applied previews it, and letting go leaves the photo without a frame. */
    @Test
    public void framePreviewedByLongPressIsDroppedOnRelease() throws Exception {
        ContentServerStandIn server = new ContentServerStandIn(ContentServerStandIn.defaultDataDir());
        server.start(Integer.parseInt(System.getProperty(ServerType.LOCAL_PORT_PROPERTY)));
        try {
            EditActivity activity = pickFirstFrameOfADownloadedSection();
            FrameController frames = (FrameController) activity.getEditFragment().getFrameCtrl();
            Frame frame = frames.getSelectedFrame();
            // Clearing first means no frame is applied when the long press starts, so releasing
            // must leave the selection empty rather than go back to a frame.
            frames.clearFrame();

            frames.onLongPressed(frame);
            EditJobsTest.settle();
            frames.onLongPressUp();
            EditJobsTest.settle();
            assertNull(frames.getSelectedFrame());
        } finally {
            server.stop();
        }
    }

    @Test
    public void cropImageActivityCropsAndWritesTheOutput() throws Exception {
        // The crop is written as crop.jpg beside the input photo.
        File out = new File(photo.getParentFile(), "crop.jpg");
        CropParam param = new CropParam.Builder(RuntimeEnvironment.getApplication(), new Intent())
                .setInputImageUri(Uri.fromFile(photo)).setOutputImageUri(Uri.fromFile(out)).build();
        // With both of these off, saving is expected to finish the activity with RESULT_OK instead
        // of moving to another screen.
        param.ableToGoToEdit = false;
        param.ableToGoToShare = false;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropImageActivity.class).putExtra("crop", param);
        CropImageActivity activity = Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();
        EditJobsTest.settle();
        activity.findViewById(R.id.save_btn).performClick();
        // Polls for up to about 5 s for the activity to finish.
        for (int i = 0; i < 50 && !activity.isFinishing(); i++) { Thread.sleep(100); EditJobsTest.settle(); }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bitmap saved = BitmapFactory.decodeFile(out.getPath());
        // A tolerance of 0.02 allows for whole-pixel rounding of the saved width and height around
        // 4:3.
        assertEquals(4f / 3, (float) saved.getWidth() / saved.getHeight(), 0.02f);
    }

    /** Grid spacing and border colour, then the free layout's shadow and background, on two gallery photos. */
    @Test
    public void collageOfTwoPhotosIsLaidOutStyledAndSaved() throws Exception {
        EditParam param = new EditParam(new CameraParam());
        param.editMode = EditMode.COLLAGE;
        param.photoInputType = PhotoInputType.COLLAGE;
        // The same JPEG bytes are added twice to MediaStore as a.jpg and b.jpg, and the two
        // returned URIs fill the collage's photo list.
        byte[] jpeg = java.nio.file.Files.readAllBytes(photo.toPath());
        param.arrayList = new ArrayList<>();
        for (String name : new String[]{"a.jpg", "b.jpg"}) {
            param.arrayList.add(MediaStoreProvider.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new File(photo.getParentFile(), name), jpeg, "image/jpeg", 1000));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class).putExtra("edit", param);
        EditActivity activity = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        EditJobsTest.settle();
        // the add button opens the cell's tap menu over the photo
        EditJobsTest.tap(activity, R.id.plus_btn);
        android.app.Dialog menu = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(menu instanceof com.welsatra.camera.open.edit.collage.widget.CollageTapMenuDialog && menu.isShowing());
        menu.dismiss();
        // Both layout lists come from the same raw data, so index 2 is the two-frame grid layout
        // that collageLayoutsParseFromTheRawList checks.
        CollageCtrl collage = activity.getEditFragment().getCollageController();
        List<CollageLayoutModel> layouts = new CollageLayoutModelBuilder().buildFromJsonWithCache(activity);
        collage.setCollageLayoutModel(layouts.get(2), true);
        // The palette type is chosen before the colour, so the HSV colour change applies to the
        // grid's outer border.
        collage.setGridOutlineMargin(30);
        collage.setColorPaletteUiType(ColorPaletteUiType.GRID_OUTTER_BORDER_COLOR);
        ((CollageCtrlImpl) collage).changeCollageHsvColor(Color.BLUE);
        EditJobsTest.settle();
        assertEquals(2, collage.getCurrentLayoutModel().frames.size());
        assertEquals(30, collage.getCollageModel().getGridOutlineMarginValue());
        assertEquals(Color.BLUE, ((CollageCtrlImpl) collage).getCollageHsvColor());

        // Index 0 is the FREE layout, which the shadow and background buttons below act on.
        collage.setCollageLayoutModel(layouts.get(0), true);
        EditJobsTest.tap(activity, R.id.collage_detail_btn);
        EditJobsTest.tap(activity, R.id.free_photo_shadow_btn);
        // the shadow handler moves half a unit right and down of the picker's centre
        View picker = activity.findViewById(R.id.color_palette_free_shadow_picker_view);
        float x = activity.getResources().getDimensionPixelSize(R.dimen.collage_shadow_view_width) / 2f;
        float y = activity.getResources().getDimensionPixelSize(R.dimen.collage_shadow_view_height) / 2f;
        // Half of collage_shadow_distance_divide_value, so dragging that many pixels on each axis
        // is expected to give a shadow distance of 0.5.
        float unit = activity.getResources().getDimensionPixelSize(R.dimen.collage_shadow_distance_divide_value) / 2f;
        EditStampJobsTest.drag(picker, x, y, x + unit, y + unit);
        assertEquals(0.5f, collage.getCollageModel().getFreeTypeModel().freeShadowDistance.xPos, 0.01f);
        EditJobsTest.tap(activity, R.id.shadow_close_btn);
        // With the background button chosen, the next HSV change colours the free layout's
        // background instead of the border.
        EditJobsTest.tap(activity, R.id.free_layout_background_btn);
        ((CollageCtrlImpl) collage).changeCollageHsvColor(Color.GREEN);
        EditJobsTest.settle();
        Bitmap saved = saved(activity);
        // The corner pixel at (1, 1) is expected to be background: green above 240, with red and
        // blue both below 16.
        int background = saved.getPixel(1, 1);
        assertTrue(Color.green(background) > 240 && Color.red(background) < 16 && Color.blue(background) < 16);
        int shadow = 0;
        // Samples every 32nd pixel along both axes. A sample counts when red plus green falls
        // below 200, which the green background never meets, so the count measures shadow and
        // photo content.
        for (int i = 0; i < saved.getWidth(); i += 32) for (int j = 0; j < saved.getHeight(); j += 32) if (Color.red(saved.getPixel(i, j)) + Color.green(saved.getPixel(i, j)) < 200) shadow++;
        assertTrue(shadow > 60);
    }

    /** A collage's deco area is the preview view the collage lays out in, above its menu. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void collageDecoAreaIsItsPreviewView() throws Exception {
        EditParam param = new EditParam(new CameraParam());
        param.editMode = EditMode.COLLAGE;
        param.photoInputType = PhotoInputType.COLLAGE;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class).putExtra("edit", param);
        EditActivity activity = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        EditJobsTest.settle();
        // The fixed 360x640 dp xhdpi qualifiers make the layout size repeatable; the deco area
        // height must equal the preview layout's measured height.
        assertEquals(activity.findViewById(R.id.edit_preview_layout).getHeight(), activity.getEditFragment().getEditModel().getDecoAreaSize().height);
    }

    /** A 4:3 photo starts at 4:3 keeping its own size; square, saved and odd ratios take their branches. */
    @Test
    public void cropRatioFollowsTheImage() {
        CropRatioUtil util = new CropRatioUtil();
        // A 640x480 image starts at FOUR_TO_THREE, and its effective ratio stays at the image's
        // own 640x480 rather than being reduced to 4:3.
        util.init(null, null, 640, 480);
        assertEquals(CropRatio.FOUR_TO_THREE, util.getCropRatio());
        assertEquals(new Size(640, 480), util.getEffectiveAspectRatio());
        // 300x1000 is expected to give FREE, while its aspect ratio reads as 9:16.
        util.init(null, null, 300, 1000);
        assertEquals(CropRatio.FREE, util.getCropRatio());
        assertEquals(new Size(9, 16), util.getAspectRatio());
        // An explicit ONE_TO_ONE setting overrides the image's own shape, giving an effective
        // ratio of 1:1.
        util.setCropRatio(CropRatio.ONE_TO_ONE, 640, 480, null);
        assertEquals(new Size(1, 1), util.getEffectiveAspectRatio());
        util.init(null, null, 500, 500);
        assertEquals(CropRatio.ONE_TO_ONE, util.getCropRatio());
    }

    @Test
    public void shapesParseFromTheRawResource() {
        // Parsing is lazy: no shape can be found until run has read the raw resource.
        ShapeResourceParserImpl parser = new ShapeResourceParserImpl(RuntimeEnvironment.getApplication(), R.raw.shapes);
        assertNull(parser.getShapeItemByName("camera_crop_shape02_01"));
        parser.run();
        ShapeItem circle = parser.getShapeItemByName("camera_crop_shape02_01");
        assertEquals(100, circle.width);
        // The shape has a width of 100 and six path entries; entry 1 is type C whose first point
        // has x 77.6, and the last entry is type Z.
        assertEquals(6, circle.pathList.size());
        assertEquals(PathItem.PathType.C, circle.pathList.get(1).pathType);
        assertEquals(77.6f, circle.pathList.get(1).pointList.get(0).x, 0.001f);
        assertEquals(PathItem.PathType.Z, circle.pathList.get(5).pathType);
        assertNull(parser.getShapeItemByName("none"));
    }

    @Test
    public void collageLayoutsParseFromTheRawList() {
        // The first layout in the raw list is FREE, and index 2 has two frames built from six
        // points.
        List<CollageLayoutModel> list = new CollageLayoutModelBuilder().buildFromJson(RuntimeEnvironment.getApplication());
        assertEquals(CollageLayoutType.FREE, list.get(0).layoutType);
        CollageLayoutModel two = list.get(2);
        assertEquals(2, two.frames.size());
        assertEquals(6, two.points.size());
    }

    /** A collage photo cell tapped in the editor: its menu over the touch point, and Delete. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void photoCellMenuShowsItsItemsOverTheTouchAndDeletes() throws Exception {
        EditParam param = new EditParam(new CameraParam());
        param.editMode = EditMode.COLLAGE;
        param.photoInputType = PhotoInputType.COLLAGE;
        param.arrayList = new ArrayList<>();
        // A single photo, a.jpg, gives the collage one filled cell.
        param.arrayList.add(MediaStoreProvider.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new File(photo.getParentFile(), "a.jpg"), java.nio.file.Files.readAllBytes(photo.toPath()), "image/jpeg", 1000));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class).putExtra("edit", param);
        EditActivity activity = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        EditJobsTest.settle();
        // a frame is drawn before the user's touch, as on the phone
        View decor = activity.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        // Child 1 of collage_layout is expected to be the cell holding the photo.
        CollageFrameView cell = (CollageFrameView) ((ViewGroup) activity.findViewById(R.id.collage_layout)).getChildAt(1);
        assertTrue(cell.hasPhoto());
        int[] at = new int[2];
        cell.getLocationOnScreen(at);
        int x = at[0] + cell.getWidth() / 2;
        // The touch goes to the decor view in screen coordinates, at the centre of the cell.
        EditJobsTest.touch(decor, x, at[1] + cell.getHeight() / 2);
        EditJobsTest.settle();

        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu instanceof CollageTapMenuDialog && menu.isShowing());
        // Five items must be visible on a filled cell, while cutting and new collage stay hidden.
        for (int id : new int[]{R.id.tap_menu_take_photo, R.id.tap_menu_take_album, R.id.tap_menu_flip, R.id.tap_menu_reset_photo, R.id.tap_menu_delete}) {
            assertEquals(View.VISIBLE, menu.findViewById(id).getVisibility());
        }
        assertEquals(View.GONE, menu.findViewById(R.id.tap_menu_cutting).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.tap_menu_new_collage).getVisibility());
        // the menu's picker points at the touch
        View picker = menu.findViewById(R.id.center_bg_image);
        // The window's x offset plus the picker's centre must land within 1 pixel of the touch's
        // x.
        assertEquals(x, menu.getWindow().getAttributes().x + picker.getLeft() + picker.getWidth() / 2, 1);

        menu.findViewById(R.id.tap_menu_delete).performClick();
        EditJobsTest.settle();
        // Delete opens a confirmation dialog; its private positiveButton is clicked through
        // reflection to confirm.
        ReflectionHelpers.<Button>getField(ShadowDialog.getLatestDialog(), "positiveButton").performClick();
        EditJobsTest.settle();
        assertFalse(menu.isShowing());
        // After confirming, the tap menu must be closed and the cell must no longer hold a photo.
        assertFalse(cell.hasPhoto());
    }
}
