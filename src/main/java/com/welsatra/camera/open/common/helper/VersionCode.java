/*
 * Holds a single package-private integer constant.
 */
package com.welsatra.camera.open.common.helper;

public class VersionCode {
    static final int V_12_1_4 = 109;
}
