/*
 * Runs the same camera screen as CameraActivity but always replaces the intent's launch type with
 * CAMERA_ONLY.
 */
package com.welsatra.camera.open.activity;

import com.welsatra.camera.open.activity.param.CameraParam;
import com.welsatra.camera.open.common.model.CameraLaunchType;

public class CameraActivityEx extends CameraActivity {

	@Override
	protected CameraParam buildCameraParam() {
		CameraParam buidParam = CameraParam.build(getIntent());
		buidParam.setCameraLaunchType(CameraLaunchType.CAMERA_ONLY);
		return buidParam;
	}
}
