/*
 * Registers a photo as a stamp, but only when launched with an intent action that
 * PhotoStampRegister accepts; other actions do nothing. When PhotoStampRegister.execute reports
 * back, a success marks STAMP_LINEPLAY as new, posts StampChangedEvent on the global bus and shows
 * alert_avatar, while a failure shows alert_avatar_fail.
 */
package com.welsatra.camera.open.activity;

import android.app.Activity;
import android.os.Bundle;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.helper.CustomToastHelper;
import com.welsatra.camera.open.common.helper.PhotoStampRegister;
import com.welsatra.camera.open.common.util.BusHolder;
import com.welsatra.camera.open.edit.bottom.StampUICtrl;
import com.welsatra.camera.open.edit.controller.newmark.NewmarkPreferences;
import com.welsatra.camera.open.edit.controller.newmark.NewmarkType;

public class StampRegisterActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (PhotoStampRegister.isActionInterested(getIntent().getAction())) {
            PhotoStampRegister photoStampRegister = new PhotoStampRegister(this, getIntent());
            photoStampRegister.execute(this, result -> {

                if (result) {
                    NewmarkPreferences.instance().makeNewmark(NewmarkType.STAMP_LINEPLAY);
                    BusHolder.gBus.post(StampUICtrl.StampChangedEvent.EVENT);
                    CustomToastHelper.showInfo(StampRegisterActivity.this, R.string.alert_avatar);
                } else {
                    CustomToastHelper.showInfo(StampRegisterActivity.this, R.string.alert_avatar_fail);
                }

                // finish runs only inside the callback, so the activity stays open until
                // registration reports its result, on both paths.
                finish();
            });
        }
    }
}
