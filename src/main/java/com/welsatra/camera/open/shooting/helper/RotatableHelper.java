/*
 * Applies one orientation, with or without animation, to every element of a list or array of
 * Rotatable views.
 */
package com.welsatra.camera.open.shooting.helper;

import com.welsatra.common.android.utils.widget.Rotatable;

import java.util.List;

public class RotatableHelper {
    public static void setOrientation(List<? extends Rotatable> elements, int orientation, boolean animation) {
        for (Rotatable element : elements) {
            element.setOrientation(orientation, animation);
        }
    }
    
    public static void setOrientation(Rotatable[] elements, int orientation, boolean animation) {
        for (Rotatable element : elements) {
            element.setOrientation(orientation, animation);
        }
    }
}
