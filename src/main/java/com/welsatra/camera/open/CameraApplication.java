/*
 * Boots the app process: onCreate times itself, stores the application context in a static field
 * and runs setup in a fixed order (gallery, static init, Nelo logging, bean population,
 * main-process services, image downloader). init first decides debug mode from whether the
 * installed version name contains "-BETA". Only in that mode does it build an AppConfigLoader,
 * whose values override server, history, face, ad and SIM settings. The instance registers on the
 * shared bus, so onStatus does further loading when the first activity resume is posted. Nelo
 * values are computed on a background executor and NeloLog is set up in that task's result
 * callback.
 */
package com.welsatra.camera.open;

import android.content.Context;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.widget.Toast;

import com.welsatra.camera.open.activity.ActivityStatus;
import com.welsatra.camera.open.common.billing.AbuseCheckHelper;
import com.welsatra.camera.open.common.billing.BillingFacade;
import com.welsatra.camera.open.common.controller.ShopLoaderHelper;
import com.welsatra.camera.open.common.gtm.GTMHelper;
import com.welsatra.camera.open.common.gtm.GTMPreference;
import com.welsatra.camera.open.common.helper.AdmobHelper;
import com.welsatra.camera.open.common.helper.CustomToastHelper;
import com.welsatra.camera.open.common.helper.GlobalProfileHelper;
import com.welsatra.camera.open.common.helper.SimHelper;
import com.welsatra.camera.open.common.preference.BasicPreferenceAsyncImpl;
import com.welsatra.camera.open.common.push.SNOHelper;
import com.welsatra.camera.open.common.receiver.NetworkStateReceiver;
import com.welsatra.camera.open.common.util.BusHolder;
import com.welsatra.camera.open.common.util.PermissionHelper;
import com.welsatra.camera.open.common.util.StoragePathUtil;
import com.welsatra.camera.open.common.util.TelephonyManagerHelper;
import com.welsatra.camera.open.edit.beauty.BeautyCtrlImpl;
import com.welsatra.camera.open.edit.model.HistoryType;
import com.welsatra.camera.open.gallery.GalleryInitializer;
import com.welsatra.camera.open.gallery.model.GalleryModel;
import com.welsatra.camera.open.resource.dao.TextHistoryDaoImpl;
import com.welsatra.camera.open.resource.helper.BeanPopulater;
import com.welsatra.camera.open.resource.helper.LaunchLogHelper;
import com.welsatra.camera.open.resource.helper.ServerTypeHelper;
import com.welsatra.camera.open.resource.net.HandyJsonClientWithCacheImpl;
import com.welsatra.camera.open.share.helper.ShareAppLoader;
import com.welsatra.camera.open.shooting.controller.TakeSurface;
import com.welsatra.common.android.image.AndroidHttpClient;
import com.welsatra.common.android.image.HandyProfiler;
import com.welsatra.common.android.image.ImageLogger;
import com.welsatra.common.android.image.MemoryProfileHelper;
import com.welsatra.common.android.image.PlatformUtils;
import com.welsatra.common.android.utils.helper.CameraImageDownloaderInitializer;
import com.welsatra.common.android.utils.helper.HandyAsyncCommandEx;
import com.welsatra.common.android.utils.helper.HandyAsyncTaskEx;
import com.welsatra.common.android.utils.helper.ProcessHelper;
import com.welsatra.common.android.utils.helper.ThreadingPolicy;
import com.welsatra.common.android.utils.nstat.NStatHelper;
import com.welsatra.common.android.utils.util.AppConfigLoader;
import com.welsatra.common.android.utils.util.DeviceUtils;
import com.welsatra.common.android.utils.util.GraphicUtils;
import com.welsatra.common.android.utils.util.HandyStrictMode;
import com.welsatra.common.android.utils.util.LANHelper;
import com.facebook.stetho.Stetho;
import com.linecorp.b612.android.filter.gpuimage.util.LeakDebug;
import com.linecorp.b612.android.filter.oasis.FilterOasisParam;
import com.elbenix.kale.android.camera.shooting.sticker.FaceDetectorHolder;
import com.elbenix.kale.android.config.KaleConfig;
import com.navercorp.nelo2.android.NeloLog;
import com.navercorp.nelo2.android.ThriftFactory;
import com.squareup.otto.Subscribe;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import jp.naver.android.common.http.HandyHttpClientImpl;
import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;
import jp.naver.android.commons.nstat.NstatFactory;

public class CameraApplication extends MultiDexApplication {
    /**
     * Tag "njapp" matches LogTag.TAG, so both log under the same tag.
     */
    protected static final LogObject LOG = new LogObject("njapp");

    public static final String PAGE_TYPE = "androidapp.linecamera";
    public static final String APP_ID = "androidapp.linecamera";

    static final String APP_ID_FOR_UA = "androidapp.camera";
    private static final int NSTAT_VER = 1;

