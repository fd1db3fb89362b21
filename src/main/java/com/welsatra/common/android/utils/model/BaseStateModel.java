/*
 * Saves a model into a Bundle as Gson JSON keyed by its runtime class name, and rebuilds one
 * through ClassUtil.build.
 */
package com.welsatra.common.android.utils.model;

import android.os.Bundle;

import com.welsatra.camera.open.common.util.ClassUtil;
import com.welsatra.common.android.utils.attribute.AbleToSaveState;
import com.google.gson.Gson;

public class BaseStateModel implements AbleToSaveState {

    public static <T> T build(Bundle bundle, Class<T> tClass) {
        return ClassUtil.build(bundle, tClass);
    }

    @Override
    public void onSaveState(Bundle outState) {
        // Two models of one class saved into one Bundle share a key, so the last save wins.
        outState.putString(getClass().getName(), new Gson().toJson(this));
    }
}
