/*
 * Holds state for a live filter preview: a camera model, the live Fx2 parameter taken from stored
 * camera state, and an OpenParam grouping the camera, preview size and surface used to open the
 * preview.
 */
package com.nhn.android.common.image.filter;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.welsatra.camera.open.common.preference.CameraStatePreferenceAsyncImpl;
import com.welsatra.camera.open.shooting.live.controller.LiveFx2Param;
import com.welsatra.camera.open.shooting.model.CameraModel;
import com.welsatra.camera.open.shooting.model.PictureSize;

public class LiveFilterViewModel {
	OpenParam param;
	public CameraModel cm;

	/**
	 * Read from the preference singleton once, when this object is constructed.
	 */
	public LiveFx2Param fx2Param = CameraStatePreferenceAsyncImpl.instance().getLiveFx2Param();

	/**
	 * Groups the inputs for opening a preview; only isFacingFront is visible outside this package.
	 */
	public static class OpenParam {
		PictureSize previewSize;
		Camera camera;
		SurfaceHolder surfaceHolder;
		public boolean isFacingFront;

		public OpenParam(Camera camera, boolean isFacingFront, PictureSize previewSize,
			SurfaceHolder surfaceHolder) {
			this.camera = camera;
			this.isFacingFront = isFacingFront;
			this.previewSize = previewSize;
			this.surfaceHolder = surfaceHolder;
		}
	}
}
