/*
 * Keeps one ad configuration string in a static volatile field, so a value set on one thread is
 * seen by readers on others; it is null until setAdConfig runs.
 */
package com.welsatra.camera.open.common.helper;

/**
 * Holds the ad setting that the debug configuration gives (e.g. test ads); this build links no ad
 * service, so nothing else reads it yet.
 */
public class AdmobHelper {

    private static volatile String adConfig;

    private AdmobHelper() {
    }

    public static void setAdConfig(String config) {
        adConfig = config;
    }

    public static String getAdConfig() {
        return adConfig;
    }
}
