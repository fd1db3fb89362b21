package com.welsatra.camera.open.common.constant;

/**
 * 定数
 */
public class ConstUrl {
    /**
     * 特定商取引法に基づく表記のURL
     */
    public static final String SPECIFIED_COMMERCIAL_LAW_URL =
            "http://terms.app.example/common_ebizrule/?lang=ja";
}
