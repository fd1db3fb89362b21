/*
 * Common base for the app's activities. It creates a BaseActivityHelper in onCreate and forwards
 * the resume, pause, stop and instance-state callbacks to it. It logs lifecycle steps and
 * setContentView timing when AppConfig reports a debug build, and it keeps its own destroyed flag.
 * Subclasses must call super.onCreate first, since the helper that the later callbacks use is
 * built there.
 */
package com.welsatra.camera.open.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welsatra.camera.open.common.attribute.DestroyedAware;
import com.welsatra.camera.open.common.attribute.ViewFindableById;
import com.welsatra.camera.open.common.helper.BaseActivityHelper;
import com.welsatra.common.android.image.HandyProfiler;

import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;

public class BaseActivity extends Activity implements ViewFindableById, DestroyedAware {

    public static final LogObject LOG = new LogObject("_activity");

    /**
     * Null until onCreate, and every forwarding callback relies on it being set by then.
     */
    BaseActivityHelper baseActivityHelper;

    private boolean destroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The second argument comes from useDownloadBroadcastHelper, which subclasses override to
        // pass false.
        baseActivityHelper = new BaseActivityHelper(this, useDownloadBroadcastHelper());
        baseActivityHelper.onCreate();

    }

    @Override
    public void finish() {
        if (AppConfig.isDebug()) {
            LOG.info("=== finish " + this);
        }
        super.finish();
    }

    @Override
    public void setContentView(int layoutResID) {
        // The profiler starts before inflation so that tockWithInfo measures setContentView. It is
        // built in every build but only logged in debug.
        HandyProfiler profiler = new HandyProfiler(LOG);
        super.setContentView(layoutResID);
        if (AppConfig.isDebug()) {
            profiler.tockWithInfo("=== setContentView " + this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        baseActivityHelper.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (AppConfig.isDebug()) {
            LOG.debug("=== onStart " + this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        baseActivityHelper.onStop();
    }

    @Override
    protected void onDestroy() {
        // Set before super.onDestroy so that isDestroyed already reports true during the rest of
        // teardown.
        this.destroyed = true;
        super.onDestroy();
        if (AppConfig.isDebug()) {
            LOG.info("=== onDestroy " + this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        baseActivityHelper.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The helper sees the saved state before the framework restores the views. Saving likewise
        // calls the helper before super.
        baseActivityHelper.onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        baseActivityHelper.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (AppConfig.isDebug()) {
            LOG.info(String.format("=== onActivityResult (reqesetCode = %d, resultCode = %d, data = %s)", requestCode, resultCode, data));
        }
    }

    protected void updateLocale() {
        baseActivityHelper.updateLocale();
    }

    @Override
    public void onBackPressed() {
        if (AppConfig.isDebug()) {
            LOG.debug("=== onBackPressed " + this);
        }

        // Calls finish directly instead of super.onBackPressed.
        finish();
    }

    /**
     * Reports the flag set in onDestroy rather than the platform's own state, so it gives the same
     * answer on every API level.
     */
    @Override
    public boolean isDestroyed() {
        return destroyed;
    }

    protected boolean useDownloadBroadcastHelper() {
        return true;
    }

}
