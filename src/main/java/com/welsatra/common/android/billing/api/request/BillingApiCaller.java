package com.welsatra.common.android.billing.api.request;

import com.welsatra.common.android.billing.BillingError;
import com.welsatra.common.android.billing.api.util.HttpUtil;
import com.welsatra.common.android.billing.commons.SimpleHttpClient;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Sends one request to the billing server and reads the JSON body of its answer.
 */
final class BillingApiCaller {

    /**
     * Thrown with the status to report: STATUS_NETWORK when no answer came, STATUS_SERVER for a
     * non-200 answer or a body that is not JSON.
     */
    static final class CallException extends Exception {
        final int status;

        CallException(int status, String message, Throwable cause) {
            super(message, cause);
            this.status = status;
        }
    }

    private BillingApiCaller() {
    }

    static JSONObject call(HttpUriRequest request) throws CallException {
        HttpUtil.checkApiDelay();
        HttpClient client = HttpUtil.getHttpClient();
        HttpResponse response = null;
        try {
            response = client.execute(request);
            int code = response.getStatusLine().getStatusCode();
            String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
            HttpUtil.log.debug("billing api " + request.getURI() + " -> " + code + " " + body);
            if (code != HttpStatus.SC_OK) {
                throw new CallException(BillingError.STATUS_SERVER, "http status " + code, null);
            }
            return new JSONObject(body);
        } catch (IOException e) {
            throw new CallException(BillingError.STATUS_NETWORK, "network error: " + e.getMessage(), e);
        } catch (JSONException e) {
            throw new CallException(BillingError.STATUS_SERVER, "invalid response: " + e.getMessage(), e);
        } finally {
            if (response != null) {
                SimpleHttpClient.consumeContent(response);
            }
            client.getConnectionManager().shutdown();
        }
    }
}
