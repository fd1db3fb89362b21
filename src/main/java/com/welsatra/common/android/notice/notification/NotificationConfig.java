/*
 * Process-wide static settings for the notification feature: which activity class to launch, the
 * polling interval, the polling and startup flags, and the requested screen orientation.
 * NotificationCheckLoopThread.init reads the interval, and NoticeNotificationActivityImpl applies
 * the orientation unless it is UNSPECIFIED. Setters store their values without any checks.
 */
package com.welsatra.common.android.notice.notification;

import android.content.pm.ActivityInfo;

public class NotificationConfig {
	
	private static Class<?> notificationClass = NoticeNotificationActivity.class;
	private static volatile boolean polling;
	private static volatile boolean startup = true;
	/**
	 * UNSPECIFIED makes the activity keep its current orientation.
	 */
	private static volatile int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;	
	
	/**
	 * In minutes; the loop thread multiplies by 60,000, and 0 makes it wait only for explicit
	 * wake-ups.
	 */
	private static long pollingInterval = 10;			// ポーリングの時間(分)
	
	public static void setNotificationActivity(Class<?> activity){
		notificationClass = activity;
	}
	
	public static Class<?> getNotificationActivity(){
		return notificationClass;
	}
	
	public static long getPollingInterval(){
		return pollingInterval;
	}
	
	public static void setPollingInterval(long interval){
		pollingInterval = interval;
	}
	
	public static boolean isPolling() {
		return polling;
	}
	
	public static void setNotificationPolling(boolean polling) {
		NotificationConfig.polling = polling;
	}

	public static boolean isStartup() {
		return startup;
	}
	
	public static void setStartup(boolean startup) {
		NotificationConfig.startup = startup;
	}

	public static int getOrientation(){
		return orientation;
	}
	
	public static void setOrientation(int orient){
		orientation = orient;
	}
}
