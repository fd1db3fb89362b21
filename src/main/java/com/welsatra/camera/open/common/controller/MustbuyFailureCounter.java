/*
 * Keeps a rolling record of failed serial attempts for one section and decides when to block new
 * attempts. Failures older than a day are pruned, and reaching ten recent failures starts a
 * one-hour lock recorded in lastAlertShownTime. Once the lock expires, the whole record is
 * cleared. State is stored as Gson JSON under a key built from the resource type and section id,
 * so setSectionInfo must run before getUrl.
 */
package com.welsatra.camera.open.common.controller;

import com.welsatra.camera.open.common.model.ResourceType;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;
import jp.naver.android.commons.lang.StringUtils;

public class MustbuyFailureCounter {
    private static final LogObject LOG = new LogObject("njapp");

    static final int MAX_FAILURE_SIZE = 10;
    static final long ONE_HOUR_IN_MINUTES = 60;
    static final long ONE_DAY_IN_MINUTES = 60 * 24;

    List<Date> failList = new ArrayList<Date>(MAX_FAILURE_SIZE);
    /**
     * Start of the current lock; null while no lock is active.
     */
    Date lastAlertShownTime;

    /**
     * Volatile because fromJson sets it on a background thread and the UI thread reads it.
     */
    volatile boolean loaded = false;

    private ResourceType resourceType;
    private long sectionId;

    public static class JsonBody {
        List<Date> failList;
        Date lastAlertShownTime;

        public JsonBody(List<Date> failList, Date lastAlertShownTime) {
            super();
            this.failList = failList;
            this.lastAlertShownTime = lastAlertShownTime;
        }
    }

    /**
     * Sorts oldest first, then drops leading entries that are 1440 or more minutes old. For
     * example, at noon an entry from 11:00 the previous day (1500 minutes old) is removed and one
     * from 09:00 today (180 minutes) is kept.
     */
    private void refresh(Date currentTime) {
        Collections.sort(failList);
        int removeCount = 0;

        while (removeCount < failList.size()) {
            long diff = getDateDiff(currentTime, failList.get(removeCount), TimeUnit.MINUTES);
            if (diff < ONE_DAY_IN_MINUTES) {
                break;
            }
            ++removeCount;
        }

        for (int i = 0; i < removeCount; ++i) {
            Date removed = failList.remove(0);
            if (AppConfig.isDebug()) {
                LOG.debug("failList removed " + removed);
            }
        }
    }

    /**
     * Prunes against the new date, then evicts the oldest entry when exactly ten are held.
     */
    public void addFailure(Date date) {
        refresh(date);
        if (failList.size() == MAX_FAILURE_SIZE) {
            failList.remove(0);
        }
        failList.add(date);
    }

    /**
     * Returns date1 minus date2, truncated in the given unit; the result is negative when date1 is
     * earlier.
     */
    static long getDateDiff(Date date1, Date date2, TimeUnit timeUnit) {
        long diffInMillies = date1.getTime() - date2.getTime();
        return timeUnit.convert(diffInMillies, TimeUnit.MILLISECONDS);
    }

    /**
     * The 1000L makes the product a long, so large minute counts do not overflow int. For example,
     * 30 minutes adds 1,800,000 ms.
     */
    public static Date addMinutes(Date date, int minutes) {
        return new Date(date.getTime() + minutes * 1000L * 60);
    }

    /**
     * While a lock is active, 60 or more minutes since it began clears everything and allows the
     * attempt; less time keeps it blocked. For example, a lock at 10:00 still blocks at 10:59 and
     * clears at 11:00. With no lock active, ten or more recent failures start a new lock at
     * currentTime.
     */
    public boolean checkTimeToShowWarn(Date currentTime) {
        if (lastAlertShownTime != null) {
            long diff = getDateDiff(currentTime, lastAlertShownTime, TimeUnit.MINUTES);
            if (diff >= ONE_HOUR_IN_MINUTES) {
                clear();
                return false;
            }
            return true;
        }

        refresh(currentTime);

        if (failList.size() >= MAX_FAILURE_SIZE) {
            lastAlertShownTime = currentTime;
            return true;
        }

        return false;
    }

    public void clear() {
        lastAlertShownTime = null;
        failList.clear();
    }

    public void setSectionInfo(ResourceType resourceType, long sectionId) {
        this.sectionId = sectionId;
        this.resourceType = resourceType;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Marks the counter loaded before parsing, so empty or unreadable data still enables the
     * button. Parsed failures are appended to the list, and a parse error is only logged.
     */
    public void fromJson(String jsonStr) {
        loaded = true;
        if (StringUtils.isEmpty(jsonStr)) {
            return;
        }
        try {
            JsonBody body = new Gson().fromJson(jsonStr, JsonBody.class);
            failList.addAll(body.failList);
            lastAlertShownTime = body.lastAlertShownTime;
        } catch (Exception e) {
            LOG.warn(e);
        }
    }

    public String toJson() {
        return new Gson().toJson(new JsonBody(failList, lastAlertShownTime));
    }

    /**
     * For example, a urlPath of "x" and section 42 give the key "mustbuy_failure_counter_x_42".
     */
    public String getUrl() {
        return "mustbuy_failure_counter_" + resourceType.urlPath + "_" + sectionId;
    }

}
