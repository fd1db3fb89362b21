/*
 * Runs the editor's brush, photo-stamp crop and stamp-register flows end to end under Robolectric
 * with native graphics. It reuses EditJobsTest for editor setup and touches, and EditStampJobsTest
 * and EditFrameCropCollageJobsTest for drags and saving. Robolectric does not launch the next
 * activity, so each flow builds the started screen from the recorded intent and hands that
 * screen's result code and intent back with receiveResult. The static block sets the server type
 * to LOCAL on a free port; setUp waits for shop loads and tearDown unregisters the application
 * from the shared bus. Results are read from the database, the controller's stamps and the pixels
 * of saved or cropped bitmaps.
 */
package com.welsatra.camera.open.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.activity.BrushActivity;
import com.welsatra.camera.open.activity.BrushGridActivity;
import com.welsatra.camera.open.activity.BrushTabActivity;
import com.welsatra.camera.open.activity.EditActivity;
import com.welsatra.camera.open.activity.StampDrawActivity;
import com.welsatra.camera.open.activity.StampRegisterActivity;
import com.welsatra.camera.open.activity.param.PhotoStampParam;
import com.welsatra.camera.open.common.db.DBContainer;
import com.welsatra.camera.open.common.db.GenericSectionType;
import com.welsatra.camera.open.common.model.EditMode;
import com.welsatra.camera.open.common.util.BusHolder;
import com.welsatra.camera.open.common.widget.BrushView;
import com.welsatra.camera.open.common.widget.horizontallist.HorizontalListView;
import com.welsatra.camera.open.crop.CropBorderActivity;
import com.welsatra.camera.open.crop.CropPhotoStampActivity;
import com.welsatra.camera.open.crop.adapter.ShapeCropThumbAdapter;
import com.welsatra.camera.open.crop.model.BorderResult;
import com.welsatra.camera.open.crop.resource.PathItem;
import com.welsatra.camera.open.crop.view.FreeDrawCurveStrategy;
import com.welsatra.camera.open.crop.view.FreeDrawDotStrategy;
import com.welsatra.camera.open.edit.adapter.BrushGridAdapter;
import com.welsatra.camera.open.edit.bottom.BrushUICtrl;
import com.welsatra.camera.open.edit.brush.BrushEffectType;
import com.welsatra.camera.open.edit.brush.BrushTabType;
import com.welsatra.camera.open.edit.model.HistoryType;
import com.welsatra.camera.open.edit.stamp.StampObject;
import com.welsatra.camera.open.resource.bo.SectionOverallBo;
import com.welsatra.camera.open.resource.helper.ServerType;
import com.welsatra.camera.open.resource.helper.ServerTypeHelper;
import com.welsatra.common.bitmap.loader.BitmapLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/** Brush drawing, photo stamp crop and stamp registering jobs of the editor. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class EditBrushCropStampJobsTest {
    static {
        // These system properties are set in the static block so they are in place before the
        // first test creates the application and builds any server address from them.
        System.setProperty(ServerTypeHelper.SERVER_TYPE_PROPERTY, "LOCAL");
        // A server socket bound to port 0 gets a free port from the system. Try-with-resources
        // closes the socket right away, so only the number is kept.
        try (ServerSocket free = new ServerSocket(0)) {
            System.setProperty(ServerType.LOCAL_PORT_PROPERTY, String.valueOf(free.getLocalPort()));
        } catch (java.io.IOException e) {
            // If the socket cannot be opened, class initialization fails, so every test in the
            // class fails instead of running without a port set.
            throw new IllegalStateException(e);
        }
    }

    private final EditJobsTest editor = new EditJobsTest();
    /**
     * This class never writes this file; the crop and register tests need a photo at this path
     * before they run.
     */
    private final File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/in.jpg");

    @Before
    public void setUp() throws Exception {
        editor.setUp();
        // the shop loads that an earlier test's app start queued on their shared executor
        ThreadPoolExecutor loads = ReflectionHelpers.getStaticField(SectionOverallBo.class, "executor");
        // Waits up to 300 rounds of 100 ms, about 30 seconds, until the executor has no active
        // task and an empty queue. The static field named executor is read by reflection. On
        // timeout the loop ends quietly and the test goes on.
        for (int i = 0; i < 300 && (loads.getActiveCount() > 0 || !loads.getQueue().isEmpty()); i++) Thread.sleep(100);
    }

    /** The bus outlives the test's application: the next test's first resume must not reach this one too. */
    @After
    public void tearDown() {
        BusHolder.gBus.unregister(RuntimeEnvironment.getApplication());
    }

    private static void layout(View view, int w, int h) {
        // EXACTLY specs force the given size whatever the layout params say, so children get real
        // bounds that can be found by position and touched at known coordinates.
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, w, h);
    }

    /** Lays the brush view out and draws a frame, as the window does before the first touch. */
    private static BrushView brush(Activity activity, int id) {
        BrushView brush = activity.findViewById(id);
        layout(brush, 480, 480);
        // The frame is drawn into a throwaway 480 by 480 bitmap that matches the size given to
        // layout.
        brush.draw(new Canvas(Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888)));
        return brush;
    }

    private static void waitFinish(Activity activity) throws Exception {
        // Polls up to 50 rounds of 100 ms and returns quietly on timeout, leaving the caller's
        // assertions to fail.
        for (int i = 0; i < 50 && !activity.isFinishing(); i++) { Thread.sleep(100); EditJobsTest.settle(); }
    }

    @Test
    public void brushTabsDrawOnTheEditedPhoto() throws Exception {
        EditActivity activity = editor.openEditor();
        EditJobsTest.tap(activity, R.id.brush_btn);
        RecyclerView tabs = activity.findViewById(R.id.brush_main_list);
        // The tab list is laid out by hand at 480 by 96, so the view holder for the BRUSH position
        // exists and has bounds to touch.
        layout(tabs, 480, 96);
        View tab = tabs.findViewHolderForAdapterPosition(BrushUICtrl.Tab.BRUSH.ordinal()).itemView;
        // The tab's center is touched through EditJobsTest.touch instead of performClick, so the
        // list's own touch handling picks the item.
        EditJobsTest.touch(tabs, tab.getLeft() + tab.getWidth() / 2f, tab.getTop() + tab.getHeight() / 2f);
        EditJobsTest.settle();
        // The brush tab starts StampDrawActivity for a result. start keeps that request so the
        // draw screen's result can be returned to the editor later.
        ShadowActivity.IntentForResult start = shadowOf(activity).getNextStartedActivityForResult();
        StampDrawActivity draw = Robolectric.buildActivity(StampDrawActivity.class, start.intent).setup().get();
        EditJobsTest.settle();

        draw.findViewById(R.id.brush_style_btn).performClick();
        Intent styles = shadowOf(draw).getNextStartedActivity();
        BrushTabActivity brushTabs = Robolectric.buildActivity(BrushTabActivity.class, styles).setup().get();
        brushTabs.findViewById(R.id.neon_tab).performClick();
        assertEquals("NEON", brushTabs.getTabHost().getCurrentTabTag());
        // Robolectric starts no LocalActivityManager child: the grid runs with the intent the tab host builds for it
        Intent gridIntent = new Intent(brushTabs, BrushGridActivity.class);
        // Fills gridIntent for EditMode.EDIT and the NEON tab type, in the way the tab host does
        // for its child.
        BrushTabActivity.setIntent(gridIntent, EditMode.EDIT, BrushTabType.NEON, -1, true);
        BrushGridActivity grid = Robolectric.buildActivity(BrushGridActivity.class, gridIntent).setup().get();
        EditJobsTest.settle();
        ListView rows = grid.findViewById(R.id.brush_grid);
        layout(rows, 480, 800);
        Object holder = null;
        // Walks the list's children until one is tagged with a BrushGridAdapter.ViewHolder,
        // skipping rows with any other tag. If no child has one, getChildAt returns null and the
        // loop throws.
        for (int i = 0; !((holder = rows.getChildAt(i).getTag()) instanceof BrushGridAdapter.ViewHolder); i++) { }
        ((BrushGridAdapter.ViewHolder) holder).imgIcon[0].performClick();
        assertTrue(grid.isFinishing());
        // receiveResult hands the grid's result to the draw screen, matched by styles, the intent
        // that started the grid.
        shadowOf(draw).receiveResult(styles, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
        BrushView brush = brush(draw, R.id.photo_stamp_brush_view);
        // The picked neon icon leaves the brush view set to the BEAM effect.
        assertEquals(BrushEffectType.BEAM, brush.getPaintBrushEffectType());

        // One diagonal stroke is drawn from (100, 100) to (300, 300); pressing OK then stores the
        // brush and finishes the draw screen.
        EditStampJobsTest.drag(brush, 100, 100, 300, 300);
        draw.findViewById(R.id.photo_stamp_draw_ok).performClick();
        waitFinish(draw);
        assertEquals(Activity.RESULT_OK, shadowOf(draw).getResultCode());
        // The drawn brush is stored exactly once in the history list of my-stamp brushes.
        assertEquals(1, DBContainer.instance().historyDao.getMyStampBrushList().size());
        // The draw screen's result goes back to the editor with the request intent kept from the
        // first start, and that adds one stamp to the edit fragment.
        shadowOf(activity).receiveResult(start.intent, Activity.RESULT_OK, shadowOf(draw).getResultIntent());
        EditJobsTest.settle();
        assertEquals(1, activity.getEditFragment().getStampCtrl().getStampCount());
        // the stamp's picture loads in the background, as on screen before the user saves
        StampObject stamp = ReflectionHelpers.<List<StampObject>>getField(activity.getEditFragment().getStampCtrl(), "stampList").get(0);
        // Polls for up to about 5 seconds for the picture, so saving does not happen before the
        // stamp has something to draw.
        for (int i = 0; i < 50 && stamp.getStampBitmap() == null; i++) { Thread.sleep(100); EditJobsTest.settle(); }
        Bitmap saved = EditFrameCropCollageJobsTest.saved(activity);
        int stroke = 0;
        // Samples every fourth pixel in both directions and counts those whose red differs from
        // 200 by more than 30. Photo pixels near red 200, the value the crop test also expects at
        // its center, are not counted, so more than 500 hits means the stroke reached the saved
        // image.
        for (int x = 0; x < saved.getWidth(); x += 4) for (int y = 0; y < saved.getHeight(); y += 4) if (Math.abs(Color.red(saved.getPixel(x, y)) - 200) > 30) stroke++;
        assertTrue(stroke > 500);
    }

    /** The test brush screen: the brush tab paints, the eraser tab wipes the stroke off again. */
    @Test
    public void brushActivityPaintsAndErases() throws Exception {
        // BrushActivity is built with no intent extras.
        BrushActivity activity = Robolectric.buildActivity(BrushActivity.class).setup().get();
        BrushView brush = brush(activity, R.id.test_brush_view);
        // The click handlers are called directly, with null passed as the clicked view.
        activity.onClickBrushBtn(null);
        EditStampJobsTest.drag(brush, 100, 240, 380, 240);
        // After one stroke the brush view holds a bitmap.
        assertNotNull(brush.getBitmap());
        activity.onClickEraserBtn(null);
        assertEquals(View.GONE, activity.findViewById(R.id.test_brush_color_list).getVisibility());
        // At thickness 200, one pass along y 240 from x 20 to 460 covers the first stroke from x
        // 100 to 380, and the bitmap must be null once nothing painted is left.
        brush.setBrushThickness(200);
        EditStampJobsTest.drag(brush, 20, 240, 460, 240);
        assertNull(brush.getBitmap());
    }

    @Test
    public void photoStampIsCutInAShapeWithABorder() throws Exception {
        // The cropped stamp is written next to the photo as stamp.png, whose address is passed
        // through EXTRA_OUTPUT.
        File out = new File(photo.getParentFile(), "stamp.png");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropPhotoStampActivity.class);
        intent.setDataAndType(Uri.fromFile(photo), "image/*");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
        // The screen is started as from the editor: EDIT mode in the photo-stamp param and false
        // for live mode.
        intent.putExtra("photoStampParam", new PhotoStampParam(EditMode.EDIT));
        intent.putExtra("fromLiveMode", false);
        CropPhotoStampActivity crop = Robolectric.buildActivity(CropPhotoStampActivity.class, intent).setup().get();
        EditJobsTest.settle();
        HorizontalListView shapes = crop.findViewById(R.id.photo_stamp_crop_thumb_list);
        layout(shapes, 480, 80);
        // The third shape thumbnail, at index 2, is touched at its center, and the adapter must
        // then report it as selected.
        View item = shapes.getChildAt(2);
        EditJobsTest.touch(shapes, item.getLeft() + item.getWidth() / 2f, item.getTop() + item.getHeight() / 2f);
        EditJobsTest.settle();
        assertEquals(2, ((ShapeCropThumbAdapter) shapes.getAdapter()).getSelectedIndex());
        crop.findViewById(R.id.photo_stamp_next).performClick();
        Intent next = null;
        // The next screen may start only after background work, so the queue is polled for up to
        // 50 rounds of 100 ms. If nothing starts, next stays null and the later steps fail.
        for (int i = 0; i < 50 && (next = shadowOf(crop).getNextStartedActivity()) == null; i++) { Thread.sleep(100); EditJobsTest.settle(); }

        CropBorderActivity border = Robolectric.buildActivity(CropBorderActivity.class, next).setup().get();
        // The border screen's controls are reached by position in its root layout: child 1 is used
        // as the width bar and child 3 as the button that ends the screen.
        ViewGroup root = (ViewGroup) ((ViewGroup) border.findViewById(android.R.id.content)).getChildAt(0);
        ((SeekBar) root.getChildAt(1)).setProgress(10);
        root.getChildAt(3).performClick();
        waitFinish(border);
        // The border result goes back to the crop screen, which then finishes with RESULT_OK and a
        // BorderResult under resultBorder.
        shadowOf(crop).receiveResult(next, shadowOf(border).getResultCode(), shadowOf(border).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        BorderResult result = shadowOf(crop).getResultIntent().getParcelableExtra("resultBorder");
        // The width progress set on the bar, 10, comes back unchanged in the result.
        assertEquals(10, result.borderLastEdit.borderWidthProgress);
        Bitmap stamp = BitmapLoader.loadBitmap(out.getPath());
        // The corner pixel is fully transparent because the shape cut it away, while the center
        // keeps the photo's red of 200, within 10.
        assertEquals(0, Color.alpha(stamp.getPixel(0, 0)));
        assertEquals(200, Color.red(stamp.getPixel(stamp.getWidth() / 2, stamp.getHeight() / 2)), 10);
    }

    /** Another app's photo becomes a stamp of the common section; a file of the app's own data is refused. */
    @Test
    public void photoOfAnotherAppIsRegisteredAsAStamp() throws Exception {
        // A copy of the photo inside the application's data directory is tried first. Because own
        // is handled before photo, the count is 0 after the first round and 1 after the second.
        File own = new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir, "in.jpg");
        own.getParentFile().mkdirs();
        // Files.copy throws if the target file already exists.
        java.nio.file.Files.copy(photo.toPath(), own.toPath());
        for (File file : new File[]{own, photo}) {
            // The register screen is started with the register action, the file path and the
            // section title Mine.
            Intent intent = new Intent("com.welsatra.camera.open.REGISTER_PHOTO_STAMP").setClass(RuntimeEnvironment.getApplication(), StampRegisterActivity.class)
                    .putExtra("imagePath", file.getPath()).putExtra("sectionTitle", "Mine");
            waitFinish(Robolectric.buildActivity(StampRegisterActivity.class, intent).setup().get());
            // Counts MYSTAMP_PHOTO_AUTH_OFF entries in the common photo-stamp section. The app's
            // own file adds none, and the outside photo adds exactly one.
            assertEquals(file == photo ? 1 : 0, DBContainer.instance().historyDao.getList(HistoryType.MYSTAMP_PHOTO_AUTH_OFF,
                    GenericSectionType.EXTERNAL_COMMON_STAMP_PHOTO_HISTORY.getSectionId()).size());
        }
    }

    /**
     * A tap is a down and an up 10 ms apart at the same point, sent straight to the strategy with
     * null as the third argument. No layout or window is needed.
     */
    private static void tap(FreeDrawDotStrategy strategy, View view, float x, float y) {
        strategy.onTouchEvent(view, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0), null);
        strategy.onTouchEvent(view, MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0), null);
    }

    /** Free crop: taps add corners, a tap on an edge's middle inserts one, undo steps back; the curve bends the corners and opens its editor once the shape closes. */
    @Test
    public void freeDrawCornersMakeTheCropShape() {
        View view = new View(RuntimeEnvironment.getApplication());
        FreeDrawDotStrategy dot = new FreeDrawDotStrategy(RuntimeEnvironment.getApplication());
        FreeDrawCurveStrategy curve = new FreeDrawCurveStrategy(RuntimeEnvironment.getApplication());
        // An array is used so the lambda can count how often the curve editor opens.
        int[] opened = {0};
        curve.setOnCurveEditorOpenListener(() -> opened[0]++);
        // Both strategies get the same corners: two points are not enough to crop, and a third
        // makes cropping possible.
        for (FreeDrawDotStrategy strategy : new FreeDrawDotStrategy[]{dot, curve}) {
            tap(strategy, view, 0, 0);
            tap(strategy, view, 200, 0);
            assertFalse(strategy.isAbleToCrop());
            tap(strategy, view, 200, 200);
            assertTrue(strategy.isAbleToCrop());
        }
        // A tap at (100, 0), the middle of the edge from (0, 0) to (200, 0), inserts a corner
        // there. The path grows to five items, and item 1 is a line starting at x 100.
        tap(dot, view, 100, 0);
        List<PathItem> lines = dot.getCropPathItem(new Matrix());
        assertEquals(5, lines.size());
        assertEquals(100, lines.get(1).pointList.get(0).x, 0.01f);
        assertEquals(PathItem.PathType.L, lines.get(1).pathType);
        // undo removes the inserted corner, so the path drops back to four items.
        dot.undo();
        assertEquals(4, dot.getCropPathItem(new Matrix()).size());

        // Tapping (0, 200) adds a fourth corner that closes the curve's shape, and the curve
        // editor opens exactly once.
        tap(curve, view, 0, 200);
        assertEquals(1, opened[0]);
        List<PathItem> curves = curve.getCropPathItem(new Matrix());
        assertEquals(PathItem.PathType.C, curves.get(1).pathType);
        // the control points of the first edge follow the neighbouring corners by 1/4.5 of their span
        assertEquals(200 / 4.5f, curves.get(1).pointList.get(0).x, 0.01f);
        assertEquals(200, curves.get(1).pointList.get(2).x, 0.01f);
    }
}
