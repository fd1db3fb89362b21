/*
 * Passes URI launches straight through. A fresh launch and a new intent delivered to an existing
 * instance both hand the intent's data string to the SchemeDispatcher singleton. The activity then
 * finishes without setting any layout.
 */
package com.welsatra.camera.open.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welsatra.camera.open.common.controller.SchemeDispatcher;

import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;

public class SchemeActivity extends Activity {
    static final LogObject LOG = new LogObject("njapp");
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        processScheme(getIntent());
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        processScheme(intent);
    }
    
    private void processScheme(Intent intent) {
        // getDataString gives null when the intent carries no data URI, and that null is passed on
        // as is.
        String dataStr = intent.getDataString();
        if (AppConfig.isDebug()) LOG.info("=== SchemeActivity.processScheme " + dataStr);
        SchemeDispatcher.getInstance().process(this, dataStr);
        finish();
    }
}
