/*
 * Decides whether a section detail may be downloaded, sends paid items through billing or a
 * free-promotion claim, and opens the download screen with request code 7000 once access is
 * settled. download checks the network and the expiry, then purchase either lets the item through
 * or starts an asynchronous flow and stops. Billing results come back later through
 * processPurchaseResult, which reports failure or opens the download screen. The progress dialog
 * field links showPurchaseProgressDialog to that result handling, which dismisses it.
 */
package com.welsatra.camera.open.shop.detail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.activity.SectionDownloadActivity;
import com.welsatra.camera.open.activity.param.SectionDetailParam;
import com.welsatra.camera.open.common.billing.BillingFacade;
import com.welsatra.camera.open.common.billing.PurchaseBo;
import com.welsatra.camera.open.common.billing.PurchaseHelper;
import com.welsatra.camera.open.common.db.DBContainer;
import com.welsatra.camera.open.common.helper.CustomToastHelper;
import com.welsatra.camera.open.common.helper.DialogHelper;
import com.welsatra.camera.open.common.helper.SimpleProgressAsyncTask;
import com.welsatra.camera.open.common.helper.SimpleProgressDialog;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.resource.model.AbstractSectionDetail;
import com.welsatra.camera.open.resource.model.SaleType;
import com.welsatra.common.android.utils.helper.AlertDialogHelper;
import com.welsatra.common.android.utils.helper.DateHelper;
import com.welsatra.common.android.utils.helper.HandyAsyncCommandEx;
import com.welsatra.common.android.utils.helper.ThreadingPolicy;
import com.welsatra.common.android.utils.nstat.NStatHelper;
import com.welsatra.common.android.utils.util.NetworkUtils;
import com.welsatra.common.android.utils.widget.CustomAlertDialog;

public class DownloadPurchaseHelper {

    private final SectionDetailParam param;
    private final Activity activity;
    /**
     * Created lazily on the first billing purchase and reused after that; it stays null until
     * billing has been started once.
     */
    private Dialog purchaseProgressDialog;

    public DownloadPurchaseHelper(Activity activity, SectionDetailParam param) {
        this.activity = activity;
        this.param = param;
    }

    public void download(AbstractSectionDetail detail) {
        if (!NetworkUtils.showErrorToastIfNetworkNotAvailable()) return;
        boolean isPurchased = false;
        // A paid item is blocked only when it is not purchased and its downloadable date has
        // passed, so a purchased item stays downloadable after expiry; a non-paid item is blocked
        // only when both its section meta and its downloadable date are expired.
        if (detail.saleType == SaleType.PAID) {
            isPurchased = detail.isPurchasedAndValid();
            if (!isPurchased && DateHelper.isDownloadableExpired(detail.getDownloadableDate())) {
                DialogHelper.showNotAccessibleErrorDialog(activity, detail);
                return;
            }
        } else if (detail.getSectionMeta().isExpired()
                && DateHelper.isDownloadableExpired(detail.getDownloadableDate())) {
            DialogHelper.showNotAccessibleErrorDialog(activity, detail);
            return;
        }
        // False means billing or the promotion dialog has taken over, and those flows open the
        // download screen themselves once they succeed.
        if (!purchase(detail, isPurchased)) {
            return;
        }

        String sectionId = String.valueOf(detail.id);
        NStatHelper.sendEvent(param.editMode,
                param.resourceType.nstat.sectionDetail,
                "select", sectionId);
        // Request code 7000 is used for this launch and for both purchase paths, so the caller can
        // handle one result code for them.
        SectionDownloadActivity.startActivityForResult(activity,
                7000,
                detail,
                param,
                param.resourceType);
    }

    /**
     * Returns true only when the download can go ahead now: the item is unpaid, or it is paid and
     * already purchased. Otherwise it starts the promotion check or billing and returns false.
     */
    private boolean purchase(AbstractSectionDetail detail, boolean isPurchased) {
        if (!detail.isPaid()) {
            return true;
        }
        if (!isPurchased) {
            if (detail.isPromotion()) {
                checkPromotion(detail);
            } else {
                // The dialog is shown before billing starts and is dismissed in
                // processPurchaseResult, not here.
                showPurchaseProgressDialog();
                BillingFacade.instance().purchase(activity, detail);
            }
            return false;
        }
        return true;
    }

