/*
 * Looks up strings through a static Resources that setResources stores, returning an empty string
 * for resource id 0.
 */
package com.welsatra.common.android.utils.util;

import android.content.res.Resources;

public class ResourceUtil {
    
    public static final int INVALID_RESOURCE_ID = 0;
    static Resources res;
    
    public static void setResources(Resources resources) {
        res = resources;
    }
    
    public static String getString(int resouceId) {
        if (resouceId == INVALID_RESOURCE_ID) {
            return "";
        }
        return res.getString(resouceId);
    }

}
