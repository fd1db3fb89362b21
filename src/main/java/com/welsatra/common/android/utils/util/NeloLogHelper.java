/*
 * Reports a SaveException to NeloLog as a warning and attaches a JSON snapshot of the save
 * location and storage space, taken at report time.
 */
package com.welsatra.common.android.utils.util;

import com.welsatra.camera.open.common.exception.SaveException;
import com.welsatra.camera.open.common.preference.SavePreference;
import com.welsatra.camera.open.common.preference.SavePreferenceAsyncImpl;
import com.welsatra.camera.open.common.util.StoragePathUtil;
import com.welsatra.camera.open.common.util.StorageUtil;
import com.google.gson.Gson;
import com.navercorp.nelo2.android.NeloLog;

public class NeloLogHelper {
    
    /**
     * The wrapped cause is reported when present, so the log shows the underlying error; otherwise
     * the SaveException itself is reported.
     */
    public static void sendWarn(SaveException e) {
        Exception warn = null;
        if (e.cause != null) {
            warn = e.cause;
        } else {
            warn = e;
        }
        String detail = new Gson().toJson(new SaveWarnDetail(e));
        NeloLog.warn(warn, "SaveException", detail);
    }
    
    /**
     * Gson serialises these private fields by reflection, so renaming one changes the JSON keys in
     * the report.
     */
    static class SaveWarnDetail {
        private SaveException.Type type;
        private long total;
        private long free;
        private SavePreference.SaveLocationType locationType;
        private String storagePath;
        
        SaveWarnDetail(SaveException e) {
            this.type = e.type;
            total = StorageUtil.getTotalSize();
            free = StorageUtil.getFreeSize();
            locationType = SavePreferenceAsyncImpl.instance().getSaveLocationType();
            storagePath = StoragePathUtil.getStoragePath(locationType);
        }
    }
}
