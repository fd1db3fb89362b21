/*
 * Runs one purchase restore described by a RestoreRequest. execute posts a task to this Handler's
 * queue. The task gets the RestoreAction from the request's plugin, may show a progress dialog in
 * the request's language, and then starts the restore with an inner listener. Every outcome goes
 * through onFinish, which stops the progress dialog, replaces a null result with an error result,
 * notifies the caller's RestoreListener and then disposes this handler through BillingManager.
 */
package com.welsatra.common.android.billing.handler;

import android.content.Context;

import com.welsatra.common.android.billing.BillingError;
import com.welsatra.common.android.billing.commons.BillingLog;
import com.welsatra.common.android.billing.commons.LocaleFlag;
import com.welsatra.common.android.billing.language.Messages;
import com.welsatra.common.android.billing.language.MessagesFactory;
import com.welsatra.common.android.billing.restore.RestoreAction;
import com.welsatra.common.android.billing.restore.model.RestoreListener;
import com.welsatra.common.android.billing.restore.model.RestoreRequest;
import com.welsatra.common.android.billing.restore.model.RestoreResult;

/**
 * <h2>RestoreHandler</h2>
 * 
 * RestoreHandler
 * 
 */
public class RestoreHandler extends BillingHandler {

	// ===========================================================
	// Field
	// ===========================================================
	public static BillingLog log = new BillingLog("billing");

	/** リスナー */
	RestoreListener listener;

	RestoreRequest restoreRequest;

	// ===========================================================
	// Constructor
	// ===========================================================
	public RestoreHandler(Context context, RestoreListener listener, RestoreRequest restoreRequest) {
		super(context);
		this.listener = listener;
		this.restoreRequest = restoreRequest;
	}

	// ===========================================================
	// Method
	// ===========================================================
	/** 実行 */
	@Override
	public void execute() {
		// 復元処理
		Runnable r = new Runnable() {
			@Override
			public void run() {
				RestoreAction action = restoreRequest.pg.getPlugin().getRestoreAction();
				if (action == null) {
					// 復元機能エラー
					log.debug("restoreAction null");
					// The error pair 1, 1 marks a plugin without a restore action; the message
					// text includes the pg value.
					BillingError errorInfo = new BillingError(1, 1,
							restoreRequest.pg + " restoreAction error");
					onFinish(new RestoreResult(errorInfo));
					return;
				}
				// プログレス
				if (restoreRequest.progress) {
					// The request's locale picks the language; a null LocaleFlag makes the factory
					// fall back to English.
					Messages msgs = MessagesFactory.getMessages(LocaleFlag.getInstance(restoreRequest.locale));
					startProgress(context, msgs.getRestoreProgress());
				} else {
					log.debug("progress not use");
				}
				// 復元処理
				action.restorePurchase(context, new BillingRestoreListener(), restoreRequest);
			}
		};
		// The task runs later on the Looper this Handler was bound to, not inside execute itself.
		post(r);
	}

	/** 完了 */
	private void onFinish(RestoreResult result) {
		log.debug("RestoreHandler onFinishRestore ");
		// This is called even when no dialog was started, for example when the action was null or
		// progress was false.
		stopProgress();
		// 結果が無い場合はエラー結果にする
		if (result == null) {
			// The pair 5, 99 stands in for a restore action that reported no result, so the
			// listener never receives null.
			BillingError errorInfo = new BillingError(5, 99,
					"RestoreResult_null");
			result = new RestoreResult(errorInfo);
		}
		// リスナーに通知
		listener.onRestoreResult(result);
		// The handler is released only after the listener has been called.
		dispose();
	}

	public class BillingRestoreListener implements RestoreAction.RestoreActionListener {
		@Override
		public void onFinishRestore(RestoreResult result) {
			// Forwards to the outer handler, so the action only sees the RestoreActionListener
			// interface.
			RestoreHandler.this.onFinish(result);
		}
	}
}
