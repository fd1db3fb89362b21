/*
 * Pairs each media kind with a one-letter code and parses such codes back into constants.
 */
package com.welsatra.camera.open.gallery.enums;

public enum MediaType {
    /**
     * 이미지 타입
     */
    IMAGE("I"),

    /**
     * 비디오 타입
     */
    VIDEO("V"),

    /**
     * 카메라
     */
    CAMERA("C"),

    /**
     * 정의되지 않은 타입
     */
    UNDEFINE("U");

    private final String type;

    MediaType(String val) {
        type = val;
    }

    public String getValue() {
        return type;
    }

    /**
     * Searches values() in order; any code that matches none, including null, yields UNDEFINE
     * rather than an exception.
     */
    public static MediaType fromValue(String value) {
        for (MediaType e : values()) {
            if (e.getValue().equals(value)) {
                return e;
            }
        }
        return MediaType.UNDEFINE;
    }
}
