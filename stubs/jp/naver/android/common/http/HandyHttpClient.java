// Stand-in for the maker's shared library (not served): an HTTP client whose request is built by a strategy.
package jp.naver.android.common.http;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;

public interface HandyHttpClient {
    /** Builds the request (method, headers, body) for a URL. */
    interface HttpRequestStrategy {
        HttpUriRequest getHttpUriRequest(String url);
    }

    void setHttpReqeustStategy(HttpRequestStrategy strategy);

    /**
     * Sends the request and returns the response with its body still open. A status other than 200
     * throws InvalidStatusCodeException; a failing connection throws NetworkException.
     */
    HttpResponse getHttpResponse(String url);

    /** Releases the connection of the last request. */
    void close();
}
