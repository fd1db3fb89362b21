/*
 * Builds the broadcast action names for font download failure and retry, both prefixed with the
 * package base name, and the extra key that carries the LocaledFont.
 */
package com.welsatra.camera.open.resource.service;

import com.welsatra.camera.open.common.receiver.ConfigurableReceiverHelper;

public class FontDownloadServiceHelper {
	public static final String EXTRA_NAME = "localedFont";

	public static String getFailBroadcastMsg() {
		return ConfigurableReceiverHelper.getPackageBaseName() + ".fontDownloadService.FAILED";
	}

	public static String getRetryBroadcastMsg() {
		return ConfigurableReceiverHelper.getPackageBaseName() + ".fontDownloadService.RETRY";
	}
}
