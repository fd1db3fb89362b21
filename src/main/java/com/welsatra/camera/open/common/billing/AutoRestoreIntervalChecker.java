/*
 * Decides whether an automatic purchase restore should run and records each successful run in the
 * billingPref preferences. Unsupported commerce always yields true. A stored restored flag yields
 * false. Otherwise the answer comes from ExecutedInfo, loaded lazily from JSON, whose defaults
 * allow three successful runs spaced more than a day apart. updatetExecutedInfo writes to the
 * executedInfo field directly, so it needs an earlier check that got past the first two branches
 * and loaded it.
 */
package com.welsatra.camera.open.common.billing;

import android.content.Context;

import com.welsatra.camera.open.common.preference.HandyPreference;
import com.welsatra.common.android.utils.helper.HandyExecutor;
import com.welsatra.common.android.utils.model.BaseModel;
import com.google.gson.Gson;

import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;

public class AutoRestoreIntervalChecker {

    public static final String KEY_EXECUTED_INFO = "executedInfo2";
    public static final String KEY_RESTORED_NAME = "autoRestoreDone2";
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms, which is one day.
	 */
	static final long DAY_INTERVAL = 24 * 60 * 60 * 1000;
    private final HandyPreference pref;
    ExecutedInfo executedInfo;
    private static final LogObject LOG = BillingFacade.LOG;

    public AutoRestoreIntervalChecker(Context context) {
        pref = new HandyPreference(context, "billingPref", 0);
    }

    public boolean checkNeedToRunRestore(boolean commerceSupported, long currentTime) {

        boolean need = checkNeedToRunRestoreInternal(commerceSupported, currentTime);
        if (AppConfig.isDebug()) {
            LOG.info(String.format("checkNeedToRunRestore (%s) = %s,  isAlreadyRestored() = %s, executedInfo = %s ", commerceSupported, need, isAlreadyRestored(), executedInfo));
        }
        return need;
    }

    private boolean checkNeedToRunRestoreInternal(boolean commerceSupported, long currentTime) {
        if (commerceSupported == false) {
            return true;
        }

        // The key's presence alone counts. setRestored stores 1, but the value is never read.
        if (isAlreadyRestored()) {
            return false;
        }

        if (executedInfo == null) {
            executedInfo = loadExecutedInfo();
        }

        return executedInfo.checkNeedToRunAutoRestore(currentTime);
    }

    /**
     * Missing JSON or a parse exception falls back to the defaults: three trials and a last run at
     * 0.
     */
    private ExecutedInfo loadExecutedInfo() {
        String executedInfo = pref.getString(KEY_EXECUTED_INFO, null);
        if (executedInfo == null) {
            return new ExecutedInfo();
        }
        try {
            Gson gson = new Gson();
            return gson.fromJson(executedInfo, ExecutedInfo.class);
        } catch (Exception e) {
            LOG.warn(e);
        }

        return new ExecutedInfo();
    }

    /**
     * Only success counts: it spends one trial, stamps the time and saves the JSON on a background
     * executor. A failure leaves the state unchanged, so the next check sees the same values.
     */
    public void updatetExecutedInfo(boolean success, long currentTime) {
        if (success) {
            executedInfo.remainedTrial--;
            executedInfo.lastExecutedTime = currentTime;
            HandyExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    Gson gson = new Gson();
                    pref.putString(KEY_EXECUTED_INFO, gson.toJson(executedInfo));
                }
            });
        }
    }

    public void setRestored() {
        pref.putLong(KEY_RESTORED_NAME, 1);
    }

    private boolean isAlreadyRestored() {
        return pref.contains(KEY_RESTORED_NAME);
    }

    public static class ExecutedInfo extends BaseModel {
        public long lastExecutedTime = 0;
        public int remainedTrial = 3;

        /**
         * The comparison is strictly greater than one day. With lastExecutedTime 0 any real clock
         * passes. A run at 1,000 allows another only once the current time exceeds 86,401,000.
         */
        private boolean isElapsed(long currentTime) {
            return currentTime - lastExecutedTime > DAY_INTERVAL;
        }

        public boolean checkNeedToRunAutoRestore(long currentTime) {
            // A count of zero or less blocks further runs whatever the elapsed time. The defaults
            // give three successful runs.
            if (remainedTrial <= 0) {
                return false;
            }

            return isElapsed(currentTime);
        }
    }
}
