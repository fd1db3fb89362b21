/*
 * Sends a legacy stamp promotion purchase and checks the server's answer. purchasePromotionStamp
 * fills a JsonRequestBody from the product and its PromotionModel. SecureParam then builds a plain
 * string from that body, keeps its digest and writes the encrypted plain string into
 * body.returnParam before the body is serialized. The response's returnParam must decrypt to that
 * digest, or the call fails with InvalidResponseException; otherwise completeEvents is returned.
 * Every call builds its own client, body and SecureParam, so only productUrl is shared between
 * calls.
 */
package com.welsatra.camera.open.resource.api;

import com.welsatra.camera.open.common.billing.BillingFacade;
import com.welsatra.camera.open.common.push.SNOHelper;
import com.welsatra.camera.open.resource.helper.ServerTypeHelper;
import com.welsatra.camera.open.resource.model.AbstractSectionDetail;
import com.welsatra.camera.open.resource.model.PromotionModel;
import com.welsatra.camera.open.resource.model.ResultContainer;
import com.welsatra.camera.open.resource.net.HttpJsonBodyPostRequestStrategy;
import com.welsatra.camera.open.resource.net.NetworkHelper;
import com.welsatra.camera.open.resource.net.SuffixedUrlBuilder;
import com.welsatra.common.android.image.HandyProfiler;
import com.welsatra.common.android.utils.util.SecurityUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

import jp.naver.android.common.exception.InvalidResponseException;
import jp.naver.android.common.exception.InvalidStatusCodeException;
import jp.naver.android.common.http.HandyHttpClientImpl;
import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

/**
 * Legacy Stamp Promotion API.
 */
@Deprecated
public class StampPromotionPurchaseApi {
    public static final LogObject LOG = BillingFacade.LOG;
    static final String PRODUCT_URL = "/stampShop/promotion/purchase";
    /**
     * the part of the request url except host.
     * It may be overwritten if api url prefix is necessary.
     */
    public String productUrl;

    /**
     * Starts with the default purchase path; getUrl reads productUrl on each call, so a change
     * made after construction applies to the next request.
     */
    public StampPromotionPurchaseApi() {
        productUrl = PRODUCT_URL;
    }

    public String getUrl() {
        StringBuilder sb = new StringBuilder(128);
        sb.append(ServerTypeHelper.getApiServer());
        sb.append(productUrl);
        return sb.toString();
    }

    public ResultType purchasePromotionStamp(AbstractSectionDetail product) {
        HandyHttpClientImpl httpClient = new HandyHttpClientImpl();
        // product.promotionModel must be non-null, since the body constructor reads its eventId
        // and storeId.
        JsonRequestBody body = new JsonRequestBody(product);
        SuffixedUrlBuilder.populateBasePostParam(body);

        // Must come after the body is built, because SecureParam reads deviceId, productId,
        // eventId and storeId from it. It must also come before toJson, because it writes
        // body.returnParam; serializing first would send the body without returnParam.
        SecureParam secureParam = new SecureParam(body);

        HttpJsonBodyPostRequestStrategy bodyStrategy =
                new HttpJsonBodyPostRequestStrategy();

        Gson gson = new Gson();
        String jsonBody = gson.toJson(body);

        bodyStrategy.setJsonBody(jsonBody);
        httpClient.setHttpReqeustStategy(bodyStrategy);

        HandyProfiler profiler = new HandyProfiler(LOG);
        InputStream is = null;
        HttpEntity entity = null;
        try {
            // The content is read as is, with no Content-Encoding check.
            HttpResponse response = httpClient.getHttpResponse(getUrl());
            entity = response.getEntity();
            is = entity.getContent();

            gson = GsonHelper.buildDateParsableGson();
            Type type = new TypeToken<ResultContainer<PromotionResult>>() {
            }.getType();
            ResultContainer<PromotionResult> resultContainer = gson.fromJson(new InputStreamReader(is), type);

            if (AppConfig.isDebug()) {
                LOG.info("SectionsByProductIdsApiImpl result => " + resultContainer);
            }

            // A null returnParam, or one that does not decrypt to the digest kept by secureParam,
            // rejects the whole response even when the other fields parsed.
            boolean correctReturnParam = secureParam.isCorrectReturnParam(resultContainer.result.returnParam);
            if (!correctReturnParam) {
                throw new InvalidResponseException("returnParam is invalid");
            }

            // Gson leaves this null when completeEvents is absent or matches none of OPENED,
            // COMPLETED or CLOSED.
            return resultContainer.result.completeEvents;
        } catch (IOException e) {
            // I/O failures are logged and rewrapped as InvalidResponseException; status-code
            // failures below are logged and rethrown unchanged.
            LOG.warn(e);
            throw new InvalidResponseException(e);
        } catch (InvalidStatusCodeException e) {
            LOG.warn(e);
            throw e;
        } finally {
            if (AppConfig.isDebug()) {
                profiler.tockWithDebug(String.format("getListByProductIds"));
            }
            // Runs on every exit path; is and entity are still null if the request failed before
            // they were set.
            NetworkHelper.cleanUp(is, entity, httpClient);
        }
    }


