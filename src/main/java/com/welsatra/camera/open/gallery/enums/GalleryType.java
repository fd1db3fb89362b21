/*
 * Maps each gallery mode to a string value and back; of the two modes, only COLLAGE allows picking
 * several items.
 */
package com.welsatra.camera.open.gallery.enums;

public enum GalleryType {
    ALBUM("ALBUM"),
    COLLAGE("COLLAGE");

    private final String type;

    GalleryType(String val) {
        type = val;
    }

    public String getValue() {
        return type;
    }

    /**
     * Any string matching no value, including null, falls back to ALBUM instead of failing.
     */
    public static GalleryType fromValue(String value) {
        for (GalleryType e : values()) {
            if (e.getValue().equals(value)) {
                return e;
            }
        }
        return GalleryType.ALBUM;
    }

    public boolean isMultiSelect() {
        return this == COLLAGE;
    }
}
