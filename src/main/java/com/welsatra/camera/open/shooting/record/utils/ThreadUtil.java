/*
 * Creates a thread with the given name, optionally sets its priority before starting it, starts it
 * at once and returns it so the caller can join or interrupt it.
 */
package com.welsatra.camera.open.shooting.record.utils;

public class ThreadUtil {

    public static Thread startThread(String threadName, Runnable runnable) {
        Thread thread = new Thread(runnable, threadName);
        thread.start();
        return thread;
    }

    public static Thread startThread(String threadName, int priority, Runnable runnable) {
        Thread thread = new Thread(runnable, threadName);
        thread.setPriority(priority);
        thread.start();
        return thread;
    }

}
