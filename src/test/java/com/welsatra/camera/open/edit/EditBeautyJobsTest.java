/*
 * Exercises the editor's beauty screen on the photo that EditJobsTest opens. It reuses that
 * class's setUp, openEditor, tap, settle and toastShown through the instance held in editor.
 * openBeauty taps the beauty button and polls until the fragment tagged FRAGMENT_BEAUTY is
 * resumed, so every test starts with beauty set. The tests drive tabs, bars and touches as a user
 * would, then read the outcome from BeautyCtrlImpl: pixel (10, 10) of the result bitmap, the edit
 * flags and the undo history. Native graphics mode makes bitmap pixels real, and
 * Device.BeautyFilter is installed as a shadow.
 */
package com.welsatra.camera.open.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.activity.EditActivity;
import com.welsatra.camera.open.activity.fragment.BeautyFragment;
import com.welsatra.camera.open.edit.beauty.BeautyCtrlImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/** The beauty screen's color and touch tabs, on the photo EditJobsTest opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = {com.welsatra.camera.open.Device.BeautyFilter.class})
public class EditBeautyJobsTest {
    // JUnit does not run this instance's own setup, so openBeauty calls setUp on it before opening
    // the editor.
    private final EditJobsTest editor = new EditJobsTest();
    private EditActivity activity;
    private BeautyFragment beauty;

    @Before
    public void openBeauty() throws Exception {
        editor.setUp();
        activity = editor.openEditor();
        EditJobsTest.tap(activity, R.id.beauty_btn);
        // Polls for up to 50 rounds of 100 ms, about 5 seconds, and re-reads the fragment by tag
        // each round because the transaction may not have run yet. If the fragment never resumes,
        // beauty can stay null and the tests fail with a NullPointerException.
        for (int i = 0; i < 50 && (beauty == null || !beauty.isResumed()); i++) { Thread.sleep(100); EditJobsTest.settle(); beauty = (BeautyFragment) activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_BEAUTY"); }
    }

    /** Moves a bar as a finger does: the progress, then the end of the touch. */
    private static void move(SeekBar bar, int progress) {
        // setProgress on its own reports fromUser as false, so the listener is then called by hand
        // with fromUser true, followed by the end of the touch, in the order a real drag delivers
        // them.
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    @Test
    public void colorTabAdjustsTheResultAndResets() throws Exception {
        EditJobsTest.tap(activity, R.id.beauty_color_btn);
        assertEquals(View.VISIBLE, beauty.findViewById(R.id.deco_beauty_color_layout_inflated_id).getVisibility());
        BeautyCtrlImpl ctrl = (BeautyCtrlImpl) beauty.getBeautyController();
        // Pixel (10, 10) is the probe; its starting value is kept to compare against after the bar
        // moves and again after the reset.
        int before = ctrl.getResultBitmap().getPixel(10, 10);
        SeekBar contrast = (SeekBar) beauty.findViewById(R.id.beauty_color_contrast_seekbar);
        move(contrast, 55);
        EditJobsTest.settle();
        // A single user move must set all three flags: something is edited, it differs from the
        // last state, and it came from the user.
        assertTrue(ctrl.isEdited() && ctrl.isEditChanged() && ctrl.isModifiedByUser());
        assertNotEquals(before, ctrl.getResultBitmap().getPixel(10, 10));
        // The reset must undo the color edit fully: isEdited turns false and the probe pixel
        // returns to its exact starting value, not just a nearby one.
        EditJobsTest.tap(activity, R.id.beauty_color_reset);
        assertFalse(ctrl.isEdited());
        assertEquals(before, ctrl.getResultBitmap().getPixel(10, 10));
        // This catches a load-failure toast during the test, which the pixel checks alone would
        // not reveal.
        assertFalse(EditJobsTest.toastShown(activity.getString(R.string.failed_to_load_filter_library)));
    }

    @Test
    public void brightnessBarChangesTheResult() throws Exception {
        EditJobsTest.tap(activity, R.id.beauty_color_btn);
        BeautyCtrlImpl ctrl = (BeautyCtrlImpl) beauty.getBeautyController();
        int before = ctrl.getResultBitmap().getPixel(10, 10);
        SeekBar brightness = (SeekBar) beauty.findViewById(R.id.beauty_color_brightness_seekbar);
        move(brightness, 55);
        EditJobsTest.settle();
        assertTrue(ctrl.isEditChanged());
        // +25 brightness adds about 25 to each channel.
        int after = ctrl.getResultBitmap().getPixel(10, 10);
        // Only the green channel is checked, and the threshold of 15 leaves room for rounding. A
        // probe pixel already close to 255 in green would clip and fail this check.
        assertTrue(Color.green(after) - Color.green(before) >= 15);
    }

    @Test
    public void touchStrokeIsAStepOfItsOwnUndoHistory() throws Exception {
        // After the skin-touch tab opens, the second of its buttons is clicked, and the selection
        // must move off the first button onto it.
        EditJobsTest.tap(activity, R.id.beauty_touch_skin_btn);
        ViewGroup buttons = (ViewGroup) beauty.findViewById(R.id.beauty_touch_buttons);
        buttons.getChildAt(1).performClick();
        assertTrue(buttons.getChildAt(1).isSelected() && !buttons.getChildAt(0).isSelected());
        View stage = beauty.findViewById(R.id.deco_main_layout);
        // All four events share the down time t, as one gesture must. Event times step 30 ms apart
        // while the finger moves from (100, 100) to (180, 110).
        long t = SystemClock.uptimeMillis();
        stage.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        stage.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, 140, 105, 0));
        stage.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_MOVE, 180, 110, 0));
        stage.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, 180, 110, 0));
        EditJobsTest.settle();
        BeautyCtrlImpl ctrl = (BeautyCtrlImpl) beauty.getBeautyController();
        assertTrue(ctrl.isEdited() && ctrl.isEditChanged() && ctrl.isModifiedByUser());
        // moveHistory(-1) steps back over the whole stroke, leaving nothing edited, and
        // moveHistory(1) redoes it, so the stroke counts as one step.
        ctrl.moveHistory(-1);
        assertFalse(ctrl.isEdited());
        ctrl.moveHistory(1);
        assertTrue(ctrl.isEdited());
        // The level history is another one: the touch step did not add to it.
        assertEquals(0, ctrl.getHistoryPosition());
        // Holding the original button shows the source; letting go, the result again.
        View original = beauty.findViewById(R.id.beauty_original_toggle_btn);
        ImageView photo = (ImageView) beauty.findViewById(R.id.picture_image);
        // These events go straight to the toggle with times after the stroke. The image view's
        // bitmap is compared with the controller's result bitmap using equals, while the button is
        // held and again after it is let go.
        original.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertNotEquals(ctrl.getResultBitmap(), ((BitmapDrawable) photo.getDrawable()).getBitmap());
        original.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(ctrl.getResultBitmap(), ((BitmapDrawable) photo.getDrawable()).getBitmap());
    }

    @Test
    public void faceTabShowsDefaultFaceAreasWithoutAFace() throws Exception {
        // No face was found: the face tab places the four face-area stamps around the center,
        // the right eye focused; leaving the tab hands them on as the face region and removes them.
        EditJobsTest.tap(activity, R.id.beauty_face_btn);
        // A focused stamp exists while the face tab is open, and switching to the skin tab leaves
        // none focused.
        assertNotNull(beauty.getStampController().getFocusedStamp());
        EditJobsTest.tap(activity, R.id.beauty_skin_btn);
        assertNull(beauty.getStampController().getFocusedStamp());
    }
}