    /**
     * Shape of the result field in the purchase response; toString labels completeEvents as
     * resultType in debug logs.
     */
    public static class PromotionResult {
        public ResultType completeEvents;
        /**
         * Encrypted value sent back by the server, checked by SecureParam.isCorrectReturnParam.
         */
        public String returnParam;

        @Override
        public String toString() {
            return "PromotionResult{" +
                    "resultType=" + completeEvents +
                    ", returnParam='" + returnParam + '\'' +
                    '}';
        }
    }

    public enum ResultType {
        OPENED, COMPLETED, CLOSED
    }

    /**
     * Gson writes these package-private fields as well, because it serializes every non-static,
     * non-transient field regardless of access, using the field names as JSON keys.
     */
    private class JsonRequestBody extends SuffixedUrlBuilder.BaseJsonBodyForPost {
        String appStoreCode;
        String deviceId;
        /**
         * your secure returnParam value. you can find detail on getEncryptedReturnParam()
         */
        String returnParam;

        long eventId;
        long storeId;
        long sectionId;
        String productId;

        /**
         * Takes the section id and product id from the product, and the event and store ids from
         * its PromotionModel; the app store code is always GOOGLE.
         */
        public JsonRequestBody(AbstractSectionDetail product) {
            String deviceId = SNOHelper.getSNO();

            PromotionModel promotionModel = product.promotionModel;

            this.eventId = promotionModel.eventId;
            this.storeId = promotionModel.storeId;
            this.sectionId = product.id;
            this.productId = product.getProductId();
            this.appStoreCode = "GOOGLE";
            this.deviceId = deviceId;
        }
    }


    /**
     * Secure returnParam.
     * <p/>
     * The plain param is encrypted and sent as returnParam in the request.
     * The returnParam in the response must decrypt to the digest of the same plain param,
     * otherwise the response is rejected.
     */
    private class SecureParam {
        /**
         * Separator between the five parts of plainParam.
         */
        private static final String BRIDGE = "_";
        private String plainParam;
        /**
         * Digest of plainParam, kept only in memory and compared with the decrypted returnParam of
         * the response.
         */
        private String digestedParam;

        /**
         * ex) deviceId_currentTimeMillis_productId_eventId_storeId
         */
        public SecureParam(JsonRequestBody body) {
            // The current time in milliseconds makes plainParam, and so its digest, differ between
            // calls for the same device and product.
            String nowTime = String.valueOf(System.currentTimeMillis());
            // For deviceId d1, time 1000, productId a_b, eventId 7 and storeId 3 this gives
            // d1_1000_a#b_7_3; replacing '_' in the product id keeps the separator out of that
            // field.
            this.plainParam = new StringBuilder()
                    .append(body.deviceId)
                    .append(BRIDGE)
                    .append(nowTime)
                    .append(BRIDGE)
                    .append(body.productId.replace('_', '#')) // '_' as bridge
                    .append(BRIDGE)
                    .append(body.eventId)
                    .append(BRIDGE)
                    .append(body.storeId)
                    .toString();
            this.digestedParam = SecurityUtil.digest(plainParam);
            // The request carries the encrypted plain string, while the response must carry a
            // value that decrypts to the digest, so the two returnParam values differ.
            body.returnParam = getEncryptedReturnParam();
        }

        /**
         * When you need an encrypted returnParam,
         * you can get it through this method.
         */
        public String getEncryptedReturnParam() {
            // Called by the constructor to fill body.returnParam before the body is serialized.
            return SecurityUtil.encrypt(plainParam);
        }

        /**
         * Checks that the returned param decrypts to the digested plain param.
         */
        public boolean isCorrectReturnParam(String returnParam) {
            // Null is rejected before decrypt is called.
            if (returnParam == null)
                return false;
            String decryptedParam = SecurityUtil
                    .decrypt(returnParam);
            // Because equals is called on digestedParam, a null decrypt result gives false instead
            // of throwing.
            return digestedParam.equals(decryptedParam);
        }

        @Override
        public String toString() {
            return "SecureReturnParam" +
                    " source=" + plainParam +
                    ", digested=" + digestedParam;
        }
    }
}
