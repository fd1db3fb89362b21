/*
 * Maps the anchor names used in sticker data to a face landmark index. Lookup through get never
 * returns null.
 */
package com.elbenix.kale.android.camera.shooting.sticker;

/**
 * The face point a distortion is centred on, given in sticker data by its jsonName (or the
 * constant name); idx is the landmark of the 2D shape, numbered as in FaceData.Index.
 */
public enum FaceAnchorType {
    LEFT_EYE("leftEye", 37),
    RIGHT_EYE("rightEye", 44),
    NOSE("nose", 30),
    MOUTH("mouth", 62),
    CHIN("chin", 8),
    FACE("face", 29);

    public final String jsonName;
    public final int idx;

    FaceAnchorType(String jsonName, int idx) {
        this.jsonName = jsonName;
        this.idx = idx;
    }

    /**
     * Case does not matter; an unknown name gives LEFT_EYE, the distortion default.
     */
    public static FaceAnchorType get(String name) {
        // Scans in declaration order, so the first match on jsonName or constant name wins. A null
        // name matches nothing and ends at LEFT_EYE.
        for (FaceAnchorType type : values()) {
            if (type.jsonName.equalsIgnoreCase(name) || type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return LEFT_EYE;
    }
}
