/*
 * Builds CDN URLs for a resource's sample image, sized sample image and sample video by joining
 * the CDN server, the resource type's urlPath, the id and the file name with a fixed extension. A
 * blank name yields an empty string instead of a URL.
 */
package com.welsatra.camera.open.edit.util;

import com.welsatra.camera.open.common.model.ResourceType;
import com.welsatra.camera.open.resource.helper.ServerTypeHelper;
import com.welsatra.camera.open.resource.model.AbstractSectionDetail;

import jp.naver.android.commons.lang.StringUtils;

public class ImageUrlRuleUtil {

    /**
     * For id 12 and sampleImage "a", the result is the CDN server string, then the urlPath, then
     * "/12/a.jpg". Nothing is inserted between the server and the urlPath, so any separator there
     * must come from those two values.
     */
    public static String getSampleUrl(long id, ResourceType resourceType, String sampleImage) {
        if (StringUtils.isBlank(sampleImage)) {
            return "";
        }

        StringBuilder builder = new StringBuilder()
            .append(ServerTypeHelper.getCDNServer())
            .append(resourceType.urlPath).append("/")
            .append(id).append("/")
            .append(sampleImage).append(".jpg");
        return builder.toString();
    }

    /**
     * Uses the same layout as getSampleUrl, with "_" and imageType.value inserted before ".jpg".
     */
    public static String getThmbnailSampleUrl(long id, ResourceType resourceType, AbstractSectionDetail.SampleImageType imageType, String sampleImage) {
        if (StringUtils.isBlank(sampleImage)) {
            return "";
        }

        StringBuilder builder = new StringBuilder()
            .append(ServerTypeHelper.getCDNServer())
            .append(resourceType.urlPath).append("/")
            .append(id).append("/")
            .append(sampleImage).append("_")
            .append(imageType.value).append(".jpg");
        return builder.toString();
    }

    public static String getSampleVideoUrl(long id, ResourceType resourceType, String sampleVideo) {
        if (StringUtils.isBlank(sampleVideo)) {
            return "";
        }

        StringBuilder builder = new StringBuilder()
            .append(ServerTypeHelper.getCDNServer())
            .append(resourceType.urlPath).append("/")
            .append(id).append("/")
            .append(sampleVideo).append(".mp4");
        return builder.toString();
    }

}
