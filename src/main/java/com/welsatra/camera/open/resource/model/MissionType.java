package com.welsatra.camera.open.resource.model;

/**
 * The documented codes 0 and 1 coincide with ordinal order.
 */
public enum MissionType {
    /** 0 - 다른 액션 요구 아님 */
    NONE,

    /** 1 - 광고로 이동 */
    APP_ADVERTISEMENT
    ;
}
