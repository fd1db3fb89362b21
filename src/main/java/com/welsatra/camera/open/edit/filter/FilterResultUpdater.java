/*
 * Runs as a task that delivers a finished filter bitmap to an ImageView. Nothing is displayed if
 * the owner was cancelled, or if the view is now linked to a different link id, for example after
 * being reused for another image. The bitmap reference is released in every case.
 */
package com.welsatra.camera.open.edit.filter;

import android.widget.ImageView;

import com.welsatra.camera.open.R;
import com.welsatra.common.android.image.CancelledAware;
import com.welsatra.common.android.image.ImageLogger;
import com.welsatra.common.android.image.MemoryProfileHelper;
import com.welsatra.common.android.image.SafeBitmap;
import com.welsatra.common.android.utils.helper.ImageCacheHelper;

public class FilterResultUpdater implements Runnable {

	private final CancelledAware owner;

	final SafeBitmap safeBitmap;

	final int linkId;

	final ImageView iv;

	private final Runnable callback;

	public FilterResultUpdater(CancelledAware owner, SafeBitmap safeBitmap, ImageView iv, int linkId, Runnable callback) {
		this.owner = owner;
		this.safeBitmap = safeBitmap;
		this.iv = iv;
		this.linkId = linkId;
		this.callback = callback;
	}

	@Override
	public void run() {
		try {
			if (owner.cancelled()) {
				return;
			}

			if (ImageLogger.canInfo()) {
				ImageLogger.info(String.format("FilterResultUpdater (%s, %d, %s)", safeBitmap, linkId, iv.getTag(R.id.image_filter_tag)));
			}

			// The view may have been re-linked to another image since the work began; only a
			// matching link id gets the bitmap.
			if (FilterHelper.isImageViewLinkedWithLinkId(iv, linkId)) {
				ImageCacheHelper.setSafeBtimapInImageView(safeBitmap, iv);
			}
		} finally {
			// Runs even on the cancelled early return, so the bitmap is always released. The
			// memory log and the callback after this block run only when the owner was not
			// cancelled.
			this.safeBitmap.release();
		}

		MemoryProfileHelper.infoHeapMemoryInfo("FilterResultUpdater " + safeBitmap);
		if (callback != null) {
			callback.run();
		}
	}
}
