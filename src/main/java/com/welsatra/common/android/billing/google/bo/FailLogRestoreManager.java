/*
 * Runs FailLogRestoreAsyncTask on a fixed schedule through one lazily created shared instance.
 * start cancels any earlier timer and task, then schedules a TimerTask that on every tick posts to
 * a Handler, so a new async task is created and executed on the Handler's thread. stop cancels the
 * current task and the timer.
 */
package com.welsatra.common.android.billing.google.bo;

import android.os.Handler;

import com.welsatra.common.android.billing.PG;
import com.welsatra.common.android.billing.google.BillingManagerGooglePlugin;

import java.util.Timer;
import java.util.TimerTask;

public class FailLogRestoreManager {
	
	/**
	 * Used as both the first delay and the repeat period, so the first restore runs 5 minutes
	 * after start and then every 5 minutes.
	 */
	public static long failRestorePeriod = 5 * 60 * 1000; // 재시도 간격 -5분
	
	private static FailLogRestoreManager instance;
	
	private TimerTask mTask = null;
	private Timer mTimer = null;
	/**
	 * Bound to the looper of the thread that creates the instance, which is where each async task
	 * is created and executed.
	 */
	private Handler mHandler = new Handler();
	
	private FailLogRestoreAsyncTask restoreTask;
	private boolean isRunning = false;
	
	public static FailLogRestoreManager getInstance() {
		if(instance==null) {
			instance = new FailLogRestoreManager();
		}
		return instance;
	}
	
	public static void start() {
		getInstance().startRestore();
	}
	
	public static void stop() {
		getInstance().stopRestore();
	}
	
	private void startRestore() {
		
		// Stopping first keeps at most one timer alive, so repeated start calls do not stack
		// schedules.
		stopRestore();
		
		isRunning = true;
		
		mTask = new TimerTask() {						
			@Override
			public void run() {				
				mHandler.post(new Runnable() {								
					@Override
					public void run() {
						BillingManagerGooglePlugin plugin = (BillingManagerGooglePlugin) PG.GOOGLE.getPlugin();
						restoreTask = new FailLogRestoreAsyncTask(plugin);
						restoreTask.execute((Void)null);
					}
				});			
			}	
		};
			
		mTimer = new Timer();		
		mTimer.schedule(mTask, failRestorePeriod, failRestorePeriod);
	}
	
	
	private void stopRestore() {
		if(restoreTask != null) {
			// cancel(true) may interrupt the running task; the task also sees isCancelled and
			// stops between rows.
			restoreTask.cancel(true);
			restoreTask = null;
		}
		
		isRunning = false;
		
		if (mTimer != null) {			
			mTimer.cancel();
			mTimer = null;
		}
	}
	
	public boolean isRunning() {
		return isRunning;
	}
}
