/*
 * Drives the photo editor's stamp features end to end under Robolectric with native graphics,
 * against a local content server that each test starts on the port of the API server URL. Setup is
 * borrowed from an EditJobsTest instance, and so are its touch, settle and save helpers.
 * openEditorWithAStamp downloads a stamp section from that server and waits for it to finish. It
 * then taps through the stamp tab and stamp list, so a test starts with exactly one focused stamp.
 * event and drag build timed MotionEvents, which let gestures arrive at steady spacing the stamp
 * code can follow.
 */
package com.welsatra.camera.open.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.content.Intent;
import com.welsatra.camera.open.edit.model.PhotoInputType;
import com.welsatra.camera.open.edit.model.EditType;
import java.io.File;
import com.welsatra.camera.open.activity.DrawModeActivity;
import com.welsatra.camera.open.activity.param.CameraParam;
import com.welsatra.camera.open.activity.param.EditParam;
import org.robolectric.Robolectric;
import static org.robolectric.Shadows.shadowOf;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welsatra.camera.open.Host;
import com.welsatra.camera.open.R;
import com.welsatra.camera.open.activity.EditActivity;
import com.welsatra.camera.open.activity.fragment.EditFragment;
import com.welsatra.camera.open.edit.bottom.StampIndexModel;
import com.welsatra.camera.open.edit.bottom.StampListAdapter;
import com.welsatra.camera.open.edit.bottom.StampUIType;
import com.welsatra.camera.open.edit.stamp.StampCtrl;
import com.welsatra.camera.open.edit.stamp.StampObject;
import com.welsatra.camera.open.resource.bo.StampSectionDetailBo;
import com.welsatra.camera.open.resource.helper.ServerType;
import com.welsatra.camera.open.resource.helper.ServerTypeHelper;
import com.welsatra.camera.open.resource.model.stamp.StampOverallContainer;
import com.welsatra.camera.open.resource.model.stamp.StampSectionDetail;
import com.welsatra.camera.open.resource.service.SectionDownloadService;
import com.welsatra.camera.open.resource.service.StampDownloadService;
import com.welsatra.standin.content.ContentServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import rx.subjects.PublishSubject;

