/*
 * Clears the small and big image memory caches, which are looked up by bean name in the shared
 * container. The names must match the registrations made in CameraImageDownloaderInitializer.
 */
package com.welsatra.common.android.utils.helper;

import com.welsatra.common.android.image.MemoryCacheHandler;

import jp.naver.android.common.container.BeanContainer;
import jp.naver.android.common.container.BeanContainerImpl;

public class CameraImageCacheHelper {

    static BeanContainer container = BeanContainerImpl.instance();

    public static void clearMemoryCache(boolean clearDownloadingWrapper) {
        // The flag is passed unchanged to both caches, so both get the same clearing behaviour.
        container.getBean("smallImageMemoryCacher", MemoryCacheHandler.class).clearCache(clearDownloadingWrapper);
        container.getBean("bigImageMemoryCacher", MemoryCacheHandler.class).clearCache(clearDownloadingWrapper);
    }
}
