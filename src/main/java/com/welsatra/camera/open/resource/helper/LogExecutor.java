package com.welsatra.camera.open.resource.helper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.naver.android.commons.lang.LogObject;

/**
 * The one background thread that sends the app's server logs, in the order they were raised.
 */
public class LogExecutor {

    public static final LogObject LOG = new LogObject("njapp-log");

    private static final ExecutorService executorService = Executors.newSingleThreadExecutor();

    private LogExecutor() {
    }

    public static ExecutorService getExecutorService() {
        return executorService;
    }
}
