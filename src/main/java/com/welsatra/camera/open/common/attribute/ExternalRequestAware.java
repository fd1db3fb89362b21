package com.welsatra.camera.open.common.attribute;

public interface ExternalRequestAware {

    /** From Other App(!= from own camera) */
    boolean isExternalRequest();
}
