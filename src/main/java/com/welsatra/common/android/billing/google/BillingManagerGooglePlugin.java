/*
 * Connects a generic billing manager to in-app billing version 3 and records each purchase in
 * progress in a local database until it is finished. init starts setup, and when setup succeeds it
 * may restore consumable purchases on a background thread. A purchase runs as onPurchaseStart,
 * then purchaseStartIab3, which clears any leftover record for the same product before reserving.
 * Then onCompleteReserve, requestPurchaseMarket, launchPurchaseFlow, the purchase listener and a
 * confirm task, and finally onCompleteConfirm, which consumes or deletes the record. The helpers,
 * the stored reservation and the activity are shared instance state that disposeIab clears.
 */
package com.welsatra.common.android.billing.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.welsatra.common.android.billing.BillingError;
import com.welsatra.common.android.billing.PG;
import com.welsatra.common.android.billing.PurchaseInfo;
import com.welsatra.common.android.billing.ReservationResult;
import com.welsatra.common.android.billing.api.task.ConfirmAsyncTask;
import com.welsatra.common.android.billing.api.task.ReserveAsynTask;
import com.welsatra.common.android.billing.commons.BillingLog;
import com.welsatra.common.android.billing.commons.StringUtils;
import com.welsatra.common.android.billing.control.BillingManager;
import com.welsatra.common.android.billing.control.BillingManagerPlugin;
import com.welsatra.common.android.billing.google.db.BillingDBHelper;
import com.welsatra.common.android.billing.google.iab3.GetPurchaseResult;
import com.welsatra.common.android.billing.google.iab3.IabException;
import com.welsatra.common.android.billing.google.iab3.IabHelper;
import com.welsatra.common.android.billing.google.iab3.IabHelper.OnConsumeFinishedListener;
import com.welsatra.common.android.billing.google.iab3.IabHelper.OnIabPurchaseFinishedListener;
import com.welsatra.common.android.billing.google.iab3.IabHelper.OnIabSetupFinishedListener;
import com.welsatra.common.android.billing.google.iab3.IabHelper.QueryInventoryFinishedListener;
import com.welsatra.common.android.billing.google.iab3.IabResult;
import com.welsatra.common.android.billing.google.iab3.Purchase;
import com.welsatra.common.android.billing.google.iab3.SimplePurchase;
import com.welsatra.common.android.billing.google.iab3.SkuDetailResult;
import com.welsatra.common.android.billing.google.model.ConfirmInfoGoogleV3;
import com.welsatra.common.android.billing.google.model.DeveloperPayload;
import com.welsatra.common.android.billing.google.model.PurchaseDbData;
import com.welsatra.common.android.billing.google.util.PayloadUtil;
import com.welsatra.common.android.billing.model.ConfirmInfo;
import com.welsatra.common.android.billing.model.ConfirmResult;
import com.welsatra.common.android.billing.model.Reservation;
import com.welsatra.common.android.billing.restore.RestoreAction;
import com.welsatra.common.android.billing.test.BillingTestConfig;

import java.util.ArrayList;

public final class BillingManagerGooglePlugin extends BillingManagerPlugin {

	public static final PG NAME = PG.GOOGLE;

	private static BillingLog log = new BillingLog(GoogleConsts.TAG);

	/**
	 * Set by onPurchaseStart and used later by requestPurchaseMarket to launch the purchase
	 * screen, so it must stay valid until the market flow starts.
	 */
	private Activity purchaseActivity;

	/**
	 * Created lazily in setupIAB and set back to null by disposeIab; methods that use it first
	 * pass through checkSetupHelper.
	 */
	private IabHelper iabHelper = null;

	/**
	 * Sets the instance on NAME only when none is registered, and is synchronized so concurrent
	 * callers create at most one; the constructor is private, so this is the only way to build the
	 * plugin.
	 */
	public static final synchronized void create() {
		// singleton!!
		if (NAME.getPlugin() == null)
			NAME.setPlugin(new BillingManagerGooglePlugin());
	}

	/**
	 * Holds local records of purchases not yet finished. It is null after disposeIab, and the db
	 * wrapper methods then only log and return.
	 */
	private BillingDBHelper dbHelper = null;
	/**
	 * Only the latest reservation is kept; a second onPurchaseStart overwrites it before the first
	 * finishes.
	 */
	private Reservation reservation = null;
	private BillingManagerGooglePlugin() {
	}

