/*
 * Puts bitmaps into and takes them out of two cache tiers, a memory cache and a file cache, each
 * looked up by bean name in the shared BeanContainer. A blank bean name skips that tier, while a
 * name with no bean behind it throws InvalidParameterException. Reads try memory first and fall
 * back to the file cache, copying a file hit into memory. SafeBitmap's increase and release
 * bracket the work so the bitmap stays referenced while the caches take it.
 */
package com.welsatra.camera.open.edit.helper;

import android.graphics.Bitmap;

import com.welsatra.common.android.image.ImageFileCacher;
import com.welsatra.common.android.image.ImageFileCacherImpl;
import com.welsatra.common.android.image.ImageMemoryCacherImpl;
import com.welsatra.common.android.image.MemoryCacheHandler;
import com.welsatra.common.android.image.SafeBitmap;

import java.security.InvalidParameterException;

import jp.naver.android.common.container.BeanContainer;
import jp.naver.android.common.container.BeanContainerImpl;
import jp.naver.android.commons.lang.StringUtils;

public class EditImageCacheHelper {

    /**
     * Wraps a plain bitmap under the given file name, stores it, then clears the wrapper once both
     * tiers have been given it.
     */
    public static void add(String memoryBeanName, String fileBeanName, final Bitmap bitmap, final String fileName) {
        final SafeBitmap safeBitmap = new SafeBitmap(bitmap, fileName);
        add(memoryBeanName, fileBeanName, safeBitmap, fileName);
        safeBitmap.clear();
    }

    public static void add(String memoryBeanName, String fileBeanName, final SafeBitmap safeBitmap, final String fileName) {
        BeanContainer container = BeanContainerImpl.instance();

        try {
            // Taken before any lookup so the release in the finally block balances it even when a
            // missing bean throws.
            safeBitmap.increase();

            if (StringUtils.isNotBlank(memoryBeanName)) {
                ImageMemoryCacherImpl imageMemoryCache = (ImageMemoryCacherImpl) container.getBean(memoryBeanName, MemoryCacheHandler.class);
                if (imageMemoryCache == null)
                    throw new InvalidParameterException("ImageMemoryCacherImpl("+memoryBeanName+") is null");
                imageMemoryCache.addSafeBitmapToCache(fileName, safeBitmap);
                safeBitmap.release();
            }

            if (StringUtils.isNotBlank(fileBeanName)) {
                ImageFileCacherImpl imageFileCache = (ImageFileCacherImpl) container.getBean(fileBeanName, ImageFileCacher.class);
                if (imageFileCache == null)
                    throw new InvalidParameterException("ImageFileCacherImpl("+fileBeanName+") is null");
                // The file tier is given the raw bitmap, not the wrapper.
                imageFileCache.addBitmapToCache(fileName, safeBitmap.getBitmap());
            }
        } finally {
            safeBitmap.release();
        }
    }

    public static SafeBitmap get(String memoryBeanName, String fileBeanName, String fileName) {
        SafeBitmap safeBitmap = null;
        ImageMemoryCacherImpl imageMemoryCache = null;
        BeanContainer container = BeanContainerImpl.instance();
        if (StringUtils.isNotBlank(memoryBeanName)) {
            imageMemoryCache = (ImageMemoryCacherImpl) container.getBean(memoryBeanName, MemoryCacheHandler.class);
            if (imageMemoryCache == null)
                throw new InvalidParameterException("ImageMemoryCacherImpl("+memoryBeanName+") is null");
            safeBitmap = imageMemoryCache.getSafeBitmapFromCache(fileName);
            // getBitmapSafely treats a null entry and an entry without a bitmap alike as a miss,
            // so either falls through to the file tier.
            if (SafeBitmap.getBitmapSafely(safeBitmap) != null) {
                safeBitmap.release();
                return safeBitmap;
            }
        }

        if (StringUtils.isNotBlank(fileBeanName)) {
            ImageFileCacherImpl imageFileCache = (ImageFileCacherImpl) container.getBean(fileBeanName, ImageFileCacher.class);
            if (imageFileCache == null)
                throw new InvalidParameterException("ImageFileCacherImpl("+fileBeanName+") is null");
            safeBitmap = imageFileCache.getSafeBitmapFromCache(fileName);
            if (SafeBitmap.getBitmapSafely(safeBitmap) != null) {
                // 파일캐시에서 획득한 경우 메모리 캐시에 추가함
                if (imageMemoryCache != null && imageMemoryCache.getSafeBitmapFromCache(fileName) == null) {
                    imageMemoryCache.addSafeBitmapToCache(fileName, safeBitmap);
                    safeBitmap.release();
                }
                return safeBitmap;
            }
        }

        // Reached when both tiers miss, or when both bean names are blank.
        return null;
    }

}
