/*
 * Checks OrientationUtil's angle arithmetic on fixed numbers and its reading of the display
 * rotation. Angles are wrapped by 360, so -90 becomes 270 and 450 becomes 90, and 45 counts as
 * portrait while 90 counts as landscape. The second test sets the shadow display to ROTATION_270
 * and expects that constant reported as 270 degrees.
 */
package com.welsatra.camera.open.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Surface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplay;

@RunWith(RobolectricTestRunner.class)
public class OrientationUtilTest {

    @Test
    public void normalizesAnglesAndTellsLandscape() {
        assertEquals(270, OrientationUtil.getNormalizedOrientation(-90));
        assertEquals(90, OrientationUtil.getNormalizedOrientation(450));
        assertTrue(OrientationUtil.isLandscapeDegree(90));
        assertTrue(OrientationUtil.isPortraitDegree(45));
    }

    @Test
    public void readsDisplayRotation() {
        ShadowDisplay.getDefaultDisplay();
        org.robolectric.Shadows.shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_270);
        assertEquals(270, OrientationUtil.getDisplayRotation(RuntimeEnvironment.getApplication()));
    }
}