    static final String BETA_VERSION = "-BETA";
    /**
     * Set once in onCreate; getContext returns null for any caller that runs before onCreate.
     */
    private static Context context;
    /**
     * Only assigned when debug mode is on, so getAppConfig returns null in non-beta builds;
     * callers such as initOnMainProcess check AppConfig.isDebug() before touching it.
     */
    private static AppConfigLoader loader;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        // The tick comes before super.onCreate, so the logged "CameraApplication.onCreate"
        // duration covers the whole method, including Stetho setup.
        GlobalProfileHelper.INSTANCE.tick();
        super.onCreate();
        context = this;
        // The telephony helper is unlocked only when the phone-status permission is already
        // granted; otherwise it stays locked.
        if (PermissionHelper.checkOnlyPermission(context, PermissionHelper.Entry.PHONE_STATUS)) {
            TelephonyManagerHelper.INSTANCE.unlock();
        }
        // Registration lets the bus deliver ActivityStatus.FirstResumeOnApplication to onStatus
        // below.
        BusHolder.gBus.register(this);
        GalleryInitializer.init(this);
        // Must run before initOnMainProcess, because init is where AppConfig debug mode and the
        // loader are set, and initOnMainProcess reads both.
        init(this);
        initNelo();
        BeanPopulater.populate(this);
        initOnMainProcess();
        new CameraImageDownloaderInitializer().populateCameraImageDownloader(this);

        // Stetho is attached only after init has set debug mode, so release builds never
        // initialize it.
        if (AppConfig.isDebug()) {
            Stetho.initializeWithDefaults(this);
        }
        GlobalProfileHelper.INSTANCE.tock("CameraApplication.onCreate");
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onStatus(ActivityStatus.FirstResumeOnApplication firstResumeOnApplication) {
        if (AppConfig.isDebug()) {
            LOG.info("== ActivityStatus.FirstResumeOnApplication ==");
        }
        GalleryModel.getInstance().registerContentObserver();
        ShareAppLoader.instance().loadIfNotLoaded();
        GalleryModel.getInstance().loadIfNeeded();
        LANHelper.initialize(this);
        new LaunchLogHelper(this).send();

        ShopLoaderHelper.loadData();
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing MultiDex here, before onCreate, lets classes in secondary dex files load
        // during onCreate.
        MultiDex.install(this);
    }

    public static AppConfigLoader getAppConfig() {
        return loader;
    }

    /**
     * Static, so it takes any Context; the loader-dependent step runs first because every later
     * AppConfig.isDebug() check depends on it.
     */
    public static void init(Context context) {
        initLoaderDependentProperties(context);
        // NstatFactory is initialized only when the context can supply an application context.
        if (context.getApplicationContext() != null) {
            NstatFactory.init(context, PAGE_TYPE, APP_ID, APP_ID_FOR_UA, NSTAT_VER);
        }

        HandyHttpClientImpl.init(context, APP_ID_FOR_UA);
        if (AppConfig.isDebug()) {
            LOG.debug("user agent : " + HandyHttpClientImpl.userAgent);
        }

        // HandyHttpClientImpl.init 보다 나중에 실행되어야 한다.
        AndroidHttpClient.setUserAgent(HandyHttpClientImpl.userAgent);
        CustomToastHelper.setContext(context);
        ProcessHelper.setContext(context);
        PlatformUtils.setContext(context);

        GraphicUtils.setContext(context);
        DeviceUtils.setContext(context);
        // Logs basic memory info and the heap state under the label "init".
        MemoryProfileHelper.infoBasicMemoryInfo(context);
        MemoryProfileHelper.infoHeapMemoryInfo("init");

        StoragePathUtil.initCheckStoragePath(context);
        NStatHelper.initialize(context);
    }

