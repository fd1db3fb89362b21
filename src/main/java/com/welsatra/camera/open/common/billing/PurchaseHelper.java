/*
 * Runs one in-app purchase of a section product and reports the outcome on the global bus as a
 * PurchaseResultEvent. start marks the helper running. It then either registers a
 * PurchaseReserveHttpTask as the shop server and asks InAppBilling to purchase, or, in fake mode,
 * skips billing with a successful result. Either way a PurchaseListenerAsyncCommand runs on a
 * background task. It verifies the result, writes the purchase into the database and section
 * metadata, and then calls the OnResultListener, which clears isRunning and posts the event.
 */
package com.welsatra.camera.open.common.billing;

import android.app.Activity;

import com.welsatra.camera.open.common.db.DBContainer;
import com.welsatra.camera.open.common.model.ResourceType;
import com.welsatra.camera.open.common.util.BusHolder;
import com.welsatra.camera.open.resource.helper.ServerTypeHelper;
import com.welsatra.camera.open.resource.model.AbstractSectionDetail;
import com.welsatra.common.android.billing.BillingError;
import com.welsatra.common.android.billing.BillingListener;
import com.welsatra.common.android.billing.BillingResult;
import com.welsatra.common.android.billing.InAppBilling;
import com.welsatra.common.android.billing.PurchaseInfo;
import com.welsatra.common.android.image.HandyProfiler;
import com.welsatra.common.android.utils.helper.HandyAsyncCommandEx;
import com.welsatra.common.android.utils.helper.HandyAsyncTaskEx;

import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;

public class PurchaseHelper {

    private static final LogObject LOG = BillingFacade.LOG;
    private static final String CAMERA_SHOP_NAME = "CameraShop";
    
    /**
     * Set by start and cleared only by the result listener, so it stays true until the purchase's
     * async command reports back.
     */
    private boolean isRunning = false;
    
    public boolean isRunning() {
        return isRunning;
    }
    
    private interface OnResultListener {
        void onResult(boolean isSuccess, String productId, int errorStatus, String errorMessage);
    }
    
    
    private String getReserveUrl(ResourceType resourceType) {
        // For example, if urlPath were "stamp", the path after the API server becomes
        // /stampShop/payReserve.
        return ServerTypeHelper.getApiServer() + "/" + resourceType.urlPath + "Shop" +"/payReserve";
    }
    
    public void start(Activity activity, AbstractSectionDetail section, boolean realShopServer) {
        if (AppConfig.isDebug()) {
            LOG.info(String.format("PurchaseHelper.start productId : %s, isReal : %s, section : %s", section.productId, realShopServer, section));
        }
        isRunning = true;
        
        final HandyProfiler profiler = new HandyProfiler(LOG);
        
        final OnResultListener onResultListener = new OnResultListener() {
            @Override
            public void onResult(boolean isSuccess, String productId, int errorStatus, String errorMessage) {
                // Cleared before the event is posted, so subscribers that check isRunning already
                // see the purchase as finished.
                isRunning = false;

                PurchaseResultEvent event = new PurchaseResultEvent();
                event.isSuccess = isSuccess;
                event.productId = productId;
                if (isSuccess) {
                    LOG.debug("Purchase result : success. " + productId);
                } else {
                    event.errorStatus = errorStatus;
                    event.errorMessage = errorMessage;
                    LOG.warn("Purchase result : fail. " + errorStatus + " " + errorMessage);
                }
                BusHolder.gBus.post(event);
                
                profiler.tockWithDebug("Purchase done");
            }
        };
        
        String reserveUrl = getReserveUrl(section.getResourceType());
        if (realShopServer) { // real
            final PurchaseReserveHttpTask reservationTask = new PurchaseReserveHttpTask(activity, reserveUrl);
            // The same CAMERA_SHOP_NAME is passed to purchaseItem below, tying this reservation
            // task to that purchase.
            InAppBilling.setShopServer(CAMERA_SHOP_NAME, reservationTask);

            PurchaseInfo purchaseInfo = PurchaseSetting.getNewPurchaseInfo(section.productId, section.getPriceStr(), section.id);
            InAppBilling.purchaseItem(activity, new BillingListener() {
                @Override
                public void onPurchaseResult(BillingResult result) {
                    // The callback only hands the result to a multithreaded async task, keeping
                    // the database work out of the callback itself.
                    PurchaseListenerAsyncCommand command = new PurchaseListenerAsyncCommand(result, reservationTask, onResultListener, section);
                    new HandyAsyncTaskEx(command).executeOnMultiThreaded();
                }
            }, CAMERA_SHOP_NAME, purchaseInfo);
        
        } else { // fake
            final PurchaseReserveHttpTask reservationTask = new PurchaseReserveHttpTask(activity, reserveUrl);
            // No reservation runs in fake mode, so productId is set here by hand; reservePurchase
            // sets it on the real path.
            reservationTask.productId = section.productId;
            // The BillingResult is built as successful with null extras and goes through the same
            // command as the real path.
            PurchaseListenerAsyncCommand command = new PurchaseListenerAsyncCommand(new BillingResult(true, null, null), reservationTask, onResultListener, section);
            new HandyAsyncTaskEx(command).executeOnMultiThreaded();
        }
    }
    
    // insert DB task with async command
    private static class PurchaseListenerAsyncCommand implements HandyAsyncCommandEx {

        private final BillingResult result;
        private final PurchaseReserveHttpTask reserveTask;
        private final OnResultListener onResultListener;
        private final AbstractSectionDetail section;

        public PurchaseListenerAsyncCommand(BillingResult result, PurchaseReserveHttpTask reserveTask, OnResultListener onResultListener, AbstractSectionDetail section) {
            this.result = result;
            this.reserveTask = reserveTask;
            this.onResultListener = onResultListener;
            this.section = section;
        }

        @Override
        public boolean executeExceptionSafely() throws Exception {
            // The return-param check runs only when billing reported success. On a mismatch it may
            // attach an authentication error to result.
            boolean isSuccess = result.result && reserveTask.isCorrectReturnParam(result);
            
            if (isSuccess) {
                DBContainer db = new DBContainer();
                try {
                    // db
                    PurchaseBo.insertPurchasedProduct(db, reserveTask.productId, section);
                    // json db insert
                    ResourceType resourceType = section.getResourceType();
                    // The purchase row is written first, then the section metadata, and only then
                    // is the overall section data reloaded so that it picks up the new purchase.
                    resourceType.createSectionMetaBo().insertPurchase(section);
                    // section db load again
                    resourceType.createSectionOverallBo().loadMetaDb();
                } finally {
                    db.close();
                }
            }

            return isSuccess;
        }

        @Override
        public void onResult(boolean isSuccess, Exception exception) {
            if (isSuccess) {
                // Success reports the productId captured by the reservation task, not
                // section.productId.
                onResultListener.onResult(isSuccess, reserveTask.productId, 0, null);
            } else {
                BillingError error = result.error;
                if (error == null) {
                    // When billing failed without an error object, a generic BillingError(4, 99)
                    // is used so the listener still receives a status. A failed return-param check
                    // already carries its own error.
                    error = new BillingError(4, 99);
                }
                // Failures send a null productId, so subscribers cannot rely on it when isSuccess
                // is false.
                onResultListener.onResult(isSuccess, null,  error.status, error.statusMessage);
            }
        }
        
    }
    
    /**
     * Posted on BusHolder.gBus after each purchase attempt; errorStatus and errorMessage are
     * filled only on failure.
     */
    public static class PurchaseResultEvent {
        public boolean isSuccess;
        public String productId;
        public int errorStatus;
        public String errorMessage;
    }
}