	@Override
	public boolean init(BillingManager manager, Context context) {
		// Returns the base result whatever setup later reports, since setup completes
		// asynchronously through the listener.
		boolean result = super.init(manager, context);

		setupIAB(context, new OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				// Restore runs only when setup succeeded, the version 3 check returns exactly 0
				// and the config flag is on; passing true limits it to purchases whose payload is
				// marked consumable.
				if (result.isSuccess() && isV3BillingSupported() == 0 && GoogleConfig.restoreAtsetup) {
					log.debug("onIabSetupFinished restore start");
					restoreAllItem(true);
				}
			}
		});

		return result;
	}


	public IabHelper getIab3Helper() {
		return this.iabHelper;
	}

	/**
	 * call before using iab3
	 * @param context
	 * @param listener
	 */
	public void setupIAB(Context context, OnIabSetupFinishedListener listener) {
		log.debug("setupIAB");

		// With no context, the listener hears -2001 synchronously and no helper is created.
		if(context == null) {
			if(listener != null) listener.onIabSetupFinished(new IabResult(-2001, "context is null"));
			return;
		}

		// Helpers are built once and reused, so a repeated call after setup completes reports
		// success at once without starting setup again.
		if(iabHelper == null) iabHelper = new IabHelper(context);
		if (dbHelper == null) dbHelper = new BillingDBHelper(context);

		if(iabHelper.isSetupDone()) {
			if(listener != null) listener.onIabSetupFinished(new IabResult(0, "Setup already done."));
			return;
		}

		OnIabsetupFinishedListenerImpl listenerImpl = new OnIabsetupFinishedListenerImpl(listener);
		iabHelper.startSetup(listenerImpl);
	}

	/**
	 * Wraps the caller's listener so each setup result is logged before it is forwarded; a null
	 * caller listener is allowed.
	 */
	private class OnIabsetupFinishedListenerImpl implements OnIabSetupFinishedListener {

		OnIabSetupFinishedListener listener = null;

		public OnIabsetupFinishedListenerImpl(OnIabSetupFinishedListener listener) {
			this.listener = listener;
		}

		@Override
		public void onIabSetupFinished(IabResult result) {
			log.debug("setupIab3 result " + result);
			if(listener != null) listener.onIabSetupFinished(result);
		}
	}

	/**
	 * call in onDestroy
	 */
	public void disposeIab() {
		log.debug("disposeIab");

		// After this, checkSetupHelper returns false until setupIAB builds new helpers.
		if(iabHelper != null) iabHelper.dispose();
		iabHelper = null;
		dbHelper = null; // context 메모리를 잡지 않기 위함
	}

	/**
	 * iab3 setup 완료 확인
	 * @return
	 */
	private boolean checkSetupHelper() {
		// Fails in two ways. With no helper, nothing happens. With a helper whose setup is not
		// done, setup is started with no listener, but this call still returns false, so only a
		// later call can succeed.
		if(iabHelper == null) {
			log.debug("checkSetupHelper false. iab helper null");
			return false;
		} else if (!iabHelper.isSetupDone()) {
			log.debug("checkSetupHelper false. start setup");
			iabHelper.startSetup(null);
			return false;
		}

		return true;
	}

	public int isV3BillingSupported() {
		// Returns -2002 when setup is not ready, -1001 on RemoteException, or else the helper's
		// answer for version 3; callers treat only 0 as supported.
		if(!checkSetupHelper()) return -2002;

		int response;
		try {
			response = iabHelper.isBillingSupported(3);
		} catch (RemoteException e) {
			log.error("isBillingSupported", e);
			response = -1001;
		}

		log.debug("isV3BillingSupported support " + response);
		return response;
	}

	@Override
	public void onPurchaseStart(Activity activity, Reservation reservation) {
		// Both are stored before starting, because later callbacks such as onCompleteReserve and
		// the purchase launch read them from the instance.
		this.reservation = reservation;
		this.purchaseActivity = activity;

		purchaseStartIab3();
	}

	@Override
	public void onCompleteReserve(Reservation reservation, ReservationResult reservationResult) {
		// With the test flag on, the market is skipped and a made-up purchase goes straight to
		// confirm.
		if(BillingTestConfig.virtualPurchase) {
			virtualConfirm(reservation);
		} else {
			requestPurchaseMarket(reservation);
		}
	}

	@Override
	public void onCompleteConfirm(ConfirmInfo confirmInfo, ConfirmResult confirmResult) {
		// Only successful confirms act here; after a failed confirm the local record stays, and a
		// later purchase start can retry it.
		if(confirmResult.isSucceed()) {
			// The cast assumes the confirm info was built by this plugin.
			ConfirmInfoGoogleV3 ci = (ConfirmInfoGoogleV3) confirmInfo;
			if(ci.virtualConfirm) {
				log.debug("virtualConfirm. do not consume.");
				return;
			}

			// For a consumable, the record is moved to the confirm-complete step before the
			// asynchronous consume. If the consume never finishes, purchaseStartIab3 retries the
			// consume instead of confirming again. A non-consumable needs no consume, so its
			// record is deleted at once.
			if(ci.consumable) {
				dbInsertOrUpdate(new PurchaseDbData(ci, GoogleConsts.STEP_NHN_CONFIRM_COMPLETE, System.currentTimeMillis()));
				consumePurchaseAsync(ci.productId, ci.purchaseToken, new OnConsumeFinishedListenerImpl(ci));
			} else {
				log.debug("delete purchase log");
				dbDeleteByOrderId(ci.nhnOrderId);
			}
		}
	}

	@Override
	public RestoreAction getRestoreAction() {
		return new RestoreActionGoogleV3();
	}
	/**
	 * v3 구매 systenm 체크 포함
	 */
	private void purchaseStartIab3() {
		// Any nonzero support code stops the purchase; the error carries the device model and OS
		// release.
		int response = isV3BillingSupported();
		if(response != 0) {
			BillingError error = new BillingError(1, 21, "BillingSupported_fail_" + response);
			error.addReason("model", Build.MODEL);
			error.addReason("os", Build.VERSION.RELEASE);

			mManager.sendFailResult(error);
			return;
		}

		// DB 요청 실패건 처리
		PurchaseDbData failData = getFailedDbData(reservation.purchaseInfo);
		// A leftover record for the same product decides whether reserving may go on. At the
		// purchase-complete step the confirm is sent again and the user gets error 22. At the
		// confirm-complete step with a consumable, a successful consume deletes the record, reason
		// stays empty, and the code falls through to reserving. Any other step value is deleted
		// and the purchase continues.
		if (failData != null) {
			ConfirmInfoGoogleV3 ci = failData.ci;
			String reason = "";
			switch (failData.purchaseStep) {
				case GoogleConsts.STEP_IAB_PURCHASE_COMPLETE:
					confirmServerV3(ci);
					reason = "checkFailedData_confirmFailData_exist";
					break;

				case GoogleConsts.STEP_NHN_CONFIRM_COMPLETE:
					// Treated as consumable if either the stored record or the current request
					// says so.
					if(ci.consumable || reservation.purchaseInfo.consumable) {
						// This consume is synchronous and runs on the caller's thread.
						IabResult iabResult = consumePurchase(ci.productId, ci.purchaseToken);
						if(iabResult.isSuccess()) {
							log.debug("consume Failed Data. delete db data " + ci.productId);
							dbDeleteByOrderId(ci.nhnOrderId);
						} else {
							log.error("consume Failed Data. consume fail");
							reason = "checkFailedData_consumeFailData_exist:";
						}
					} else {
						// Record is kept and reason stays empty, so the reservation still
						// proceeds.
						log.debug("confirmFailData non consumable");
					}
					break;

				default:
					log.debug("delete db data " + failData);
					dbDeleteByOrderId(ci.nhnOrderId);
			}

			// A non-empty reason means the leftover work is still pending, so the new reservation
			// is not sent.
			if(StringUtils.isNotEmpty(reason)) {
				BillingError error = new BillingError(1, 22, reason);	// 재확인요청
				error.addReason("nhnOrderId", ci.nhnOrderId);
				mManager.sendFailResult(error);
				return;
			}
		}

		// reserve request
		new ReserveAsynTask(reservation).execute();
	}

	/**
	 * DB 내부에서 같은 상품의 구매 데이타를 찾는다.
	 * @return the failed data, or null if none
	 */
	private PurchaseDbData getFailedDbData(PurchaseInfo purchaseInfo) {
		// Returns the first stored record whose product id matches, whatever its step; records for
		// other products are ignored, and null is returned when the database helper is gone.
		if (dbHelper == null) return null;

		for (PurchaseDbData data : dbHelper.selectAll()) {
			ConfirmInfoGoogleV3 ci = data.ci;
			if(purchaseInfo.productId.equals(ci.productId)) return data;
		}
		return null;
	}

	/**
	 * 마켓결제를 진행한다.
	 * @param reservation
	 */
	private void requestPurchaseMarket(Reservation reservation) {
		// Without a reservation no payload can be built, so the job fails with error (3, 99).
		if (reservation == null) {
			BillingError error = new BillingError(3, 99);
			error.addReason("reservation", "reservation is null");
			mManager.sendFailResult(error);
			return;
		}

		String payloadString = PayloadUtil.makePayload(reservation.purchaseInfo.userHash, reservation.getOrderId(), reservation.getConfirmUrl(), String.valueOf(GoogleConsts.IAB_VER_3), reservation.purchaseInfo.consumable);
		log.debug("developerPayload length : "+payloadString.length());
		// The payload must be under 255 characters: a length of 254 launches the purchase, while
		// 255 or more fails without opening the market.
		if(payloadString.length() < 255){
			v3Purchase(purchaseActivity, reservation.purchaseInfo, payloadString);
		} else {
			BillingError error = new BillingError(3, 99);
			error.addReason("developerPayload", "payload length over");
			mManager.sendFailResult(error);
		}
	}

	/**
	 * iab3에서는 launchPurchaseFlow()를 호출할때 callback listener를 등록하므로,
	 * OnIabPurchaseFinishedListenerImpl에서 매번 지정을한다.
	 * @param activity
	 * @param purchaseInfo
	 * @param developerPayload
	 */
	protected void v3Purchase(Activity activity, PurchaseInfo purchaseInfo, String developerPayload){
		String productId = purchaseInfo.productId;
		// A new listener is made for each purchase and carries the payload and product id, because
		// the result callback needs them to build the confirm info.
		v3Purchase(activity, productId, GoogleConfig.requestCodePurchase, new OnIabPurchaseFinishedListenerImpl(developerPayload, productId), developerPayload);
	}

	/**
	 * iab3를 통한 구매를 시작한다. purchase activity의 callback listener도 등록한다.
	 * @param activity the activity
	 * @param productId product id
	 * @param requestCode request code
	 * @param purchaseListener billing callback
	 * @param developerPayload developer payload
	 */
	protected void v3Purchase(Activity activity, String productId, int requestCode, OnIabPurchaseFinishedListener purchaseListener, String developerPayload){
		log.debug("v3PurchaseStart");

		// If setup is not done, this purchase fails now, though checkSetupHelper has started setup
		// for later calls.
		if(!checkSetupHelper()) {
			BillingError error = new BillingError(3, 99);
			error.addReason("v3Purchase", "checkSetupHelper false");
			mManager.sendFailResult(error);
			return;
		}

		// The result reaches the listener only when the host activity forwards its activity result
		// to handleActivityResult.
		iabHelper.launchPurchaseFlow(activity, productId, requestCode, purchaseListener, developerPayload);
	}

	/**
	 * 테스트용 가상 구매 정보로 컨펌요청한다.
	 * @param reservation
	 */
	private void virtualConfirm(Reservation reservation) {
		log.debug("virtualConfirm");
		PurchaseInfo purchaseInfo = reservation.purchaseInfo;
		// The payload is built and then parsed, so the test confirm info carries the same fields
		// as a real purchase; the receipt, signature and token are fixed strings.
		DeveloperPayload dp = PayloadUtil.separatePayload(PayloadUtil.makePayload(purchaseInfo.userHash, reservation.getOrderId(), reservation.getConfirmUrl(), String.valueOf(GoogleConsts.IAB_VER_3), reservation.purchaseInfo.consumable));
		ConfirmInfoGoogleV3 ci = new ConfirmInfoGoogleV3(dp.confirmUrl, dp.nhnOrderId, dp.userId, "receipt", "signature", PG.GOOGLE, String.valueOf(GoogleConsts.IAB_VER_3), purchaseInfo.productId, "testToken", dp.consumable);
		// Marking it virtual makes onCompleteConfirm return before any consume or database change.
		ci.virtualConfirm = BillingTestConfig.virtualPurchase;
		confirmServerV3(ci);
	}

	/** 
	 * iab3처리로 리턴된 purchase 결과를 로그와 함께 구매요청결과에 넣어준다.
	 * 컨펌서버RestItem을 만들어서 컨펌요청한다.
	 */
	private class OnIabPurchaseFinishedListenerImpl implements OnIabPurchaseFinishedListener {

		String developerPayload = "";
		String productId;

		public OnIabPurchaseFinishedListenerImpl(String developerPayload, String productId) {
			this.developerPayload = developerPayload;
			this.productId = productId;
		}

		@Override
		public void onIabPurchaseFinished(IabResult iabResult, Purchase purchase) {
			// Order id, user and consumable flag come from the payload this listener was given,
			// not from the returned purchase.
			DeveloperPayload dp = PayloadUtil.separatePayload(developerPayload);
			log.debug("onIabPurchaseFinished result:" + iabResult + " Purchase:" + purchase);

			if (iabResult.isFailure()) {
				onPurchaseFailed(iabResult, dp);
				return;
			}

			// A success with no purchase object fails the current job and stores nothing.
			if(purchase == null) {
				mManager.sendFailInCurrentJob(dp.nhnOrderId, new BillingError(3, 1, "purchase info null"));
				return;
			}

			//
			// 아이템을 지급 필요한 정보를 정리한다.
			//
			ConfirmInfoGoogleV3 ci = new ConfirmInfoGoogleV3(dp.confirmUrl, dp.nhnOrderId, dp.userId, purchase.getOriginalJson(), purchase.getSignature(), PG.GOOGLE, String.valueOf(GoogleConsts.IAB_VER_3), purchase.getSku(), purchase.getToken(), dp.consumable);

			// 디비에 저장 (confirm 정상일때에만 삭제함)
			dbInsertOrUpdate(new PurchaseDbData(ci, GoogleConsts.STEP_IAB_PURCHASE_COMPLETE, System.currentTimeMillis()));
			// regist 서버에 전달한다.
			new ConfirmAsyncTask(ci).execute();
		}

		/**
		 * purchase 3pg request fail
		 * @param iabResult
		 * @param dp
		 */
		void onPurchaseFailed(IabResult iabResult, DeveloperPayload dp) {
			// Maps result code 1 to error type 2 and any other code, such as 6, to type 1. The
			// failure is sent first; a restore for this product may then follow on a background
			// thread.
			int resultCode = iabResult.getResponse();
			String reason = iabResult.getMessage();
			// 사용자 취소 여부에 따라 오류 타입을 정한다.
			int type = resultCode == 1 ? 2 : 1;
			mManager.sendFailInCurrentJob(dp.nhnOrderId, new BillingError(3, type, reason));

			//
			// item_not_owned가 나오는 오류 대응
			// consumable 상품인 경우 해당 상품의 구매내역을 복원하여 컨펌 및 소비처리한다.
			if(resultCode == 7 && dp.consumable) {
				restoreAndConsume(productId);
			}
		}
	}

	/**
	 * Silently skipped after disposeIab, so records written after disposal are lost.
	 */
	private void dbInsertOrUpdate(PurchaseDbData data) {
		if(dbHelper == null) {
			log.debug("dbInsertOrUpdate dbHelper null");
			return;
		}

		dbHelper.insertOrUpdate(data);
	}

	private void dbDeleteByOrderId(String nhnOrderId) {
		if(dbHelper == null) {
			log.debug("dbDeleteByOrderId dbHelper null");
			return;
		}

		dbHelper.deleteByOrderId(nhnOrderId);
	}

	/**
	 * 특정 상품의 구매내역을 복원하여 컨펌요청한다.
	 * @param productId
	 */
	private void restoreAndConsume(String productId) {
		// Filters the restore to this product; onlyConsumable stays false, but the product filter
		// still applies.
		RestoreThread restoreConfirmThread = new RestoreThread();
		restoreConfirmThread.productId = productId;
		restoreConfirmThread.start();
	}

	/**
	 * iab3 구매내역을 복원하여 컨펌요청한다.
	 */
	private void restoreAllItem(boolean onlyConsumableItem) {
		// productId stays empty, so purchases of every product pass the product filter.
		RestoreThread restoreConfirmThread = new RestoreThread();
		restoreConfirmThread.onlyConsumable = onlyConsumableItem;
		restoreConfirmThread.start();
	}

	/**
	 * getPurchases queries the inventory synchronously, so it runs on its own thread; confirms are
	 * handed to the main thread through confirmServerV3.
	 */
	private class RestoreThread extends Thread {

		public boolean onlyConsumable = false;
		public String productId = "";

		@Override
		public void run() {
			log.debug("RestoreThread start");

			GetPurchaseResult response = getPurchases();
			
			// A failed query or empty list ends the restore with only a log line; nothing is
			// reported to the manager.
			if(response == null || !response.isSuccessed()) {
				log.debug("restoreConsumableItem result fail");
				return;
			}

			ArrayList<Purchase> list = (ArrayList<Purchase>) response.getPurchaseList();
			if(list == null || list.size() == 0) {
				log.debug("restoreConsumableItem list 0");
				return;
			}

			for (Purchase purchase : list) {
				confirmPurchase(purchase);
			}
		}

		public void confirmPurchase(Purchase purchase) {
			DeveloperPayload dp = PayloadUtil.separatePayload(purchase.getDeveloperPayload());
			log.debug(dp.toString());
			// Filters are applied in order: payload version 2 is skipped, then non-consumables
			// when onlyConsumable is set, then other products when productId is set.
			if(dp.iabVersion.equals(String.valueOf(GoogleConsts.IAB_VER_2))) return;

			if(onlyConsumable) {
				if(!dp.consumable) return;
			}

			if(!StringUtils.isEmpty(productId)) {
				if(!productId.equals(purchase.getSku())) return;
			}

			//
			// 아이템을 지급 필요한 정보를 정리한다.
			log.debug("restoreConsumableItem " + purchase.getSku());
			ConfirmInfoGoogleV3 ci = new ConfirmInfoGoogleV3(dp.confirmUrl, dp.nhnOrderId, dp.userId, purchase.getOriginalJson(), purchase.getSignature(), PG.GOOGLE, String.valueOf(GoogleConsts.IAB_VER_3), purchase.getSku(), purchase.getToken(), dp.consumable);
			// The record is saved at the purchase-complete step before confirming, so a confirm
			// that never succeeds leaves it for purchaseStartIab3 to retry.
			dbInsertOrUpdate(new PurchaseDbData(ci, GoogleConsts.STEP_IAB_PURCHASE_COMPLETE, System.currentTimeMillis()));
			confirmServerV3(ci);
		}
	}

	/**
	 * Called from RestoreThread and other threads, so the task is posted to the main looper
	 * instead of running on the calling thread.
	 */
	private synchronized void confirmServerV3(final ConfirmInfo ci) {
		// UI thread에서 요청해야 한다.
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			public void run() {
				new ConfirmAsyncTask(ci).execute();
			}
		});
	}

	@Override
	public void onSuccessResult(String nhnOrderId, String receipt) {
	}

	@Override
	public void onFailResult(BillingError error) {
	}

	@Override
	public void onDestroyContext() {
	}

	/**
	 * Results are dropped when setup is not ready or the request code is not the purchase code
	 * from GoogleConfig.
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		if(!checkSetupHelper()) {
			log.debug("handleActivityResult checkSetupHelper false");
			return;
		}

		if(GoogleConfig.requestCodePurchase != requestCode) return;

		iabHelper.handleActivityResult(requestCode, resultCode, data);
	}

	/**
	 * query SKU details.
	 * @param productId
	 * @return
	 */
	public SkuDetailResult getSkuDetails(String productId) {
		// Wraps the single id in a list and uses the list version with all its checks.
		ArrayList<String> list = new ArrayList<String>();
		list.add(productId);
		return getSkuDetails(list);
	}

	/**
	 * query SKU details.
	 * @param productIdList
	 * @return
	 */
	public SkuDetailResult getSkuDetails(ArrayList<String> productIdList) {
		if(!checkSetupHelper()) {
			log.debug("getSkuDetails false. Setup IAB3");
			return new SkuDetailResult(-1, "init fail");
		}

		// A null or empty list returns a -1 result without querying.
		if(productIdList == null || productIdList.size() == 0) {
			log.debug("getSkuDetails zero");
			return new SkuDetailResult(-1, "sku count zero");
		}

		// Up to 20 ids are queried; 21 returns a -1 result naming the limit.
		int skuMaxCount = 20;
		if(productIdList.size() > skuMaxCount) {
			log.debug("getSkuDetails size over " + productIdList.size());
			return new SkuDetailResult(-1, "sku count over. maximum count is " + skuMaxCount);
		}

		return iabHelper.querySkuDetails(productIdList);
	}

	/**
	 * iab3 소비 처리
	 * @param productId
	 * @param productToken
	 * @return
	 */
	public IabResult consumePurchase(String productId, String productToken) {
		log.debug("consumePurchase " + productId);

		// The test flag swaps in a token that cannot be consumed, to exercise the failure path.
		if(BillingTestConfig.consumeFail) {
			log.debug("consume with testToken");
			productToken = "testFailToken";
		}

		// Starts at -1, and each early exit below overwrites it with a message.
		IabResult result = new IabResult(-1);
		if(!checkSetupHelper()) {
			log.debug("iab3 is not setup");
			result.setResponse(-1, "setup_fail");
			return result;
		}

		try {
			int response = iabHelper.consume(new SimplePurchase(productId, productToken));
			// Code 8 is also turned into 0, so the synchronous caller sees a success; e.g. 8
			// becomes 0 and purchaseStartIab3 then deletes the record.
			if(response == 0 || response == 8) response = 0;
			result.setResponse(response);
		} catch (IabException e) {
			log.error("consumePurchase", e);
			result.setResponse(-1, e.getMessage());
		}

		return result;
	}

	/**
	 * iab3 소비 처리. 비동기로 처리한다.
	 * @param productId
	 * @param productToken
	 * @param listener
	 */
	public void consumePurchaseAsync(String productId, String productToken, OnConsumeFinishedListener listener) {
		log.debug("consumePurchaseAsync " + productId);

		if(BillingTestConfig.consumeFail) {
			log.debug("consume with testToken");
			productToken = "testFailToken";
		}

		// Setup failure is reported to the listener synchronously with -1 and the given product
		// and token.
		if(!checkSetupHelper()) {
			log.debug("iab3 is not setup");
			if(listener != null) listener.onConsumeFinished(new SimplePurchase(productId, productToken), new IabResult(-1, "setup_fail"));
			return;
		}

		// The outcome arrives later through the listener; in the confirm flow this is
		// OnConsumeFinishedListenerImpl.
		iabHelper.consumeAsync(new SimplePurchase(productId, productToken), listener);
	}

	/**
	 * iab3 유저구매정보를 가져온다.
	 * @return
	 */
	public GetPurchaseResult getPurchases() {
		log.debug("getPurchases");

		// Setup failure and IabException both give a result with response code -1 rather than an
		// exception.
		if(!checkSetupHelper()) {
			log.debug("getPurchases false. Setup IAB3");
			GetPurchaseResult result = new GetPurchaseResult();
			result.setResponseCode(-1);
			return result;
		}

		GetPurchaseResult result;
		try {
			result = iabHelper.queryInventory();
			log.debug("getPurchaseList result " + result.isSuccessed());
		} catch (IabException e) {
			log.debug("getPurchaseList exception", e);
			result = new GetPurchaseResult();
			result.setResponseCode(-1);
		}

		return result;
	}

	/**
	 * iab3 유저구매정보를 비동기로 가져온다.
	 * @param listener
	 */
	public void getPurchasesAsync(QueryInventoryFinishedListener listener) {
		log.debug("getPurchasesAsync");

		// The listener is called synchronously with -1 results when setup is not ready.
		if(!checkSetupHelper()) {
			log.debug("getPurchasesAsync false. Setup IAB3");
			if(listener != null) listener.onQueryInventoryFinished(new IabResult(-1, "setup_fail"), new GetPurchaseResult(-1));
			return;
		}

		iabHelper.queryInventoryAsync(listener);
	}

	/**
	 * Deletes the record after a successful consume or response 8. Any other failure keeps it at
	 * the confirm-complete step, so the next purchase of that product retries the consume.
	 */
	private class OnConsumeFinishedListenerImpl implements OnConsumeFinishedListener {
		ConfirmInfoGoogleV3 ci = null;

		public OnConsumeFinishedListenerImpl(ConfirmInfoGoogleV3 ci) {
			this.ci = ci;
		}

		@Override
		public void onConsumeFinished(SimplePurchase purchase, IabResult iabResult) {
			log.debug("onConsumeFinished " + purchase.mSku + " result:" + iabResult);

			if(iabResult.isSuccess()) {
				log.debug("delete purchase log");
				dbDeleteByOrderId(ci.nhnOrderId);
			} else if(iabResult.getResponse() == 8) {
				// consume시 item not owned 오류라면 삭제완료로 판단한다.
				log.debug("BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED. delete purchase log");
				dbDeleteByOrderId(ci.nhnOrderId);
			}
		}
	}
}
