/*
 * Names each kind of saved history with the key used to look it up, a maximum entry count and a
 * line count. Lookups match the key exactly. The public fields are mutable, so setHistoryMax or
 * any direct write changes the limits for the whole process.
 */
package com.welsatra.camera.open.edit.model;

public enum HistoryType {
    STAMP("stamp", 100, 5),
    FRAME("frame", 100, 5),
    BRUSH("brush", 12, 5),
    FONT_OLD("font", 10, 0),
    STAMP_EXTRA("stamp_photo", 100, 0),
    MYSTAMP_BRUSH("mystamp_brush", 100, 0),
    MYSTAMP_PHOTO("mystamp_photo_new", 100, 0),
    MYSTAMP_PHOTO_OLD("mystamp_photo", 100, 0),
    MYSTAMP_TEXT("mystamp_text", 100, 0),
    MYSTAMP_DATE("mystamp_date", 30, 0),
    MYSTAMP_MANUAL("mystamp_manual", 100, 0),
    COLOR("color", 8, 0), // 키패드
    OUT_LINE_COLOR("stroke_color", 8, 0), // 키패드 외곽선
    INSTAGRAM_COLOR("instagram_color", 8, 0), // 키패드 인스타그램 필터
    COLLAGE_FREE_BG_COLOR("collage_free_bg_color", 8, 0), // 콜라주 자유 배경색
    COLLAGE_FREE_BORDER_COLOR("collage_free_border_color", 8, 0), // 콜라주 자유 테두리
    COLLAGE_FREE_SHADOW_COLOR("collage_free_shadow_color", 8, 0), // 콜라주 자유 그림자
    COLLAGE_GRID_BORDER_COLOR("collage_grid_border_color", 8, 0), // 콜라주 격자배경 테두리
    COLLAGE_GRID_INNER_BORDER_COLOR("collage_grid_inner_border_color", 8, 0), // 콜라주 격자배경 사진 이동 테두리

    MYSTAMP_PHOTO_AUTH_ON("mystamp_photo_auth_on", 100, 0),
    MYSTAMP_PHOTO_AUTH_OFF("mystamp_photo_auth_off", 20, 0),
    ;

    public String typeName;
    public int max;
    /**
     * Nonzero only for STAMP, FRAME and BRUSH, which have 5; every other kind has 0.
     */
    public int maxLine;

    HistoryType(String typeName, int max, int maxLine) {
        this.typeName = typeName;
        this.max = max;
        this.maxLine = maxLine;
    }

    /**
     * An exact, case-sensitive match on typeName. It returns null for an unknown or null name, so
     * callers must check the result.
     */
    public static HistoryType findHistoryTypeByName(String name) {
        for (HistoryType type : HistoryType.values()) {
            if (type.typeName.equals(name)) {
                return type;
            }
        }

        return null;
    }

    /**
     * Overrides only three limits; MYSTAMP_BRUSH takes mystampMax, while the other mystamp kinds
     * keep their declared max.
     */
    public static void setHistoryMax(int stampMax, int brushMax, int mystampMax) {
        HistoryType.STAMP.max = stampMax;
        HistoryType.BRUSH.max = brushMax;
        HistoryType.MYSTAMP_BRUSH.max = mystampMax;
    }

    public boolean isMyStamp() {
        // Eight kinds count as my-stamp, including MYSTAMP_PHOTO_OLD and both auth variants, while
        // STAMP_EXTRA does not. All keys are distinct, so these string checks match exactly those
        // eight constants.
        return typeName.equals(MYSTAMP_BRUSH.typeName)
                || typeName.equals(MYSTAMP_TEXT.typeName)
                || typeName.equals(MYSTAMP_PHOTO.typeName)
                || typeName.equals(MYSTAMP_DATE.typeName)
                || typeName.equals(MYSTAMP_MANUAL.typeName)
                || typeName.equals(MYSTAMP_PHOTO_OLD.typeName)
                || typeName.equals(MYSTAMP_PHOTO_AUTH_ON.typeName)
                || typeName.equals(MYSTAMP_PHOTO_AUTH_OFF.typeName)
                ;
    }
}