    @SuppressLint("StringFormatInvalid")
    private void checkPromotion(AbstractSectionDetail detail) {
        // A positive remaining count shows a confirm dialog with the count formatted into the
        // text, and confirming runs purchasePromotion; zero or less only shows an informational
        // dialog and claims nothing.
        int remainCount = detail.promotionModel.remainCount;
        if (remainCount > 0) {
            new CustomAlertDialog.Builder(activity)
                    .contentText(String.format(activity.getString(R.string.event_store_check_remains), remainCount))
                    .positiveText(R.string.event_ok_btn)
                    .positiveStyle(StyleGuide.RED)
                    .positiveListener((d, v) -> purchasePromotion(detail))
                    .negativeText(R.string.button_cancel)
                    .show();
        } else {
            CustomAlertDialog.show(activity,
                    R.string.event_store_no_free_item,
                    R.string.button_confirm,
                    null);
        }
    }

    private void purchasePromotion(AbstractSectionDetail detail) {
        // Runs the claim on the network IO executor. The event purchase is loaded, then the item
        // is recorded as a free product and as a purchased product. An exception in any step makes
        // onResult receive false with the exception, so the download screen opens only after all
        // three steps finish.
        new SimpleProgressAsyncTask(activity, new HandyAsyncCommandEx() {
            public boolean executeExceptionSafely() throws Exception {
                detail.getResourceType().createEventPurchaseBo().load(detail);
                DBContainer.instance().promotionDao.insertFreeProduct(detail.getProductId());
                PurchaseBo.insertPurchasedProduct(DBContainer.instance(), detail.productId, detail);
                return true;
            }

            public void onResult(boolean bo, Exception e) {
                if (bo) {
                    String sectionId = String.valueOf(detail.id);
                    NStatHelper.sendEvent(param.editMode,
                            getAreaCode(detail),
                            "select", sectionId);
                    SectionDownloadActivity.startActivityForResult(activity,
                            7000,
                            detail,
                            param,
                            param.resourceType);
                } else {
                    CustomToastHelper.showExceptionError(activity, e);
                }
            }
        }).executeOnExecutor(ThreadingPolicy.SIMPLE_NETWORK_IO_EXECUTOR);
    }

    /**
     * The first call creates the dialog and makes it non-cancelable, so the user cannot dismiss it
     * while billing runs; later calls show the same instance again.
     */
    private void showPurchaseProgressDialog() {
        if (purchaseProgressDialog == null) {
            purchaseProgressDialog = SimpleProgressDialog.show(activity);
            purchaseProgressDialog.setCancelable(false);
        } else {
            AlertDialogHelper.showDialogSafely(purchaseProgressDialog, activity);
        }
    }

    private String getAreaCode(AbstractSectionDetail detail) {
        // Takes the area code from the detail's own resource type, whereas download uses
        // param.resourceType for its event.
        return detail.getResourceType().nstat.sectionDetail;
    }

    public void processPurchaseResult(PurchaseHelper.PurchaseResultEvent event, AbstractSectionDetail detail) {
        boolean isSuccess = event.isSuccess;
        try {
            if (!isSuccess) {
                // Status 302 is treated as a user cancellation and only gets a plain notice. Any
                // other status goes to BillingFacade together with the resource type's
                // purchase-failed text.
                if (event.errorStatus == 302) {
                    CustomAlertDialog.show(activity,
                            R.string.purchase_canceled,
                            R.string.button_confirm,
                            null,
                            null);
                } else {
                    BillingFacade.instance().showBillingError(activity,
                            event.errorStatus,
                            event.errorMessage,
                            param.resourceType.string.purchaseFailed);
                }
                return;
            }
            // Transaction was successful for the purchase
            NStatHelper.sendEvent(param.editMode,
                    getAreaCode(detail),
                    "select",
                    String.valueOf(detail.id));
            SectionDownloadActivity.startActivityForResult(activity,
                    7000,
                    detail,
                    param,
                    param.resourceType);
        } finally {
            // Runs on every path, including the early return on failure, so the progress dialog
            // from showPurchaseProgressDialog is dismissed whatever the outcome.
            dismissPurchaseProgressDialog();
        }
    }

    private void dismissPurchaseProgressDialog() {
        AlertDialogHelper.dismissDialogSafely(purchaseProgressDialog, activity);
    }
}
