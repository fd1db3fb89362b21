/*
 * Checks the shooting model's plain rules under Robolectric, which supplies Android types such as
 * Location. The rules covered are which camera mode records video, how timer and aspect-ratio
 * values cycle and map from raw numbers or strings, how a cloned section guide orders its sections
 * after its orientation changes, how degrees and display rotations map to orientations, which
 * letter the EXIF location gives a longitude, and the path the bitmap saver builds for a new
 * photo. Each test builds its own inputs and shares no state with the others.
 */
package com.welsatra.camera.open.shooting.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.welsatra.camera.open.common.util.CameraBitmapSaver;
import com.welsatra.camera.open.common.util.PathInfo;
import com.welsatra.camera.open.shooting.controller.ViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The shooting rules: take modes, timer, ratios, orientation and save naming. */
@RunWith(RobolectricTestRunner.class)
public class ShootingRulesTest {

    @Test
    public void takeModesAndTimerCycle() {
        assertTrue(ViewModel.CameraMode.VIDEO.isVideo());
        assertFalse(ViewModel.CameraMode.PICTURE.isVideo());
        // next() steps through the timer cycle and wraps from the last value, SEC_10, back to
        // SEC_OFF.
        assertEquals(TimerType.SEC_3, TimerType.SEC_OFF.next());
        assertEquals(TimerType.SEC_OFF, TimerType.SEC_10.next());
        assertEquals(TimerType.SEC_5, TimerType.getTimerTypeFromSec(5));
        // A seconds count with no matching type, such as 7, falls back to SEC_OFF rather than
        // throwing.
        assertEquals(TimerType.SEC_OFF, TimerType.getTimerTypeFromSec(7));
        assertFalse(TimerType.SEC_OFF.isOn());
    }

    @Test
    public void ratiosCycleAndMatchHeightOverWidth() {
        // THREE_TO_FOUR moves on to ONE_TO_ONE, and NINE_TO_SIXTEEN wraps back to THREE_TO_FOUR.
        assertEquals(AspectRatioType.ONE_TO_ONE, AspectRatioType.THREE_TO_FOUR.next());
        assertEquals(AspectRatioType.THREE_TO_FOUR, AspectRatioType.NINE_TO_SIXTEEN.next());
        // valueOf takes height over width, so a 3:4 frame is 4/3 ≈ 1.333 and a 9:16 frame is 16/9
        // ≈ 1.778.
        assertEquals(AspectRatioType.THREE_TO_FOUR, AspectRatioType.valueOf(4f / 3f));
        assertEquals(AspectRatioType.NINE_TO_SIXTEEN, AspectRatioType.valueOf(16f / 9f));
        // A ratio matching no type, such as 3, falls back to THREE_TO_FOUR.
        assertEquals(AspectRatioType.THREE_TO_FOUR, AspectRatioType.valueOf(3f));
        assertEquals(AspectRatioType.ONE_TO_ONE, AspectRatioType.getType("one_to_one"));
        // getType accepts the lower-case enum name, and an unrecognised string such as "11" also
        // falls back to THREE_TO_FOUR.
        assertEquals(AspectRatioType.THREE_TO_FOUR, AspectRatioType.getType("11"));
    }

    @Test
    public void clonedGuideSortsSectionsForItsOwnOrientation() {
        // clone() returns Object, hence the cast. The copy starts as PORTRAIT_0 and is switched to
        // LANDSCAPE_90, so its ordered sections must match a guide built directly in LANDSCAPE_90,
        // not the original's portrait order.
        SectionGuideInfo guide = (SectionGuideInfo) new SectionGuideInfo(1, Orientation.PORTRAIT_0, 0, 0).clone();
        guide.setOrientation(Orientation.LANDSCAPE_90);
        assertArrayEquals(new SectionGuideInfo(1, Orientation.LANDSCAPE_90, 0, 0).getOrderedSection(), guide.getOrderedSection());
    }

    @Test
    public void orientationNormalizesDegrees() {
        assertEquals(Orientation.LANDSCAPE_90, Orientation.getOrientation(90));
        // Negative angles are normalised: -90 becomes LANDSCAPE_270, and an angle off the
        // 90-degree steps, such as 45, gives PORTRAIT_0.
        assertEquals(Orientation.LANDSCAPE_270, Orientation.getOrientation(-90));
        assertEquals(Orientation.PORTRAIT_0, Orientation.getOrientation(45));
        assertTrue(Orientation.LANDSCAPE_270.isLandscape);
        // A display rotation index is turned into degrees: 2 gives 180, and an index past the
        // range, such as 9, gives 0.
        assertEquals(180, Orientation.getAngleFromRotation(2));
        assertEquals(0, Orientation.getAngleFromRotation(9));
    }

    @Test
    public void savedGpsLongitudeIsMarkedEastOrWest() {
        Location at = new Location("gps");
        at.setLatitude(35.68);
        at.setLongitude(139.76);
        // A positive longitude gives "E"; a negative one, even as small as -0.12, gives "W".
        assertEquals("E", new ExifLocation(at).longitudeRef);
        at.setLongitude(-0.12);
        assertEquals("W", new ExifLocation(at).longitudeRef);
    }

    @Test
    public void savedPhotoIsNamedByTimestamp() {
        PathInfo info = CameraBitmapSaver.buildPathInfo();
        // The file must sit in a folder under DCIM and be named from six two-digit fields joined
        // by dashes, then three digits and "_photo.jpg". The path doubles as the assertion
        // message, so a mismatch prints it.
        assertTrue(info.path, info.path.matches(".*/DCIM/.+/\\d{2}(-\\d{2}){5}-\\d{3}_photo\\.jpg"));
        // dir must equal the parent directory of path.
        assertEquals(info.dir, new java.io.File(info.path).getParentFile());
    }
}
