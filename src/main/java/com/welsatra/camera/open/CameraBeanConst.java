/*
 * Deprecated string keys for memory and file cachers plus resource directory names; Old keeps
 * older directory names.
 */
package com.welsatra.camera.open;

@Deprecated
public class CameraBeanConst {
    public static final String BIG_IMAGE_MEMORY_CACHER = "bigImageMemoryCacher";
    public static final String SMALL_IMAGE_MEMORY_CACHER = "smallImageMemoryCacher";
    public static final String GENERIC_RESOURCE_DIR = "resource";
    public static final String GENERIC_RESOURCE_IMAGE_FILE_CACHER = "genericResourceImageFileCacher";

    public class Old {
        public static final String FRAME_DIR = "frame_v4";
        public static final String STAMP_DIR = "stamp";
    }
}
