/*
 * Enumerates filter categories; each constant is built with a label string kept in the public,
 * non-final name field, with NONE given an empty label.
 */
package com.welsatra.camera.open.edit.filter;

/**
 * 필터의 카테고리를 분류한다.
 * - 각각의 카테고리에 이름을 지어 준다.
 */
public enum FilterCategory {
    NONE(""),
    COOL("Cool"), PINK("Pink"), SELFIE("Selfie"), FOOD("Food"), TEXTURE("Texture"),
    SCENERY("Scenery"), FLOWER("Flower"), ROMANCE("Romance"), NATURAL("Natural"), ANALOG("Analog"),
    SKY("Sky"), VIVID("Vivid"), MONOTONE("Monotone"), ART("Art"), PAPER("Paper");
    private FilterCategory(String name) {
        this.name = name;
    }
    public String name;
}
