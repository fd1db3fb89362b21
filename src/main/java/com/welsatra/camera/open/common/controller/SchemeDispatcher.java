/*
 * Turns an incoming app link into an activity launch. A url is accepted when it starts with one of
 * the known scheme or host prefixes. process strips that prefix, picks the first SchemeType whose
 * sub-path prefix matches what remains, and lets that type build the Intent. Before that, process
 * may launch ProxyActivity when no task of this app is running from another entry; if the caller
 * asked for a new task, the scheme Intent then follows after a fixed delay. The running-task
 * checks read the static context from setContext, so setContext must be called first.
 */
package com.welsatra.camera.open.common.controller;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.welsatra.camera.open.CommonEventDispatcher;
import com.welsatra.camera.open.activity.AbstractShopSectionDetailActivity;
import com.welsatra.camera.open.activity.CameraActivity;
import com.welsatra.camera.open.activity.EditActivity;
import com.welsatra.camera.open.activity.FrameShopSectionDetailActivity;
import com.welsatra.camera.open.activity.FrameShopSectionOrderActivity;
import com.welsatra.camera.open.activity.ProxyActivity;
import com.welsatra.camera.open.activity.SchemeActivity;
import com.welsatra.camera.open.activity.StampShopSectionDetailActivity;
import com.welsatra.camera.open.activity.StampShopSectionOrderActivity;
import com.welsatra.camera.open.activity.TextFontDownloadDetailActivity;
import com.welsatra.camera.open.activity.param.CameraParam;
import com.welsatra.camera.open.activity.param.SectionDetailParam;
import com.welsatra.camera.open.common.model.CameraLaunchType;
import com.welsatra.camera.open.common.model.EditMode;
import com.welsatra.camera.open.common.model.ResourceType;
import com.welsatra.camera.open.common.util.MainHandler;
import com.welsatra.camera.open.shop.ShopActivity;

import java.util.List;

import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;
import jp.naver.android.commons.lang.StringUtils;

public class SchemeDispatcher {
    static final LogObject LOG = new LogObject("Scheme");

    static final String[] schemePrefixArray = new String[] {
        "aillis://",
        "linecamera://",
        "http://photo-app.example/app/",
        "http://photo-app-beta.example/app/",
        "http://snap-app.example/app/",
        "http://snap-app-beta.example/app/"
    };


    Handler handler = MainHandler.handler;
    /**
     * Milliseconds between starting ProxyActivity in a new task and starting the scheme activity;
     * process uses it only on that path.
     */
    static final int DELAY_FOR_NEW_TASK = 500;

