/*
 * Maps each beauty menu to its layout view id, its EditType, a menu code string and, for the touch
 * menus, the touch operations it offers. TOUCH_SHAPE and TOUCH_SKIN share one layout view id and
 * differ in their EditType and their operation lists.
 */
package com.welsatra.camera.open.edit.beauty;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.edit.model.EditType;

public enum BeautyType {

    SKIN(R.id.beauty_skin_layout, EditType.BEAUTY_SKIN, "skinbutton"),
    FACE(R.id.beauty_face_layout, EditType.BEAUTY_FACE, "facebutton"),
    EYES(R.id.beauty_eyes_layout, EditType.BEAUTY_EYES, "eyesbutton"),

    TOUCH_SHAPE(R.id.beauty_touch_layout, EditType.BEAUTY_TOUCH_SHAPE, "touchbutton",
            TouchOperationUIType.TOUCH_SLIMMING,
            TouchOperationUIType.TOUCH_ENLARGE_EYE,
            TouchOperationUIType.TOUCH_VOLUMIZE,
            TouchOperationUIType.TOUCH_NOSE_MINIFY),
    TOUCH_SKIN(R.id.beauty_touch_layout, EditType.BEAUTY_TOUCH_SKIN, "skincarebutton",
            TouchOperationUIType.TOUCH_BLEMISH,
            TouchOperationUIType.TOUCH_DARK_CIRCLE),
    COLOR(R.id.deco_beauty_color_layout_inflated_id, EditType.BEAUTY_COLOR,"colorbutton");

    public final int viewId;

    public final EditType editType;

    public final String nStatMenuCode;
    
    public final TouchOperationUIType[] touchOperationUITypes;

    private BeautyType(int viewId, EditType editType, String nStatMenuCode) {
        // Passing a bare null to the varargs parameter passes a null array, not an empty one, so
        // touchOperationUITypes is null for SKIN, FACE, EYES and COLOR, and callers must check for
        // null.
        this(viewId, editType, nStatMenuCode, null);
    }
    
    private BeautyType(int viewId, EditType editType, String nStatMenuCode, TouchOperationUIType ... uitypes) {
        this.viewId = viewId;
        this.editType = editType;
        this.nStatMenuCode = nStatMenuCode;
        this.touchOperationUITypes = uitypes;
    }

    /**
     * Linear search that returns the first constant whose editType matches, or null when none
     * does; each shown constant has a distinct EditType.
     */
    public static BeautyType getBeautyType(EditType editType) {
        for (BeautyType beautyType : BeautyType.values()) {
            if (beautyType.editType == editType) {
                return beautyType;
            }
        }
        return null;
    }
}
