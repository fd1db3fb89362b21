/*
 * Fetches how many uses of a stamp promotion event remain. getRemainCount builds a JSON POST body
 * with the event id and the device SNO and sends it to the URL from getUrl. It then inflates the
 * response when the server marks it as gzip and parses it into a ResultContainer of RemainCount.
 * Each call creates and cleans up its own HTTP client, so calls share no state beyond the constant
 * path.
 */
package com.welsatra.camera.open.resource.api;

import com.welsatra.camera.open.common.billing.BillingFacade;
import com.welsatra.camera.open.common.push.SNOHelper;
import com.welsatra.camera.open.resource.exception.ServerErrorException;
import com.welsatra.camera.open.resource.helper.ServerTypeHelper;
import com.welsatra.camera.open.resource.model.RemainCount;
import com.welsatra.camera.open.resource.model.ResultContainer;
import com.welsatra.camera.open.resource.net.HttpJsonBodyPostRequestStrategy;
import com.welsatra.camera.open.resource.net.NetworkHelper;
import com.welsatra.camera.open.resource.net.SuffixedUrlBuilder;
import com.welsatra.common.android.image.HandyProfiler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.zip.GZIPInputStream;

import jp.naver.android.common.exception.InvalidResponseException;
import jp.naver.android.common.exception.InvalidStatusCodeException;
import jp.naver.android.common.http.HandyHttpClientImpl;
import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

public class PromotionRemainApi {
    public static final LogObject LOG = BillingFacade.LOG;
    /**
     * Path appended to the API server host; getUrl looks the host up on every call rather than
     * caching it here.
     */
    static final String URL = "/stampShop/promotion/remainCount";

    public String getUrl() {
        StringBuilder sb = new StringBuilder(128);
        sb.append(ServerTypeHelper.getApiServer());
        sb.append(URL);
        return sb.toString();
    }

    public long getRemainCount(long eventId) {
        HandyHttpClientImpl httpClient = new HandyHttpClientImpl();
        JsonRequestBody body = new JsonRequestBody();
        // Base POST fields are filled before serialization; the event id and the SNO-based device
        // id are the fields specific to this request.
        SuffixedUrlBuilder.populateBasePostParam(body);

        body.eventId = eventId;
        body.deviceId = SNOHelper.getSNO();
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
            HttpResponse response = httpClient.getHttpResponse(getUrl());
            entity = response.getEntity();

            Header contentEncodingHeader = response.getFirstHeader("Content-Encoding");
            // Decompresses only when Content-Encoding is gzip, compared case-insensitively; a body
            // that is not valid gzip makes GZIPInputStream throw IOException, which becomes
            // InvalidResponseException below.
            if (contentEncodingHeader != null && contentEncodingHeader.getValue().equalsIgnoreCase("gzip")) {
                is = new GZIPInputStream(entity.getContent());
            } else {
                is = entity.getContent();
            }

            // The response is read with the helper Gson, which parses yyyy-MM-dd'T'HH:mm:ssZ dates
            // and LocaleType values, while the request was written with a plain Gson.
            gson = GsonHelper.buildDateParsableGson();
            // The anonymous TypeToken subclass keeps the generic argument RemainCount, which a
            // plain class literal would lose to erasure.
            Type type = new TypeToken<ResultContainer<RemainCount>>() {
            }.getType();
            ResultContainer<RemainCount> resultContainer = gson.fromJson(new InputStreamReader(is), type);

            // Error information in the container goes to checkError before any result field is
            // read.
            ServerErrorException.checkError(resultContainer);

            if (AppConfig.isDebug()) {
                LOG.info("getRemainCount => " + resultContainer);
            }

            // Reached only when checkError returns without throwing.
            return resultContainer.result.remainCount;
        } catch (IOException e) {
            // I/O failures, including stream and gzip errors, are logged and rewrapped so that
            // callers see InvalidResponseException.
            LOG.warn(e);
            throw new InvalidResponseException(e);
        } catch (InvalidStatusCodeException e) {
            LOG.warn(e);
            throw e;
        } finally {
            if (AppConfig.isDebug()) {
                profiler.tockWithDebug("getRemainCount");
            }
            // Runs on success and on every exception; is and entity are still null if the request
            // failed before they were set.
            NetworkHelper.cleanUp(is, entity, httpClient);
        }
    }

    /**
     * Gson turns this into the request body, so the field names become the JSON keys eventId and
     * deviceId.
     */
    static class JsonRequestBody extends SuffixedUrlBuilder.BaseJsonBodyForPost {
        public long eventId;
        public String deviceId;
    }
}
