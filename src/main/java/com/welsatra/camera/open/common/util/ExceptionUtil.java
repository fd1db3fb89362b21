/*
 * Builds a short message for an exception: the localized message first, then the plain message,
 * and the exception's simple class name when both are empty.
 */
package com.welsatra.camera.open.common.util;

import jp.naver.android.commons.lang.StringUtils;

public class ExceptionUtil {
	public static String getSimpleMessageFromException(Exception error) {
		String exceptionMessage = null;
		if (StringUtils.isNotEmpty(error.getLocalizedMessage())) {
			exceptionMessage = error.getLocalizedMessage();
		} else if (StringUtils.isNotEmpty(error.getMessage())) {
			exceptionMessage = error.getMessage();
		} else {
			exceptionMessage = error.getClass().getSimpleName();
		}
		return exceptionMessage;
	}
}
