/*
 * The launcher entry: it makes sure the application object is set up, checks the phone-status
 * permission, then forwards to the home screen or the camera and finishes itself. onCreate and
 * onNewIntent both end in runHome, which picks the target from the stored use-home flag. On a
 * fresh start that is not a return from sharing, the camera state is reset, except for the camera
 * ids.
 */
package com.welsatra.camera.open.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welsatra.camera.open.CameraApplication;
import com.welsatra.camera.open.CommonEventDispatcher;
import com.welsatra.camera.open.activity.param.CameraParam;
import com.welsatra.camera.open.common.model.CameraLaunchType;
import com.welsatra.camera.open.common.preference.BasicPreferenceAsyncImpl;
import com.welsatra.camera.open.common.preference.CameraStatePreferenceAsyncImpl;
import com.welsatra.camera.open.common.util.ELog;
import com.welsatra.camera.open.common.util.PermissionHelper;
import com.welsatra.common.android.utils.tune.TuneLogger;

import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;

public class ProxyActivity extends Activity {
    public static final LogObject LOG = new LogObject("njapp");

    public static final String PARAM_BACK_FROM_SHARE = "backFromShare";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // When no application context is set yet, a CameraApplication is created, attached to the
        // application context and initialized by hand before anything else in this method runs.
        if (CameraApplication.getContext() == null) {
            ELog.e("CameraApplication.getContext() == null");

            CameraApplication application = new CameraApplication();
            application.attachBaseContext(getApplicationContext());
            application.onCreate();
        }

        super.onCreate(savedInstanceState);

        // The dispatcher can stop startup. Returning here skips the permission check, the
        // camera-state reset and routing.
        if (!CommonEventDispatcher.instance().onProxyActivityCreated(this)) {
        	return;
        }
        // Without the phone-status permission the app can't run: PermissionActivity asks for it.
        if (!PermissionHelper.checkOnlyPermission(this, PermissionHelper.Entry.PHONE_STATUS)) {
            startActivity(new Intent(this, PermissionActivity.class));
            finish();
            return;
        }
        TuneLogger.INSTACE.init(this);

        // A null savedInstanceState means a fresh start rather than a recreation.
        // PARAM_BACK_FROM_SHARE reads as false when the extra is absent.
        if (savedInstanceState == null && !getIntent().getBooleanExtra(PARAM_BACK_FROM_SHARE, false)) {
            CameraStatePreferenceAsyncImpl.instance().resetExceptCameraIds();
        }



        runHome();


    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if(AppConfig.isDebug()) {
            LOG.info("ProxyActivity.onNewIntent: " + intent);
        }

        runHome();
    }

    /**
     * The use-home flag picks HomeActivity. Otherwise CameraActivity gets a CameraParam with
     * launch type ROOT under the "camera" extra.
     */
    private void runHome() {
        Intent intent;
        if (BasicPreferenceAsyncImpl.instance().getUseHomeFlag()) {
            intent = new Intent(this, HomeActivity.class);
        } else {
            intent = new Intent(this, CameraActivity.class);
            intent.putExtra("camera", new CameraParam.Builder().cameraLaunchType(CameraLaunchType.ROOT).build());
        }
        startActivity(intent);

        // Finishing takes this activity off the back stack, so Back from the target does not
        // return here.
        finish();
    }


}
