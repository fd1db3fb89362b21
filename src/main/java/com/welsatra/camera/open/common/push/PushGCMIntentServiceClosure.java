/*
 * Runnable constructed with a PushGCMIntentService; its run method calls
 * ShopLoaderHelper.refresh().
 */
package com.welsatra.camera.open.common.push;

import com.welsatra.camera.open.common.controller.ShopLoaderHelper;

/**
 * {@link ShopLoaderHelper#refresh()}を呼び出す処理<br>
 * 
 */
class PushGCMIntentServiceClosure implements Runnable {
    final PushGCMIntentService service;

    PushGCMIntentServiceClosure(PushGCMIntentService in) {
        this.service = in;
    }

    @Override
    public void run() {
        ShopLoaderHelper.refresh();
    }
}
