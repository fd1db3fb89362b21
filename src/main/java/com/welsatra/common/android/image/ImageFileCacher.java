package com.welsatra.common.android.image;

/**
 * File Cache Manager 이다. Image를 사용하기 위해 File Cache를 효과적으로 관리해야 한다.
 * 
 * @see ImageDownloader
 * @see com.welsatra.common.android.image.ImageViewHelper
 */
public interface ImageFileCacher extends DirectDownloadSupportFileCacher {
    /**
     * Takes the same ImageBuilder whose url list drives downloading into this cache.
     */
    SafeBitmap getNotNullSafeBitmapFromCache(final String url, CancelledAware owner, ImageBuilder imageBuilder);
}
