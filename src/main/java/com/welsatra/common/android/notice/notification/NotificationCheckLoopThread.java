/*
 * Background thread that waits for the polling interval, or until justWakeUp notifies it, and then
 * posts NotificationManager.executePolling to the main thread. It loops while the shared
 * AtomicBoolean from getAtomicIsRunningObject is true, so callers set that flag before start and
 * clear it to stop. init must run first to turn the configured minutes into milliseconds.
 * getInstance keeps a single instance, which run clears on exit so a new thread can be created
 * later.
 */
package com.welsatra.common.android.notice.notification;

import android.os.Handler;
import android.os.Looper;

import com.welsatra.common.android.notice.commons.LogObject;

import java.util.concurrent.atomic.AtomicBoolean;

public class NotificationCheckLoopThread extends Thread {

	private static LogObject log = new LogObject("LAN-LoopThread");	
	
	private static NotificationCheckLoopThread sInstance = null;
	private static long sInterval = 0;
	/**
	 * Starts false, so run exits at once unless the flag is set before the thread starts.
	 */
	private static AtomicBoolean isRunning = new AtomicBoolean(); // スレッドが存在しているか
	
	private Handler mHandler = new Handler(Looper.getMainLooper());
	
	protected synchronized void init() {
		log.debug("NotificationCheckLoopThread start!!");
		log.debug("NotificationCheckLoopThread interval => " + NotificationConfig.getPollingInterval());
		// Minutes to milliseconds: the default of 10 gives 10 * 1000 * 60 = 600,000. Without init,
		// sInterval stays 0 and wait(0) blocks until justWakeUp is called.
		sInterval = NotificationConfig.getPollingInterval() * 1000 * 60;
	}
	
	protected synchronized static NotificationCheckLoopThread getInstance() {
		if (sInstance == null) {
			sInstance = new NotificationCheckLoopThread();
		}
		return sInstance;
	}
	
	/**
	 * Wakes the waiting loop early so a poll is posted at once.
	 */
	protected synchronized void justWakeUp() {
		notifyAll();
	}
	
	@Override
	public void run() {

		try{
			while (isRunning.get()) {
				
				// 次のポーリングまで待機（justWakeUpで起こされる）
				synchronized (this) {

					try {
						// A poll follows both a timeout and a notify; an interrupt is logged and
						// the loop goes on to poll.
						wait(sInterval);
					} catch (Exception e) {
						log.error("NotificationCheckLoopThread", e);
					}
				}

					synchronized (this) {
						// executePolling runs on the main looper, not on this thread.
						mHandler.post(new Runnable(){
							@Override
							public void run(){
								NotificationManager.executePolling();
							}
						});
					}
			}
		}catch(Exception e){
			//何もしない
		}finally{
			log.debug("NotificationCheckLoopThread finish!!");
			// A finished Thread cannot be restarted, so clearing the singleton makes getInstance
			// build a fresh one.
			sInstance = null;
		}
	}
	
	public static AtomicBoolean getAtomicIsRunningObject(){
		return isRunning;
	}
}
