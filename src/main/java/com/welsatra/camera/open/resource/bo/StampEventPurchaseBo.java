/*
 * Posts an event-purchase request for a section detail and returns the server's purchase result
 * only after checking it. A request is built from the detail and the locale, and a SecureParam is
 * recorded from that request. The shared HttpFacade builder then runs a synchronous post, and the
 * reply is returned only if it carries no error and its returnParam matches what SecureParam
 * expects.
 */
package com.welsatra.camera.open.resource.bo;

import android.support.annotation.VisibleForTesting;

import com.welsatra.camera.open.resource.api.StampEventPurchaseApi;
import com.welsatra.camera.open.resource.model.AbstractSectionDetail;
import com.welsatra.camera.open.resource.model.ProductEventPurchase;
import com.welsatra.camera.open.resource.model.ProductEventPurchaseRequest;
import com.welsatra.camera.open.resource.model.ProductEventPurchaseResultContainer;
import com.welsatra.camera.open.resource.net.HttpFacade;

import jp.naver.android.common.exception.InvalidResponseException;

public class StampEventPurchaseBo extends ProductEventPurchaseBo {

    private static final String TAG = StampEventPurchaseBo.class.getSimpleName();

    @VisibleForTesting
    HttpFacade.Builder<StampEventPurchaseApi, ProductEventPurchaseResultContainer> httpFacadeBuilder = HttpFacade.<StampEventPurchaseApi, ProductEventPurchaseResultContainer>builder()
            .serviceClazz(StampEventPurchaseApi.class)
            .responseClazz(ProductEventPurchaseResultContainer.class);

    @Override
    public ProductEventPurchase load(AbstractSectionDetail detail) {
        ProductEventPurchaseRequest request = new ProductEventPurchaseRequest(detail, getLocale());
        secureParam = new SecureParam(request);

        ProductEventPurchaseResultContainer container = httpFacadeBuilder.action(api -> api.post(request)).build().load();
        // A null container gives an empty ProductEventPurchase rather than an exception, so
        // callers still get a non-null object.
        if (container == null) {
            return new ProductEventPurchase();
        }
        if (container.error != null) {
            throw container.error.buildException();
        }
        // secureParam was set from this very request just before the call, so a returnParam that
        // doesn't match it rejects the whole reply.
        if (!secureParam.isCorrectReturnParam(container.result.returnParam)) {
            throw new InvalidResponseException("returnParam is invalid");
        }
        return container.result;
    }
}
