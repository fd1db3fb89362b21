/*
 * Debug-logging entry point; its method body is empty, so calls print nothing.
 */
package com.navercorp.nelo2.android.util;

public class LogUtil {

    public static void printDebugLog(boolean isDebug, String logTag, String message) {	
    }
    
}
