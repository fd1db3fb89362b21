/*
 * Restores previously bought items in two background stages and broadcasts one outcome per run.
 * start refuses to run while a run is in progress or when the interval checker says no run is due.
 * Otherwise a first command reserves a restore with the server, and a zero status hands control to
 * the billing library's restore call. The library's callback launches a second command that keeps
 * purchased products, adds force-enabled ones and writes the matching stamp and frame sections in
 * one database transaction. Every path of both stages ends in the same result listener, which
 * posts a RestoreResultEvent on the shared bus and refreshes the shop loader.
 */
package com.welsatra.camera.open.common.billing;

import android.content.Context;

import com.welsatra.camera.open.common.constant.ErrorCode;
import com.welsatra.camera.open.common.controller.ShopLoaderHelper;
import com.welsatra.camera.open.common.db.DBContainer;
import com.welsatra.camera.open.common.preference.BasicPreferenceAsyncImpl;
import com.welsatra.camera.open.common.push.SNOHelper;
import com.welsatra.camera.open.common.util.BusHolder;
import com.welsatra.camera.open.resource.bo.FrameSectionMetaBo;
import com.welsatra.camera.open.resource.bo.SectionsByProductIdsBoImpl;
import com.welsatra.camera.open.resource.bo.StampSectionMetaBo;
import com.welsatra.camera.open.resource.helper.ServerTypeHelper;
import com.welsatra.camera.open.resource.model.RestoreContainer;
import com.welsatra.common.android.billing.BillingError;
import com.welsatra.common.android.billing.InAppBilling;
import com.welsatra.common.android.billing.PG;
import com.welsatra.common.android.billing.ReservationResult;
import com.welsatra.common.android.billing.restore.model.RestoreListener;
import com.welsatra.common.android.billing.restore.model.RestoreProduct;
import com.welsatra.common.android.billing.restore.model.RestoreRequest;
import com.welsatra.common.android.billing.restore.model.RestoreResult;
import com.welsatra.common.android.image.HandyProfiler;
import com.welsatra.common.android.utils.helper.HandyAsyncCommandEx;
import com.welsatra.common.android.utils.helper.HandyAsyncTaskEx;
import com.navercorp.nelo2.android.NeloLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.naver.android.commons.lang.LogObject;

import org.json.JSONObject;

public class RestoreHelper {
    private static final LogObject LOG = BillingFacade.LOG;
    /**
     * Decides whether a run is due and records each run that starts, plus a successful restore.
     */
    private final AutoRestoreIntervalChecker intervalChecker;
    /**
     * True from an accepted start until the result listener runs; a start call in between returns
     * at once.
     */
    private boolean isRunning = false;
    /**
     * Copied from the latest start call so the second stage can tell the reservation task to force
     * the test product ids.
     */
    private boolean isVirtualPurchase = false;

    public RestoreHelper(Context context){
        intervalChecker = new AutoRestoreIntervalChecker(context);
    }

    public boolean isRunning(){
        return isRunning;
    }

    /**
     * The run's time is recorded before any network work, so a run that later fails still counts
     * toward the interval check.
     */
    public void start(final Context context, final boolean autoRestore, final boolean isVirtualPurchase) {
        LOG.debug("Restore Start. " + isRunning + ", auto=" + autoRestore);

        if(isRunning){
            return ;
        }

        if(!intervalChecker.checkNeedToRunRestore(autoRestore, System.currentTimeMillis())){
            return ;
        }
        isRunning = true;
        intervalChecker.updatetExecutedInfo(autoRestore, System.currentTimeMillis());
        this.isVirtualPurchase = isVirtualPurchase;

        final HandyProfiler profiler = new HandyProfiler(LOG);
        // Single end point for every outcome of both stages. isRunning is cleared first so a new
        // start is possible even if posting or refreshing throws, and exceptions are only logged,
        // never passed on.
        final OnResultListener resultListener = new OnResultListener() {
            @Override
            public void onResult(boolean isSuccess, String[] productIds, int errorStatus, String errorMessage) {
                try {
                    isRunning = false;

                    final RestoreResultEvent event = new RestoreResultEvent();
                    event.isSuccess = isSuccess;
                    if (isSuccess) {
                        event.productIds = productIds;
                        LOG.debug("Restore result : success. " + productIds.length);
                    } else {
                        event.errorStatus = errorStatus;
                        event.errorMessage = errorMessage;

                        // Failures also go to the error-reporting log, tagged with whether the run
                        // was automatic.
                        NeloLog.error(ErrorCode.RESTORE_FAILED.toString(), String.format("resotre failed (auto = %s)" +
                                "\nerror status = %d\nerror message = %s", autoRestore, errorStatus, errorMessage));

                        LOG.warn("Restore result : fail. " + errorStatus + " " + errorMessage);
                    }

                    BusHolder.gBus.post(event);

                    // The shop is refreshed on failure as well as on success.
                    ShopLoaderHelper.refresh();
                    profiler.tockWithDebug("Restore done");
                }catch(Exception e){
                    LOG.warn(e);
                }
            }
        };

        // The reserve endpoint is the current API server base followed by RESERVE_SUB_URL.
        final String restoreUrl = ServerTypeHelper.getApiServer() + RESERVE_SUB_URL;
        final RestoreReserveHttpTask task = new RestoreReserveHttpTask(context, restoreUrl);
        final RestoreReserveAsyncCommand restoreReserveAsyncCommand = new RestoreReserveAsyncCommand(context,
                task,
                resultListener);
        new HandyAsyncTaskEx(restoreReserveAsyncCommand).executeOnMultiThreaded();
    }

