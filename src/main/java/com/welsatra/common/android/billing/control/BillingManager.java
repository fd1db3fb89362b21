/*
 * Runs one purchase at a time: purchaseStart stores the Reservation, shows a progress dialog and
 * hands off to the plugin for the reservation's PG, falling back to the PG.DEFAULT plugin. The
 * reserve and confirm callbacks come back through onCompleteReserve and onCompleteConfirm. These
 * end in sendSuccessResult or sendFailResult, which notify the reservation's listener, inform the
 * plugin, clear the reservation and close the dialog. A result whose order id does not match the
 * current reservation is dropped. A separate handler slot keeps restoreItem from starting while
 * another handler is still registered.
 */
package com.welsatra.common.android.billing.control;

import android.app.Activity;
import android.content.Context;

import com.welsatra.common.android.billing.BillingError;
import com.welsatra.common.android.billing.BillingResult;
import com.welsatra.common.android.billing.BillingShopApiHandler;
import com.welsatra.common.android.billing.PG;
import com.welsatra.common.android.billing.PurchaseInfo;
import com.welsatra.common.android.billing.ReservationResult;
import com.welsatra.common.android.billing.commons.BillingLog;
import com.welsatra.common.android.billing.commons.LocaleFlag;
import com.welsatra.common.android.billing.handler.BillingHandler;
import com.welsatra.common.android.billing.handler.RestoreHandler;
import com.welsatra.common.android.billing.language.ErrorMsgHandler;
import com.welsatra.common.android.billing.language.Messages;
import com.welsatra.common.android.billing.language.MessagesFactory;
import com.welsatra.common.android.billing.log.BillingLogManager;
import com.welsatra.common.android.billing.log.PurchaseFailInfo;
import com.welsatra.common.android.billing.model.ConfirmInfo;
import com.welsatra.common.android.billing.model.ConfirmResult;
import com.welsatra.common.android.billing.model.Reservation;
import com.welsatra.common.android.billing.restore.model.RestoreListener;
import com.welsatra.common.android.billing.restore.model.RestoreRequest;
import com.welsatra.common.android.billing.restore.model.RestoreResult;
import com.welsatra.common.android.billing.util.DialogHelper;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * 거래 전체의 흐름을 컨트롤 한다.
 * 구매 요청을 받아 예약후 각 스토어별 구매 프로세스를 실행 하고
 * 컨펌 요청후 실패 또는 성공이 발생하면 리스너로 결과를 알려준다.
 */
public final class BillingManager {
	public static BillingLog log = new BillingLog("billing");
	private BillingHandler billingHandler = null;
	private Map<String, BillingShopApiHandler> shopMap = new HashMap<String, BillingShopApiHandler>();

	/**
	 * Created lazily on the first call, so every caller after that shares the same reservation,
	 * handler slot and shop map.
	 */
	private static BillingManager instance = null;
	public static BillingManager getInstance() {
		if (instance==null) {
			instance = new BillingManager();
		}
		
		return instance;
	}
	
	/**
	 * Set by purchaseStart from the purchase locale; getErrorMsg fills it from the default locale
	 * if no purchase has set it yet.
	 */
	private Messages messages;
	
	/**
	 * The purchase in progress, non-null from purchaseStart until a success or fail result clears
	 * it.
	 */
	public Reservation reservation = null;

	public void setBillingHandler(BillingHandler h) {
		this.billingHandler = h;	
	}

	public BillingHandler getBillingHandler() {
		return this.billingHandler;	
	}

	/**
	 * Clears the slot only when it still holds this same handler, so a stale handler finishing
	 * late cannot unregister a newer one.
	 */
	public void disposeHandler(BillingHandler h) {
		if (this.billingHandler==h) {
			this.billingHandler = null;
		} else {
			log.debug("disposeHandler diff handler");
		}
	}

	public void executeHandler(BillingHandler h) {
		// Registered before execute so that getBillingHandler already sees it while the handler
		// runs.
		setBillingHandler(h);

		h.execute();
	}

	/**
	 * Initialises every PG that has a plugin; the result is true whatever the plugins return.
	 */
	public boolean initBilling(Context context) {
		log.debug("BillingManager initBilling");

		for (PG pg : PG.values()) {
			BillingManagerPlugin plugin = pg.getPlugin();
			if (plugin!=null) {
				boolean success = plugin.init(this, context);
				log.debug("BillingManager plugin "+pg+" init "+success);
			}
		}

		return true;
	}

