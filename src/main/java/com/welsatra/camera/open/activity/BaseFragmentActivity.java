/*
 * Base FragmentActivity that hands its lifecycle callbacks to a BaseActivityHelper and logs
 * lifecycle events when AppConfig.isDebug() is true. The helper is built in onCreate from the
 * result of useDownloadBroadcastHelper(), and every later forwarded callback (resume, pause, stop,
 * state save and restore, updateLocale) relies on that field already being set. A destroyed flag,
 * set at the start of onDestroy, backs isDestroyed for DestroyedAware callers.
 */
package com.welsatra.camera.open.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.welsatra.camera.open.common.attribute.DestroyedAware;
import com.welsatra.camera.open.common.attribute.ViewFindableById;
import com.welsatra.camera.open.common.helper.BaseActivityHelper;
import com.welsatra.common.android.image.HandyProfiler;

import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;

/**
 * 共通 activity class
 */
public class BaseFragmentActivity extends FragmentActivity implements ViewFindableById, DestroyedAware {
    public static final LogObject LOG = new LogObject("_activity");

    BaseActivityHelper baseActivityHelper;

    boolean destroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built here, after super.onCreate, rather than in a field initializer:
        // useDownloadBroadcastHelper() is overridable, and only here does a subclass override see
        // its own fields already initialized.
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
        // Created before inflation and reported after it, so what tockWithInfo logs spans the
        // super.setContentView call.
        HandyProfiler debugProfiler = new HandyProfiler(LOG);

        super.setContentView(layoutResID);

        if (AppConfig.isDebug()) {
            debugProfiler.tockWithInfo("=== setContentView " + this);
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
    public boolean isDestroyed() {
        return destroyed;
    }

    @Override
    protected void onDestroy() {
        // Set before super.onDestroy so isDestroyed already returns true even if the superclass
        // throws; any such exception is logged as a warning and not rethrown.
        destroyed = true;

        try {
            super.onDestroy();
            if (AppConfig.isDebug()) {
                LOG.info("=== onDestroy " + this);
            }
        } catch (Exception e) {
            LOG.warn(e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        baseActivityHelper.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        baseActivityHelper.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Unlike the other forwards here, the helper writes into outState before super saves its
        // own state.
        baseActivityHelper.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(final int reqesetCode, final int resultCode, final Intent data) {
        super.onActivityResult(reqesetCode, resultCode, data);
        if (AppConfig.isDebug()) {
            LOG.info(String.format("=== onActivityResult (reqesetCode = %d, resultCode = %d, data = %s)",
                    reqesetCode,
                    resultCode,
                    data));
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
        // Calls finish directly instead of super.onBackPressed, so the default FragmentActivity
        // back handling, such as popping the fragment back stack, does not run.
        finish();
    }

    /**
     * Read once in onCreate and passed to the helper constructor; subclasses return false to turn
     * it off.
     */
    protected boolean useDownloadBroadcastHelper() {
        return true;
    }
}
