/*
 * Builds the broadcast action strings for failed and retried section downloads of one resource
 * type.
 */
package com.welsatra.camera.open.resource.service;

import com.welsatra.camera.open.common.model.ResourceType;
import com.welsatra.camera.open.common.receiver.ConfigurableReceiverHelper;

public class SectionDownloadServiceHelper {
    public final static String EXTRA_NAME = "SectionDetail";

    public static String getFailBroadcastMsg(ResourceType type) {
        return getBaseMsg(type) + ".sectionDownloadService.FAILED";
    }

    public static String getRetryBroadcastMsg(ResourceType type) {
        return getBaseMsg(type) + ".sectionDownloadService.RETRY";
    }

    /**
     * The prefix is the package base name, a dot, and the type's url path. For base B and path P,
     * the retry action is B.P.sectionDownloadService.RETRY.
     */
    private static String getBaseMsg(ResourceType type) {
        String basePackage = ConfigurableReceiverHelper.getPackageBaseName();
        return basePackage + "." + type.urlPath;
    }
}
