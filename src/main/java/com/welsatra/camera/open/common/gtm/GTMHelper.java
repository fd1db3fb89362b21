/*
 * Picks the tag-manager setup for the current server and prepares screen-event values.
 * GTMServerType bundles a container ID, a raw container resource and an ad tag name; a RELEASE
 * server maps to REAL and every other type maps to BETA. pushOpenScreenEventWithBCookie hashes the
 * stored NNB value and scales the hash into a bucket from 0 to 1000 with normalize. It uses -1
 * when no value is stored, then hands the result to the three-argument pushOpenScreenEvent.
 */
package com.welsatra.camera.open.common.gtm;

import android.content.Context;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.resource.helper.ServerType;
import com.welsatra.camera.open.resource.helper.ServerTypeHelper;
import com.welsatra.common.android.notice.commons.LogObject;

import jp.naver.android.commons.nstat.ValueStore;

public class GTMHelper {
    private static String TAG = "GoogleTagManager";
    
    static final LogObject LOG = new LogObject(TAG);
    
    public static final String SCREEN_NAME_INSTALL = "first_launch";
    public static final String SCREEN_NAME_ADMOB = "adMobOnOff";
    public static final String REAL_CONTAINER_ID = "GTM-MNV4PD";
    public static final String BETA_CONTAINER_ID = "GTM-KKV9RH";
     
    private enum GTMServerType {
        BETA(BETA_CONTAINER_ID, R.raw.gtm_container_beta, "adMobBeta"),
        REAL(REAL_CONTAINER_ID, R.raw.gtm_container_real, "adMobReal");
        
        final private String containerId;
        final private int containerResId;
        final private String admobTagName;

        static String getContainerId(GTMServerType type) {
            return type.containerId;
        }

        static int getContainerResId(GTMServerType type) {
            return type.containerResId;
        }

        static String getAdmobTagName(GTMServerType type) {
            return type.admobTagName;
        }

        GTMServerType(String CID, int CRID, String admobTagName) {
            this.containerId = CID;
            this.containerResId = CRID;
            this.admobTagName = admobTagName;
        }
    }

    static String getTag() {
        return TAG;
    }

    static void callOnReady(Context context) {
        onReady(context);
    }

    static GTMServerType getCurrentServerType() {
        return getGTMServerType();
    }
    
    private static GTMServerType getGTMServerType() {
        ServerType nType = ServerTypeHelper.getServerType();
        return nType == ServerType.RELEASE ? GTMServerType.REAL : GTMServerType.BETA;
    }
    
    /**
     * These are the int limits divided by ACCURACY with truncation, so any int hash divided by
     * ACCURACY falls between them.
     */
    private static final int MAX = 2147483;
    private static final int MIN = -2147483;
    private static final int ACCURACY = 1000;
    
    /**
     * Integer division first drops the low three digits, and the result is then placed on a 0 to 1
     * scale and multiplied by ACCURACY. For example, 0 gives 2147483 / 4294966 = 0.5, which
     * becomes 500; Integer.MIN_VALUE gives 0 and Integer.MAX_VALUE gives 1000.
     */
    private static int normalize(int start) {
        double div = ((double)(start / ACCURACY) - MIN) / (MAX - MIN);
        return (int)(div * ACCURACY);
    }
    
    private GTMHelper() {
    }
    
    public static void initGTM(Context context) {
    }
    
    private static void onReady(Context context) {
    }
    
    public static void dispatchHits(Context context) {
    }
    
    public static void pushOpenScreenEvent(Context context, String screenName) {
    }

    private static class ContainerLoadedCallback {
    }
    
    public static void pushOpenScreenEventWithBCookie(Context context, String screenName) {
        String nnb = ValueStore.getNNB(context);
        int n = nnb != null ? normalize(nnb.hashCode()) : -1;
        pushOpenScreenEvent(context, screenName, n);
    }
    
    public static void pushOpenScreenEvent(Context context, String screenName, int bcookie) {
    }
}