    /**
     * Removes in place every product whose purchaseState differs from PURCHASED's ordinal, 0. For
     * example, states 0, 1, 0 leave the first and third products. The iterator's remove lets the
     * list shrink during the loop.
     */
    private static void filterRestoreListByPurchaseState(List<RestoreProduct> restoreProducts){
        final Iterator<RestoreProduct> i = restoreProducts.iterator();
        while(i.hasNext()){
            if(i.next().purchaseState != PurchaseState.PURCHASED.ordinal()){
                i.remove();
            }
        }
    }

    // Started from the restore listener of RestoreReserveAsyncCommand.
    private class RestoreListenerAsyncCommand implements HandyAsyncCommandEx{
        private final RestoreResult result;
        private final RestoreReserveHttpTask reserveTask;
        private final OnResultListener onResultListener;

        public RestoreListenerAsyncCommand(RestoreResult result, RestoreReserveHttpTask reserveTask, OnResultListener onResultListener){
            this.result = result;
            this.reserveTask = reserveTask;
            this.onResultListener = onResultListener;

            // A null product list becomes empty, so filtering, size checks and indexing in
            // onResult need no null checks.
            if(result.products == null){
                result.products = new ArrayList<>();
            }
        }

        @Override
        public boolean executeExceptionSafely() throws Exception {
            // The run counts as successful only if the billing result succeeded and its return
            // parameter verifies. A failed check also stores an error on the result, which
            // onResult then reports.
            boolean isInsertAll = result.result && reserveTask.isCorrectReturnParam(result);

            filterRestoreListByPurchaseState(result.products);

            final List<RestoreProduct> productList = result.products;
            final List<RestoreProduct> forceList = reserveTask.getForceEnabledProductList(isVirtualPurchase);

            LOG.debug("Restore result list size " + productList.size() + " + " + (forceList != null ? forceList.size() : 0));

            // force enabled is always success.
            if(forceList != null && forceList.size() > 0){
                // productList is result.products itself, so the forced entries also appear in the
                // ids onResult reports. They are appended after filtering, so the purchase-state
                // filter never removes them.
                productList.addAll(forceList);
                isInsertAll = true;
            }

            // When false, nothing is written, and returning false sends onResult down the failure
            // path.
            if(isInsertAll) {
                if (productList.size() > 0) {
                    final List<String> productIds = new ArrayList<>();
                    for (RestoreProduct productId : productList) {
                        productIds.add(productId.productId);
                    }

                    // Product ids are resolved into the stamp and frame sections they unlock
                    // before the transaction opens.
                    final RestoreContainer restoreContainer = new SectionsByProductIdsBoImpl().getRestoreContainer(productIds);

                    // The purchase records, section metadata and section details are inserted
                    // together, so either all of them are written or none are.
                    DBContainer.instance().transaction(container -> {
                        PurchaseBo.insertRestoredProducts(container, restoreContainer);
                        new StampSectionMetaBo().insertRestore(container, restoreContainer.stamps);
                        new FrameSectionMetaBo().insertRestore(container, restoreContainer.frames);

                        container.stampSectionDetailDao.insert(restoreContainer.stamps);
                        container.frameSectionDetailDao.insert(restoreContainer.frames);
                    });

                }

                // Marked as restored even when the list is empty.
                intervalChecker.setRestored();
            }
            return isInsertAll;
        }

