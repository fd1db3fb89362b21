/*
 * Builds a SafeBitmap from cached files using a URL list and cancellation owner.
 */
package com.welsatra.common.android.image;

import java.util.List;

public interface ImageBuildableFromList {
	SafeBitmap getNotNullSafeBitmapFromCache(String url, CancelledAware owner, List<String> urlList, DirectDownloadSupportFileCacher fileCacher);
}
