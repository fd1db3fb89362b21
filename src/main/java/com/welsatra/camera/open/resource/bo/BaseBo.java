/*
 * Shared request-parameter helpers for business objects: the screen width in pixels from the
 * application context, and locale and occ values read through SuffixedUrlBuilder.
 */
package com.welsatra.camera.open.resource.bo;

import com.welsatra.camera.open.CameraApplication;
import com.welsatra.camera.open.resource.net.SuffixedUrlBuilder;

public class BaseBo {

	public int getDisplayWidth() {
		return CameraApplication.getContext().getResources().getDisplayMetrics().widthPixels;
	}

	public String getLocale() {
		return SuffixedUrlBuilder.getLocaleFromPreference();
	}

	public String getOcc() {
		return SuffixedUrlBuilder.getOcc();
	}

}
