/*
 * Checks that OrientationUtil normalises angles into 0 to 359, classifies degrees as landscape or
 * portrait, and reads the display rotation back in degrees. Also checks that a
 * RotatableFrameLayoutEx turned to 90 degrees after being shown swaps its laid-out width and
 * height. In that state a touch in the turned coordinate space still reaches its clickable child.
 */
package com.welsatra.camera.open.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.welsatra.common.android.utils.widget.RotatableFrameLayoutEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDisplay;

@RunWith(RobolectricTestRunner.class)
public class OrientationUtilTest {

    @Test
    public void normalizesAnglesAndTellsLandscape() {
        // Negative angles wrap upward and angles above 360 wrap downward: -90 gives 270, and 450
        // gives 90.
        assertEquals(270, OrientationUtil.getNormalizedOrientation(-90));
        assertEquals(90, OrientationUtil.getNormalizedOrientation(450));
        assertTrue(OrientationUtil.isLandscapeDegree(90));
        // 45 degrees still counts as portrait.
        assertTrue(OrientationUtil.isPortraitDegree(45));
    }

    @Test
    public void readsDisplayRotation() {
        ShadowDisplay.getDefaultDisplay();
        // The shadow display is set to ROTATION_270, which getDisplayRotation must report as 270
        // degrees.
        org.robolectric.Shadows.shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_270);
        assertEquals(270, OrientationUtil.getDisplayRotation(RuntimeEnvironment.getApplication()));
    }

    /** A shown rotatable layout turned to 90 degrees lays out sideways and takes touches turned. */
    @Test
    public void rotatableLayoutTurnsOnceShown() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RotatableFrameLayoutEx layout = new RotatableFrameLayoutEx(activity);
        View child = new View(activity);
        child.setClickable(true);
        // A 40x20 child inside a wrap_content layout makes the unturned layout 40 wide.
        layout.addView(child, new FrameLayout.LayoutParams(40, 20));
        activity.setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Canvas canvas = new Canvas(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
        // The layout is drawn once before turning, so the turn applies to a layout that has
        // already been shown.
        layout.draw(canvas);

        layout.setOrientation(90, false);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        layout.draw(canvas);
        // After the 90-degree turn, the laid-out width becomes the child's height, 20.
        assertEquals(20, layout.getWidth());
        // The point (5, 35) lies below the unturned 20-pixel height but inside the turned 20x40
        // area, so a true result shows the touch reached the clickable child in turned
        // coordinates.
        assertTrue(layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 35, 0)));
    }
}
