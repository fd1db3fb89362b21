/*
 * Single-constant enums serve as marker values for edit kinds, with separate changed and edited
 * markers for filter and out-of-focus.
 */
package com.welsatra.camera.open.shooting.controller;

public interface EditStatus {

    public static enum FilterChanged {
        FILTER;
    }

    public static enum FilterEdited {
        FILTER;
    }

    public static enum SectionEdited {
        SECTION;
    }

    public static enum VignettingEdited {
        VIGNETTING_STATUS;
    }

    public static enum OutFocusEdited {
        OUT_FOCUS;
    }

    public static enum OutFocusChanged {
        OUT_FOCUS;
    }

    public static enum StickerEdited {
        STICKER;
    }

}
