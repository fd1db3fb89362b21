/*
 * TabActivity base that forwards onCreate, pause, resume, stop, state restore and save, and
 * destroy to a BaseActivityHelper created with false as its second argument. The helper call
 * follows super in every callback except onDestroy, where the helper runs first and super after
 * it.
 */
package com.welsatra.camera.open.activity;

import android.app.TabActivity;
import android.os.Bundle;

import com.welsatra.camera.open.common.helper.BaseActivityHelper;

public class BaseTabActivity extends TabActivity {

    /**
     * The field initializer runs during construction, before onCreate, so the helper exists for
     * every callback below.
     */
    private BaseActivityHelper baseActivityHelper = new BaseActivityHelper(this, false);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        baseActivityHelper.onCreate();
    }

    @Override
    protected void onPause() {
        super.onPause();
        baseActivityHelper.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        baseActivityHelper.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        baseActivityHelper.onStop();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        baseActivityHelper.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        baseActivityHelper.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        baseActivityHelper.onDestroy();
        super.onDestroy();
    }
}
