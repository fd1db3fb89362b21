/*
 * Base for loading a product event purchase for a section detail. It carries a SecureParam tied to
 * one purchase request. SecureParam joins the request's fields and the current time into a plain
 * string and keeps that string's digest. It also writes the encrypted plain string into the
 * request's returnParam, and can later check a returned value against the stored digest.
 */
package com.welsatra.camera.open.resource.bo;

import android.support.annotation.Nullable;

import com.welsatra.camera.open.resource.model.AbstractSectionDetail;
import com.welsatra.camera.open.resource.model.ProductEventPurchase;
import com.welsatra.camera.open.resource.model.ProductEventPurchaseRequest;
import com.welsatra.common.android.utils.util.SecurityUtil;

public abstract class ProductEventPurchaseBo extends BaseBo {

    public enum ResultType {
        OPENED,
        COMPLETED,
        CLOSED
    }

    public SecureParam secureParam;

    @Nullable
    public abstract ProductEventPurchase load(AbstractSectionDetail detail);

    public static class SecureParam {

        private static final String BRIDGE = "_";
        private String plainParam;
        private String digestedParam;

        public SecureParam(ProductEventPurchaseRequest productEventPurchaseRequest) {
            final String currentTimeMillis = String.valueOf(System.currentTimeMillis());
            // Underscores in the product id become '#' so that '_' appears only as the field
            // separator; "a_b" becomes "a#b".
            final String sourceProductId = productEventPurchaseRequest.productId.replace(
                '_',
                '#'
            );
            // Field order is deviceId, time, product id, eventId, categoryId, each joined by "_".
            plainParam = productEventPurchaseRequest.deviceId + BRIDGE +
                         currentTimeMillis + BRIDGE +
                         sourceProductId + BRIDGE +
                         productEventPurchaseRequest.eventId + BRIDGE +
                         productEventPurchaseRequest.categoryId;

            digestedParam = SecurityUtil.digest(plainParam);
            // The constructor writes into the request it is given, so that request leaves here
            // carrying the encrypted parameter.
            productEventPurchaseRequest.returnParam = getEncryptedReturnParam();

        }

        public String getEncryptedReturnParam() {
            return SecurityUtil.encrypt(plainParam);
        }


        public boolean isCorrectReturnParam(String returnParam) {
            // A null value fails here, before decrypt is called.
            if (returnParam == null) return false;
            String decryptedParam = SecurityUtil.decrypt(returnParam);

            return digestedParam.equals(decryptedParam);
        }

        @Override
        public String toString() {
            return "SecureReturnParam source=" + plainParam + ", digested=" + digestedParam;
        }


    }
}
