/*
 * Sends async tasks through one executor created when the class loads.
 */
package com.welsatra.camera.open.common.helper;

import com.welsatra.common.android.utils.helper.CustomAsyncTask;
import com.welsatra.common.android.utils.helper.HandyAsyncTaskEx;

import java.util.concurrent.Executor;

public class HandySerialAsyncTaskHelper {
    /**
     * Every task passed to execute shares this single executor instance.
     */
    public static final Executor SINGLE_EXECUTOR = CustomAsyncTask.getNewSingleThreadExecutor();

    public static void execute(final HandyAsyncTaskEx asyncTaskEx) {
        asyncTaskEx.executeOnExecutor(SINGLE_EXECUTOR);
    }
}
