/*
 * Contract for the FX2 adjustment controller. It covers activation, rotate, flip and reset of the
 * image transform, a save and restore snapshot, edit-state queries, and touch-intercept blocking.
 * Bundle state and back presses come from the two interfaces it extends.
 */
package com.welsatra.camera.open.edit.fx;

import com.welsatra.common.android.utils.attribute.BackPressable;
import com.welsatra.common.android.utils.attribute.StateRestorable;

public interface Fx2Ctrl extends StateRestorable, BackPressable {

    void onActivated();

    void onDeactivated();

    void rotate(float angle, boolean isCCW);

    void flip(boolean isHorizontal);

    void resetTransform();
    
    void save();

    void restore();

    boolean isEdited();
    
    boolean isEditChanged();

    void saveState();

    boolean isDetailMode();

    boolean isBlockingTouchIntercept();

}