	private BillingManagerPlugin getPlugin(PG pg) {
		BillingManagerPlugin plugin = pg.getPlugin();

		if (plugin==null) {
			plugin = PG.DEFAULT.getPlugin();
		}

		return plugin;
	}

	/**
	 * Tells the plugin only when a purchase is in progress; the progress dialog is closed either
	 * way.
	 */
	public void onDestroyContext() {
		if (this.reservation!=null) {
			PG pg = this.reservation.purchaseInfo.pg;
			getPlugin(pg).onDestroyContext();
			log.debug("BillingManager plugin "+pg+" onDestroyContext");
		}

		stopProgress();
	}

	public void purchaseStart(Activity activity, Reservation r) {
		log.debug("purchaseStart " + r.purchaseInfo);
		
		// Messages are chosen before the dialog starts so its text uses the purchase locale; any
		// earlier reservation is overwritten.
		this.messages = MessagesFactory.getMessages(LocaleFlag.getInstance(r.purchaseInfo.locale));
		this.reservation = r;

		startProgress(activity, this.messages.getPurchasing());

		PG pg = r.purchaseInfo.pg;
		getPlugin(pg).onPurchaseStart(activity, r);
	}

	public void restoreItem(Context context, RestoreListener l, RestoreRequest params) {

		log.debug("restoreItem " + params);

		if (getBillingHandler()!=null) {
			log.debug("restoreItem billingHandler exist");
			
			// A restore is refused with a step-1 error while any handler, restore or otherwise, is
			// still registered.
			BillingError error = new BillingError(1, 1, "billingHandler exist");
			l.onRestoreResult(new RestoreResult(error));
			return;
		}

		RestoreHandler restoreHandler = new RestoreHandler(context, l, params);
		executeHandler(restoreHandler);
	}

	public void onCompleteReserve(Reservation reservation, ReservationResult result) {
		log.debug("onCompleteReserve " + result);

		// On success the order id and confirm URL are stored on the reservation before the plugin
		// sees it; a failure becomes a step-2 error for the current reservation.
		if (result.isSucceed()) {
			reservation.setOrderId(result.nhnOrderId);
			reservation.setConfirmUrl(result.confirmUrl);

			PG pg = reservation.purchaseInfo.pg;
			getPlugin(pg).onCompleteReserve(reservation, result);
			return;
		}

		// 실패 처리
		BillingError error = new BillingError(2, result.status, result.errorCode, result.message);
		sendFailResult(error);
	}

	public void onCompleteConfirm(ConfirmInfo info, ConfirmResult confirmResult) {
		log.debug("onCompleteConfirm " + confirmResult);

		PG pg = info.pg;
		// The plugin sees every confirm result, success or failure, before the listener does.
		getPlugin(pg).onCompleteConfirm(info, confirmResult);

		if (confirmResult.isSucceed()) {
			sendSuccessResult(confirmResult.orderId, confirmResult.returnParam);
		} else {
			BillingError error = new BillingError(4, confirmResult.status, confirmResult.errorCode, confirmResult.message);
			// For this error code the signed data and signature are attached as reasons, so
			// sendFailLog copies them into the fail log's extra data.
			if (confirmResult.errorCode.equals("12302003")) {
				error.addReason("signedData", info.signedData);
				error.addReason("signature", info.signature);
			}
			sendFailInCurrentJob(confirmResult.orderId, error);
		}

	}

	public void sendSuccessResult(String orderId, String returnParam) {
		log.debug(String.format("sendSuccessResult orderId:%s returnParam:%s", orderId, returnParam));

		// Drops results for any other order, such as a late confirm arriving after a newer
		// purchase has started.
		if (!isCurrentOrder(orderId)) return;

		BillingError error = new BillingError(0, 0);
		error.statusMessage = this.messages.getPurchaseSuccess();
		this.reservation.listener.onPurchaseResult(new BillingResult(true, returnParam, error));
		
		PG pg = reservation.purchaseInfo.pg;
		getPlugin(pg).onSuccessResult(orderId, returnParam);

		// Clearing the reservation makes any repeat result for the same order fail isCurrentOrder,
		// so the listener is notified only once.
		this.reservation = null;

		stopProgress();
	}

