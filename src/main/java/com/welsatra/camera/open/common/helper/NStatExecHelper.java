/*
 * Reports an execution event to NStatHelper each time a camera or crop activity is freshly
 * created. The item code records whether this is the first report in the process, and the document
 * id records which activity started this one.
 */
package com.welsatra.camera.open.common.helper;

import android.app.Activity;
import android.content.ComponentName;
import android.os.Bundle;

import com.welsatra.common.android.utils.nstat.NStatHelper;

import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;

public class NStatExecHelper {
    protected static final LogObject LOG = new LogObject("nstat");

    public static enum ExecType {
        CAMERA("camera"), CROP("crop");

        public String itemCodePrefix;

        private ExecType(String itemCodePrefix) {
            this.itemCodePrefix = itemCodePrefix;
        }

    }

    static final String EXEC_AREA_CODE = "exe";
    /**
     * Static and shared by both types, so only the first report in the process is tagged init.
     * Sending CAMERA and then CROP gives camerainit and then croprunning.
     */
    static boolean firstCalled = true;

    public static void sendEvent(Activity activity, Bundle savedInstanceState, ExecType type) {
        // A non-null state means the activity is being recreated, so nothing is sent and
        // firstCalled stays unchanged.
        if (savedInstanceState != null) {
            if (AppConfig.isDebug()) {
                LOG.info("NStatExecHelper.sendEvent ignored activity recreated");
            }
            return;
        }
        String itemCode = type.itemCodePrefix + (firstCalled ? "init" : "running");
        String docId = buildGDID(activity);
        if (AppConfig.isDebug()) {
            LOG.info(String.format("NStatExecHelper.sendEvent (itemCode = %s, docId = %s)", itemCode, docId));
        }
        NStatHelper.sendEvent(EXEC_AREA_CODE, itemCode, docId);
        firstCalled = false;
    }

    static String buildGDID(Activity activity) {
        // getCallingActivity is non-null only when the activity was started for a result;
        // otherwise a fixed fallback id is reported instead of package_class.
        ComponentName caller = activity.getCallingActivity();
        if (caller == null) {
            return "unknwon";
        }
        StringBuilder sb = new StringBuilder(128);
        sb.append(caller.getPackageName()).append('_').append(caller.getClassName());
        return sb.toString();
    }
}
