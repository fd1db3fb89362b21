/*
 * Carries out the restore reservation by reusing CommonReserveHttpTask with the restore URL. After
 * the billing library answers, it provides two checks for the restore flow: verifying the result's
 * return parameter and building product entries for ids the reservation marks as force-enabled.
 */
package com.welsatra.camera.open.common.billing;

import android.content.Context;

import com.welsatra.common.android.billing.BillingError;
import com.welsatra.common.android.billing.restore.model.RestoreProduct;
import com.welsatra.common.android.billing.restore.model.RestoreResult;

import java.util.LinkedList;
import java.util.List;

public class RestoreReserveHttpTask extends CommonReserveHttpTask {
    /**
     * Used as the force-enabled ids when test mode is on.
     */
    public static String [] TEST_PRODUCT_ID_LIST = {
            "a_lc_st_90002",
            "a_lc_st_90003",
            "a_lc_st_90055"
    };

    public RestoreReserveHttpTask(Context context, String restoreReserveApiUrl){
        super(context, restoreReserveApiUrl);
    }

    /**
     * A null or empty product list passes without checking, since nothing would be inserted.
     * Otherwise the inherited string check decides. On failure it adds an authentication error,
     * but only if the result has none yet, so an error already set by the billing library is kept.
     */
    public boolean isCorrectReturnParam(RestoreResult restoreResult) {
        List<RestoreProduct> products = restoreResult.products;

        if(products == null || products.size() == 0){
            return true;
        }

        final String returnParam = restoreResult.returnParam;
        boolean result = isCorrectReturnParam(returnParam);

        if(!result && restoreResult.error == null){
            restoreResult.error = new BillingError(4, 93);
            restoreResult.error.statusMessage = "Authenticate Fail.";
        }

        return result;
    }

    /**
     * In test mode, the test ids overwrite the reservation's force-enabled ids on the shared
     * reservation result, so later calls see them too. Returns null when no ids are set; otherwise
     * each entry carries only its productId.
     */
    public List<RestoreProduct> getForceEnabledProductList(final boolean testMode){
        if(testMode) {
            // test for virtual purchase.
            reservationResult.setForceEnabledProducts(TEST_PRODUCT_ID_LIST);
        }

        if(reservationResult.getForceEnabledProducts() == null){
            return null;
        }

        final List<RestoreProduct> forceList = new LinkedList<>();

        for(String productId : reservationResult.getForceEnabledProducts()){
            final RestoreProduct product = new RestoreProduct();
            product.productId = productId;
            forceList.add(product);
        }

        return forceList;
    }
}
