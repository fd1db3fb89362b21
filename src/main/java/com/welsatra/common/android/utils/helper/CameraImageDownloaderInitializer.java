/*
 * Builds the image caches and registers them by name in the shared bean container. It creates a
 * small memory cache and a big memory cache, sized by DeviceStrategy, plus a disk cache for
 * resource images. It must run before any lookup of these names, such as
 * CameraImageCacheHelper.clearMemoryCache. In debug builds it logs how long the setup took.
 */
package com.welsatra.common.android.utils.helper;

import android.content.Context;

import com.welsatra.camera.open.common.strategy.DeviceStrategy;
import com.welsatra.common.android.image.HandyProfiler;
import com.welsatra.common.android.image.ImageFileCacherImpl;
import com.welsatra.common.android.image.ImageMemoryCacherImpl;
import com.welsatra.common.android.image.ResourceImageFileCacherImpl;

import jp.naver.android.common.container.BeanContainer;
import jp.naver.android.common.container.BeanContainerImpl;
import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;

@Deprecated
public class CameraImageDownloaderInitializer {
    
    public static final int CAMERA_IMAGE_DISK_CACHE_SIZE = 5000;
    public static final int CAMERA_IMAGE_MIN_HARD_CACHE_CAPACITY = 12;
    
    protected static final LogObject LOG = new LogObject("njapp");
    
    protected static BeanContainer container = BeanContainerImpl.instance();
  
    public void populateCameraImageDownloader(Context context) {
        // Created first, so the logged time covers the whole setup.
        HandyProfiler profiler = new HandyProfiler(LOG);

        // The second constructor argument is the minimum hard capacity: 12 for the small cache and
        // 1 for the big cache, which holds large images.
        ImageMemoryCacherImpl imageMemoryCacher = new ImageMemoryCacherImpl(
                DeviceStrategy.strategy.getDefaultImageMemoryCacheSize(false),
                CAMERA_IMAGE_MIN_HARD_CACHE_CAPACITY);
        ImageMemoryCacherImpl bigImageMemoryCacher = new ImageMemoryCacherImpl(
                DeviceStrategy.strategy.getBigImageMemoryCacheSize(), 1);
        // These bean names are the keys other helpers use to fetch the caches, so renaming them
        // breaks those lookups.
        container.registerBean("bigImageMemoryCacher", bigImageMemoryCacher);
        container.registerBean("smallImageMemoryCacher", imageMemoryCacher);

        ImageFileCacherImpl imageFileCacher = new ResourceImageFileCacherImpl();
        // The disk cache uses a "resource" subdirectory and has its cleanup flag turned off.
        imageFileCacher.setFilesDirIntelligently("resource");
        imageFileCacher.setCleanUpFlag(false);
        
        imageFileCacher.setMaxCacheSize(CAMERA_IMAGE_DISK_CACHE_SIZE);
        
        container.registerBean("genericResourceImageFileCacher", imageFileCacher);

        if (AppConfig.isDebug()) {
            profiler.tockWithInfo("populateCameraImageDownloader");
        }
    }
}
