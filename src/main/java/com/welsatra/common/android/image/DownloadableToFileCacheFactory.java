/*
 * Creates a download job from a URL, file cacher, cancellation owner, exception listener, request
 * options and optional URL list.
 */
package com.welsatra.common.android.image;

import com.welsatra.common.android.image.helper.AdditionalOption;

public interface DownloadableToFileCacheFactory {
    DownloadableToFileCache getNewInstance(final String url, final DirectDownloadSupportFileCacher cacher, CancelledAware owner, final OnDownloadExceptionListener exceptionListener, AdditionalOption additionalOption, ImageBuilder imageBuilder);
}