/** Stamps, text, brush and draw in the editor. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class EditStampJobsTest {
    static { Host.useFreeServerPort(); }

    /**
     * An EditJobsTest used only for its setUp and openEditor, so this class gets the same app
     * setup without inheriting that class's tests.
     */
    private final EditJobsTest editor = new EditJobsTest();
    /**
     * Serves content from the default data folder; it is started in setUp and stopped in stop for
     * every test.
     */
    private final ContentServerStandIn server = new ContentServerStandIn(ContentServerStandIn.defaultDataDir());

    @Before
    public void setUp() throws Exception {
        editor.setUp();
        // With lazy application loading the application is only created when first asked for; this
        // call creates it before the server type is set.
        RuntimeEnvironment.getApplication();
        // The type must be LOCAL before getApiServer is read, because the port the server listens
        // on is taken from that URL.
        ServerTypeHelper.setServerType(ServerType.LOCAL);
        server.start(new URL(ServerTypeHelper.getApiServer()).getPort());
    }

    @After
    public void stop() {
        // Pairs the start in setUp so every test begins with a freshly started server.
        server.stop();
    }

    private static void layout(View view, int w, int h) {
        // EXACTLY specs force the view to w by h whatever its layout params say, so its children
        // get real positions for the hit tests that follow.
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, w, h);
    }

    private static void tapItem(RecyclerView list, int position) throws Exception {
        // A RecyclerView only binds view holders during layout, so without this
        // findViewHolderForAdapterPosition could return null.
        layout(list, 480, 480);
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        // Taps the item's centre; an item at left 120 with width 120 is touched at x 180.
        EditJobsTest.touch(list, item.getLeft() + item.getWidth() / 2f, item.getTop() + item.getHeight() / 2f);
        EditJobsTest.settle();
    }

    /** The first list under the view whose adapter is of the class. */
    static RecyclerView find(View view, Class<?> adapter) {
        // Checks the view itself before its children, so the search is depth first and returns the
        // first match in child order, or null when nothing matches.
        if (view instanceof RecyclerView && adapter.isInstance(((RecyclerView) view).getAdapter())) return (RecyclerView) view;
        // For a view that is not a ViewGroup the loop condition fails at once and the method falls
        // through to null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = find(((ViewGroup) view).getChildAt(i), adapter);
            if (found != null) return found;
        }
        return null;
    }

    /** The stand-in's Hearts section downloaded, its first stamp (a pink disc) tapped from the editor's stamp list. */
    private EditActivity openEditorWithAStamp() throws Exception {
        // Loads section 101's details from the overall stamp container and populates them before
        // asking for the download.
        StampSectionDetail section = new StampSectionDetailBo(StampOverallContainer.instance()).load(101);
        section.populate();
        CountDownLatch done = new CountDownLatch(1);
        PublishSubject<SectionDownloadService.DownloadProgress> progress = PublishSubject.create();
        // Only completion counts the latch down and errors are swallowed, so a failed download
        // shows up as the await below timing out.
        progress.subscribe(p -> { }, e -> { }, done::countDown);
        StampDownloadService.instance().download(section, progress, true);
        // await returns false after 20 seconds without completion, which fails the assertion.
        assertTrue(done.await(20, TimeUnit.SECONDS));

        EditActivity activity = editor.openEditor();
        EditJobsTest.tap(activity, R.id.stamp_btn);
        RecyclerView tabs = activity.findViewById(R.id.stamp_tab_list);
        // A fresh StampIndexModel gives the tab type for each position; the loop stops at the
        // first position whose type is STAMP, and that tab is tapped.
        StampIndexModel model = new StampIndexModel();
        int tab = 0;
        while (model.getTabType(tab) != StampUIType.STAMP) tab++;
        tapItem(tabs, tab);
        ViewPager pager = activity.findViewById(R.id.stamp_pager);
        // The pager is laid out first, so its current page's stamp list exists as a child and has
        // rows for find and tapItem.
        layout(pager, 480, 480);
        tapItem(find(pager, StampListAdapter.class), 0);
        return activity;
    }

    @Test
    public void stampIsAddedMovedScaledRotatedAndDeleted() throws Exception {
        EditActivity activity = openEditorWithAStamp();
        EditFragment edit = activity.getEditFragment();
        StampCtrl stamps = edit.getStampCtrl();
        assertEquals(1, stamps.getStampCount());
        StampObject stamp = stamps.getFocusedStamp();
        View board = edit.findViewById(R.id.deco_main_layout);

        // two fingers beside the stamp's buttons spread from 120 to 320 px apart and turn by 40 degrees
        RectF small = stamp.getFocusRect(true);
        Point c = stamp.getScaledCenter();
        long t = SystemClock.uptimeMillis();
        // Puts pointer index 1 into the action's index bits, so ACTION_POINTER_DOWN or
        // ACTION_POINTER_UP combined with it refers to the second finger.
        int second = MotionEvent.ACTION_POINTER_INDEX_MASK & (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        // The first finger goes down 60 px left of the stamp's centre and the second 60 px right
        // of it, which makes them 120 px apart.
        board.dispatchTouchEvent(event(t, MotionEvent.ACTION_DOWN, c.x - 60, c.y));
        board.dispatchTouchEvent(event(t, MotionEvent.ACTION_POINTER_DOWN | second, c.x - 60, c.y, c.x + 60, c.y));
        float[] at = null;
        // Forty moves spaced 20 ms apart; at step i each finger is 60 + 2.5i px from the centre at
        // i degrees, so step 40 gives 160 px (320 apart) at 40 degrees.
        for (int i = 1; i <= 40; i++) {
            double angle = Math.toRadians(i);
            float r = 60 + 2.5f * i;
            float dx = r * (float) Math.cos(angle), dy = r * (float) Math.sin(angle);
            // The fingers stay opposite each other through the centre, so the midpoint never moves
            // and the gesture is a pure spread and turn.
            at = new float[]{c.x - dx, c.y - dy, c.x + dx, c.y + dy};
            board.dispatchTouchEvent(event(t + 20 * i, MotionEvent.ACTION_MOVE, at));
        }
        board.dispatchTouchEvent(event(t + 820, MotionEvent.ACTION_POINTER_UP | second, at));
        board.dispatchTouchEvent(event(t + 840, MotionEvent.ACTION_UP, at[0], at[1]));
        EditJobsTest.settle();
        assertEquals(39, stamp.getAngle(), 0.5);
        // The fingers spread by 320/120, about 2.67 times; the assertion only asks for more than
        // 1.3 times the frame width before the pinch.
        assertTrue(stamp.getFocusRect(true).width() > 1.3f * small.width());

        // Drags from the old centre 40 px right and 30 px down; the check after it accepts any
        // move of more than half that in each axis.
        drag(board, c.x, c.y, c.x + 40, c.y + 30);
        Point moved = stamp.getScaledCenter();
        assertTrue(moved.x > c.x + 20 && moved.y > c.y + 15);

        // the delete button at the frame's turned top right corner
        RectF rect = stamp.getFocusRect(true);
        // The frame's unrotated top right corner is turned by the stamp's angle about its new
        // centre, giving where the delete button sits on screen.
        float[] button = {rect.right, rect.top};
        Matrix rotate = new Matrix();
        rotate.setRotate(stamp.getAngle(), moved.x, moved.y);
        rotate.mapPoints(button);
        EditJobsTest.touch(board, button[0], button[1]);
        EditJobsTest.settle();
        assertEquals(0, stamps.getStampCount());
    }

    /** A stamp put on the shown photo is at the matching place in the saved photo. */
    @Test
    public void stampIsSavedWhereItShowsOnThePhoto() throws Exception {
        EditActivity activity = openEditorWithAStamp();
        StampObject stamp = activity.getEditFragment().getStampCtrl().getFocusedStamp();
        ImageView photo = activity.findViewById(R.id.picture_image);
        // The drawable's bounds mapped through the image matrix give the rectangle the photo fills
        // inside the view, in the same coordinates as the stamp's centre.
        RectF shown = new RectF(photo.getDrawable().getBounds());
        photo.getImageMatrix().mapRect(shown);
        Point c = stamp.getScaledCenter();
        Bitmap saved = EditJobsTest.save(activity);
        // the pink stamp's pixels on the plain photo
        int ground = saved.getPixel(0, 0), left = saved.getWidth(), right = 0, top = saved.getHeight(), bottom = 0;
        // A pixel counts as stamp when its summed red, green and blue distance from the top left
        // pixel is over 90; the box of all such pixels bounds the stamp.
        for (int y = 0; y < saved.getHeight(); y++) {
            for (int x = 0; x < saved.getWidth(); x++) {
                int p = saved.getPixel(x, y);
                if (Math.abs(Color.red(p) - Color.red(ground)) + Math.abs(Color.green(p) - Color.green(ground)) + Math.abs(Color.blue(p) - Color.blue(ground)) > 90) {
                    left = Math.min(left, x); right = Math.max(right, x); top = Math.min(top, y); bottom = Math.max(bottom, y);
                }
            }
        }
        // Maps the shown centre to saved pixels; for example, a 1200 px saved photo shown 400 px
        // wide gives scale 3, so a centre at x 250 with shown.left 50 should be at x 600, within 3
        // px.
        float scale = saved.getWidth() / shown.width();
        assertEquals((c.x - shown.left) * scale, (left + right) / 2f, 3);
        assertEquals((c.y - shown.top) * scale, (top + bottom) / 2f, 3);
    }

    @Test
    public void drawModeMakesABoardThatOpensInTheEditor() throws Exception {
        // Starts the draw mode screen with a default CameraParam under the "camera" extra.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), DrawModeActivity.class).putExtra("camera", new CameraParam());
        DrawModeActivity draw = Robolectric.buildActivity(DrawModeActivity.class, start).setup().get();
        EditJobsTest.settle();
        draw.findViewById(R.id.ok_btn).performClick();
        Intent next = null;
        // The editor is started only after asynchronous work, so this polls up to 50 times at 100
        // ms, about 5 seconds, for the next started intent.
        for (int i = 0; i < 50 && next == null; i++) { Thread.sleep(100); EditJobsTest.settle(); next = shadowOf(draw).getNextStartedActivity(); }
        EditParam param = next.getParcelableExtra("edit");
        assertEquals(PhotoInputType.SKETCH, param.photoInputType);
        // The sketch must have been written to a non-empty file at the input image URI handed to
        // the editor.
        assertTrue(new File(param.inputImageUri.getPath()).length() > 0);
        EditActivity activity = Robolectric.buildActivity(EditActivity.class, next).setup().get();
        EditJobsTest.settle();
        // An editor opened from a sketch starts its stamp controller in the STAMP edit type.
        assertEquals(EditType.STAMP, activity.getEditFragment().getStampCtrl().getEditModel().getEditType());
    }

    /**
     * xy holds x,y pairs, one per pointer; pointer ids run 0..n-1 in pair order, and an odd
     * trailing value is ignored.
     */
    static MotionEvent event(long t, int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down time and event time are both t; after the coordinates come meta state 0, button
        // state 0, x and y precision 1, device 0, edge flags 0, source 0 and flags 0.
        return MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * Sends DOWN at the start, ten equal MOVE steps 20 ms apart and UP at 220 ms, then settles so
     * the view's reactions have run before the caller checks them.
     */
    static void drag(View view, float x0, float y0, float x1, float y1) throws Exception {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(event(t, MotionEvent.ACTION_DOWN, x0, y0));
        for (int i = 1; i <= 10; i++) {
            // For example, x0 100 and x1 140 give moves at 104, 108 and so on up to exactly 140,
            // matching the UP point.
            view.dispatchTouchEvent(event(t + 20 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10));
        }
        view.dispatchTouchEvent(event(t + 220, MotionEvent.ACTION_UP, x1, y1));
        EditJobsTest.settle();
    }
}
