/*
 * Maps edit types to collage navigation states: LIST and DETAIL each wrap one EditType, and any
 * other type, null included, resolves to NO_COLLAGE.
 */
package com.welsatra.camera.open.edit.collage.model;

import com.welsatra.camera.open.edit.model.EditType;

/**
 * Gnb State, Gnb Fragment 1 to 1
 *
 */
public enum CollageGnbType {
    LIST(EditType.COLLAGE_LIST),
    DETAIL(EditType.COLLAGE_DETAIL),
    NO_COLLAGE(null);

    public final EditType editType;

    CollageGnbType(EditType editType) {
        this.editType = editType;
    }

    public static CollageGnbType getCollageGnbType(EditType editType) {
        for (CollageGnbType collageGnbType : CollageGnbType.values()) {
            if (collageGnbType.editType == editType) {
                return collageGnbType;
            }
        }
        return NO_COLLAGE;
    }
}