	public boolean isCurrentOrder(String orderId) {
		if (this.reservation==null) {
			log.debug("isCurrentOrder reservation null");
			return false;
		}

		// orderId must be non-null here, because equals is called on it.
		if (!orderId.equals(this.reservation.getOrderId())) {
			log.debug("isCurrentOrder orderId diff. reserveId:" + this.reservation.getOrderId() + " paramId:" + orderId);
			return false;
		}

		return true;
	}

	public void sendFailInCurrentJob(String orderId, BillingError error) {
		log.debug(String.format("sendFailInCurrentJob orderId:%s", orderId));

		if (!isCurrentOrder(orderId)) return;

		sendFailResult(error);
	}

	public void sendFailResult(BillingError error) {
		if (this.reservation==null) {
			log.debug("sendFailResult reservation not exist");
			return;
		}
		
		// The message is resolved before the listener and the fail log read it.
		error.statusMessage = getErrorMsg(error);
		
		this.reservation.listener.onPurchaseResult(new BillingResult(false, this.reservation.purchaseInfo.returnParam, error));
		PG pg = this.reservation.purchaseInfo.pg;
		getPlugin(pg).onFailResult(error);
		
		// Runs before the reservation is cleared because the log needs its order id and confirm
		// URL.
		sendFailLog(this.reservation, error);

		this.reservation = null;

		stopProgress();
	}

	private void sendFailLog(Reservation reservation, BillingError error) {
		// Reservation failures (step 2) and status 302 are not logged.
		if (error.getStep()==2 ||
			error.status==302) {
			return;
		}

		PurchaseInfo purchaseReq = reservation.purchaseInfo;

		PurchaseFailInfo failLog = new PurchaseFailInfo();
		failLog.issueTime = System.currentTimeMillis();
		failLog.userHash = purchaseReq.userHash;
		failLog.orderId = reservation.getOrderId();
		failLog.receipt = "";
		failLog.productId = purchaseReq.productId;
		failLog.statusCode = error.status+"";
		failLog.statusMsg = error.statusMessage;
		failLog.confirmUrl = reservation.getConfirmUrl();
		failLog.pgCode = purchaseReq.pg.toString();

		// Every reason is copied into the log as extra data, including the signed data added in
		// onCompleteConfirm.
		Set<String> keys = error.reasonMap.keySet();
		for (String k : keys) {
			failLog.addExtraData(k, error.reasonMap.get(k));
		}

		sendFailLog(failLog);
	}
	
	public void sendFailLog(PurchaseFailInfo fail) {
		BillingLogManager l = BillingLogManager.getInstance();
		
		// Nothing is sent unless the log manager reports that logging is on.
		if (!l.isLogging()) {
			return;
		}
		
		l.sendFailLog(fail);
	}

	/**
	 * status 가 202, 402 인 경우 reasonMap 의 메시지를, 그 외에는 상태 코드별 메시지를 반환한다.
	 */
	public String getErrorMsg(BillingError e) {
		String _msg = "";
		if (this.messages == null) {
			//메세지 미설정 시 기본 로케일 사용
			this.messages = MessagesFactory.getMessages(LocaleFlag.getInstance(Locale.getDefault()));
		}
		
		// When there are several reasons, the value visited last in the key set wins. For example,
		// status 202 with no reasons leaves _msg empty, so the message is looked up by status
		// code.
		if(e.status == 202 || e.status == 402) {
			Set<String> keys = e.reasonMap.keySet();
			for (String k : keys) {
				_msg = e.reasonMap.get(k);
			}
		}

		if(_msg.length() < 1) {
			_msg = ErrorMsgHandler.getMessage(this.messages, e.status);
		}
		
		return _msg;
	}

	/**
	 * Keyed by string; adding a handler under an existing key replaces the earlier one.
	 */
	public void addShopHandler(String m, BillingShopApiHandler h) {
		shopMap.put(m, h);
	}

	public BillingShopApiHandler getShopHandler(String m) {
		return shopMap.get(m);
	}

    public void startProgress(Context context, String msg) {
        DialogHelper.startProgress(context, msg);
    }

    public void stopProgress() {
        DialogHelper.stopProgress();
    }
}
