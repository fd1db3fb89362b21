/*
 * Formats stack frames as lines of a tab, "at" and the frame, skipping the first three frames.
 */
package com.welsatra.common.android.utils.util;

public class LogUtils {

	public static void printCurrentCallStack(String TAG) {
		String stackTag = "#### Current Call Stack (TAG: " + TAG + ") START ####";
		StackTraceElement[] elementArray = Thread.currentThread().getStackTrace();
		int index = 0;
		for (StackTraceElement stackTraceElement : elementArray) {
			if (index < 3) {
				++index;
				continue;
			}
			String msg = "\tat " + stackTraceElement.toString();
		}
		stackTag = "#### Current Call Stack (TAG: " + TAG + ") END ####";
	}

	public static String getStackTraceToString(StackTraceElement[] stackTrace) {
		StringBuilder builder = new StringBuilder();
		int idx = 0;
		// Frames from index 3 on are kept; an array of three or fewer entries starts at 0, so a
		// 3-element array prints all three.
		if (stackTrace.length > 3) {
			idx = 3;
		}
		for (int i = idx; i < stackTrace.length; i++) {
			builder.append("\tat ").append(stackTrace[i].toString()).append("\n");
		}
		return builder.toString();
	}
}
