/*
 * Wires the app's shared services from one Context. It hands the context to the database container
 * first, registers four service implementations in the shared BeanContainer under their interface
 * types, then passes the same context to many static preference and utility holders. The migration
 * check and the GTM preference update run last, after every setContext call, and a debug build
 * finally logs the device memory strategy.
 */
package com.welsatra.camera.open.resource.helper;

import android.content.Context;

import com.welsatra.camera.open.common.controller.SchemeDispatcher;
import com.welsatra.camera.open.common.db.DBContainer;
import com.welsatra.camera.open.common.gtm.GTMPreference;
import com.welsatra.camera.open.common.helper.NewMarkHelper;
import com.welsatra.camera.open.common.migration.MigrationHelper;
import com.welsatra.camera.open.common.migration.MigrationPreference;
import com.welsatra.camera.open.common.preference.AppPreferenceAsyncImpl;
import com.welsatra.camera.open.common.preference.BeautyTooltipPreferenceAsyncImpl;
import com.welsatra.camera.open.common.preference.CameraPreferenceAsyncImpl;
import com.welsatra.camera.open.common.preference.CameraStatePreferenceAsyncImpl;
import com.welsatra.camera.open.common.preference.EditPreferenceAsyncImpl;
import com.welsatra.camera.open.common.preference.FilterPreferenceAsyncImpl;
import com.welsatra.camera.open.common.preference.GalleryPreference;
import com.welsatra.camera.open.common.preference.SavePreferenceAsyncImpl;
import com.welsatra.camera.open.common.preference.TooltipPreferenceAsyncImpl;
import com.welsatra.camera.open.common.push.PushRegisterEx;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.strategy.DeviceStrategy;
import com.welsatra.camera.open.common.util.LocationUtil;
import com.welsatra.camera.open.edit.controller.newmark.NewmarkPreferences;
import com.welsatra.camera.open.resource.ShopMigrationPreference;
import com.welsatra.camera.open.resource.bo.FontOverviewBo;
import com.welsatra.camera.open.resource.bo.FontOverviewBoImpl;
import com.welsatra.camera.open.resource.net.EtagPreference;
import com.welsatra.camera.open.resource.net.JsonWithEtagCacher;
import com.welsatra.camera.open.resource.net.JsonWithEtagCacherImpl;
import com.welsatra.camera.open.resource.net.SuffixedUrlBuilder;
import com.welsatra.camera.open.resource.service.FontDownloadService;
import com.welsatra.camera.open.resource.service.FontDownloadServiceImpl;
import com.welsatra.camera.open.share.helper.ShareAppLoader;
import com.welsatra.common.android.utils.model.DeviceInfo;
import com.welsatra.common.android.utils.util.NetworkUtils;
import com.welsatra.common.android.utils.util.ResourceUtil;

import jp.naver.android.common.container.BeanContainer;
import jp.naver.android.common.container.BeanContainerImpl;
import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;

/**
 * registers beans to BeanContainer and hands the context to helpers
 *
 */
public class BeanPopulater {
    /**
     * Static shared container; registrations made here are visible to every other caller of
     * BeanContainerImpl.instance().
     */
    static BeanContainer container = BeanContainerImpl.instance();
    protected static final LogObject LOG = new LogObject("njapp");

    public static void populate(Context context) {
        if (AppConfig.isDebug()) {
            LOG.info("== BeanPopulater.populate");
        }
        // The database container receives the context before any bean below is constructed.
        DBContainer.setContext(context);

        // Beans are keyed by interface class, so lookups by FontOverviewBo, EtagPreference,
        // JsonWithEtagCacher or FontDownloadService get these instances.
        container.registerBean(FontOverviewBo.class, new FontOverviewBoImpl());

        // This one EtagPreference instance is both registered and handed to the cacher, so both
        // work on the same stored ETags.
        EtagPreference etagPreference = new EtagPreference(context);
        container.registerBean(EtagPreference.class, etagPreference);

        JsonWithEtagCacherImpl jsonWithEtagCacher = new JsonWithEtagCacherImpl(etagPreference);
        // Cached JSON is kept under the "/json" top directory of the cacher.
        jsonWithEtagCacher.setTopCacheDir("/json");
        container.registerBean(JsonWithEtagCacher.class, jsonWithEtagCacher);
        container.registerBean(FontDownloadService.class, new FontDownloadServiceImpl(context));
        // From here on each static holder is given the same context object passed to populate.
        SchemeDispatcher.setContext(context);
        ResType.setContext(context);
        AppPreferenceAsyncImpl.setContext(context);
        CameraPreferenceAsyncImpl.setContext(context);
        SavePreferenceAsyncImpl.setContext(context);
        EditPreferenceAsyncImpl.setContext(context);
        FilterPreferenceAsyncImpl.setContext(context);
        TooltipPreferenceAsyncImpl.setContext(context);
        BeautyTooltipPreferenceAsyncImpl.setContext(context);
        CameraStatePreferenceAsyncImpl.setContext(context);

        SuffixedUrlBuilder.setContext(context);
        LocationUtil.setContext(context);
        NetworkUtils.setContext(context);
        PushRegisterEx.setContext(context);
        NewMarkHelper.setContext(context);
        DeviceInfo.setContext(context);
        // ResourceUtil receives only the Resources taken from the context, not the context itself.
        ResourceUtil.setResources(context.getResources());

        ShareAppLoader.setContext(context);
        GalleryPreference.setContext(context);
        MigrationPreference.setContext(context);
        ShopMigrationPreference.setContext(context);
        GTMPreference.setContext(context);
        NewmarkPreferences.setContext(context);

        // Runs after every preference holder, MigrationPreference included, has been given its
        // context.
        MigrationHelper.checkMigration();
        // Likewise placed after GTMPreference.setContext, so the check runs with the context
        // already set.
        GTMPreference.checkAndUpdate();

        if (AppConfig.isDebug()) {
            // Logs the chosen DeviceStrategy in debug builds only.
            LOG.info("MemoryStrategy = " + DeviceStrategy.strategy);
        }
    }

}
