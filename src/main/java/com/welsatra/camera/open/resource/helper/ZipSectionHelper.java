package com.welsatra.camera.open.resource.helper;

import com.welsatra.camera.open.common.model.ResourceType;
import com.welsatra.common.android.image.PlatformUtils;

import java.io.File;

/**
 * Where downloaded sections live: one directory per resource type under the app's files, one
 * directory per section under it. A sub URL is "sectionId/file", relative to the base directory;
 * a section zip holds the files of the section directory.
 */
public class ZipSectionHelper {

    private ZipSectionHelper() {
    }

    public static String getBaseSectionDir(ResourceType resourceType) {
        return PlatformUtils.getInternalFilesDir().getAbsolutePath() + "/" + resourceType.sectionDir;
    }

    public static File getSectionDir(long sectionId, ResourceType resourceType) {
        return new File(getBaseSectionDir(resourceType), Long.toString(sectionId));
    }

    public static String getFilePathFromUrl(String baseSectionDir, String subUrl) {
        return baseSectionDir + "/" + subUrl;
    }

    /**
     * Looks for a sub URL's file in an unzipped section directory (the "sectionId/" part is the
     * directory itself). Returns the file, or null when it is not there.
     */
    public static File exists(File sectionDir, String subUrl) {
        int slash = subUrl.indexOf('/');
        File file = new File(sectionDir, slash < 0 ? subUrl : subUrl.substring(slash + 1));
        return file.exists() ? file : null;
    }
}