        @Override
        public void onResult(boolean result, Exception exception) {
            if(result){
                final List<RestoreProduct> products = this.result.products;
                final String []inserted = new String[products.size()];
                for(int i = 0; i < products.size(); i++){
                    inserted[i] = products.get(i).productId;
                }

                onResultListener.onResult(result, inserted, 0, null);
            } else{
                try{
                    NeloLog.warn(exception, ErrorCode.RESTORE_LISTEN_FAILED.toString(),
                            this.result.toString());

                    BillingError error = this.result.error;
                    if(error == null){
                        error = new BillingError(4, 99);
                    }

                    final String exceptionMessage = exception != null ? "\n" + exception.getClass().getSimpleName() + ", " + exception.getMessage() : "";
                    onResultListener.onResult(result, null, error.status, error.statusMessage + exceptionMessage);
                } catch(Exception e){
                    LOG.warn(e);
                }
            }
        }
    }

    /**
     * First stage: reserves a restore with the server in the background, then, on the UI callback,
     * either starts the billing library's restore or reports failure.
     */
    private class RestoreReserveAsyncCommand implements HandyAsyncCommandEx{
        private final Context activity;
        private final RestoreReserveHttpTask reserveTask;
        private final OnResultListener onResultListener;

        /**
         * Written in the background step and read in onResult. It stays null if reserveToServer
         * throws, which onResult reports as a failure with status 0.
         */
        private CommonReserveHttpTask.ReservationResultEx reservationResult;

        public RestoreReserveAsyncCommand(Context activity, RestoreReserveHttpTask reserveTask, OnResultListener onResultListener){
            this.activity = activity;
            this.reserveTask = reserveTask;
            this.onResultListener = onResultListener;
        }

        @Override
        public boolean executeExceptionSafely() throws Exception {
            // Before the first reservation, migration is checked and the available products are
            // fetched for the current serial number.
            if(!SNOHelper.Migration.INSTANCE.isMigrated()) {
                SNOHelper.Migration.INSTANCE.checkMigration();

                final GetAvailableProductHttpTask availableProductHttpTask = new GetAvailableProductHttpTask();
                availableProductHttpTask.execute(SNOHelper.getSNO());
            }

            // The reservation is sent with an empty JSON body.
            reservationResult = reserveTask.reserveToServer(new JSONObject());
            return true;
        }

        @Override
        public void onResult(boolean result, Exception exception) {
            final ReservationResult reservationResult = this.reservationResult;

            if(reservationResult == null){
                onResultListener.onResult(false, null, 0, null);
                return ;
            }

            final int statusCode = reservationResult.status;
            // A status of 0 means the reservation was accepted, and the restore confirmation goes
            // to the returned confirmUrl.
            if(statusCode == 0){

                final RestoreRequest request = new RestoreRequest();
                request.restoreConfirmUrl = this.reservationResult.confirmUrl;
                request.locale = BasicPreferenceAsyncImpl.instance().getLocale().locale;
                request.pg = PG.GOOGLE;

                final RestoreListener restoreListener = new RestoreListener() {
                    @Override
                    public void onRestoreResult(RestoreResult result) {
                        final RestoreListenerAsyncCommand restoreListenerAsyncCommand = new RestoreListenerAsyncCommand(result,
                                reserveTask,
                                onResultListener);
                        new HandyAsyncTaskEx(restoreListenerAsyncCommand).executeOnMultiThreaded();
                    }
                };

                // The billing library calls back onRestoreResult, which starts the second stage on
                // another background task.
                InAppBilling.restoreItem(activity, restoreListener, request);
            } else{
                // A nonzero server status and its message go to the listener unchanged.
                onResultListener.onResult(false, null, statusCode, reservationResult.message);
            }
        }
    }

    /**
     * Only PURCHASED is read, by the filter, and it is compared by ordinal. Reordering the
     * constants would change which purchaseState value counts as purchased.
     */
    private enum PurchaseState {
        PURCHASED,
        USER_CANCELED,
        BILLING_UNAVAILABLE,
        ITEM_UNAVAILABLE,
        DEVELOPER_ERROR,
        ERROR,
        ITEM_ALREADY_OWNED,
        ITEM_NOT_OWNED
    }

    private interface OnResultListener{
        void onResult(boolean isSuccess, String[] productIds, int errorStatus, String errorMessage);
    }

    static final private String RESERVE_SUB_URL = "/shop/restoreReserve";

    /**
     * Posted once per finished run. productIds is set only on success, and errorStatus with
     * errorMessage only on failure.
     */
    public static class RestoreResultEvent{
        public boolean isSuccess;
        public String[] productIds;

        public int errorStatus;
        public String errorMessage;
    }
}
