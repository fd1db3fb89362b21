package com.welsatra.common.android.notice.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.welsatra.common.android.notice.LineNoticeConfig;
import com.welsatra.common.android.notice.LineNoticeConsts;
import com.welsatra.common.android.notice.commons.LogObject;
import com.welsatra.common.android.notice.commons.StringUtils;

public class DeviceUtil {
    private static final LogObject log = LineNoticeConsts.LOG;
    private volatile static String appVer = "";
    private volatile static String moduleVer = "";
    private volatile static String platformVer = "";
    private volatile static String device = "";

    private static final String DEFAULT_APP_VER = "0.0.0.0";

    public static void initDeviceInfo() {
        setAppVer();
        setPlatfromVer();
        setDevice();
        setModuleVer();
    }

    public static String getAppVer() {
        if (StringUtils.isEmpty(appVer)
                || appVer.equals(DEFAULT_APP_VER)) {
            setAppVer();
        }
        return appVer;
    }

    /**
     * Any failure to get the context or the package info stores DEFAULT_APP_VER instead of leaving
     * the field empty, so callers receive a version string rather than an exception. Each failure
     * is logged with its exception.
     */
    private static void setAppVer() {
        Context context;
        try {
            context = LineNoticeConfig.getContext();
        } catch (Exception e) {
            setAppVer(DEFAULT_APP_VER);
            log.error("setAppVer", e);
            return;
        }
        try {
            setAppVer(context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            setAppVer(DEFAULT_APP_VER);
            log.error("setAppVer", e);
        } catch (Exception e) {
            setAppVer(DEFAULT_APP_VER);
            log.error("setAppVer", e);
        }
    }

    /**
     * Lets a host override the version that was looked up. An override that is empty or equal to
     * the fallback is replaced by a fresh package lookup on the next getAppVer call.
     */
    public static void setAppVer(String version) {
        appVer = version;
        log.debug("setAppVer : " + appVer);
    }

    public static String getModuleVer() {
        if (StringUtils.isEmpty(moduleVer)) {
            setModuleVer();
        }
        return moduleVer;
    }

    public static void setModuleVer() {
        DeviceUtil.moduleVer = "1.0.2";
    }

    public static String getPlatformVer() {
        if (StringUtils.isEmpty(platformVer)) {
            setPlatfromVer();
        }
        return platformVer;
    }

    private static void setPlatfromVer() {
        setPlatformVer(Build.VERSION.RELEASE);
    }

    /**
     * An empty override is replaced by Build.VERSION.RELEASE on the next getPlatformVer call.
     */
    public static void setPlatformVer(String platformVer) {
        DeviceUtil.platformVer = platformVer;
        log.debug("setPlatfromVer : " + DeviceUtil.platformVer);
    }

    public static String getDevice() {
        if (StringUtils.isEmpty(device)) {
            setDevice();
        }
        return device;
    }

    private static void setDevice() {
        DeviceUtil.device = Build.MODEL;
        log.debug("setDevice : " + device);
    }
}
