/*
 * Holds a date and a time as six public fields and builds a string id from them. The constructors
 * take either all six values, or only the date or only the time, filling the other part from the
 * current clock.
 */
package com.welsatra.camera.open.edit.stamp;

import java.io.Serializable;
import java.util.Calendar;

/**
 * <pre>
 *     1. Class name    : DateTimeProperties.java
 *     2. Description   : it keeps datetime information
 * </pre>
 */
public class DateTimeProperties implements Serializable {
    public int year;
    public int month;
    public int day;
    public HourType hourType;
    public int hour;
    public int min;
    public DateTimeProperties(int year, int month, int day, HourType hourType, int hour, int min) {
        set(year, month, day, hourType, hour, min);
    }
    public DateTimeProperties(int year, int month, int day) {
        // Hour and minute come from the current time, and hourType is NONE.
        Calendar calendar = Calendar.getInstance();//Calendar 객체를 얻기 위한 Calendar 인스턴스 생성
        calendar.setTimeInMillis(System.currentTimeMillis());
        set(year,month,day, HourType.NONE, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
    }
    public DateTimeProperties(HourType hourType, int hour, int min) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)+1, calendar.get(Calendar.DATE), hourType, hour, min);
    }

    private void set(int year, int month, int day, HourType hourType, int hour, int min) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.hourType = hourType;
        this.hour = hour;
        this.min = min;
    }

    public String getId() {
        // Joins all six fields with underscores, hourType by its string form, so equal fields give
        // an equal id.
        return year +"_"+month+"_"+day+"_"+ hourType +"_"+hour+"_"+min;
    }
}
