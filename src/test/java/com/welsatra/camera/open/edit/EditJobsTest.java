/*
 * Robolectric tests that write a 320×240 solid-colour JPEG into DCIM/Camera and open EditActivity
 * on it with the EditParam the gallery's edit intent carries. They drive the editor's buttons,
 * lists and seek bars, then check the controllers' state and the saved file. The helpers share one
 * flow: openEditor builds the activity, tap and touch send input, and settle pumps the main looper
 * until three background executors and the looper are idle, so each assertion after a helper sees
 * finished async work. capture also drives the transformer's own HandlerThread, and save taps next
 * and reads the written image back.
 */
package com.welsatra.camera.open.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.nhn.android.common.image.filter.BlurType;
import com.welsatra.camera.open.Permissions;
import com.welsatra.camera.open.R;
import com.welsatra.camera.open.activity.EditActivity;
import com.welsatra.camera.open.activity.fragment.BeautyFragment;
import com.welsatra.camera.open.activity.fragment.EditFragment;
import com.welsatra.camera.open.activity.param.CameraParam;
import com.welsatra.camera.open.activity.param.EditParam;
import com.welsatra.camera.open.common.util.CameraBitmapSaver;
import com.welsatra.camera.open.common.util.PhotoBitmapOperator;
import com.welsatra.camera.open.common.widget.crop.AutoScale;
import com.welsatra.camera.open.edit.beauty.BeautyCtrlImpl;
import com.welsatra.camera.open.edit.beauty.BeautyWarningPopupDialog;
import com.welsatra.camera.open.edit.controller.PhotoTransformer;
import com.welsatra.camera.open.edit.fx.model.Fx2EditType;
import com.welsatra.camera.open.edit.fx.model.Fx2Type;
import com.welsatra.camera.open.edit.model.PhotoInputType;
import com.welsatra.common.android.utils.helper.ThreadingPolicy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/** The editor's jobs, on a photo opened as the gallery opens it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = {com.welsatra.camera.open.Device.BeautyFilter.class, com.welsatra.camera.open.Device.LevelFilter.class})
public class EditJobsTest {
    // Input JPEG, rewritten in setUp before each test; openEditor hands its file Uri to the
    // editor.
    private File photo;

    @Before
    public void setUp() throws Exception {
        Permissions.grantManifestPermissions();
        com.welsatra.camera.open.Device.setUp();
        // The path lies under external storage's DCIM/Camera. mkdirs creates the folder when
        // absent, because FileOutputStream cannot create a file in a missing folder; its result is
        // ignored since the folder may already exist.
        photo = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/in.jpg");
        photo.getParentFile().mkdirs();
        // The input is landscape, so rotateFlipAndSave can detect a 90° turn when the saved height
        // exceeds the width.
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 120, 60));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Try-with-resources closes the stream, so the whole JPEG is on disk before the editor
            // reads it.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    // Polls up to 200 rounds of 20 ms. Each round runs pending main-looper tasks and stops once
    // the AsyncTask pool, both ThreadingPolicy executors and the main looper are all idle. If they
    // never settle, the loop simply ends without failing. The final idleFor moves the paused
    // main-looper clock 2 s ahead, so posts delayed by up to that long also run.
    static void settle() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The looper is checked after the executors, so a result that a finishing worker
            // posted back during this round is caught. The next round then runs it.
            if (idle(AsyncTask.THREAD_POOL_EXECUTOR) && idle(ThreadingPolicy.DB_IO_EXECUTOR) && idle(ThreadingPolicy.SAVE_IO_EXECUTOR)
                    && shadowOf(Looper.getMainLooper()).isIdle()) break;
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
    }

    // Idle means no running task and an empty queue. The cast requires each executor passed in to
    // be a ThreadPoolExecutor; any other type throws ClassCastException.
    private static boolean idle(Object executor) {
        ThreadPoolExecutor worker = (ThreadPoolExecutor) executor;
        return worker.getActiveCount() == 0 && worker.getQueue().isEmpty();
    }

    /** Opens the editor with the intent that the gallery's edit button builds. */
    EditActivity openEditor() throws Exception {
        // The Uri of the test photo and LC_GALLERY as input type, wrapped around a default
        // CameraParam.
        EditParam param = new EditParam(new CameraParam());
        param.inputImageUri = Uri.fromFile(photo);
        param.photoInputType = PhotoInputType.LC_GALLERY;
        // Naming the activity by the app's package and class makes the intent explicit.
        // buildActivity(...).setup() then runs create, start and resume with it.
        Intent intent = new Intent().setClassName("com.welsatra.camera.open", EditActivity.class.getName());
        intent.putExtra("edit", param);
        EditActivity activity = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        settle();
        // The filter button exists only after the editor has loaded the photo. The loop waits up
        // to 50 × 100 ms, settling each time, and returns either way, so a later lookup fails on
        // its own if loading never finished.
        for (int i = 0; i < 50 && activity.findViewById(R.id.filter_btn) == null; i++) { Thread.sleep(100); settle(); }
        return activity;
    }

    // Fails at once if the id is not in the current view tree. Otherwise it clicks and settles, so
    // the click's async work is done before the caller asserts.
    static void tap(EditActivity activity, int id) throws Exception {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
        settle();
    }

    // Sends a down and an up at the same point, 50 ms apart in event time, which a view handles as
    // a tap. Nothing is settled here, so callers settle afterwards.
    static void touch(View view, float x, float y) {
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The transformer's capture waits on its own looper for settle()'s clock move, then posts back to the main looper. */
    static void capture(EditActivity activity) throws Exception {
        // The first settle lets the transform request reach the transformer's looper. That looper
        // is idled by hand because settle only drives the main looper. The second settle runs what
        // the transformer posted back.
        settle();
        // photoTransformer and handlerThread are private fields read by name, so renaming either
        // breaks this helper and rotateFlipAndSave.
        PhotoTransformer transformer = ReflectionHelpers.getField(activity.getEditFragment(), "photoTransformer");
        shadowOf(ReflectionHelpers.<HandlerThread>getField(transformer, "handlerThread").getLooper()).idle();
        settle();
    }

    // Taps next and waits up to 50 × 100 ms for the FRAGMENT_SHARE fragment. It then opens the
    // operator's saved Uri through the content resolver and decodes it; decodeStream gives null
    // when the bytes are not an image, which autoLevelAndSave checks.
    static Bitmap save(EditActivity activity) throws Exception {
        tap(activity, R.id.next_btn);
        for (int i = 0; i < 50 && activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_SHARE") == null; i++) { Thread.sleep(100); settle(); }
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_SHARE"));
        PhotoBitmapOperator operator = ReflectionHelpers.getField(activity, "photoBitmapOperator");
        try (java.io.InputStream in = activity.getContentResolver().openInputStream(operator.getSavedUri())) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /** Lays the list out in a row of this width and touches its row at the position, as a finger does. */
    private static void touchRow(RecyclerView list, int width, int position) throws Exception {
        // The exact width and 96 px height let the RecyclerView lay out its children. Without a
        // layout, findViewHolderForAdapterPosition has no holder to return. A wider row lays out
        // more items, so a later position still gets a holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(96, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, width, 96);
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        // Touches the item's centre in the list's coordinates, so the list's own touch handling
        // has to find the child, as it would for a finger.
        touch(list, item.getLeft() + item.getWidth() / 2f, item.getTop() + item.getHeight() / 2f);
        settle();
    }

    /** Whether a toast said this text (the app keeps one toast and changes the text in its view). */
    static boolean toastShown(String text) {
        // Checks the text Robolectric recorded for shown toasts first. Otherwise it searches each
        // shown toast's view, because text set on that view is not in the recorded toast text.
        if (ShadowToast.showedToast(text)) return true;
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            ArrayList<View> found = new ArrayList<>();
            if (toast.getView() != null) toast.getView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) return true;
        }
        return false;
    }

    /** The saved photos (…_deco.jpg) in the app's save folder. */
    private static List<File> decoFiles() {
        // listFiles returns null when the folder is missing or unreadable; an empty list is
        // returned then. The copy into an ArrayList makes the result mutable for removeAll.
        File[] files = CameraBitmapSaver.getSaveDirectoryANRSafely().listFiles((dir, name) -> name.endsWith("_deco.jpg"));
        return new ArrayList<>(Arrays.asList(files == null ? new File[0] : files));
    }

    // Rotates right by 90° and flips horizontally, capturing after each step so the transformer
    // has applied it, then confirms and saves. A 320×240 input that comes back taller than wide
    // shows the turn reached the saved file.
    @Test
    public void rotateFlipAndSave() throws Exception {
        EditActivity activity = openEditor();
        tap(activity, R.id.transform_btn);
        tap(activity, R.id.deco_edit_rotate_flip_btn);
        tap(activity, R.id.deco_edit_rotate_right90);
        capture(activity);
        tap(activity, R.id.deco_edit_flip_horizontally);
        capture(activity);
        PhotoTransformer transformer = ReflectionHelpers.getField(activity.getEditFragment(), "photoTransformer");
        // isFlipped is private transformer state read by reflection; a single horizontal flip
        // leaves it true.
        assertTrue(transformer.isEdited() && ReflectionHelpers.<Boolean>getField(transformer, "isFlipped"));
        tap(activity, R.id.transform_detail_button_ok);
        Bitmap saved = save(activity);
        assertTrue(saved.getHeight() > saved.getWidth());
    }

    @Test
    public void beautyWithoutAFaceUndoRedo() throws Exception {
        EditActivity activity = openEditor();
        tap(activity, R.id.beauty_btn);
        // The loop waits up to 50 × 100 ms until the fragment tagged FRAGMENT_BEAUTY exists and is
        // resumed, re-reading it after each settle.
        BeautyFragment beauty = null;
        for (int i = 0; i < 50 && (beauty == null || !beauty.isResumed()); i++) { Thread.sleep(100); settle(); beauty = (BeautyFragment) activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_BEAUTY"); }
        // The face-detector stand-in finds no face: the warning shows and no face region is kept;
        // the face tab's level still changes the operation, shown on the stage.
        assertTrue(ShadowDialog.getLatestDialog() instanceof BeautyWarningPopupDialog && ShadowDialog.getLatestDialog().isShowing());
        assertNull(activity.getBeautyModel().faceRegion);
        tap(activity, R.id.beauty_face_btn);
        SeekBar level = (SeekBar) beauty.findViewById(R.id.beauty_face_slimming_seekbar);
        level.setProgress(40);
        // setProgress does not end a drag, so the test calls onStopTrackingTouch itself. The
        // listener then sees a finished drag at level 40, as after a user's drag.
        shadowOf(level).getOnSeekBarChangeListener().onStopTrackingTouch(level);
        BeautyCtrlImpl ctrl = (BeautyCtrlImpl) beauty.getBeautyController();
        assertTrue(ctrl.isEdited() && ctrl.isEditChanged() && ctrl.isModifiedByUser() && ctrl.isDetail());
        ImageView stage = (ImageView) beauty.findViewById(R.id.picture_image);
        assertEquals(ctrl.getResultBitmap(), ((BitmapDrawable) stage.getDrawable()).getBitmap());
        // One step back from history position 1 reaches the unedited start, so isEdited turns
        // false. One step forward returns to position 1.
        ctrl.moveHistory(-1);
        assertFalse(ctrl.isEdited());
        ctrl.moveHistory(1);
        assertEquals(1, ctrl.getHistoryPosition());
        assertTrue(ctrl.isEdited());

        // The fragment's own next button is clicked. The wait polls isBeautyDecorated for up to 50
        // × 100 ms, and the toast check shows that no failure to load the filter library was
        // reported.
        beauty.findViewById(R.id.next_btn).performClick();
        for (int i = 0; i < 50 && !activity.isBeautyDecorated(); i++) { Thread.sleep(100); settle(); }
        assertTrue(activity.isBeautyDecorated() && activity.isChangeOriginal());
        assertFalse(toastShown(activity.getString(R.string.failed_to_load_filter_library)));
    }

    @Test
    public void blurChangesTheFx() throws Exception {
        EditActivity activity = openEditor();
        EditFragment edit = activity.getEditFragment();
        tap(activity, R.id.filter_fx2_btn);
        // The blur row is chosen by Fx2EditType.BLUR's ordinal, so the test depends on the list
        // holding the enum's order.
        touchRow((RecyclerView) activity.findViewById(R.id.fx2_list), 2000, Fx2EditType.BLUR.ordinal());
        SeekBar level = ReflectionHelpers.getField(ReflectionHelpers.getField(edit.getFx2Ctrl(), "fx2DetailCtrl"), "seekBar");
        // The level reaches the listener directly as a user change to 80. The next statement picks
        // the view it clicks purely by child position, so reordering the detail panel's children
        // changes what it clicks.
        shadowOf(level).getOnSeekBarChangeListener().onProgressChanged(level, 80, true);
        ((ViewGroup) ((ViewGroup) level.getParent()).getChildAt(3)).getChildAt(1).performClick();
        settle();
        assertTrue(edit.getFx2Ctrl().isEdited() && edit.getFx2Ctrl().isEditChanged());
        // After that click the model holds CIRCLE as blur type and 80 as the BLUR value.
        assertEquals(BlurType.CIRCLE, edit.getFilterHandler().getFx2Model().getBlurType());
        assertEquals(80, edit.getFilterHandler().getFx2Model().get(Fx2Type.BLUR));
    }

    /** Auto level from the effects list, then save: the _deco.jpg is written and the share screen opens. */
    @Test
    public void autoLevelAndSave() throws Exception {
        EditActivity activity = openEditor();
        tap(activity, R.id.filter_fx2_btn);
        // Position 0 of the effects list is the row this test expects to switch auto level on.
        touchRow((RecyclerView) activity.findViewById(R.id.fx2_list), 2000, 0);
        assertTrue(activity.getEditFragment().getFilterHandler().getFx2Model().isAutoLevel());

        // The snapshot before saving removes earlier tests' _deco.jpg files from the count.
        // Exactly one new, non-empty file must appear.
        List<File> before = decoFiles();
        assertNotNull(save(activity));
        List<File> written = decoFiles();
        written.removeAll(before);
        assertTrue(written.size() == 1 && written.get(0).length() > 0);
    }

    @Test
    public void editAndSave() throws Exception {
        EditActivity activity = openEditor();
        EditFragment edit = activity.getEditFragment();
        tap(activity, R.id.filter_btn);
        // Picks position 3 of the filter list; the row must be laid out, hence the 480-wide row.
        touchRow((RecyclerView) activity.findViewById(R.id.filter_list), 480, 3);
        assertTrue(edit.getFilterCtrl().isEditChanged());

        Bitmap saved = save(activity);
        // Comparing area accepts either orientation: 640 × 480 = 307,200 pixels, four times the
        // 76,800 of the 320×240 input.
        assertEquals(640 * 480, saved.getWidth() * saved.getHeight());
    }

    /** The filter panel's manual button shows above the bottom panel and takes a tap at its place on the screen. */
    @Test
    public void manualButtonTakesItsTap() throws Exception {
        EditActivity activity = openEditor();
        tap(activity, R.id.filter_btn);
        View button = activity.findViewById(R.id.manual_edit_btn);
        assertEquals(View.VISIBLE, button.getVisibility());
        int[] at = new int[2];
        button.getLocationInWindow(at);
        // The touch goes to the decor view at the button's window position, so it passes through
        // the whole view tree. If a panel on top took the event, the detail filter layout would
        // stay hidden.
        touch(activity.getWindow().getDecorView(), at[0] + button.getWidth() / 2f, at[1] + button.getHeight() / 2f);
        settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.edit_layout_detail_filter).getVisibility());
    }

    /** The fit button names the mode the photo is in, as it does on opening: a tap that fills it shows Fill. */
    @Test
    public void fitButtonShowsTheModeTheTapChose() throws Exception {
        EditActivity activity = openEditor();
        tap(activity, R.id.transform_btn);
        android.widget.TextView fit = (android.widget.TextView) activity.findViewById(R.id.deco_edit_fit_btn);
        assertEquals(activity.getString(R.string.btn_transform_fit), fit.getText().toString());
        tap(activity, R.id.deco_edit_fit_btn);
        // autoScale is private crop view state read by reflection; one tap from the fit label sets
        // it to FILL.
        assertEquals(AutoScale.FILL, ReflectionHelpers.getField(activity.findViewById(R.id.picture_cropview), "autoScale"));
        assertEquals(activity.getString(R.string.btn_transform_fill), fit.getText().toString());
        assertFalse(fit.isSelected());
    }
}
