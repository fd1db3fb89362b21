/*
 * Fixed Android package-name strings gathered as public constants, so callers refer to each app by
 * a name rather than a literal. The class holds no state or behavior.
 */
package com.welsatra.camera.open.common.constant;

/**
 * 定数
 */
public class ConstPackage {
    public static final String LINE = "jp.naver.line.android";
    public static final String LINE_CAMERA = "com.welsatra.camera.open";
    public static final String INSTAGRAM = "com.instagram.android";
    public static final String FACEBOOK = "com.facebook.katana";
    public static final String TWITTER = "com.twitter.android";

    public static final String YCON = "com.linecorp.lineselfie.android";
    public static final String FOODIE = "com.linecorp.foodcam.android";
    public static final String B612 = "com.linecorp.b612.android";
}
