package com.welsatra.camera.open.common.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.welsatra.camera.open.common.controller.SchemeDispatcher;

import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;

public class StartActivityDispatchService extends Service {

    private static final LogObject LOG = PushUtilities.LOG;

    public static final String PARAM_CLICK_END = "clickEnd";

    public StartActivityDispatchService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        dispatchStartActivity(intent);
        // The service has no work beyond the dispatch, so it stops right away instead of staying
        // alive.
        stopSelf();
        return START_NOT_STICKY; // 서비스가 Kill된 경우 Intent를 복원하여 재시작하지 않음
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding also dispatches; returning null means no client ever receives a binder.
        dispatchStartActivity(intent);
        stopSelf();
        return null;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        dispatchStartActivity(intent);
        stopSelf();
    }

    private void dispatchStartActivity(Intent intent) {
        // A null intent or a missing extra leaves clickEnd empty, so the dispatcher gets only the
        // bare scheme prefix.
        String clickEnd = "";
        if (intent != null) {
            String clickEndPret = intent.getStringExtra(PARAM_CLICK_END);
            if (clickEndPret != null){
                clickEnd = clickEndPret;
            }
        }
        if (AppConfig.isDebug()) LOG.info("StartActivityDispatchService.dispatchStartActivity " + clickEnd);
        SchemeDispatcher.getInstance().process(this, "linecamera://" + clickEnd, true);
    }
}
