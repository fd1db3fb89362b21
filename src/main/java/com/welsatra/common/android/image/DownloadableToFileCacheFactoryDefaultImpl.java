/*
 * Builds a new ImageDownloaderHelper from the given arguments on each call, so every job has its
 * own URL, cancellation owner and listener.
 */
package com.welsatra.common.android.image;

import com.welsatra.common.android.image.helper.AdditionalOption;

public class DownloadableToFileCacheFactoryDefaultImpl implements DownloadableToFileCacheFactory{

    @Override
    public DownloadableToFileCache getNewInstance(String url, DirectDownloadSupportFileCacher cacher, CancelledAware owner, OnDownloadExceptionListener exceptionListener, AdditionalOption additionalOption, ImageBuilder imageBuilder) {
        return new ImageDownloaderHelper(url, cacher, owner, exceptionListener, additionalOption, imageBuilder);
    }

}
