/*
 * Installs itself as the process-wide default uncaught exception handler and keeps the previous
 * handler so it can pass crashes on to it or restore it. On API 14 and later, lifecycle callbacks
 * record the most recently created activity that is not the crash dialog. When an exception
 * escapes, the CrashReportMode decides what happens. NONE only logs and hands off. SLIENT flushes
 * the logging instances and records the crash before handing off. DIALOG starts CrashReportDialog
 * from a background task, then finishes the last activity and kills the process. If reporting
 * itself throws, the crash still goes to the previous handler.
 */
package com.navercorp.nelo2.android;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Process;

import com.navercorp.nelo2.android.errorreport.ActivityLifecycleCallbacksCompat;
import com.navercorp.nelo2.android.errorreport.ApplicationHelper;
import com.navercorp.nelo2.android.errorreport.BrokenInfo;
import com.navercorp.nelo2.android.errorreport.Compatibility;
import com.navercorp.nelo2.android.util.LogUtil;
import com.navercorp.nelo2.android.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;

class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static String TAG = "[NELO2] CrashHandler";
	private final Application application;
	private final Thread.UncaughtExceptionHandler defaultCrashHandler;
	private final CrashReportMode crashReportMode;
	private final boolean debug;
	/**
	 * Held weakly so the handler does not keep a finished activity alive. It starts out holding
	 * null, so get() is safe before any activity has been created.
	 */
	WeakReference<Activity> lastActivityCreated = new WeakReference<Activity>(null);
	private NeloCrashCallback neloCrashCallback;

	public CrashHandler(Application application, CrashReportMode crashReportMode, String appName, boolean debug) {

		this.application = application;
		this.debug = debug;
		this.crashReportMode = crashReportMode;
		LogUtil.printDebugLog(debug, TAG, "[CrashHandler] crashReportMode : " + crashReportMode);

		// Lifecycle callbacks need API 14. Below that, lastActivityCreated stays empty and
		// endApplication only kills the process.
		if (Compatibility.getAPILevel() >= 14) {// Build.VERSION_CODES.ICE_CREAM_SANDWICH
			LogUtil.printDebugLog(debug, TAG, "Compatibility.getAPILevel() ?= 14");
			ApplicationHelper.registerActivityLifecycleCallbacks(application, new ActivityLifecycleCallbacksCompat() {
				public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
					// Skipping the dialog keeps endApplication from finishing the activity that is
					// showing the crash prompt.
					if (!(activity instanceof CrashReportDialog)) {
						lastActivityCreated = new WeakReference<Activity>(activity);
					}
				}

				public void onActivityStarted(Activity activity) {
				}

				public void onActivityResumed(Activity activity) {
				}

				public void onActivityPaused(Activity activity) {
				}

				public void onActivityStopped(Activity activity) {
				}

				public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
				}

				public void onActivityDestroyed(Activity activity) {
				}
			});
		} else {
			LogUtil.printDebugLog(debug, TAG, "CrashReportDialog.getAPILevel() < 14");
		}

		// Read before replacing it, so crashes can be passed on and stopCrashHandler can restore
		// it. It is null when no handler was installed earlier.
		defaultCrashHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * Returns false and changes nothing when there is no earlier handler to restore. Otherwise it
	 * reinstalls that handler and returns true.
	 */
	public boolean stopCrashHandler() {
		if (defaultCrashHandler == null) {
			return false;
		} else {
			Thread.setDefaultUncaughtExceptionHandler(defaultCrashHandler);
			return true;
		}
	}

	public class CrashReportDialogAsyncTask extends AsyncTask<Throwable, Void, Void> {

		@Override
		protected Void doInBackground(Throwable... params) {
			// Exactly one throwable is expected. With none or several, no dialog is shown, but the
			// application still ends.
			if (params != null && params.length == 1) {
				Throwable th = params[0];
				notifyDialog(th);
			}
			endApplication();
			return null;
		}

	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			if (crashReportMode == CrashReportMode.NONE) {
				LogUtil.printDebugLog(debug, TAG,
						"[uncaughtException] CrashReportMode is None. Don't send any infomation");
				String msg = "[uncaughtException] error occur : " + ex.toString() + " / message : " + ex.getMessage();
				LogUtil.printDebugLog(debug, TAG, msg);
				if (defaultCrashHandler != null) {
					defaultCrashHandler.uncaughtException(thread, ex);
				}
			} else if (crashReportMode == CrashReportMode.SLIENT) {
				LogUtil.printDebugLog(debug, TAG, "[uncaughtException] CrashReportMode is SLIENT. Don't ask for user");
				String msg = "[uncaughtException] error occur : " + ex.toString() + " / message : " + ex.getMessage();
				LogUtil.printDebugLog(debug, TAG, msg);

				// The callback can veto the send. If beforeSendNeloCrash returns false, nothing is
				// sent and finishSendNeloCrash is skipped, but the previous handler still runs
				// below.
				if (neloCrashCallback != null) {
					if (neloCrashCallback.beforeSendNeloCrash(ex)) {
						sendCrashLogSlient(thread, ex);
						neloCrashCallback.finishSendNeloCrash();
					}
				} else {
					sendCrashLogSlient(thread, ex);
				}

				if (defaultCrashHandler != null) {
					defaultCrashHandler.uncaughtException(thread, ex);
				}
			} else if (crashReportMode == CrashReportMode.DIALOG) {
				LogUtil.printDebugLog(debug, TAG, "[uncaughtException] CrashReportMode is DIALOG.");
				String msg = "[uncaughtException] error occur : " + ex.toString() + " / message : " + ex.getMessage();
				LogUtil.printDebugLog(debug, TAG, msg);
				// This branch never calls the previous handler. The task ends the process itself
				// after starting the dialog.
				new CrashReportDialogAsyncTask().execute(ex);
			} else {
				// Reached only when crashReportMode is null, since the other three values are
				// handled above. It just hands off to the previous handler.
				String msg = "[uncaughtException] error occur : " + ex.toString() + " / message : " + ex.getMessage();
				if (defaultCrashHandler != null) {
					defaultCrashHandler.uncaughtException(thread, ex);
				}
			}
		} catch (Exception eee) {
			// Any failure while reporting still passes the original crash to the previous handler.
			String msg = "[uncaughtException] error occur : " + ex.toString() + " / message : " + ex.getMessage();
			if (defaultCrashHandler != null) {
				defaultCrashHandler.uncaughtException(thread, ex);
			}
		}
	}

	/**
	 * Walks every registered logging instance and skips null and uninitialized entries. A
	 * session-based instance is flushed first, unless the per-instance callback vetoes it. Only
	 * the instance whose name matches the crash instance name, ignoring case, records the crash.
	 * Example: with instances "main" and "crash" and a crash instance name of "CRASH", both are
	 * flushed if session-based, but only "crash" writes the crash entry.
	 */
	private void sendCrashLogSlient(Thread thread, Throwable ex) {
		Map<String, NeloLogInstance> instances = NeloLog.getInstanceList();
		Iterator<String> keys = instances.keySet().iterator();
		while (keys.hasNext()) {
			String name = keys.next();
			NeloLogInstance nli = instances.get(name);
			if (nli != null) {
				if (nli.isInit()) {
					if (neloCrashCallback != null) {
						if (neloCrashCallback.beforeInstanceSendNeloCrash(name)) {
							if (nli.getNeloSendMode() == NeloSendMode.SESSION_BASE) {
								nli.flush();
							}
							neloCrashCallback.finishInstanceSendNeloCrash(name);
						}
					} else {
						if (nli.getNeloSendMode() == NeloSendMode.SESSION_BASE) {
							nli.flush();
						}
					}

					if (name.equalsIgnoreCase(NeloLog.getCrashInstanceName())) {
						if (ex != null) {
							// The transport is switched to ALL before the crash entry is written,
							// whichever send mode the instance used before.
							nli.getTransport().setNeloSendMode(NeloSendMode.ALL);
							nli.crash(ex, StringUtils.defaultIsNull(ex.getCause(), ex.getMessage()), ex.toString(),
									null);
						} else {
							nli.getTransport().setNeloSendMode(NeloSendMode.ALL);
							nli.crash(null, "Nelo2 Crash Log", "Nelo2 Crash Log");
						}
					}
				}
			}
		}
	}

	/**
	 * Packs the throwable and the current logging configuration into a BrokenInfo extra.
	 * CrashReportDialog later reads it to apply the same settings and send the crash.
	 */
	public void notifyDialog(Throwable ex) {
		if (application != null) {
			Intent intent = new Intent(application, CrashReportDialog.class);
			try {

				BrokenInfo bi = new BrokenInfo();
				bi.setThrowable(ex);
				bi.setResDialogIcon(NeloLog.getConfig().resDialogIcon());
				bi.setResDialogTitle(NeloLog.getConfig().resDialogTitle());
				bi.setResDialogText(NeloLog.getConfig().resDialogText());

				bi.setCrashReportMode(NeloLog.getCrashMode());
				bi.setNeloSendMode(NeloLog.getNeloSendMode());

				bi.setNeloEnable(NeloLog.getNeloEnable());
				bi.setNeloDebug(NeloLog.getDebug());
				bi.setMaxFileSize(NeloLog.getMaxFileSize());
				bi.setSendInitLog(NeloLog.getSendInitLog());
				intent.putExtra("BROKEN_INFO", bi);
				intent.putExtra("SessionID", NeloLog.getSessionID());
				// Needed because the activity is started from the Application context rather than
				// from an activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				application.startActivity(intent);
			} catch (Exception e) {
				String msg = "[notifyDialog] notifyDialog : " + e.toString() + " / message : " + e.getMessage();

			}
		}
	}

	/**
	 * Finishes the last tracked activity and drops the reference, then kills this process.
	 * System.exit follows in case the process is still running.
	 */
	private void endApplication() {
		Activity lastActivity = lastActivityCreated.get();
		if (lastActivity != null) {
			lastActivity.finish();
			lastActivityCreated.clear();
		}
		Process.killProcess(Process.myPid());
		System.exit(10);
	}
}
