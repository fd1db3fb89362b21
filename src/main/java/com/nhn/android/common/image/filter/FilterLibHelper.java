/*
 * Reports a filter library load failure at most once per process: it logs the error to two
 * loggers, shows a warning toast, and then sets a static flag that makes later calls return at
 * once.
 */
package com.nhn.android.common.image.filter;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.helper.CustomToastHelper;
import com.welsatra.common.android.image.ImageLogger;
import com.navercorp.nelo2.android.NeloLog;

import jp.naver.android.commons.lang.LogObject;

public class FilterLibHelper {
	public static final LogObject LOG = new LogObject("FilterLib");
	static boolean errorShown = false;
	public static void processError(Throwable e){
		if (errorShown) return;
		try{
			NeloLog.warn(e, "FILTER_LOADING_FAILED", "filter loading failed");
			ImageLogger.error("filter loading failed", e);
			CustomToastHelper.showWarn(R.string.failed_to_load_filter_library);
			// Set only after all three report steps succeed, so if any of them throws, the flag
			// stays false and the next failure tries again.
			errorShown = true;
		}
		catch(Exception ee){
			LOG.warn(ee);
		}
	}
}