    /**
     * Each constant pairs a sub-path prefix with the Intent it builds. findSchemeTypeBySubPath
     * tries them in declaration order, so DEFAULT, whose empty prefix matches any path, has to
     * stay last.
     */
    public static enum SchemeType{
        STAMP_DETAIL("stamp/detail/") {
            @Override
            Intent buildIntentByParam(Context context, String param) {
                // The remainder after the prefix must be a plain integer id: for stamp/detail/123,
                // getParam gives 123. Any other text makes parseInt throw. runScheme catches and
                // logs that, and nothing is started.
                SectionDetailParam schemeParam = new SectionDetailParam(ResourceType.STAMP, Integer.parseInt(param));
                schemeParam.setAbleToForwardResultToShop(false);
                AbstractShopSectionDetailActivity.sendLog(schemeParam);
                Intent intent = AbstractShopSectionDetailActivity.createIntent(context,
                        schemeParam, StampShopSectionDetailActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                return intent;

            }
        },
        STAMP_SHOP("stamp/shop/") {
            @Override
            Intent buildIntentByParam(Context context, String param) {
                Intent intent = new Intent(context, ShopActivity.class);
                intent.putExtra("keyAction", "linecamera://" + subPathPrefix + param);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                return intent;
            }
        },
        STAMP_MY("my/stamp") {
            @Override
            Intent buildIntentByParam(Context context, String param) {
                Intent intent = new Intent(context, StampShopSectionOrderActivity.class);
                // The param is ignored here; the order screen receives only the resource type, by
                // name.
                intent.putExtra("resourceType", ResourceType.STAMP.name());
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                return intent;
            }
        },
        FRAME_DETAIL("frame/detail/") {
            @Override
            Intent buildIntentByParam(Context context, String param) {
                SectionDetailParam schemeParam = new SectionDetailParam(ResourceType.FRAME, Integer.parseInt(param));
                schemeParam.setAbleToForwardResultToShop(false);
                AbstractShopSectionDetailActivity.sendLog(schemeParam);
                Intent intent = AbstractShopSectionDetailActivity.createIntent(context,
                        schemeParam, FrameShopSectionDetailActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                return intent;
            }
        },
        FRAME_SHOP("frame/shop/") {
            @Override
            Intent buildIntentByParam(Context context, String param) {
                Intent intent = new Intent(context, ShopActivity.class);
                intent.putExtra("keyAction", "linecamera://" + subPathPrefix + param);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                return intent;
            }
        },
        FRAME_MY("my/frame") {
            @Override
            Intent buildIntentByParam(Context context, String param) {
                Intent intent = new Intent(context, FrameShopSectionOrderActivity.class);
                intent.putExtra("resourceType", ResourceType.FRAME.name());
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                return intent;
            }
        },
        FONT_DETAIL("font/detail/") {
            @Override
            Intent buildIntentByParam(Context context, String param) {
                Intent intent = new Intent(context, TextFontDownloadDetailActivity.class);
                // The id is parsed as a long, so a non-numeric param fails here the same way as in
                // the detail types.
                intent.putExtra("paramLocaledFontId",
                        Long.parseLong(param));
                intent.putExtra("paramDecoEditType", EditMode.EDIT);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                return intent;
            }
        },
        CAMERA("camera") {
            @Override
            Intent buildIntentByParam(Context context, String param) {
                // The param is forwarded unparsed and untyped, so for the sub-path camera/abc the
                // camera screen receives /abc.
                CameraParam cameraParam = new CameraParam.Builder().cameraLaunchType(CameraLaunchType.HOME)
                        .schemeParam(param)
                        .build();
                Intent intent = new Intent(context, CameraActivity.class);
                intent.putExtra("camera", cameraParam);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                return intent;
            }
        },
        DEFAULT("") {
            @Override
            Intent buildIntentByParam(Context context, String param) {
                // Chosen for any sub-path no other type matches, an empty one included. It opens
                // the launcher entry and ignores the param.
                Intent intent = new Intent(context, ProxyActivity.class);
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                return intent;
            }
        };

        public final String subPathPrefix;
        SchemeType(String subPathPrefix) {
            this.subPathPrefix = subPathPrefix;
        }
        abstract Intent buildIntentByParam(Context context, String param);
        /**
         * Cuts this type's prefix off and trims whitespace, and returns null when
         * StringUtils.isEmpty reports the sub-path empty. In process the type was chosen because
         * the sub-path starts with this prefix, so the substring index is in range.
         */
        String getParam(String subPath) {
            if (StringUtils.isEmpty(subPath)) {
                return null;
            } else {
                return subPath.substring(subPathPrefix.length()).trim();
            }
        }
        /**
         * Logs the type and param in debug builds, then hands off to the constant's own builder.
         */
        Intent buildIntent(Context context, String subPath) {
            String param = getParam(subPath);
            if (AppConfig.isDebug()) {
                LOG.info(String.format("SchemeType.buildIntent (%s, %s)", this, param));
            }
            return buildIntentByParam(context, param);
        }
        public String getSubPath() {
            return subPathPrefix;
        }
        /**
         * Returns the first constant, in declaration order, whose prefix starts the sub-path. For
         * example, my/frame matches FRAME_MY before reaching DEFAULT.
         */
        public static SchemeType findSchemeTypeBySubPath(String subPath) {
            for (SchemeType schemeType : values()) {
                if (subPath.startsWith(schemeType.subPathPrefix)) {
                    return schemeType;
                }
            }
            return DEFAULT;
        }
    }

    public static SchemeDispatcher getInstance() {
        return instance;
    }

    /**
     * Application-wide context used by the running-task checks. The method parameters named
     * context shadow it, and they are not used for those checks.
     */
    private static Context context;
    public static void setContext(Context context) {
        SchemeDispatcher.context = context;
    }

    /**
     * Eagerly created singleton returned by getInstance; the private constructor stops other code
     * from creating more.
     */
    private static SchemeDispatcher instance = new SchemeDispatcher();
    private SchemeDispatcher() {
    }

    /**
     * True when the url starts with any entry of schemePrefixArray; empty input is rejected before
     * the loop.
     */
    public boolean isLineCameraScheme(String srcUrl) {
        if (StringUtils.isEmpty(srcUrl)) {
            return false;
        }

        for (String schemePrefix : schemePrefixArray) {
            if (srcUrl.startsWith(schemePrefix)) {
                return true;
            }
        }

        return false;
    }



    public void process(Context context, String url) {
        process(context, url, false);
    }

    /**
     * When newTask is true, FLAG_ACTIVITY_NEW_TASK goes on every Intent this call starts,
     * ProxyActivity included.
     */
    public void process(final Context context, String url, boolean newTask) {
        int flags = newTask ? Intent.FLAG_ACTIVITY_NEW_TASK : 0;
        try
        {
            if (AppConfig.isDebug()) {
                LOG.info(String.format("SchemeDispatcher.process (%s, %s)", url, newTask));
            }

            final String subPath = getSubPath(url);
            final SchemeType type = SchemeType.findSchemeTypeBySubPath(subPath);
            final int flagsForIntent = flags;
            // If ProxyActivity was just started and newTask is set, runScheme is posted
            // DELAY_FOR_NEW_TASK ms later on the handler. Otherwise runScheme runs at once,
            // including when ProxyActivity was started without newTask.
            if (launchMainIfNotLoaded(context, type, flags) && newTask) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runScheme(context, subPath, type, flagsForIntent);
                    }
                }, DELAY_FOR_NEW_TASK);
            } else {
                runScheme(context, subPath, type, flagsForIntent);
            }
        } catch (Exception e) {
            // Failures from reading the url or starting ProxyActivity are logged and swallowed.
            // The delayed runScheme has its own catch because it runs outside this try.
            LOG.warn("SchemeDispatcher.process error - ", e);
        }
    }

    /**
     * Returns the url minus its recognised prefix, or the whole url when none matches. A bare url
     * still reaches a specific type when it starts with a sub-path prefix: camera?x=1 with no
     * scheme goes to CAMERA. A null url throws here.
     */
    private String getSubPath(String url) {
        String subPath = url;

        // strip the matching scheme/host prefix from the original url
        for (String schemePrefix : schemePrefixArray) {
            if (url.startsWith(schemePrefix)) {
                subPath = url.substring(schemePrefix.length());
            }
        }

        return subPath;
    }

    /**
     * The caller's flags are added on top of those the SchemeType set, and CommonEventDispatcher
     * is then told which flags were used. If building or starting throws, the exception is logged
     * and that notification is skipped.
     */
    private void runScheme(Context context, String subPath, SchemeType type, int flags) {
        try {

            if (AppConfig.isDebug()) {
                LOG.info(String.format("SchemeDispatcher.runScheme (%s, %s)", subPath, type));
            }

            Intent intent = type.buildIntent(context, subPath);
            intent.addFlags(flags);
            context.startActivity(intent);
            CommonEventDispatcher.instance().onEntryActivityReady(context, flags);
        } catch (Exception e) {
            LOG.warn(e);
        }
    }

    /**
     * Starts ProxyActivity as a launcher Intent with the caller's flags when needToLaunchMain says
     * so, and reports whether it did; process uses the answer to decide on the delay.
     */
    private boolean launchMainIfNotLoaded(Context context,
                                          SchemeType type,
                                          int flags) {
        if (!needToLaunchMain(type)) {
            return false;
        };

        if (AppConfig.isDebug()) {
            LOG.info("SchemeDispatcher.launchMain");
        }

        Intent intent = new Intent(context, ProxyActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(flags);
        context.startActivity(intent);

        return true;
    }

    // false when a task of this app is already running from an entry other than SchemeActivity
    private boolean needToLaunchMain(SchemeType type) {
        // DEFAULT builds the same ProxyActivity launcher Intent itself, so no separate launch is
        // made for it.
        if (SchemeType.DEFAULT.equals(type)) {
            return false;
        }
        try {
            // Uses the static context, not the one passed to process. If setContext was never
            // called, this throws and the catch below makes the method return true.
            ComponentName thisAppScheme = new ComponentName(context, SchemeActivity.class);
            ActivityManager amgr = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            // Looks at up to 30 tasks. A task whose base activity belongs to this package but is
            // not SchemeActivity means the app is already loaded. Tasks rooted at SchemeActivity
            // or in other packages are skipped, so when none qualifies the method returns true.
            List<ActivityManager.RunningTaskInfo> tasks = amgr.getRunningTasks(30);
            for(ActivityManager.RunningTaskInfo runningTask : tasks) {
                ComponentName baseActivity = runningTask.baseActivity;
                if (baseActivity.getPackageName().equals(context.getPackageName())) {
                    if (!baseActivity.equals(thisAppScheme)) {
                        if (AppConfig.isDebug()) {
                            LOG.info("SchemeDispatcher.needToLaunchMain return false => " + baseActivity.getShortClassName());
                        }
                        return false;
                    }
                }
            }

        }
        catch(Exception ignore) {
        }
        return true;
    }

    /**
     * True when some running task of this app has EditActivity or CameraActivity on top. The
     * component names are built before the try, so an unset context throws out of the method;
     * errors while reading tasks yield false.
     */
    static boolean needToLaunchShopForEdit() {
        ComponentName thisAppEditActivity = new ComponentName(context, EditActivity.class);
        ComponentName thisAppCameraActivity = new ComponentName(context, CameraActivity.class);
        ComponentName[] topComponentNames = new ComponentName[] {
                thisAppEditActivity,
                thisAppCameraActivity
        };

        try {
            ActivityManager amgr = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = amgr.getRunningTasks(30);
            for(ActivityManager.RunningTaskInfo runningTask : tasks) {
                ComponentName topActivity = runningTask.topActivity;
                if (topActivity.getPackageName().equals(context.getPackageName())) {
                    if (isActivityInCompoenentNames(topActivity, topComponentNames)) {
                        return true;
                    }
                }
            }
        } catch (Exception ignore) {
        }
        return false;
    }

    /**
     * Compares with ComponentName equality, which checks both package and class name; an empty
     * array gives false.
     */
    static boolean isActivityInCompoenentNames(ComponentName comp, ComponentName[] componentNames) {
        for (ComponentName componentName : componentNames) {
            if (comp.equals(componentName)) {
                return true;
            }
        }
        return false;
    }


}