    @SuppressWarnings("deprecation")
    private void initOnMainProcess() {
        // Main-process work: network receiver, billing setup and its async tier price fetch, then
        // GTM.
        NetworkStateReceiver.init(context);

        // 결제 info 가져오기
        BillingFacade.instance().init(this);
        BillingFacade.instance().fillMarketTierPriceAsync();

        sendGTMIfNecessary();

        // Short-circuit order matters: loader is null unless debug mode is on, so isDebug() must
        // be tested first.
        if (AppConfig.isDebug() && loader.getShowDebug()) {
            LOG.info("loader => " + loader.toString());
            Toast.makeText(this, loader.toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Release path sets only the preferences context, SimHelper and KaleConfig and then returns;
     * the debug path also enables strict mode and pushes each loader value into its consumer
     * before KaleConfig and the rest.
     */
    private static void initLoaderDependentProperties(Context context) {
        BasicPreferenceAsyncImpl.setContext(context);
        SimHelper.setContext(context);
        // Debug is true only for a beta version name; if the lookup throws, isBetaVersion returns
        // false and debug stays off.
        AppConfig.setDebug(isBetaVersion(context));
        if (!AppConfig.isDebug()) {
            KaleConfig.INSTANCE.init(context);
            return;
        }
        loader = new AppConfigLoader();
        HandyProfiler profiler = new HandyProfiler(LOG);
        HandyStrictMode.enableDefaults();

        ImageLogger.setLevel(loader.getImageLoggerLevel());

        AppConfig.setPhase(loader.getPhase());
        AppConfig.setNstatPhase(loader.getPhase());

        ServerTypeHelper.setServerType(loader.getApiServerType());
        LANHelper.setServerPhase(loader.getApiServerType().lanPhase);

        // Takes stamp, brush and my-stamp brush maxima in that order; the text history max is set
        // separately on TextHistoryDaoImpl.
        HistoryType.setHistoryMax(
                loader.getStampHistoryMax(),
                loader.getBrushHistoryMax(),
                loader.getMyStampBrushHistoryMax());

        TextHistoryDaoImpl.maxHistory = loader.getMyStampTextHistoryMax();

        AbuseCheckHelper.setInterval(loader.getAbuseCheckIntervalMs());

        HandyJsonClientWithCacheImpl.setEmulateSlowNetwork(loader.getEmulateSlowNetwork());

        FaceDetectorHolder.INSTANCE.setEnabled(loader.getFaceEnabled());
        FaceDetectorHolder.INSTANCE.setSwOnly(loader.getFaceSwOnly());

        FilterOasisParam.setDebug(loader.getFaceDebug());

        KaleConfig.INSTANCE.init(context);
        KaleConfig.INSTANCE.showDebug.onNext(loader.getFaceDebug());
        KaleConfig.INSTANCE.useDebugSticker = loader.getFaceDebug();

        LeakDebug.setDebug(loader.getShowDebug());

        TakeSurface.ViewEx.setDebug(loader.getShowDebug());
        BeautyCtrlImpl.setDebug(loader.getShowDebug());

        AdmobHelper.setAdConfig(loader.getAdConfig());

        // Replaces the SIM country ISO with the country of the stored preference locale and logs
        // both, e.g. "sim country emulated : (kr -> JP)".
        if (loader.getEmulateSimCountry()) {
            LOG.warn(String.format("sim country emulated : (%s -> %s)",
                    SimHelper.getCountryIso(),
                    BasicPreferenceAsyncImpl.instance().getLocale().locale.getCountry()));
            SimHelper.setEmulatedCoountryIso(
                    BasicPreferenceAsyncImpl.instance().getLocale().locale.getCountry());
        }

        if (AppConfig.isDebug()) {
            profiler.tockWithDebug("initLoaderDependentProperties");
        }
    }

    /**
     * Any exception, including a null versionName from the package manager, is logged and counts
     * as not beta.
     */
    private static boolean isBetaVersion(Context context) {
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName.contains(BETA_VERSION);
        } catch (Exception e) {
            LOG.warn(e);
            return false;
        }
    }

    private void initNelo() {
        SNOHelper.setContext(context);

        // Runs the command on LOCAL_IO_EXECUTOR; onResult reads the fields the background step
        // filled in, so NeloLog.init uses the computed id and version.
        new HandyAsyncTaskEx(new HandyAsyncCommandEx() {
            String projectAppId;
            String appVersionName;

            @Override
            public boolean executeExceptionSafely() throws Exception {
                projectAppId = LineCameraConst.NELO2_PROJECT_APP_ID_REAL;
                appVersionName = DeviceUtils.getAppVersionName();
                if (isBetaVersion(CameraApplication.this)) {
                    projectAppId = LineCameraConst.NELO2_PROJECT_APP_ID_BETA;
                    // Strips the beta suffix, e.g. "14.2.21-BETA" gives index 7 and becomes
                    // "14.2.21", so beta reports use the plain version with the beta project id.
                    int betaTag = appVersionName.indexOf(BETA_VERSION);
                    appVersionName = appVersionName.substring(0, betaTag);
                }

                // NeloLog.init 전에 SNO를 미리 초기화해 둔다.
                SNOHelper.getSNO();

                return true;
            }

            @Override
            public void onResult(boolean result, Exception exception) {
                // onResult ignores result and exception, so NeloLog.init runs even after a failed
                // background step, using whatever the fields held at that point. The server host
                // comes from the "nelo.server" system property, falling back to
                // NELO2_REPORT_SERVER.
                NeloLog.init(CameraApplication.this,
                        System.getProperty(LineCameraConst.NELO2_REPORT_SERVER_PROPERTY, LineCameraConst.NELO2_REPORT_SERVER),
                        new ThriftFactory(),
                        projectAppId,
                        appVersionName,
                        SNOHelper.getSNO());
                // English symbols give a comma grouping regardless of device locale, e.g.
                // 268435456 becomes "268,435,456".
                NeloLog.putCustomMessage("MaxMemory", new DecimalFormat("#,###", new DecimalFormatSymbols(Locale.ENGLISH)).format(Runtime.getRuntime().maxMemory()));
                NeloLog.putCustomMessage("Device", Build.DEVICE);
            }
        }).executeOnExecutor(ThreadingPolicy.LOCAL_IO_EXECUTOR, new Void[0]);
    }

    private void sendGTMIfNecessary() {
        GTMHelper.initGTM(this);

        // The flag is cleared on the first pass, so the debug line appears once until the
        // preference is set true again.
        if (GTMPreference.instance().isNeedToSendGTM()) {
            LOG.debug("install log sending");
            GTMPreference.instance().putNeedToSendGTM(false);
        }
    }
}
