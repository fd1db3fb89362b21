/*
 * Toggles touch shot twice with the top settings popup button and checks the TouchGuide view each
 * time: gone at start, visible and opaque when on, and alpha 0 when off.
 */
package com.welsatra.camera.open.shooting;

import android.view.View;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.shooting.controller.TopSettingsPopup;
import com.welsatra.camera.open.shooting.widget.TouchGuide;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Touch shot: its top settings button turns it on and off, and the camera shows its frame guide (faded out when off). */
public class TouchGuideJobTest extends CameraScreenTest {
    @Test
    public void touchShotShowsFrameGuide() throws Exception {
        View guide = activity.findViewById(R.id.touch_guide);
        assertTrue(guide instanceof TouchGuide);
        assertEquals(View.GONE, guide.getVisibility());
        tap(R.id.top_more_btn);
        // The buttons are read from the popup's menuTypeAndViewMap field by reflection, keyed by
        // menu type.
        Map<TopSettingsPopup.MenuType, View> buttons = ReflectionHelpers.getField(tc().topSettingsPopup, "menuTypeAndViewMap");
        tap(buttons.get(TopSettingsPopup.MenuType.TOUCH_SHOT));
        assertTrue(guide.getVisibility() == View.VISIBLE && guide.getAlpha() == 1f);
        tap(buttons.get(TopSettingsPopup.MenuType.TOUCH_SHOT));
        // After the second tap only the alpha is checked, with no tolerance, so the guide may be
        // gone or still visible once fully faded.
        assertEquals(0f, guide.getAlpha(), 0f);
    }
}
