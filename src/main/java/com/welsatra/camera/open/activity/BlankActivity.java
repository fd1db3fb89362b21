/*
 * Activity that does nothing beyond the default onCreate and sets no layout.
 */
package com.welsatra.camera.open.activity;

import android.app.Activity;
import android.os.Bundle;

public class BlankActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

}
