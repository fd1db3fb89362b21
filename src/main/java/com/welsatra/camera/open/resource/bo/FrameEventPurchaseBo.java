/*
 * Posts a purchase request for a frame event and checks the reply. load builds the request from
 * the event detail and locale and stores a SecureParam for it in the inherited secureParam field.
 * It sends the request through the preset HttpFacade builder and returns the result only when the
 * server reports no error and the returned returnParam matches what secureParam expects.
 */
package com.welsatra.camera.open.resource.bo;

import android.support.annotation.VisibleForTesting;

import com.welsatra.camera.open.resource.api.FrameEventPurchaseApi;
import com.welsatra.camera.open.resource.model.AbstractSectionDetail;
import com.welsatra.camera.open.resource.model.ProductEventPurchase;
import com.welsatra.camera.open.resource.model.ProductEventPurchaseRequest;
import com.welsatra.camera.open.resource.model.ProductEventPurchaseResultContainer;
import com.welsatra.camera.open.resource.model.ResultContainer;
import com.welsatra.camera.open.resource.model.ServerError;
import com.welsatra.camera.open.resource.net.HttpFacade;

import jp.naver.android.common.exception.InvalidResponseException;

public class FrameEventPurchaseBo extends ProductEventPurchaseBo {

    private static final String TAG = "FrameEventPurchaseBo";

    @VisibleForTesting
    HttpFacade.Builder<FrameEventPurchaseApi, ProductEventPurchaseResultContainer> httpFacadeBuilder = HttpFacade
            .<FrameEventPurchaseApi, ProductEventPurchaseResultContainer> builder()
            .serviceClazz(FrameEventPurchaseApi.class)
            .responseClazz(ProductEventPurchaseResultContainer.class);

    @Override
    public ProductEventPurchase load(AbstractSectionDetail eventDetail) {
        ProductEventPurchaseRequest request = new ProductEventPurchaseRequest(eventDetail, getLocale());
        secureParam = new SecureParam(request);
        HttpFacade<FrameEventPurchaseApi, ProductEventPurchaseResultContainer> httpFacade = httpFacadeBuilder
                .action(service -> service.post(request))
                .build();

        ResultContainer<ProductEventPurchase> container = httpFacade.load();
        // With no response container, load returns an empty ProductEventPurchase instead of
        // throwing, so callers always get an object.
        if (container == null) {
            return new ProductEventPurchase();
        }
        ServerError error = container.error;
        // A server-reported error is checked first and becomes the exception that the error object
        // itself builds. The returnParam check runs only when there is no error.
        if (error != null) {
            throw error.buildException();
        } else if (!secureParam.isCorrectReturnParam(container.result.returnParam)) {
            throw new InvalidResponseException("returnParam is invalid");
        }

        return container.result;
    }
}
