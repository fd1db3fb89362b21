/*
 * Creates objects by reflection, wrapping any failure in AssertException, and rebuilds an object
 * from a Bundle where it was stored as JSON under its class name.
 */
package com.welsatra.camera.open.common.util;

import android.os.Bundle;

import com.google.gson.Gson;

import jp.naver.android.common.exception.AssertException;

public class ClassUtil {

    public static <T> T newInstance(Class<T> type) {
        try {
            return type.newInstance();
        } catch (Exception e) {
            throw new AssertException(e);
        }
    }

    public static <T> T build(Bundle savedInstanceState, Class<T> type) {
        T object = null;
        if (savedInstanceState != null) {
            object = new Gson().fromJson(savedInstanceState.getString(type.getName()), type);
        }

        // Also covers a missing key, because Gson returns null for a null JSON string.
        if (object == null) {
            object = newInstance(type);
        }

        return object;
    }
}
