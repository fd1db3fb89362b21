/*
 * Parses timestamps of the form yyyy-MM-dd'T'HH:mm:ssZ with one SimpleDateFormat per thread,
 * because SimpleDateFormat is not safe to share between threads.
 */
package com.welsatra.camera.open.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.naver.android.commons.lang.StringUtils;

public class DateUtils {

    private static final ThreadLocal<SimpleDateFormat> DATE_TIME_FORMATTER = new ThreadLocal<SimpleDateFormat>() {
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat(DATE_TIME_FORMAT_STR, Locale.ENGLISH);
        }
    };

    public static final String DATE_TIME_FORMAT_STR = "yyyy-MM-dd'T'HH:mm:ssZ";

    /**
     * Null or empty input returns null; text that fails to parse prints the stack trace and
     * returns the current time instead.
     */
    public static Date getDateFromStr(String dateTimeStr) {
        if (StringUtils.isEmpty(dateTimeStr)) {
            return null;
        }
        try {
            return DATE_TIME_FORMATTER.get().parse(dateTimeStr);
        } catch (Throwable e) {
            e.printStackTrace();

            return new Date();
        }
    }
}
