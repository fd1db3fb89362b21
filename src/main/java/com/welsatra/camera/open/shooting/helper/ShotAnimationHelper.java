/*
 * Looks up the flash view once at construction and plays its flash effect when a shot is taken.
 */
package com.welsatra.camera.open.shooting.helper;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.attribute.ViewFindableById;
import com.welsatra.camera.open.shooting.widget.FlashView;

public class ShotAnimationHelper {
    final FlashView flashedView;
    
    public ShotAnimationHelper(ViewFindableById findable) {
        // Throws ClassCastException if the view with this id is not a FlashView.
        flashedView = (FlashView)findable.findViewById(R.id.flashed_view);
    }
    
    public void runFlashedAnimation() {
        flashedView.flash();
    }
}
