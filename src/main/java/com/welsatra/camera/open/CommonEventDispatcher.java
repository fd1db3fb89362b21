/*
 * Routes entry-activity events for a single shared dispatcher instance. onProxyActivityCreated
 * rejects a duplicate entry activity using the task-root, scheme and action checks, and otherwise
 * calls onEntryActivityStarted. Once per process, that step schedules the delayed nnb launch log
 * and push registration. onEntryActivityReady chooses between the welcome screen and notices plus
 * migration.
 */
package com.welsatra.camera.open;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;

import com.welsatra.camera.open.activity.etc.WelcomeActivity;
import com.welsatra.camera.open.common.helper.DelayedRunner;
import com.welsatra.camera.open.common.migration.MigrationHelper;
import com.welsatra.camera.open.common.preference.AppPreferenceAsyncImpl;
import com.welsatra.camera.open.common.push.PushRegisterEx;
import com.welsatra.camera.open.resource.helper.AppServerLogHelper;
import com.welsatra.camera.open.settings.activity.SettingsMainActivity;
import com.welsatra.common.android.billing.commons.StringUtils;
import com.welsatra.common.android.utils.helper.HandyExecutor;
import com.welsatra.common.android.utils.util.LANHelper;

import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;
import jp.naver.android.commons.nstat.ValueStore;

public class CommonEventDispatcher {
    protected static final LogObject LOG = new LogObject("EventDispatcher");
    /**
     * Delay in milliseconds before the nnb log and push registration run.
     */
    static final int PUSH_DELAY = 3000;
    public static final String PARAM_REENTRY_IMAGE_DECO = "reentryImageDeco";
    public static final String PARAM_CAPTION = "caption";
    /**
     * An intent whose data scheme is one of these is never treated as a duplicate launch.
     */
    static final String[] SCHEMES = {"linecamera", "aillis"};
    private static CommonEventDispatcher instance = new CommonEventDispatcher();

    /**
     * Static, so the delayed work is scheduled at most once per process, not once per activity.
     */
    static boolean initialized = false;

    public static CommonEventDispatcher instance() {
        return instance;
    }

    /**
     * The welcome screen gets the tab to open; once it has been shown, notices and migration run
     * instead.
     */
    public void onEntryActivityReady(Context context, int tab) {
        if (!AppPreferenceAsyncImpl.instance().isWelcomeShown()) {
            WelcomeActivity.startActivity(context, tab);
        } else {
            LANHelper.showNoticesOnlyOnce();
            MigrationHelper.runMigrationIfNeeded(context);
        }
    }

    public void onEntryActivityStarted(final Context context) {
        if (!initialized) {
            DelayedRunner.runDelayed(new Runnable() {
                @Override
                public void run() {
                    HandyExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Reading the value runs on the executor; an empty or null nnb sends
                            // nothing.
                            String nnb = ValueStore.getNNB(context);
                            if (StringUtils.isEmpty(nnb)) {
                                return;
                            }

                            AppServerLogHelper.getInstance().sendLog(AppServerLogHelper.LogType.LAUNCH_BCOOKIE, nnb);
                        }
                    });
                    // Push registration still runs when nnb is empty, because the early return
                    // only leaves the inner runnable.
                    PushRegisterEx.instance().registerAsyncIfNecessary();
                }
            }, PUSH_DELAY);
            // Set immediately, not when the delayed task runs, so calls made during the 3000 ms
            // wait schedule nothing more.
            initialized = true;
        }
    }

    public void onClickSettingsBtn(Context context) {
        context.startActivity(new Intent(context, SettingsMainActivity.class));
    }

    /**
     * Delegates with tab 0.
     */
    public void onEntryActivityReady(Context context) {
        onEntryActivityReady(context, 0);
    }

    /**
     * True only for a non-root activity whose scheme is not listed, whose action is neither a
     * still-image camera nor a capture request, and is non-null. Example: non-root with
     * ACTION_MAIN gives true; the same with scheme "aillis" gives false.
     */
    private boolean isActivityMultiInstanced(Activity entryActivity) {
        Intent intent = entryActivity.getIntent();
        boolean result = false;
        try {
            // 태스크 루트가 아니고 스킴/촬영 요청이 아닌 액션으로 진입한 경우만 중복으로 판단한다.
            if (!entryActivity.isTaskRoot()) {
                for (String scheme : SCHEMES) {
                    if (scheme.equals(intent.getScheme())) {
                        return false;
                    }
                }
                if (MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA.equals(intent.getAction())) {
                    return false;
                }
                if (isCaptureRequested(intent.getAction())) {
                    return false;
                }
                // A non-root activity with a null action is not counted as a duplicate.
                if (intent.getAction() != null) {
                    result = true;
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            // Any exception while checking allows the activity to proceed.
            LOG.warn(e);
            return false;
        } finally {
            // result is set true on the duplicate path, so the debug log matches the value
            // returned.
            if (AppConfig.isDebug()) {
                LOG.info(String.format("isActivityMultiInstanced  => %s  (isTaskRoot : %s, action : %s, scheme : %s)",
                        result, entryActivity.isTaskRoot(), intent.getAction(), intent.getScheme()));
            }
        }
    }

    public boolean onProxyActivityCreated(Activity activity) {
        LOG.debug("onProxyActivityCreated BEGIN");
        // A duplicate finishes itself and returns false without running the startup scheduling.
        if (isActivityMultiInstanced(activity)) {
            LOG.warn("Proxy has been duplicated.");
            activity.finish();
            return false;
        }
        onEntryActivityStarted(activity);
        LOG.debug("onProxyActivityCreated END");
        return true;
    }

    /**
     * A null action matches neither constant and returns false.
     */
    public boolean isCaptureRequested(String action) {
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(action)) {
            return true;
        }
        if (LineCameraConst.ACTION_IMAGE_CAPTURE.equals(action)) {
            return true;
        }
        return false;
    }
}
