/*
 * Settings for an image downloader: view background color, the memory and file cachers it reads
 * and writes, and the maximum worker thread count.
 */
package com.welsatra.common.android.image;

/**
 * ImageDownloader 관련 속성 설정을 위한 인터페이스.
 * 
 * @see com.welsatra.common.android.image.ImageViewHelper
 */
public interface ConfigurableImageDownloader {
    void setImageViewBackgroundColor(int bgColor);

    void setImageMemoryCacher(ImageMemoryCacherImpl imageMemoryCacher);

    void setImageFileCacher(ImageFileCacher imageFileCacher);

    ImageMemoryCacherImpl getImageMemoryCacher();

    ImageFileCacher getImageFileCacher();

    void setMaxThreadCount(int threadCount);

    int getMaxThreadCount();
}
